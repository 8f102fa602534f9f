/*
 * Closes the action popup and shares the current star course to WeChat friends through
 * PopupButton1ClickListener.share, so the title, text and link are built as for Weibo.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 明星课程详情：操作窗口第二项，分享给微信好友
 */
public class PopupButton2ClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public PopupButton2ClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			StarCourseDetailActivity.dismissPopup(activity.actionPopup);
			PopupButton1ClickListener.share(activity, Wechat.NAME);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
