/*
 * Stand-in for Baidu Location's BDLocation: one location reported by LocationClient.
 */
package com.baidu.location;

public class BDLocation {

	/** 网络定位成功 */
	static final int TYPE_NETWORK_LOCATION = 161;

	private final double latitude;
	private final double longitude;
	private final int locType;
	private final String city;

	BDLocation(double latitude, double longitude, int locType, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 定位结果类型，161 为网络定位成功 */
	public int getLocType() {
		return locType;
	}

	/** 城市（需要地址时才有） */
	public String getCity() {
		return city;
	}
}
