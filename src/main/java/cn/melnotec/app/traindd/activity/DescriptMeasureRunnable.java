/*
 * Folds a long star course description to IntroduceMeasureRunnable's line limit and shows the
 * "more" text. It relies on the laid-out line count, so it must run after layout.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：课程描述排版后测量行数，超过限定行数时折叠并显示“查看更多”
 */
public class DescriptMeasureRunnable implements Runnable {

	private StarCourseDetailActivity activity;

	public DescriptMeasureRunnable(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			if (activity.descriptText.getLineCount() > IntroduceMeasureRunnable.MAX_LINES) {
				activity.descriptText.setMaxLines(IntroduceMeasureRunnable.MAX_LINES);
				activity.moreDescriptText.setVisibility(View.VISIBLE);
			} else {
				// Short descriptions keep their full height and hide the "more" text.
				activity.moreDescriptText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
