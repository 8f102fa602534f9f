/*
 * Opens the effect course list for the third entry of courseLabels (index 2). For example, with
 * two labels a size of 2 is not above 2, so nothing happens.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程详情：第3个课程标签，查看该功效的课程
 */
public class CourseDetailLabel3ClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailLabel3ClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.courseLabels != null && activity.courseLabels.size() > 2) {
				CourseDetailLabelsClickListener.showEffect(activity, activity.courseLabels.get(2));
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
