/*
 * Starts an activity list search from the soft keyboard through SearchButtonListener.search.
 */
package cn.melnotec.app.traindd.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：软键盘的搜索键
 */
public class SearchEditorListener implements TextView.OnEditorActionListener {

	private ActivityListActivity activity;

	public SearchEditorListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		try {
			// Search, Done and a hardware Enter key all trigger it. Returning true consumes the
			// action; false lets the widget handle other actions, such as Next.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				SearchButtonListener.search(activity);
				return true;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return false;
	}
}
