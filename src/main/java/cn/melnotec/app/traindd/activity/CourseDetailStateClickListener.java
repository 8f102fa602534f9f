/*
 * Shows a toast saying the course is off the shelf or under review and cannot be enrolled in yet,
 * whenever the course state icon is tapped. Nothing is requested.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ToastUtils;

/**
 * 课程详情：课程状态图标，提示当前不能报名
 */
public class CourseDetailStateClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailStateClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			ToastUtils.showToast(activity.context, "该课程已下架或正在审核，暂不能报名");
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
