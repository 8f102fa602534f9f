/*
 * Tapping the course list search box always reveals the cancel button, and reveals the history
 * panel only when history exists. search hides the same panel again.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表：点击输入框，显示搜索历史和取消按钮
 */
public class SearchInputClickListener implements View.OnClickListener {

	private CourseListActivity activity;

	public SearchInputClickListener(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.historyList != null && !activity.historyList.isEmpty()) {
				activity.filterPanel.setVisibility(View.VISIBLE);
			}
			activity.cancelButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
