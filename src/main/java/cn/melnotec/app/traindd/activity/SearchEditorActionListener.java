/*
 * Starts a course list search from the soft keyboard through SearchButtonClickListener.search.
 */
package cn.melnotec.app.traindd.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表：软键盘的搜索键
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {

	private CourseListActivity activity;

	public SearchEditorActionListener(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		try {
			// Search, Done and a hardware Enter key all trigger it. Returning true consumes the
			// action; false lets the widget handle other actions, such as Next.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				SearchButtonClickListener.search(activity);
				return true;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return false;
	}
}
