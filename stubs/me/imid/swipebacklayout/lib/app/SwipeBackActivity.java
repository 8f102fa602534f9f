/*
 * Stand-in for SwipeBackLayout's SwipeBackActivity: a support FragmentActivity whose
 * SwipeBackLayout keeps the swipe-back settings and finishes the activity on a swipe from the
 * left edge.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {

	private SwipeBackLayout mSwipeBackLayout;

	public SwipeBackLayout getSwipeBackLayout() {
		if (mSwipeBackLayout == null) {
			mSwipeBackLayout = new SwipeBackLayout(this);
		}
		return mSwipeBackLayout;
	}

	/** 是否启用滑动返回 */
	public void setSwipeBackEnable(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches are passed here by hand, unlike the library, whose layout wraps the window
		// content and intercepts drags itself.
		if (getSwipeBackLayout().processActivityTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
