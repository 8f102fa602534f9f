/*
 * Stand-in for Baidu Map's GeoCoder: the geocoding server is not rebuilt, so every geocode request
 * is answered, on the main thread, with a result that found nothing (RESULT_NOT_FOUND).
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** 地理编码：回答没有结果 */
	public void geocode(GeoCodeOption option) {
		// The option is never read, so the city and address make no difference.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					GeoCodeResult result = new GeoCodeResult();
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					listener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	/** 释放检索实例 */
	public void destroy() {
		listener = null;
	}
}
