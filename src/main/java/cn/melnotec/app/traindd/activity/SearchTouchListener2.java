/*
 * Runs a course list search when the icon inside the input is tapped. onRightDrawable, which the
 * activity list listener also uses, decides whether a touch hits that icon.
 */
package cn.melnotec.app.traindd.activity;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表：点击输入框右侧的搜索图标时搜索
 */
public class SearchTouchListener2 implements View.OnTouchListener {

	private CourseListActivity activity;

	public SearchTouchListener2(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Consuming icon events keeps the EditText from handling them; the search fires only
			// on ACTION_UP.
			if (onRightDrawable(activity.searchInput, event)) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					SearchButtonClickListener.search(activity);
				}
				return true;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return false;
	}

	/**
	 * 触点是否落在输入框右侧的图标上
	 */
	static boolean onRightDrawable(TextView view, MotionEvent event) {
		// Index 2 of getCompoundDrawables is the right drawable; the watchers clear it for an
		// empty box, so no touch hits then.
		Drawable right = view.getCompoundDrawables()[2];
		// The hit zone is the icon width plus the right padding at the view's right edge; for
		// example, width 600, padding 20 and icon 40 give a hit for x of 540 or more.
		return right != null && event.getX() >= view.getWidth() - view.getPaddingRight() - right.getBounds().width();
	}
}
