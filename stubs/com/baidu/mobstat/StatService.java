/*
 * Stand-in for Baidu Mobile Statistics' StatService: analytics is a service that is not rebuilt,
 * so page statistics are not recorded.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	private StatService() {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
