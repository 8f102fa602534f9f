/*
 * Clears the course list's search history from the store, reloads the emptied history into its
 * adapter and hides the filter panel.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表：清空搜索历史
 */
public class ClearHistoryClickListener implements View.OnClickListener {

	private CourseListActivity activity;

	public ClearHistoryClickListener(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.historyStore.deleteAll();
			// The list is queried again rather than cleared in place, so the adapter shows
			// whatever the store holds after deletion.
			activity.historyList = activity.historyStore.queryHistory();
			activity.historyAdapter.updateData(activity.historyList);
			activity.filterPanel.setVisibility(View.GONE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
