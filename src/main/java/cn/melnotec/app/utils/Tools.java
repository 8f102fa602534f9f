/*
 * Shows short toasts and reads the running app's version code and name from the package manager.
 * It looks up the app's own package with no extra flags.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

/**
 * 常用工具类：提示信息、版本信息
 */
public class Tools {

	/**
	 * 显示提示信息
	 */
	public static void showInfo(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示字符串资源提示信息
	 */
	public static void showInfo(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 得到当前应用的版本号，取不到时返回0
	 */
	public static int getVersionCode(Context context) {
		try {
			// Any failure is passed to ExceptionUtil.handle, and the method falls through to
			// return 0.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return 0;
	}

	/**
	 * 得到当前应用的版本名称，取不到时返回""
	 */
	public static String getVersionName(Context context) {
		// Same lookup as getVersionCode.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		// Reached only after an exception, so on failure callers get an empty string rather than
		// null.
		return "";
	}
}
