/*
 * Closes the action popup and shares the current star course to WeChat Moments through
 * PopupButton1ClickListener.share, so the title, text and link are built as for the other
 * platforms.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 明星课程详情：操作窗口第三项，分享到微信朋友圈
 */
public class PopupButton3ClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public PopupButton3ClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			StarCourseDetailActivity.dismissPopup(activity.actionPopup);
			PopupButton1ClickListener.share(activity, WechatMoments.NAME);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
