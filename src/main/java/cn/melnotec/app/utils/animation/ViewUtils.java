/*
 * Reads the full display size in pixels from system resources, without needing a Context.
 */
package cn.melnotec.app.utils.animation;

import android.content.res.Resources;

/**
 * 动画用的屏幕尺寸工具类
 */
public class ViewUtils {

	/**
	 * 屏幕高度(px)
	 */
	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
