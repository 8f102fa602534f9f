/*
 * Opens the star course detail's bottom action popup when the comment bar is tapped.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：点评栏，从底部弹出操作窗口(分享、举报)
 */
public class CommentLayoutClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public CommentLayoutClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			StarCourseDetailActivity.showPopup(activity, activity.actionPopup);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
