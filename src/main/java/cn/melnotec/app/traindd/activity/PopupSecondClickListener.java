/*
 * Cancel item of the web image popup: it only closes the popup through HelpActivity.dismissPopup
 * and leaves the stored hit test result alone.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 内部网页：图片操作窗口第二项，取消
 */
public class PopupSecondClickListener implements View.OnClickListener {

	private HelpActivity activity;

	public PopupSecondClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HelpActivity.dismissPopup(activity.popupWindow);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
