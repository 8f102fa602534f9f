/*
 * Steers navigation in the help web view and keeps the page's controls in step with it. tel: links
 * open the dialer, and user-center links stay in the app, sending the user to login when needed;
 * other links load normally. A page start records currentUrl and shows the progress bar. A page
 * finish hides the bar and updates the back, forward and reload buttons.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

/**
 * 内部网页：记录当前网址，加载完成后更新前进、后退、刷新按钮，处理电话和个人中心链接
 */
public class HelpWebViewClient extends WebViewClient {

	private HelpActivity activity;

	public HelpWebViewClient(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			if (url.startsWith("tel:")) {
				// ACTION_DIAL only fills in the number. Returning true stops the web view from
				// loading the tel: address itself.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				return true;
			}
			// 个人中心链接：未登录时先登录，回到页面时(onRestart)带上用户码重新加载
			if (url.contains("traindd://usercenter")) {
				activity.currentUrl = url;
				if (StringUtils.isEmpty(activity.sessionManager.getUserCode())) {
					activity.navigateToLogin();
				}
				// Returns true even when logged in, so the web view never loads this link
				// directly.
				return true;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		// Reached for ordinary links and after an exception, letting the web view load the URL
		// itself.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.currentUrl = url;
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			activity.progressBar.setVisibility(View.GONE);
			// The buttons are read from the web view's history after each load, so they reflect
			// the page that just finished.
			activity.backwardButton.setEnabled(view.canGoBack());
			activity.forwardButton.setEnabled(view.canGoForward());
			activity.reloadButton.setEnabled(true);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
