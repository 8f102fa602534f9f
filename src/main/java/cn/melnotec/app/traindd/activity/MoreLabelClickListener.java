/*
 * Shows the full list of course labels by running a new LabelLayoutClickListener's click handling
 * on the same view, so both triggers behave the same.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：更多标签，列出全部课程标签
 */
public class MoreLabelClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public MoreLabelClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			new LabelLayoutClickListener(activity).onClick(v);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
