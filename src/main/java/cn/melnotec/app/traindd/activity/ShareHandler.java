/*
 * Handles the authorization result message on the share settings page. It shows a toast for arg1
 * values 1, 2 or 3, then always calls refreshSwitches, so other arg1 values still reset the
 * switches.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ToastUtils;

/**
 * 分享设置的消息处理：提示授权结果，并按平台状态重设开关
 */
public class ShareHandler extends Handler {

	/** 授权结果(arg1：1成功 2出错 3取消) */
	static final int AUTHORIZE_RESULT = 103;

	private ShareActivity activity;

	public ShareHandler(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// Only AUTHORIZE_RESULT is handled; any other what value is ignored.
			switch (msg.what) {
			case AUTHORIZE_RESULT:
				if (msg.arg1 == 1) {
					ToastUtils.showToast(activity, "授权成功");
				} else if (msg.arg1 == 2) {
					ToastUtils.showToast(activity, "授权出错");
				} else if (msg.arg1 == 3) {
					ToastUtils.showToast(activity, "授权取消");
				}
				// 无论结果如何都按平台状态重设开关，并允许再次操作
				activity.refreshSwitches();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
