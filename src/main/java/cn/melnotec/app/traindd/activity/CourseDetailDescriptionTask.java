/*
 * Folds a long course description to MAX_LINES and shows the "more" link. The line count comes
 * from layout, so this must run after the text has been laid out.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程详情：描述文字排版后测量行数，超过限定行数时折叠并显示“查看更多”
 */
public class CourseDetailDescriptionTask implements Runnable {

	/** 折叠时显示的行数 */
	static final int MAX_LINES = 3;

	private CourseDetailActivity activity;

	public CourseDetailDescriptionTask(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// For example, five laid-out lines exceed 3, so the text is clamped to 3 lines and
			// tvMore appears. Exactly 3 lines leave the text unclamped and tvMore hidden.
			if (activity.tvDescription.getLineCount() > MAX_LINES) {
				activity.tvDescription.setMaxLines(MAX_LINES);
				activity.tvMore.setVisibility(View.VISIBLE);
			} else {
				activity.tvMore.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
