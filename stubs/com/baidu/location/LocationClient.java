/*
 * Stand-in for Baidu Location's LocationClient: the location device is not rebuilt, so after
 * start() it reports, on the main thread, the location given by the system properties
 * traindd.lat / traindd.lng / traindd.city (default: Constant.LAT / Constant.LONG, 北京市) to
 * every registered listener, again every scan span (of 1000 ms or more) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.melnotec.app.traindd.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** 报告一次位置；间隔不小于 1000ms 时继续定时报告 */
	private final Runnable report = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			double lat = Double.parseDouble(System.getProperty("traindd.lat", Constant.LAT));
			double lng = Double.parseDouble(System.getProperty("traindd.lng", Constant.LONG));
			String city = option.isNeedAddress() ? System.getProperty("traindd.city", "北京市") : null;
			BDLocation location = new BDLocation(lat, lng, BDLocation.TYPE_NETWORK_LOCATION, city);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				// Every listener gets the same BDLocation object; this stub has no
				// unRegisterLocationListener, so a listener stays registered.
				listener.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	/**
	 * The context is ignored in this stub.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 开始定位 */
	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	/** 停止定位 */
	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
