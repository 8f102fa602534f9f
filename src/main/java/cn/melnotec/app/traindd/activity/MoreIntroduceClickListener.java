/*
 * Toggles the star course's lecturer introduction between its collapsed line limit and its full
 * length, and changes the link text to match.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：查看更多，展开或收起主讲介绍
 */
public class MoreIntroduceClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;
	/** 是否已展开 */
	private boolean expanded = false;

	public MoreIntroduceClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// expanded belongs to this listener and starts false, so the first click expands.
			if (expanded) {
				// Collapsing uses the same MAX_LINES as the description toggle.
				activity.introduceText.setMaxLines(IntroduceMeasureRunnable.MAX_LINES);
				activity.moreIntroduceText.setText("查看更多");
			} else {
				activity.introduceText.setMaxLines(Integer.MAX_VALUE);
				activity.moreIntroduceText.setText("收起");
			}
			expanded = !expanded;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
