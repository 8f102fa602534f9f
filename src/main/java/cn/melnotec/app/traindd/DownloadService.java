/*
 * Keeps the locally stored city, business-area and category lists in step with the server for as
 * long as the service runs. Each start intent names, through keys of its "initValues" bundle,
 * which lists to fetch and which version number to record for them. loadData sends one GET per
 * requested list to the same endpoint, told apart by "opttype". The reply comes back to the
 * handler under the same request code, lands in the matching result field and is passed to its
 * handle method. That method replaces the whole stored table, records the version and broadcasts
 * an action so listeners can reload.
 */
package cn.melnotec.app.traindd;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.Business;
import cn.melnotec.app.entiy.Category;
import cn.melnotec.app.entiy.City;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载数据
 *
 */
public class DownloadService extends Service {
	private final static String TAG = "DownloadService";
	/** 获取城市 */
	public final static int REQUEST_CITY_RESULT_HANDLE = 10;
	/** 获取商圈 */
	public final static int REQUEST_BUSINESS_RESULT_HANDLE = 11;
	/** 获取类别 */
	public final static int REQUEST_CATEGORY_RESULT_HANDLE = 12;
	
	private CommonBiz commonBiz;
	/**
	 * Last parsed reply for each list, written by the handler and read right after by the matching
	 * handle method; only the newest reply of each kind is kept.
	 */
	private Map<String , Object> cityResult;						// 城市
	private Map<String , Object> businessResult;					// 商圈
	private Map<String , Object> categoryResult;					// 类别
	
	private StatusRecordBiz biz;

	/**
	 * Versions taken from the start intent and saved through biz only after the matching list has
	 * been stored. A field stays 0 if never supplied and keeps its old value when a later start
	 * omits the key.
	 */
	private int cityVersion;
	private int businessVersion;
	private int categoryVersion;
	private int lableVersion;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// Created once and reused by later starts, so several starts share one database helper and
		// one status record.
		if(commonBiz == null){
			commonBiz = new CommonBiz(this);
		}
		if(biz == null){
			biz = new StatusRecordBiz(this);
		}
		
