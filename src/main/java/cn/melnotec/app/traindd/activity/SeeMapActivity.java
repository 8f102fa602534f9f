/*
 * Shows one place on a Baidu map, either at given coordinates or at an address resolved by
 * geocoding. onCreate runs init, setData and addListeners in that order, and setData uses mMapView
 * and tvTitle, so they must be set by then. setData reads the "initValues" bundle. It either
 * places a marker right away or starts a GeoCoder lookup, whose answer arrives later in
 * onGetGeoCodeResult. The map view and geocoder follow the activity lifecycle: they are resumed,
 * paused and destroyed with it.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 查看地图
 */
public class SeeMapActivity extends BaseBackActivity implements
		OnGetGeoCoderResultListener {

	@ViewInject(R.id.see_bmapView)
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private static final String TAG = "SeeMapActivity";
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	
	private Marker mMarker;
	/**
	 * Shared marker icon for the coordinate branch; onDestroy recycles it.
	 */
	private BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_mark_normal);

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		// mSearch is created only in setData, so it stays null if onCreate failed before that
		// point.
		if (mSearch != null) {
			mSearch.destroy();
		}
		// 回收 bitmap 资源
		markerIcon.recycle();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_see_map);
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
			
			mBaiduMap = mMapView.getMap();
			// Zoom 14 is applied before either branch centres the map, so both show the place at
			// the same scale.
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
			mBaiduMap.setMapStatus(msu);
			
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(this);
			
			// Each value stays null when the bundle or its key is missing.
			String address = null;
			String courseLat = null;
			String courseLng = null;
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("address")) {
					address = (String) bundle.get("address");
				}
				if (bundle.containsKey("courseLat")) {
					courseLat = (String) bundle.get("courseLat");
				}
				if (bundle.containsKey("courseLng")) {
					courseLng = (String) bundle.get("courseLng");
				}
			}
			tvTitle.setText(address);
			LatLng llA = null;
			// Coordinates take priority over the address, and both must be present. For example,
			// "31.2" and "121.5" put a marker at (31.2, 121.5). Malformed numbers make parseDouble
			// throw, and the catch below handles that. Otherwise the address is geocoded within
			// the city returned by biz.getCityname().
			if(courseLat != null && courseLng != null){
				//设置标记物
				  llA = new LatLng(Double.parseDouble(courseLat),Double.parseDouble(courseLng));
				//构建MarkerOption，用于在地图上添加Marker
					OverlayOptions ooA = new MarkerOptions().position(llA).icon(markerIcon)
							.zIndex(9);
					mMarker = (Marker) mBaiduMap.addOverlay(ooA);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(llA);
					mBaiduMap.setMapStatus(u);
			}else{
					//按城市名称和地址进行地理编码
				mSearch.geocode(new GeoCodeOption().city(biz.getCityname()).address(address));
			}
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
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}
	
	GeoCoder mSearch = null;
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code shows a toast and leaves the map unchanged.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
			// Removes every overlay, including any earlier marker, so only the geocoded point is
			// shown.
			mBaiduMap.clear();
		if (result.getLocation() != null) {
			// Builds its own icon descriptor rather than reusing markerIcon.
			mBaiduMap.addOverlay(new MarkerOptions().position(result
					.getLocation()).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_mark_normal)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(result.getLocation()));
		}else{
			Toast.makeText(context, "抱歉 ，地址不存在",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only forward geocoding is requested here; the empty body just satisfies the listener
	 * interface.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}



}
