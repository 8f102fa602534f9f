/*
 * Closes the action popup and shares the current star course to Sina Weibo. The static share
 * helper is reused by the other popup items, each passing its own platform.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ShareUtils;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * 明星课程详情：操作窗口第一项，分享到新浪微博
 */
public class PopupButton1ClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public PopupButton1ClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			StarCourseDetailActivity.dismissPopup(activity.actionPopup);
			share(activity, SinaWeibo.NAME);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 分享课程到指定平台
	 */
	static void share(StarCourseDetailActivity activity, String platform) {
		String title = activity.nameText.getText().toString();
		String text = "我发现了一个明星课程：" + title + "，小伙伴们快来看看吧！";
		// Appends courseid as a further query parameter to shareActivityUrl, so the shared link
		// opens this course; the title is the displayed course name.
		String url = RequestConstant.shareActivityUrl + "&courseid=" + activity.courseId;
		ShareUtils.showShare(false, platform, activity, activity.uiHandler, title, text, activity.courseIcon, url, false);
	}
}
