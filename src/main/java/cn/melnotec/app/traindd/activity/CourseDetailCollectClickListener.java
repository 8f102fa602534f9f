/*
 * Toggles the course's collected state on the server through the page's loadData, after a
 * pending-request check and a login check.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

/**
 * 课程详情：收藏按钮，通过服务器收藏或取消收藏
 */
public class CourseDetailCollectClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailCollectClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// 上一次请求未返回时不重复提交
			if (activity.loading) {
				return;
			}
			// The login check comes before loading is set, so returning to login does not block
			// later taps with a flag left true.
			if (StringUtils.isEmpty(activity.userId)) {
				activity.navigateToLogin();
				return;
			}
			activity.loading = true;
			activity.loadData(CourseDetailHandler.COLLECT);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
