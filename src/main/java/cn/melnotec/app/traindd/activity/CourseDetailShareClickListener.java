/*
 * Shows the course detail's share popup from the bottom when the share bar is tapped. Each share
 * button closes this same popupWindow.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程详情：分享栏，从底部弹出分享窗口
 */
public class CourseDetailShareClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailShareClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			CourseDetailActivity.showPopup(activity, activity.popupWindow);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
