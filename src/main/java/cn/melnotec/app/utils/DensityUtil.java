/*
 * Converts between dp and px using the display density from the Context's resources, and reads the
 * Activity's default display width in pixels.
 */
package cn.melnotec.app.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕密度换算工具类
 */
public class DensityUtil {

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 15dp at density 1.5 is 22.5
		// + 0.5 = 23px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 23px at density 1.5 is 15.33 + 0.5, which truncates to 15dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 得到屏幕宽度(px)
	 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
