/*
 * Info-level logging gated by the compile-time DEBUG flag; msg goes through String.valueOf, so a
 * null message logs as "null".
 */
package cn.melnotec.app.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	/** 是否输出日志 */
	private static final boolean DEBUG = true;

	/**
	 * 输出info级别日志
	 */
	public static void i(String tag, Object msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
