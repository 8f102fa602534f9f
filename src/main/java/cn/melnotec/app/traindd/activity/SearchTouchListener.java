/*
 * Searches the activity list when a touch lands on the right-hand icon of the search box; the hit
 * test is SearchTouchListener2.onRightDrawable.
 */
package cn.melnotec.app.traindd.activity;

import android.view.MotionEvent;
import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：点击输入框右侧的图标时搜索
 */
public class SearchTouchListener implements View.OnTouchListener {

	private ActivityListActivity activity;

	public SearchTouchListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Every event on the icon is consumed, so the text field never handles it, but the
			// search runs only on ACTION_UP, once per tap.
			if (SearchTouchListener2.onRightDrawable(activity.searchView, event)) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					SearchButtonListener.search(activity);
				}
				return true;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return false;
	}
}
