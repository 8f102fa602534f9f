/*
 * Search for the activity list, matching the course list's flow. search clears a pending SEARCH
 * message, saves the trimmed keyword, adds non-empty keywords to history, hides the history box
 * and keyboard, and reloads the fragment.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：搜索按钮，按输入的关键字搜索
 */
public class SearchButtonListener implements View.OnClickListener {

	private ActivityListActivity activity;

	public SearchButtonListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			search(activity);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 按输入框的关键字刷新列表，非空关键字记入搜索历史
	 */
	static void search(ActivityListActivity activity) {
		// Cancels a delayed auto-search, so one edit does not trigger two searches.
		activity.handler.removeMessages(ListHandler.SEARCH);
		String text = activity.searchView.getText().toString().trim();
		activity.keyword = text;
		if (text.length() > 0) {
			activity.addSearchHistory(text);
		}
		activity.historyContainer.setVisibility(View.GONE);
		SearchButtonClickListener.hideSoftInput(activity);
		ActivityListActivity.reloadFragment(activity);
	}
}
