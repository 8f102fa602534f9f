/*
 * Toggles the course description between folded and full height. The expanded flag lives on this
 * listener and starts false, so the first tap unfolds the text.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程详情：查看更多，展开或收起课程描述
 */
public class CourseDetailMoreClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;
	/** 描述是否已展开 */
	private boolean expanded = false;

	public CourseDetailMoreClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (expanded) {
				activity.tvDescription.setMaxLines(CourseDetailDescriptionTask.MAX_LINES);
				activity.tvMore.setText("查看更多");
			} else {
				// Integer.MAX_VALUE lifts the line limit entirely. Folding reuses
				// CourseDetailDescriptionTask.MAX_LINES, so both places fold to the same height.
				activity.tvDescription.setMaxLines(Integer.MAX_VALUE);
				activity.tvMore.setText("收起");
			}
			expanded = !expanded;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
