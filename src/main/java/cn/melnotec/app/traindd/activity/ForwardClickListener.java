/*
 * Moves the help web view one page forward, and does nothing when its history has no forward
 * entry.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 内部网页：前进到下一个网页
 */
public class ForwardClickListener implements View.OnClickListener {

	private HelpActivity activity;

	public ForwardClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.webView.canGoForward()) {
				activity.webView.goForward();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
