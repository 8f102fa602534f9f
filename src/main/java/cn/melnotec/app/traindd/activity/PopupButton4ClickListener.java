/*
 * Reports the star course, using the tapped button's own text as the report content. The popup is
 * always closed first. Nothing is sent while another load is running, and a user without a userId
 * is sent to login instead.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.widget.TextView;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

/**
 * 明星课程详情：操作窗口第四项，举报该课程(按钮文字作为举报内容)
 */
public class PopupButton4ClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public PopupButton4ClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			StarCourseDetailActivity.dismissPopup(activity.actionPopup);
			if (activity.loading) {
				return;
			}
			if (StringUtils.isEmpty(activity.userId)) {
				activity.navigateToLogin();
				return;
			}
			// The clicked view must be a TextView, since its text becomes the report content.
			activity.extraValue = ((TextView) v).getText().toString();
			// loading is set before loadData, so further taps return early until the load
			// finishes.
			activity.loading = true;
			activity.loadData(StarCourseHandler.REPORT);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
