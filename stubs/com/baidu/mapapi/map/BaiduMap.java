/*
 * Stand-in for Baidu Map's BaiduMap: keeps the overlays (markers) and the map status (centre and
 * zoom) it is given; nothing is drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/** 地图中心 */
	private LatLng target;
	/** 缩放级别 */
	private float zoom = 12f;

	BaiduMap() {
	}

	/** 改变地图状态（中心、缩放级别） */
	public void setMapStatus(MapStatusUpdate update) {
		// This stub has no getMapStatus, so the kept centre and zoom are never read.
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	/** 添加覆盖物 */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** 清除所有覆盖物 */
	public void clear() {
		overlays.clear();
	}
}
