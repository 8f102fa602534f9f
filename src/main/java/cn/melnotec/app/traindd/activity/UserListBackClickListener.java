/*
 * Back button of the sign-up user list: it goes through onBackPressed, so the page closes just as
 * with the system back key.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名用户列表：返回按钮，关闭页面
 */
public class UserListBackClickListener implements View.OnClickListener {

	private UserActivitysListActivity activity;

	public UserListBackClickListener(UserActivitysListActivity activity) {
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
