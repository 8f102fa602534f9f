/*
 * Handles map list messages. LOAD_LIST closes the progress dialog, stores the reply in resultMap
 * and calls bindCourseData; 101 shows the dialog.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.Map;

/**
 * 地图列表的消息处理：把课程结果交给页面的静态处理方法
 */
public class MapHandler extends Handler {

	/** 课程列表结果 */
	static final int LOAD_LIST = 1;

	private MapActivity activity;

	public MapHandler(MapActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case LOAD_LIST:
				// The dialog is closed before binding so it does not stay open if binding throws.
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				// Unchecked cast: a payload that is not a Map throws ClassCastException, which is
				// caught below.
				activity.resultMap = (Map<String, Object>) msg.obj;
				MapActivity.bindCourseData(activity);
				break;
			case 101:// 显示加载框
				if (!activity.progressDialog.isShowing()) {
					activity.progressDialog.show();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
