/*
 * Closes the merchant cooperation page when its cancel button is clicked, by calling the page's
 * onBackPressed; any exception goes to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 商家合作：取消按钮，关闭页面
 */
public class MarchantCancelListener implements View.OnClickListener {

	private MarchantActivity activity;

	public MarchantCancelListener(MarchantActivity activity) {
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
