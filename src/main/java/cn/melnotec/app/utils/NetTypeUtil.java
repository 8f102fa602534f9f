/*
 * Maps the active network to a small int code. A missing, unavailable or disconnected network
 * gives NET_NONE. Wi-Fi and Ethernet both count as NET_WIFI. Mobile links are graded by their
 * telephony subtype into 2G, 3G or a default of NET_4G, and any exception falls back to NET_NONE.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型判断工具类
 */
public class NetTypeUtil {

	/** 无网络 */
	private static final int NET_NONE = 0;
	/** 2G网络 */
	private static final int NET_2G = 1;
	/** 3G网络 */
	private static final int NET_3G = 2;
	/** 4G网络 */
	private static final int NET_4G = 3;
	/** wifi网络 */
	private static final int NET_WIFI = 4;

	/**
	 * 检查当前网络类型
	 * 
	 * @return 0：无网络，1：2G，2：3G，3：4G及以上，4：wifi
	 */
	public static int checkNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The system service lookup can return null, and a null ConnectivityManager is treated
			// as having no network.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return NET_NONE;
			}
			// Ethernet is reported as NET_WIFI, so callers cannot tell a wired connection from
			// Wi-Fi.
			if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
				return NET_WIFI;
			}
			// The subtype is read for every other network type too. A connected non-mobile,
			// non-Wi-Fi link, such as Bluetooth, usually reports subtype 0 and so reaches the
			// default branch.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NET_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NET_3G;
			// Every subtype not listed, including unknown or newer ones, is classed as 4G.
			default:
				return NET_4G;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		// Reached only after an exception, since every path inside the try returns.
		return NET_NONE;
	}
}
