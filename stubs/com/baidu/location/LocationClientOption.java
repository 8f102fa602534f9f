/*
 * Stand-in for Baidu Location's LocationClientOption: the settings of a LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

	/** 定位模式 */
	public static enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType;
	private int scanSpan;
	private boolean isNeedAddress;
	private boolean openGps;

	/**
	 * locationMode, coorType and openGps are stored but never read, so the reported coordinates do
	 * not depend on them.
	 */
	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	/** 坐标类型，如 bd09ll */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 定位间隔（毫秒），小于 1000 时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** 是否需要地址（城市） */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	int getScanSpan() {
		return scanSpan;
	}

	boolean isNeedAddress() {
		return isNeedAddress;
	}
}
