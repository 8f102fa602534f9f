/*
 * Shows short toasts from a string resource id or from literal text; several names do exactly the
 * same thing. getAppVersion only forwards to Tools.getVersionCode.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示工具类
 */
public class ToastUtils {

	/**
	 * 显示字符串资源提示
	 */
	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示字符串资源提示
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示文字提示
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示字符串资源提示
	 */
	public static void showToastRes(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示文字提示
	 */
	public static void showText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 得到应用的版本号(versionCode)
	 */
	public static int getAppVersion(Context context) {
		// Gets 0 rather than an exception when the package lookup fails, so 0 cannot be told apart
		// from a real version code of 0.
		return Tools.getVersionCode(context);
	}
}
