/*
 * Receives messages for the enrollment page. A SUBMIT result is stored in resultMap and handed to
 * handleEnrollResult. Codes 101 and 102 show and hide the progress dialog. SUBMIT is the code that
 * EnrollRequestRunnable gives the HTTP callback.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.Map;

/**
 * 报名信息页的消息处理：把报名结果交给页面的静态处理方法
 */
public class EnrollHandler extends Handler {

	/** 提交报名的结果 */
	static final int SUBMIT = 1;

	private EnrollMessageActivity activity;

	public EnrollHandler(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case SUBMIT:
				// msg.obj is cast unchecked, so a payload that is not a Map throws
				// ClassCastException, which the catch passes to ExceptionUtil.
				activity.resultMap = (Map<String, Object>) msg.obj;
				EnrollMessageActivity.handleEnrollResult(activity);
				break;
			case 101:// 显示加载框
				// The isShowing checks make repeated 101 or 102 messages harmless.
				if (!activity.progressDialog.isShowing()) {
					activity.progressDialog.show();
				}
				break;
			case 102:// 关闭加载框
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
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
