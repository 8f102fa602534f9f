/*
 * Opens the courses for the fourth course label through
 * CourseDetailLabelsClickListener.showEffect.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：第4个课程标签，查看该功效的课程
 */
public class Label4ClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public Label4ClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// size > 3 makes sure index 3 exists; with fewer labels the tap is ignored.
			if (activity.courseLabels != null && activity.courseLabels.size() > 3) {
				CourseDetailLabelsClickListener.showEffect(activity, activity.courseLabels.get(3));
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
