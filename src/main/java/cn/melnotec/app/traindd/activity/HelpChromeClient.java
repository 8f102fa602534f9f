/*
 * Mirrors the web view's load progress onto the help page's progress bar.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 内部网页：用进度条显示网页加载进度
 */
public class HelpChromeClient extends WebChromeClient {

	private HelpActivity activity;

	public HelpChromeClient(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		try {
			activity.progressBar.setProgress(newProgress);
			// Progress runs from 0 to 100; the bar stays visible below 100 and hides once loading
			// reaches 100.
			activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
