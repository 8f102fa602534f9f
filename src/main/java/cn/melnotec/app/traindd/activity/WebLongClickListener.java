/*
 * Handles a long press in the help WebView. It stores the hit test result on the activity, where
 * the save-image item later reads its URL. The image popup opens only for image or linked-image
 * hits.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.webkit.WebView;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 内部网页：长按网页中的图片时弹出图片操作窗口
 */
public class WebLongClickListener implements View.OnLongClickListener {

	private HelpActivity activity;

	public WebLongClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		try {
			activity.hitTestResult = activity.webView.getHitTestResult();
			if (activity.hitTestResult != null && (activity.hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
					|| activity.hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
				HelpActivity.showPopup(activity, activity.popupWindow);
				// True consumes the long press for images; other content returns false, so the
				// WebView keeps its default long-press handling.
				return true;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return false;
	}
}
