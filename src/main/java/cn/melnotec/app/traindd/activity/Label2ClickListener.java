/*
 * Opens the courses for the second course label through
 * CourseDetailLabelsClickListener.showEffect.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：第2个课程标签，查看该功效的课程
 */
public class Label2ClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public Label2ClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// size > 1 makes sure index 1 exists; with fewer labels the tap is ignored.
			if (activity.courseLabels != null && activity.courseLabels.size() > 1) {
				CourseDetailLabelsClickListener.showEffect(activity, activity.courseLabels.get(1));
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
