/*
 * Shares the course to WeChat Moments: it dismisses the popup and calls the shared share helper
 * with ShareSDK's WechatMoments platform name in place of null.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 课程详情：分享窗口第四项，分享到微信朋友圈
 */
public class CourseDetailPopupButton4ClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailPopupButton4ClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			CourseDetailActivity.dismissPopup(activity.popupWindow);
			CourseDetailPopupButton1ClickListener.share(activity, WechatMoments.NAME);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
