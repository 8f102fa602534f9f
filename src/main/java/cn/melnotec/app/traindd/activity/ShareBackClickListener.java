/*
 * Back button of the share settings page: it goes through onBackPressed, so the page closes just
 * as with the system back key.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 分享设置：返回按钮，关闭页面
 */
public class ShareBackClickListener implements View.OnClickListener {

	private ShareActivity activity;

	public ShareBackClickListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.onBackPressed();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
