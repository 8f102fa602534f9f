/*
 * Lets the user choose a city from a pinyin-sorted list, from a hot-city list held in the list
 * header, or from the city the Baidu location client reports. Both lists come from CommonBiz; when
 * no cities are stored, DownloadService is started and InnerReceiver reloads the lists on the
 * "cn.melnotec.traindd.city" broadcast. The location listener stores the reported city, and
 * matchCity marks it open when it overlaps a listed name. All three selection paths finish the
 * activity, open FirstApp on first run or after a version change, then act on frompage: 1 opens
 * SelectCountyActivity, 2 broadcasts the name and code, anything else saves them through biz.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.City;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectCityAdapter;
import cn.melnotec.app.traindd.adapter.SelectHotCityAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.PinyinComparator;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ClearEditText;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.SideBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen state is split between views injected by ViewInject and views taken from the inflated
 * list header in setData, so setData must run before addListeners.
 */
public class SelectCityActivity extends BaseBackActivity{
	private static final String TAG = "SelectCityActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	private CommonBiz commonTools;
	@ViewInject(R.id.lv_select_city)
	private ListView lvCity;
	/**
	 * Lives inside the header view of lvCity, not in the activity layout, so it cannot be
	 * injected.
	 */
	private ListView lvHotCity;
	private TextView tvGpsCity;
	@ViewInject(R.id.sb_sidebar)
	private SideBar sideBar;
	@ViewInject(R.id.tv_dialog)
	private TextView dialog;
	private SelectCityAdapter adapter;
	private SelectHotCityAdapter Hotadapter;
	private List<City> cityList;
	private List<City> hotCityList;
	private PinyinComparator pinyinComparator;
	@ViewInject(R.id.et_filter_edit)
	private ClearEditText mClearEditText;
	private InnerReceiver receiver;
	/**
	 * Set only by matchCity, from the matched list entry rather than the raw located text.
	 */
	private String citycode;
	private String cityname;
	private String gpscity;
	/**
	 * True once matchCity finds a listed city overlapping gpscity; the GPS header click acts only
	 * when it is true.
	 */
	private boolean isOpen = false;
	/**
	 * 0 while waiting for a location, 1 after a located city, 2 after a failed fix; the header
	 * click branches on it.
	 */
	private int isGps = 0;
	/**
	 * Read from the "initValues" bundle; decides where a chosen city is delivered.
	 */
	private int frompage = 0;
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	public String lng;
	public String lat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_select_city);
			// The order init, setData, addListeners matters because the listeners attach to
			// tvGpsCity and lvHotCity, which setData creates.
			init();
			setData();
			addListeners();
			// The receiver reloads the lists after a download; onDestroy unregisters it.
			receiver = new InnerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.city");
			registerReceiver(receiver, filter );
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.select_city_title);
			Bundle initBundle = getIntent().getBundleExtra("initValues");
			if(initBundle != null){
				if(initBundle.containsKey("frompage")){
					frompage=initBundle.getInt("frompage");
				}
			}
			
			// Adding a header shifts every row of lvCity by one, which is why the item click reads
			// position-1.
			View headView = LayoutInflater.from(context).inflate(R.layout.select_city_header, null);
			lvCity.addHeaderView(headView);
			tvGpsCity = (TextView)headView.findViewById(R.id.tv_gps_city);
			tvGpsCity.setText(R.string.gps_city_loading);
			lvHotCity = (ListView) headView.findViewById(R.id.lv_hot_city);
			sideBar.setTextView(dialog);
			pinyinComparator = new PinyinComparator();
			// Adapters are built over empty lists first so the views are ready before data
			// arrives, whether from storage now or from the receiver later.
			hotCityList=new ArrayList<City>();
			Hotadapter = new SelectHotCityAdapter(context, hotCityList);
			lvHotCity.setAdapter(Hotadapter);
			cityList = new ArrayList<City>();
			adapter = new SelectCityAdapter(context,cityList);
			lvCity.setAdapter(adapter);
			commonTools = new CommonBiz(context);
			cityList = commonTools.getCitys2();
			if(cityList!=null&&cityList.size()>0){
				Collections.sort(cityList, pinyinComparator);
				// gpscity is normally still null here, so matchCity does nothing until the
				// location listener calls it again.
				matchCity();
				adapter.updateListView(cityList);
				hotCityList = commonTools.getHotCitys();
				Hotadapter.updateListView(hotCityList);
			}else{
				 // No cities are stored locally, so a download is started. InnerReceiver fills
				 // both lists when the "cn.melnotec.traindd.city" broadcast arrives.
				 Intent intentcity = new Intent(context, DownloadService.class);
				 Bundle bundle = new Bundle();
				 bundle.putBoolean("city", true);
				 bundle.putInt("cityVersion", biz.getCityVersion());
				 intentcity.putExtra("initValues", bundle);
				 startService(intentcity);
			}
			mLocationClient = new LocationClient(context);
			mLocationClient.registerLocationListener(myListener);
			// Options must be set before start so the first request already asks for an address.
			InitLocation();
			mLocationClient.start();
			// Resetting to 0 makes header clicks show the loading message until the listener
			// reports.
			isGps=0;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		// Coordinates come back in the Baidu bd09ll system, and the requested address is what the
		// listener reads the city name from.
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
	    // The 1000 ms repeat rarely matters because the listener stops the client after its first
	    // non-null result.
	    option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
	    option.setIsNeedAddress(true);
	    option.setOpenGps(true);//设置是否使用gps
		mLocationClient.setLocOption(option);
	}
	
	@Override
	protected void addListeners() {
		try {
			/** 返回按钮监听 **/
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SelectCityActivity.this.finish();
				}
			});
			tvGpsCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A matched open city is delivered like a list choice, but with citycode and
					// cityname from matchCity.
					if(isGps==1){
						if(isOpen){
							biz.setIsNearBy(true);//点击了开通的GPS城市
							SelectCityActivity.this.finish();
							/**
							 * 城市改变或者版本更新之后需要重新引导
							 */
							boolean isVersionChange = false;
							// Example: stored version 3 and installed version 4 give
							// isVersionChange true, so FirstApp opens even when it is not the
							// first run.
							boolean isFirstLoad = biz.getFirstApp();
							int currentVersion = biz.getVersionCode();
							int newVersion = Tools.getVersionCode(context);
							if(currentVersion != newVersion){
								isVersionChange = true;
							}
							if(isFirstLoad || isVersionChange){
								enterPage(FirstApp.class);
							}
							
							if(frompage==1){
								City city = new City();
								city.setCode(citycode);
								city.setName(cityname);
								Bundle bundle = new Bundle();
								bundle.putSerializable("city", city);
								enterPage(SelectCountyActivity.class,bundle);
							}else if(frompage==2){
								Intent intent = new Intent();
								intent.putExtra("cityName", cityname);
								intent.putExtra("cityCode", citycode);
								intent.setAction("cn.melnotec.traindd.select.city");
								sendBroadcast(intent);
							}else{
								biz.setCityCode(citycode);
								biz.setCityname(cityname);
							}
						}else {
							Tools.showInfo(context, "暂未开放当前城市，如有合作意向请于工作人员联系！！");//非开通的GPS城市
						}
					}else if(isGps==2){
						mLocationClient.start();
						tvGpsCity.setText(R.string.gps_city_loading);
					}else{
						Tools.showInfo(context, R.string.gps_city_loading);
					}
				}
			});
			lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the header holding the GPS city and hot cities, so it is
					// ignored.
					if (position > 0) {
						City city = adapter.getItem(position-1);
						if(!StringUtils.isEmpty(cityname)){
							// Matching is a two-way substring test, so a located name "Suzhou
							// City" and a row "Suzhou" count as the same city.
							if(cityname.contains(city.getName())||city.getName().contains(cityname)){
								biz.setIsNearBy(true);//选择了所在的城市
							}else{
								biz.setIsNearBy(false);
							}
						}else{
							// With no located city, the flag is cleared only when no city name is
							// saved yet; otherwise the earlier value stays.
							if(StringUtils.isEmpty(biz.getCityname())){
								biz.setIsNearBy(false);
							}
						}
						SelectCityActivity.this.finish();
						/**
						 * 城市改变或者版本更新之后需要重新引导
						 */
						boolean isVersionChange = false;
						boolean isFirstLoad = biz.getFirstApp();
						int currentVersion = biz.getVersionCode();
						int newVersion = Tools.getVersionCode(context);
						if(currentVersion != newVersion){
							isVersionChange = true;
						}
						if(isFirstLoad || isVersionChange){
							enterPage(FirstApp.class);
						}
						
						// Delivery follows frompage, and only the last branch saves the city as
						// the current one.
						if(frompage==1){
							Bundle bundle = new Bundle();
							bundle.putSerializable("city", city);
							enterPage(SelectCountyActivity.class,bundle);
						}else if(frompage==2){
							Intent intent = new Intent();
							intent.putExtra("cityName", city.getName());
							intent.putExtra("cityCode", city.getCode());
							intent.setAction("cn.melnotec.traindd.select.city");
							sendBroadcast(intent);
						}else{
							biz.setCityCode(city.getCode());
							biz.setCityname(city.getName());
						}
					}
				}
			});
			lvHotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Hot-city positions need no offset because this list has no header.
					City city = Hotadapter.getItem(position);
					if(!StringUtils.isEmpty(cityname)){
						if(cityname.contains(city.getName())||city.getName().contains(cityname)){
							biz.setIsNearBy(true);//选择了所在的城市
						}else{
							biz.setIsNearBy(false);
						}
					}else{
						if(StringUtils.isEmpty(biz.getCityname())){
							biz.setIsNearBy(false);
						}
					}
					SelectCityActivity.this.finish();
					
					/**
					 * 城市改变或者版本更新之后需要重新引导
					 */
					boolean isVersionChange = false;
					boolean isFirstLoad = biz.getFirstApp();
					int currentVersion = biz.getVersionCode();
					int newVersion = Tools.getVersionCode(context);
					if(currentVersion != newVersion){
						isVersionChange = true;
					}
					if(isFirstLoad || isVersionChange){
						enterPage(FirstApp.class);
					}
					if(frompage==1){
						Bundle bundle = new Bundle();
						bundle.putSerializable("city", city);
						enterPage(SelectCountyActivity.class,bundle);
					}else if(frompage==2){
						Intent intent = new Intent();
						intent.putExtra("cityName", city.getName());
						intent.putExtra("cityCode", city.getCode());
						intent.setAction("cn.melnotec.traindd.select.city");
						sendBroadcast(intent);
					}else{
						biz.setCityCode(city.getCode());
						biz.setCityname(city.getName());
					}
				}
				
			});
			sideBar.setOnTouchingLetterChangedListener(
					new SideBar.OnTouchingLetterChangedListener() {

						@Override
						public void onTouchingLetterChanged(String s) {
							if(cityList!=null&&cityList.size()>0){
								// getPositionForSection gives -1 when no city starts with the
								// touched letter, and the list is then left where it is.
								int position = adapter.getPositionForSection(s.charAt(0));
								if (position != -1) {
									lvCity.setSelection(position);
								}
							}
							
						}
					});
			mClearEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Filtering runs on every keystroke against the full cityList, not against the
					// previous result.
					filterData(mClearEditText.getText().toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // The client may still be running if no location arrived, so it is stopped here along
		 // with unregistering the receiver.
		 if(mLocationClient != null)
		 {
			 mLocationClient.stop();
		 }
		 unregisterReceiver(receiver);
	}
	private void matchCity(){
		// Takes the first city in list order whose name overlaps gpscity; cityList is
		// pinyin-sorted by the callers, so that order decides which of several overlaps wins.
		if(cityList!=null &&gpscity!=null&&cityList.size()>0){
			for(int i=0;i<cityList.size();i++){
				if(gpscity.contains(cityList.get(i).getName())||cityList.get(i).getName().contains(gpscity)){
					isOpen=true;//GPS城市已开通
					citycode = cityList.get(i).getCode();
					cityname = cityList.get(i).getName();
					tvGpsCity.setText(cityname);
					break;
				}
			}
		}
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<City> filterDateList = new ArrayList<City>();
		// Empty input reuses cityList itself, so the sort below reorders the full list in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = cityList;
		} else {
			filterDateList.clear();
			for (City city : cityList) {
				String name = city.getName();
				// A row matches when its name contains the text or its spell contains it, so a
				// typed pinyin fragment finds cities as well as the name characters do.
				if (name.indexOf(filterStr.toString()) != -1 || city.getSpell().contains(filterStr.toString())) {
					filterDateList.add(city);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	/**
	 * Repeats the loading steps of setData without the empty check, run once DownloadService
	 * signals that cities are stored.
	 */
	private class InnerReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
			 if("cn.melnotec.traindd.city".equals(action)){
				 cityList = commonTools.getCitys2();
				 Collections.sort(cityList, pinyinComparator);
				 matchCity();
				 adapter.updateListView(cityList);
				 hotCityList = commonTools.getHotCitys();
				 Hotadapter.updateListView(hotCityList);
			 }
		}
		
	}
	
	/**
	 * Handles one location result: records coordinates, takes the city on a successful type, then
	 * stops the client.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null != location) {
				//纬度
				lat = String.valueOf(location.getLatitude());
				LogUtil.i(TAG, "纬度："+lat);
				//经度
				lng = String.valueOf(location.getLongitude());
				LogUtil.i(TAG, "经度："+lng);
				//判断定位类型
				if(location.getLocType()==161){
					gpscity = location.getCity();
					LogUtil.i(TAG, "城市："+gpscity);
					tvGpsCity.setText(gpscity);
					tvGpsCity.setEnabled(true);
					isGps=1;
					//城市匹配
					matchCity();
				}else{
					tvGpsCity.setText("定位城市失败,请重新定位");
					isGps=2;
				}
				// A longitude or latitude printed as this marker value is not saved, so biz keeps
				// its earlier coordinates.
				if("4.9E-324".equals(lng)||"4.9E-324".equals(lat)){
					//不在有效范围内
				}else{
					biz.setLng(lng);
					biz.setLat(lat);
				}
				// Stopping after the first result turns the periodic scan into a single fix; the
				// header click restarts it after a failure.
				if(mLocationClient != null)
				 {
					 mLocationClient.stop();
				 }
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
