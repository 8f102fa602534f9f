/*
 * Closes the course detail page from its back button by calling onBackPressed, so the button
 * behaves exactly like the system back key.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程详情：返回按钮，关闭页面
 */
public class CourseDetailLeftClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailLeftClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.onBackPressed();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
