/*
 * Steps the in-app web view back one page; on the first page canGoBack is false, so the click does
 * nothing and the activity stays open.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 内部网页：后退到上一个网页
 */
public class BackwardClickListener implements View.OnClickListener {

	private HelpActivity activity;

	public BackwardClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.webView.canGoBack()) {
				activity.webView.goBack();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
