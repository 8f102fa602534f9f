/*
 * Routes the my-messages page's back button to onBackPressed so its normal back handling runs;
 * errors go to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 我的消息：返回按钮，关闭页面
 */
public class BackClickListener4 implements View.OnClickListener {

	private MymessageListActivity activity;

	public BackClickListener4(MymessageListActivity activity) {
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
