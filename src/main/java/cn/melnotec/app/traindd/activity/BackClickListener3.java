/*
 * Routes the in-app web page's close button to onBackPressed so its normal back handling runs;
 * errors go to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 内部网页：返回按钮，关闭页面
 */
public class BackClickListener3 implements View.OnClickListener {

	private HelpActivity activity;

	public BackClickListener3(HelpActivity activity) {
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
