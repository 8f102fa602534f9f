/*
 * Logs throwables under one fixed tag at warn or error level, or prints the stack trace to
 * standard error.
 */
package cn.melnotec.app.utils;

import android.util.Log;

/**
 * 异常日志工具类
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	/**
	 * 记录异常
	 */
	public static void log(Throwable e) {
		// The same message and stack as error, but at warn level; String.valueOf makes a null
		// throwable log as "null".
		Log.w(TAG, String.valueOf(e), e);
	}

	/**
	 * 记录异常(错误级别)
	 */
	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * 记录异常及其堆栈
	 */
	public static void logException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * 打印异常堆栈
	 */
	public static void printException(Throwable e) {
		if (e != null) {
			// Goes to standard error rather than the Android log and is skipped for null, unlike
			// the Log calls above, which accept null.
			e.printStackTrace();
		}
	}
}
