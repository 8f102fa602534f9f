/*
 * Collapses the lecturer introduction to MAX_LINES lines when it is longer and shows the "more"
 * link; otherwise it hides the link.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：主讲介绍排版后测量行数，超过限定行数时折叠并显示“查看更多”
 */
public class IntroduceMeasureRunnable implements Runnable {

	/** 折叠时显示的行数 */
	static final int MAX_LINES = 3;

	private StarCourseDetailActivity activity;

	public IntroduceMeasureRunnable(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// getLineCount is 0 until the text has been laid out, so this must run after layout.
			// Example: a 5-line text is cut to 3 lines and the link is shown.
			if (activity.introduceText.getLineCount() > MAX_LINES) {
				activity.introduceText.setMaxLines(MAX_LINES);
				activity.moreIntroduceText.setVisibility(View.VISIBLE);
			} else {
				activity.moreIntroduceText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
