/*
 * Routes the activity list's back button to onBackPressed, so the page's normal back handling
 * runs; errors go to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：返回按钮，关闭页面
 */
public class BackClickListener implements View.OnClickListener {

	private ActivityListActivity activity;

	public BackClickListener(ActivityListActivity activity) {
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
