/*
 * Pages a row of full-size children horizontally by hand: onMeasure sizes every child to the
 * layout, onLayout places them side by side, and scrollX selects the visible page. Touches drag
 * the content directly; on release a Scroller animates to a page, and computeScroll applies it
 * frame by frame. mCurScreen is the page index shared by layout, touch and snapping. snapToScreen
 * is the only place it changes and the only source of PageChangeListener calls, while a further
 * left swipe on the last page calls GuideFinishListener instead of moving.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 引导页横向分页布局：每个子视图占满一屏，左右滑动翻页，
 * 翻页后回调PageChangeListener，在最后一页继续向左滑动回调GuideFinishListener
 */
public class MyScrollLayout extends ViewGroup {

	/** 快速滑动翻页的速度阈值 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private float mLastMotionX;
	/**
	 * X of the last ACTION_DOWN; the release compares against it for the total drag distance,
	 * while mLastMotionX supplies the per-move deltas.
	 */
	private float mDownX;
	private int mTouchSlop;
	private boolean mDragging = false;

	private PageChangeListener pageChangeListener;
	private GuideFinishListener guideFinishListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public void setGuideFinishListener(GuideFinishListener guideFinishListener) {
		this.guideFinishListener = guideFinishListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Re-applies the current page after a size change, e.g. page 2 at width 1080 gives scrollX
		// 2160.
		if (changed) {
			scrollTo(mCurScreen * getWidth(), 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			// A touch that lands while a snap is still animating is intercepted at once, so the
			// finger can catch the moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the children and routes it to
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left makes deltaX positive, which scrolls toward the next page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不超出第一页左边和最后一页右边
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			// With 3 pages of 1080 px, the scroll stays within 0..2160.
			int target = Math.max(0, Math.min(maxScroll, getScrollX() + deltaX));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A unit of 1000 gives pixels per second; a negative X velocity is a leftward fling.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			boolean towardsNext = velocityX < -SNAP_VELOCITY || mDownX - x > getWidth() / 2;
			// On the last page, a fast left fling or a left drag of more than half the width, if
			// the finger also moved more than the touch slop, ends the guide. No snap runs here,
			// so the page stays where the drag left it.
			if (mCurScreen == getChildCount() - 1 && towardsNext && mDownX - x > mTouchSlop) {
				// 最后一页继续向左滑动，引导结束
				if (guideFinishListener != null) {
					guideFinishListener.onGuideFinished();
				}
			} else if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// The tracker is recycled after every release; the next event obtains a fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 滑动到离当前位置最近的一页
	 */
	private void snapToDestination() {
		int screenWidth = getWidth();
		if (screenWidth <= 0) {
			return;
		}
		// Rounds to the nearest page: scrollX 1700 at width 1080 gives (1700+540)/1080 = 2.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	/**
	 * 滑动到指定页并回调翻页
	 */
	private void snapToScreen(int whichScreen) {
		// Clamps the index to the existing pages; with no children the bound becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance, so a 540 px snap takes 540 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		invalidate();
		// The listener fires only when the index actually changes, so snapping back to the same
		// page is silent.
		if (changed && pageChangeListener != null) {
			pageChangeListener.onPageSelected(mCurScreen);
		}
	}
}
