/*
 * Stand-in for Umeng's UmengUpdateAgent: the update server is a service that is not rebuilt, so
 * every check reports "no update" (status 1), on the main thread after the call returns, to the
 * listener set at that time.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** 无更新 */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;
	private static boolean updateAutoPopup = true;

	private UmengUpdateAgent() {
	}

	/** 检查更新 */
	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** 有更新时是否自动弹出更新对话框 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		// Stored but never read here, unlike Umeng, where it decides whether a found update opens
		// its dialog.
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** 显示更新对话框（从不会有更新，不做任何事） */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
