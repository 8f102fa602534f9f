/*
 * Tapping the about page's logo acts like the back key by calling onBackPressed; exceptions go to
 * ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 关于：点击图标返回上一页
 */
public class LogoClickListener implements View.OnClickListener {

	private AboutActivity activity;

	public LogoClickListener(AboutActivity activity) {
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
