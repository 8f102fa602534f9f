/*
 * Stand-in for Baidu Location's BDLocationListener: receives the locations LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
