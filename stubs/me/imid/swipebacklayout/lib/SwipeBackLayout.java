/*
 * Stand-in for SwipeBackLayout's SwipeBackLayout: keeps the swipe-back settings of one activity
 * (enabled, tracked edges) and finishes the activity when a touch that starts at the tracked left
 * edge is dragged right past 30% of the screen width. It draws nothing and is not put in the
 * activity's view tree: SwipeBackActivity hands it the touch events.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	/** 左边缘 */
	public static final int EDGE_LEFT = 1;

	/** 边缘触发宽度（dp） */
	private static final int EDGE_SIZE = 20;
	/** 滑动距离超过屏幕宽度的这个比例时关闭页面 */
	private static final float FINISH_THRESHOLD = 0.3f;

	private final Activity mActivity;
	private boolean mEnable = true;
	private int mEdgeFlag = EDGE_LEFT;
	private boolean mTracking;
	private float mDownX;
	private float mDownY;

	public SwipeBackLayout(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	/** 是否启用滑动返回 */
	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** 设置可触发滑动返回的边缘，如 EDGE_LEFT */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlag = edgeFlags;
	}

	/** 关闭页面 */
	public void scrollToFinishActivity() {
		// Finishes at once with no slide animation, unlike the library, which scrolls the content
		// off screen first.
		if (!mActivity.isFinishing()) {
			mActivity.finish();
			mActivity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * 处理页面的触摸事件，返回 true 表示滑动返回已关闭页面、事件已消费
	 */
	public boolean processActivityTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float edgeSize = EDGE_SIZE * getResources().getDisplayMetrics().density;
			// Only the left edge is tested, so other flag bits are ignored, unlike the library,
			// which also tracks right and bottom edges.
			mTracking = mEnable && (mEdgeFlag & EDGE_LEFT) != 0 && ev.getX() < edgeSize;
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				mTracking = false;
				float dx = ev.getX() - mDownX;
				if (mEnable && dx > Math.abs(ev.getY() - mDownY)
						&& dx > getResources().getDisplayMetrics().widthPixels * FINISH_THRESHOLD) {
					scrollToFinishActivity();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		}
		return false;
	}
}
