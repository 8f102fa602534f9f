/*
 * Shows a paged list of activity signups for one user, fetched from the server 20 rows at a time,
 * with a different title and empty-state text depending on whether that user is the signed-in
 * user. onCreate runs init, then setData, then addListeners; setData builds the adapter and starts
 * the first request, and addListeners attaches handlers that reference that adapter. Each
 * request's response reaches the Handler, which stores it in the result field and calls
 * goodResultHandle to parse rows into Course objects. The shared pageNo and isMore fields drive
 * paging: pull-down resets to page 1, and pull-up advances only while isMore is set.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Enroll;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.MyAndHeSignUpListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>Description: 我和TA的报名</p>
 *
 */
public class MyAndHeSignUpActivity extends BaseBackActivity {

	private static final String TAG = "MyAndHeSignUpActivity";
	/* ******************************************* 请求码 Start ******************************************* */
	public final static int REQUEST_ACTIVITY_RESULT_HANDLE = 11;
	/* ******************************************* 请求码 End ******************************************* */

	/* ******************************************* UI Start ******************************************* */
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.lv_common_list)
	private PullToRefreshListView pullList;
	@ViewInject(R.id.fl_loading)
	private View flLoading;
	/* ******************************************* UI End ******************************************* */
	
	/* ******************************************* 辅助 Start ******************************************* */
	private ListViewEmptyUtils listViewEmptyUtils;
	/* ******************************************* 辅助 End ******************************************* */
	
	/* ******************************************* 数据 Start ******************************************* */
	protected int pageNo;
	/**
	 * Backing list shared with signUpAdapter; the click callbacks index it directly by adapter
	 * position.
	 */
	private ListView signUplistView;
	private List<Course> signUpLists;
	private MyAndHeSignUpListViewAdapter signUpAdapter;
	private String ucode;
	/**
	 * Set by the Handler just before goodResultHandle runs, which reads this field rather than
	 * taking a parameter.
	 */
	private Map<String, Object> result; // http请求回来的数据
	/**
	 * True while fewer rows are loaded than the server's Total, which gates the pull-up load.
	 */
	private boolean isMore=false;
	/* ******************************************* 数据 End ******************************************* */
	
	/******************************************** 方法 Start *********************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_common_list);

			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// Must run before the adapter is built, because the adapter constructor receives this
			// ListView.
			signUplistView = pullList.getRefreshableView();
			listViewEmptyUtils= new ListViewEmptyUtils(context, pullList);
			// 获取intent参数信息
			Bundle bundle = getIntent().getBundleExtra("initValues");
			// Without an initValues bundle or a ucode key, ucode stays null, the comparison below
			// is false and the page is shown as another user's.
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
			}
			if (biz.getUcode().equals(ucode)) {
				tvTitle.setText("我的报名");
			} else {
				tvTitle.setText("TA的报名");
			}

			signUpLists=new ArrayList<Course>();
			if (biz.getUcode().equals(ucode)) {// 查看自己的
				// The last flag tells the adapter whether the list belongs to the signed-in user
				// (true) or to someone else (false).
				signUpAdapter = new MyAndHeSignUpListViewAdapter(context, signUpLists, signUplistView, true);				
			} else {// 查看他人的
				signUpAdapter = new MyAndHeSignUpListViewAdapter(context, signUpLists, signUplistView, false);
			}
			signUplistView.setAdapter(signUpAdapter);	
			// Set before loadData because the request sends pageNo and goodResultHandle clears the
			// list only when it is 1.
			pageNo = 1;
			// 加载我和他的报名
			loadData();
			// loadData only starts the request, so the loading view shows until goodResultHandle
			// hides it when the response arrives.
			flLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// 报名适配器事件监听
			signUpAdapter.setOnExpandClickListener(new MyAndHeSignUpListViewAdapter.OnExpandClickListener() {

				@Override
				public void OnScanClick(int position) {
					// The enrolls list was built as an ArrayList in goodResultHandle, which is why
					// the cast to Serializable for the Bundle succeeds.
					Course course=signUpLists.get(position);					
					Bundle initValues = new Bundle();
					initValues.putString("title", course.getTitle());
					initValues.putString("address", course.getAddress());
					initValues.putString("time", course.getActdate());
					initValues.putSerializable("enroll", (Serializable)course.getEnrolls());
					enterPage(CreateQRcodeActivity.class, initValues);
				}

				@Override
				public void OnPayClick(int position) {					 
					// Uses the signup id read from the row's sigid key, not the course id.
					enterBrowserPage(RequestConstant.signedApplyUrl + "&id=" + signUpLists.get(position).getSignid());
				}
				@Override
				public void OnDetailClick(int position) {
					Bundle bundle=new Bundle();
					// The course id String is stored as a Serializable under courseid.
					bundle.putSerializable("courseid", signUpLists.get(position).getId());
					enterPage(ActivityDetailActivity.class, bundle);
				}
			});

			// 下拉刷新和查看更多
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// 下拉刷新 有新的数据
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						//判断是否还有更多数据
						if (isMore) {
							// Incremented before the request, so a failed load must step it back;
							// goodResultHandle does that when pageNo > 1.
							pageNo++;
							loadData();
						}else {
							Tools.showInfo(context, R.string.no_more);
							// No request is started here, so message 104 is what ends the pull-up
							// indicator.
							handler.sendEmptyMessage(104);
						}	
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}

				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 
	 * <p>Description: 加载我和他的报名</p>
	 *
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// Sets the xUtils HTTP cache expiry to 1000 ms for this client, so an identical GET
		// repeated within that window may be answered from cache.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams rp=RequestUtils.getRequestParams();
		rp.addQueryStringParameter("ucode", ucode);
		rp.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Fixed page size of 20: page 1 covers rows 1-20, page 2 rows 21-40, and so on.
		rp.addQueryStringParameter("pageRows", String.valueOf(20));
		// The request code REQUEST_ACTIVITY_RESULT_HANDLE selects the Handler case that expects
		// msg.obj to be the response map.
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "acts/findMemberSignupActList.do", rp, new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
	}
	/******************************************** 方法 End *********************************************/
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case REQUEST_ACTIVITY_RESULT_HANDLE:
					// Stored in the field first because goodResultHandle reads result, not msg.
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					goodResultHandle();
					break;
				case 104:
					// 结束刷新状态
					pullList.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};
	
	/**
	 * <p>Description: 我和他的报名网络请求成功回调</p>
	 */
	@SuppressWarnings("unchecked")
	private void goodResultHandle() {
		try {
			flLoading.setVisibility(View.GONE);
			// Sent before any parsing, so the refresh indicator stops even if the parsing below
			// throws.
			handler.sendEmptyMessage(104);
			if (result != null && !"".equals(result)) {
				if ("1".equals(result.get("code"))) {
					// Page 1 replaces the list instead of appending, so a pull-down does not
					// duplicate rows.
					if (pageNo == 1 && signUpLists != null) {
						signUpLists.clear();
					}
					
					Map<String, Object> data=(Map<String, Object>) result.get("data");
					int total=StringUtils.toInt(data.get("Total"));
					// The empty text is set only when the server reports zero in total; the row
					// loop still runs afterwards.
					if (total==0) {
						if (biz.getUcode().equals(ucode)) {						
							listViewEmptyUtils.setEmptyTextAndImage(R.string.my_signup_no, R.drawable.no_data);
						}else {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.his_signup_no, R.drawable.no_data);
						}	
					}
					
					// If Rows or a row's complist is absent, the cast yields null and the size
					// call throws into the catch below. Rows added up to that point stay in the
					// list, but updateData is not reached.
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> row = rows.get(i);
						Course course = new Course();
						
						String id = StringUtils.toString(row.get("id"));
						course.setId(id);
						//活动图片
						String icon = StringUtils.toString(row.get("icon"));
						course.setIcon(icon);
						//活动缩略图
						String sicon = StringUtils.toString(row.get("sicon"));
						course.setSicon(sicon);
						//活动标题
						String name = StringUtils.toString(row.get("name"));
						course.setTitle(name);
						//开始时间
						String startdate = StringUtils.toString(row.get("startdate"));
						// A missing start date is replaced by a fixed placeholder text rather than
						// left empty; actdate below gets the same fallback.
						startdate=StringUtils.isEmpty(startdate)?"提前告知": startdate;
						course.setStartTime(startdate);	
						//活动时间
						String actdate = StringUtils.toString(row.get("actdate"));
						actdate=StringUtils.isEmpty(actdate)?"提前告知":actdate;
						course.setActdate(actdate);
						//地址
						String address = StringUtils.toString(row.get("address"));
						// When the row has no address, the city names field is shown in its place.
						address=StringUtils.isEmpty(address)?
								StringUtils.toString(row.get("citynames")):address;
						course.setAddress(address);
						//价格
						String price = StringUtils.toString(row.get("price"));
						course.setPrice(price);
						//距离
						String scope = StringUtils.toString(row.get("scope"));
						course.setDistance(scope);
						//报名状态
						String issignup = StringUtils.toString(row.get("issignup"));
						course.setIssignup(issignup);
						//活动状态
						String status = StringUtils.toString(row.get("status"));
						course.setStatus(status);
						//是否支付
						String ispay = StringUtils.toString(row.get("ispay"));
						course.setIspay(ispay);
						//是否VIP
						String isprivilege = StringUtils.toString(row.get("isprivilege"));
						course.setIsVip(isprivilege);
						//活动类型
						String type = StringUtils.toString(row.get("type"));
						course.setType(type);
						//是否推荐
						String istop = StringUtils.toString(row.get("istop"));
						course.setIsTop(istop);
						//是否支持积分
						String isjf = StringUtils.toString(row.get("isjf"));
						course.setIsjf(isjf);
						//订单号
						String ordercode = StringUtils.toString(row.get("ordercode"));
						course.setOrdercode(ordercode);
						//报名Id
						String sigid = StringUtils.toString(row.get("sigid"));
						course.setSignid(sigid);
						
						//报名的用户信息
						List<Map<String, Object>> complists=(List<Map<String, Object>>) row.get("complist");
						List<Enroll> enrolls=new ArrayList<>();
						for (int j = 0; j < complists.size(); j++) {
							Map<String, Object> complist = complists.get(j);
							Map<String, Object> propertie = (Map<String, Object>) complist.get("properties");
							Enroll enroll=new Enroll();
							String includecom_name = StringUtils.toString(propertie.get("name"));
							enroll.setNickName(includecom_name);
							String includecom_id = StringUtils.toString(propertie.get("id"));
							enroll.setEnrollNum(includecom_id);
							enrolls.add(enroll);
						}
						course.setEnrolls(enrolls);
						
						signUpLists.add(course);
					}
						
					LogUtil.i(TAG, "当前页数据条数：" + signUpLists.size() + "  total:" + total);
					// 当前页的条数小于总的条数，说明还有更多数据
					if (signUpLists.size() <total) {
						isMore = true;
					} else {
						isMore = false;
					}
					signUpAdapter.updateData(signUpLists);
				} else if (pageNo > 1) {
					pageNo--;
				}
			} else {
				// A null result means the request failed. The loaded rows are kept, pageNo steps
				// back and the no-network image is set.
				if (pageNo > 1) {
					pageNo--;
				}
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
