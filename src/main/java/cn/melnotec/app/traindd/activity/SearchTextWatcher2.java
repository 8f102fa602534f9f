/*
 * Course list counterpart of the typing watcher. The search icon shows only while the box has
 * text, and when autoSearch is set, each edit restarts the delayed SEARCH message.
 */
package cn.melnotec.app.traindd.activity;

import android.text.Editable;
import android.text.TextWatcher;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表：输入变化时显示搜索图标，并在停止输入后自动搜索
 */
public class SearchTextWatcher2 implements TextWatcher {

	private CourseListActivity activity;

	public SearchTextWatcher2(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			if (s.length() > 0) {
				activity.searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.searchIcon, null);
			} else {
				activity.searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			// With autoSearch off, typing only toggles the icon, and searching waits for the
			// button, the keyboard action or an icon tap.
			if (activity.autoSearch) {
				activity.handler.removeMessages(CourseListHandler.SEARCH);
				activity.handler.sendEmptyMessageDelayed(CourseListHandler.SEARCH, CourseListHandler.SEARCH_DELAY);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
