/*
 * Toggles Tencent Weibo authorization from its switch on the share settings page. The activity's
 * updating flag guards against overlapping requests.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.OneKeyShareCallback;

/**
 * 分享设置：腾讯微博开关，已授权时解除授权，未授权时发起授权
 */
public class TencentSwitchClickListener implements View.OnClickListener {

	private ShareActivity activity;

	public TencentSwitchClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// 授权或解除授权进行中时忽略
			if (activity.updating) {
				return;
			}
			// The flag is set before acting. The unauthorize branch refreshes the switches at
			// once, while the authorize branch hands a OneKeyShareCallback built on the activity's
			// handler.
			activity.updating = true;
			if (activity.tencentPlatform.isValid()) {
				// 解除授权后按平台状态重设开关
				activity.tencentPlatform.removeAccount();
				activity.refreshSwitches();
			} else {
				activity.tencentPlatform.setPlatformActionListener(new OneKeyShareCallback(activity.handler));
				activity.tencentPlatform.authorize();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
