/*
 * Sends the course share text and link by SMS through the system messaging app, with no recipient
 * filled in.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程详情：分享窗口第二项，通过短信发给手机联系人
 */
public class CourseDetailPopupButton2ClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailPopupButton2ClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			CourseDetailActivity.dismissPopup(activity.popupWindow);
			// "smsto:" with no number lets the user pick the contact inside the messaging app.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			// The text and the URL are joined with no separator, so the link follows the closing
			// punctuation directly.
			intent.putExtra("sms_body", CourseDetailPopupButton1ClickListener.shareText(activity)
					+ CourseDetailPopupButton1ClickListener.shareUrl(activity));
			activity.startActivity(intent);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
