/*
 * Central sink for caught exceptions: writes the message and stack trace to the error log under a
 * fixed tag, and ignores null.
 */
package cn.melnotec.app.utils;

import android.util.Log;

/**
 * 异常处理工具类：统一记录捕获到的异常
 */
public class ExceptionUtil {

	private static final String TAG = "ExceptionUtil";

	/**
	 * 处理异常：把异常及其堆栈写入日志
	 */
	public static void handle(Throwable e) {
		if (e == null) {
			return;
		}
		// String.valueOf turns a null message into "null" for the log line, so throwables without
		// a message are still logged.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
