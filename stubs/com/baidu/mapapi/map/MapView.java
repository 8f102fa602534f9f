/*
 * Stand-in for Baidu Map's MapView: the map renderer is not rebuilt, so this is a plain
 * FrameLayout (a grey area) holding a BaiduMap that keeps what the screen puts on the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xffe5e3df);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xffe5e3df);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only clears the overlays; there is no renderer to release.
	 */
	public void onDestroy() {
		map.clear();
	}
}
