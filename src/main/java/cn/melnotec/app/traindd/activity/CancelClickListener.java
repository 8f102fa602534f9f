/*
 * Closes search on the course list: hides the filter panel and the cancel button, drops focus from
 * the search box and hides the soft keyboard through SearchButtonClickListener's helper.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表：取消搜索，收起搜索历史和软键盘
 */
public class CancelClickListener implements View.OnClickListener {

	private CourseListActivity activity;

	public CancelClickListener(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.filterPanel.setVisibility(View.GONE);
			activity.cancelButton.setVisibility(View.GONE);
			// Focus is cleared so the search box no longer holds input after the panel is hidden.
			activity.searchInput.clearFocus();
			SearchButtonClickListener.hideSoftInput(activity);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
