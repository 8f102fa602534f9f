/*
 * After every edit in the activity list search box, this shows the right-hand icon while text is
 * present. It also restarts a delayed SEARCH message, so a search runs once typing pauses.
 */
package cn.melnotec.app.traindd.activity;

import android.text.Editable;
import android.text.TextWatcher;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：输入变化时显示搜索图标，并在停止输入后自动搜索
 */
public class SearchTextWatcher implements TextWatcher {

	private ActivityListActivity activity;

	public SearchTextWatcher(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			if (s.length() > 0) {
				activity.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.dropdownIcon, null);
			} else {
				activity.searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			// Removing the earlier message first means only the last edit within the delay
			// searches; for example, typing three letters quickly sends one SEARCH, not three.
			activity.handler.removeMessages(ListHandler.SEARCH);
			activity.handler.sendEmptyMessageDelayed(ListHandler.SEARCH, CourseListHandler.SEARCH_DELAY);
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
