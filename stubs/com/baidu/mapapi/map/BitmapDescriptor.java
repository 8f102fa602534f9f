/*
 * Stand-in for Baidu Map's BitmapDescriptor: the icon of a marker. Nothing is drawn, so it keeps
 * only the drawable resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** 回收图片资源（只保存了资源 id，没有要回收的） */
	public void recycle() {
	}
}
