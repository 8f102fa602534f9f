/*
 * Routes the children's hobbies page's back button to onBackPressed so its normal back handling
 * runs; errors go to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 子女爱好：返回按钮，关闭页面
 */
public class BackClickListener2 implements View.OnClickListener {

	private ChildrenLoveActivity activity;

	public BackClickListener2(ChildrenLoveActivity activity) {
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
