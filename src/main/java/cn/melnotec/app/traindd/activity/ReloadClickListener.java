/*
 * Reloads the page currently shown in the help activity's WebView when the refresh button is
 * tapped; any error goes to ExceptionUtil.handle.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 内部网页：刷新当前网页
 */
public class ReloadClickListener implements View.OnClickListener {

	private HelpActivity activity;

	public ReloadClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.webView.reload();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
