/*
 * Shares the course to WeChat friends: it dismisses the popup and calls the shared share helper
 * with ShareSDK's Wechat platform name in place of null.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 课程详情：分享窗口第三项，分享给微信好友
 */
public class CourseDetailPopupButton3ClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailPopupButton3ClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			CourseDetailActivity.dismissPopup(activity.popupWindow);
			CourseDetailPopupButton1ClickListener.share(activity, Wechat.NAME);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
