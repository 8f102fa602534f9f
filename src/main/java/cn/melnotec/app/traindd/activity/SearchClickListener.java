/*
 * Tapping the activity list's search box shows the history container only when saved history
 * exists; a null or empty list leaves it hidden.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：点击输入框，显示搜索历史
 */
public class SearchClickListener implements View.OnClickListener {

	private ActivityListActivity activity;

	public SearchClickListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.historyList != null && !activity.historyList.isEmpty()) {
				activity.historyContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
