/*
 * Search entry point for the course list. The button, the keyboard action and the icon touch all
 * call search. search cancels a pending delayed search, stores the trimmed keyword, saves
 * non-empty keywords in history, hides the history panel and keyboard, then refreshes the list.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表：搜索按钮，按输入的关键字搜索
 */
public class SearchButtonClickListener implements View.OnClickListener {

	private CourseListActivity activity;

	public SearchButtonClickListener(CourseListActivity activity) {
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
	static void search(CourseListActivity activity) {
		// Removing the queued SEARCH message stops the auto-search timer from firing a second
		// refresh after this one.
		activity.handler.removeMessages(CourseListHandler.SEARCH);
		String text = activity.searchInput.getText().toString().trim();
		activity.keyword = text;
		// An all-blank input trims to an empty keyword; this still refreshes the list but is not
		// saved to history.
		if (text.length() > 0) {
			activity.saveSearchHistory(text);
		}
		activity.filterPanel.setVisibility(View.GONE);
		hideSoftInput(activity);
		CourseListActivity.refreshCourseList(activity);
	}

	/**
	 * 隐藏软键盘
	 */
	static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to pass, so the keyboard is left as it
		// is.
		if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
