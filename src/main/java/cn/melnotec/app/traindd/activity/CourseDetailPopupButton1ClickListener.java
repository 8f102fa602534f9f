/*
 * Shares the course. The first popup button opens the share sheet for every platform, and the
 * static helpers build the title, text and link that the SMS and WeChat buttons reuse.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ShareUtils;

/**
 * 课程详情：分享窗口第一项，打开全部分享平台
 */
public class CourseDetailPopupButton1ClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailPopupButton1ClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// The popup is dismissed before sharing, so it does not stay open behind the share UI.
			CourseDetailActivity.dismissPopup(activity.popupWindow);
			share(activity, null);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 分享课程，platform为空时列出全部平台
	 */
	static void share(CourseDetailActivity activity, String platform) {
		String title = activity.tvName.getText().toString();
		ShareUtils.showShare(false, platform, activity, activity.handler, title, shareText(activity),
				activity.iconUrl, shareUrl(activity), false);
	}

	static String shareText(CourseDetailActivity activity) {
		// The course name is read from tvName at call time, so the text matches what the page
		// currently shows.
		return "我发现了一个好课程：" + activity.tvName.getText().toString() + "，小伙伴们快来看看吧！";
	}

	static String shareUrl(CourseDetailActivity activity) {
		// The course id is appended with "&", so shareActivityUrl must already carry a query part.
		return RequestConstant.shareActivityUrl + "&courseid=" + activity.courseId;
	}
}
