/*
 * Closes the enrollment page from its back button via onBackPressed, matching the system back key.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名信息：返回按钮，关闭页面
 */
public class EnrollBackClickListener implements View.OnClickListener {

	private EnrollMessageActivity activity;

	public EnrollBackClickListener(EnrollMessageActivity activity) {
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