		Bundle bundle = intent.getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("city")) {
				loadData(REQUEST_CITY_RESULT_HANDLE);
			}
			if (bundle.containsKey("business")) {
				loadData(REQUEST_BUSINESS_RESULT_HANDLE);
			}
			if (bundle.containsKey("category")) {
				loadData(REQUEST_CATEGORY_RESULT_HANDLE);
			}
			// Versions are read after the requests are sent, yet still in time: the handler runs
			// on the main thread, so it handles no message until this method has returned.
			if (bundle.containsKey("cityVersion")) {
				cityVersion = bundle.getInt("cityVersion");
			}
			if (bundle.containsKey("businessVersion")) {
				businessVersion = bundle.getInt("businessVersion");
			}
			if (bundle.containsKey("categoryVersion")) {
				categoryVersion = bundle.getInt("categoryVersion");
			}
			if (bundle.containsKey("lableVersion")) {
				lableVersion = bundle.getInt("lableVersion");
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		// Cached replies for these requests expire after 5000 ms, so a restart soon after may
		// reuse a cached answer instead of querying again.
		http.configCurrentHttpCacheExpiry(5000);
		// The flag picks the "opttype" value: city 1, business 2, category 3. Any other flag sends
		// nothing.
		switch (flag) {
		case REQUEST_CITY_RESULT_HANDLE:// 获取城市
			RequestParams citys = RequestUtils.getRequestParams();
			citys.addQueryStringParameter("opttype", "1");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findAllCityAndCategoryList.do",
					citys, new MyHttpRequestCallBack(handler,
							REQUEST_CITY_RESULT_HANDLE));
			break;
		case REQUEST_BUSINESS_RESULT_HANDLE:// 获取商圈
			RequestParams business = RequestUtils.getRequestParams();
			business.addQueryStringParameter("opttype", "2");			
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findAllCityAndCategoryList.do",
					business, new MyHttpRequestCallBack(handler,
							REQUEST_BUSINESS_RESULT_HANDLE));
			break;
		case REQUEST_CATEGORY_RESULT_HANDLE:// 获取类别
			RequestParams category = RequestUtils.getRequestParams();
			category.addQueryStringParameter("opttype", "3");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findAllCityAndCategoryList.do",
					category, new MyHttpRequestCallBack(handler,
							REQUEST_CATEGORY_RESULT_HANDLE));
			break;

		default:
			break;
		}
	}
	
	// 异步加载完成调用该函数
	private Handler handler = new Handler() {
		// msg.what is the request code given to MyHttpRequestCallBack, and msg.obj is taken as the
		// parsed JSON map; a null obj still reaches the handle method.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_CITY_RESULT_HANDLE:// 获取城市
					cityResult = (Map<String, Object>) msg.obj;
					if (cityResult != null) {
						LogUtil.i(TAG, cityResult.toString());
					}
					cityResultHandle();
					break;
				case REQUEST_BUSINESS_RESULT_HANDLE:// 获取商圈
					businessResult = (Map<String, Object>) msg.obj;
					if (businessResult != null) {
						LogUtil.i(TAG, businessResult.toString());
					}
					businessResultHandle();
					break;
				case REQUEST_CATEGORY_RESULT_HANDLE:// 获取类别
					categoryResult = (Map<String, Object>) msg.obj;
					if (categoryResult != null) {
						LogUtil.i(TAG, categoryResult.toString());
					}
					categoryResultHandle();
					break;
					
				default:
					break;
				}
			} catch (Exception e) {
				// A reply that is not a map fails the cast here and is only passed to
				// ExceptionUtil.
				ExceptionUtil.handle(e);
			}
		};

	};
	
	/**
	 * 处理异步返回的数据
	 */
	@SuppressWarnings("unchecked")
	private void cityResultHandle() {
		try {
			// A null reply counts as a network failure and shows a toast; nothing stored changes.
			if (cityResult != null && !"".equals(cityResult)) {
				// Only code "1" is treated as success; any other code is dropped with no toast, no
				// version and no broadcast.
				if ("1".equals(cityResult.get("code"))) {
					Map<String, Object> datas = (Map<String, Object>) cityResult.get("data");
					List<Object> dataList = (List<Object>) datas.get("Rows");
					// An empty or missing "Rows" list leaves the old cities and version untouched,
					// so a bad reply never wipes the table.
					if(dataList!=null&&dataList.size()>0){
						// Delete comes before add so the table ends up holding exactly this reply.
						// For example, three rows replace any number of old cities with those
						// three.
						commonBiz.deleteAllCitys();
						Map<String, Object> obj = null;
						List<City> citys = new ArrayList<City>();
						City city;
						for (int i = 0; i < dataList.size(); i++) {
							obj = (Map<String, Object>) dataList.get(i);
							city = new City();
							city.setSort(StringUtils.toString(obj.get("sort")));
							city.setCode(StringUtils.toString(obj.get("code")));
							city.setName(StringUtils.toString(obj.get("name")));
							city.setPcode(StringUtils.toString(obj.get("pcode")));
							// The server's "pinyin" field fills the spell column.
							city.setSpell(StringUtils.toString(obj.get("pinyin")));
							city.setType(StringUtils.toString(obj.get("type")));
							city.setIshot(StringUtils.toString(obj.get("ishot")));
							citys.add(city);
						}
						commonBiz.addAllCity(citys);
						// The version is recorded only after the insert, so a failure while
						// inserting leaves the old version in place.
						biz.setCityVersion(cityVersion);
						Intent it = new Intent();
						it.setAction("cn.melnotec.traindd.city");
						// Listeners for this action are told the city table has been refreshed.
						sendBroadcast(it);
					}

				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
			
		} catch (Exception e) {
			// A missing "data" object, or a row that is not a map, throws here. Rows are only
			// inserted once the loop finishes, so the old rows may already be gone while no new
			// ones are added.
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 处理异步返回的数据
	 */
	@SuppressWarnings("unchecked")
	private void businessResultHandle() {
		try {
			if (businessResult != null && !"".equals(businessResult)) {
				if ("1".equals(businessResult.get("code"))) {
					Map<String, Object> datas = (Map<String, Object>) businessResult.get("data");
					List<Object> dataList = (List<Object>) datas.get("Rows");
					if(dataList!=null&&dataList.size()>0){
						// Same replace-all rule as cities: old business areas go only when at
						// least one new row came back.
						commonBiz.deleteAllBusiness();
						Map<String, Object> obj = null;
						List<Business> businesss = new ArrayList<Business>();
						Business business;
						for (int i = 0; i < dataList.size(); i++) {
							obj = (Map<String, Object>) dataList.get(i);
							business = new Business();
							business.setAreacode(StringUtils.toString(obj.get("areacode")));
							business.setCitycode(StringUtils.toString(obj.get("citycode")));
							business.setCode(StringUtils.toString(obj.get("code")));
							business.setName(StringUtils.toString(obj.get("name")));
							business.setSort(StringUtils.toString(obj.get("sort")));
							businesss.add(business);
						}
						commonBiz.addAllBusiness(businesss);
						// Recorded only once addAllBusiness has returned.
						biz.setBusinessVersion(businessVersion);
						Intent it = new Intent();
						it.setAction("cn.melnotec.traindd.business");
						sendBroadcast(it);
					}

				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 处理异步返回的数据
	 */
	@SuppressWarnings("unchecked")
	private void categoryResultHandle() {
		try {
			if (categoryResult != null && !"".equals(categoryResult)) {
				if ("1".equals(categoryResult.get("code"))) {
					Map<String, Object> datas = (Map<String, Object>) categoryResult.get("data");
					List<Object> dataList = (List<Object>) datas.get("Rows");
					if(dataList!=null&&dataList.size()>0){
						// Categories follow the same order: delete, insert all, store version,
						// broadcast.
						commonBiz.deleteAllCategorys();
						Map<String, Object> obj = null;
						List<Category> categorys = new ArrayList<Category>();
						Category category;
						for (int i = 0; i < dataList.size(); i++) {
							obj = (Map<String, Object>) dataList.get(i);
							category = new Category();
							category.setSort(StringUtils.toString(obj.get("sort")));
							category.setCode(StringUtils.toString(obj.get("code")));
							category.setName(StringUtils.toString(obj.get("name")));
							category.setPcode(StringUtils.toString(obj.get("pcode")));
							category.setType(StringUtils.toString(obj.get("type")));
							// The icon field is stored as text, exactly as the server sent it.
							category.setIcon(StringUtils.toString(obj.get("icon")));
							
							categorys.add(category);
						}
						commonBiz.addAllCategorys(categorys);
						biz.setCategoryVersion(categoryVersion);
						Intent it = new Intent();
						it.setAction("cn.melnotec.traindd.category");
						sendBroadcast(it);
					}

				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
