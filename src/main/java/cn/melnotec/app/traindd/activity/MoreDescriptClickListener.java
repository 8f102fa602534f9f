/*
 * Toggles the star course description between its collapsed line limit and its full length, and
 * changes the link text to match.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：查看更多，展开或收起课程描述
 */
public class MoreDescriptClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;
	/** 是否已展开 */
	private boolean expanded = false;

	public MoreDescriptClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// expanded belongs to this listener and starts false, so the first click expands.
			if (expanded) {
				// Collapsing uses IntroduceMeasureRunnable.MAX_LINES, the same limit the
				// introduction toggle uses.
				activity.descriptText.setMaxLines(IntroduceMeasureRunnable.MAX_LINES);
				activity.moreDescriptText.setText("查看更多");
			} else {
				activity.descriptText.setMaxLines(Integer.MAX_VALUE);
				activity.moreDescriptText.setText("收起");
			}
			expanded = !expanded;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
