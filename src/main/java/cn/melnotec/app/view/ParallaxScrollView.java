/*
 * Turns pulling past the top of this ScrollView into growing an attached ImageView. overScrollBy
 * catches touch-driven over-scroll at scrollY 0 and changes the image's layout height instead of
 * scrolling. On release, onTouchEvent starts ResetAnimation to shrink the image back.
 * mImageViewHeight holds the resting height, captured on the first pull after
 * setImageViewToParallax.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 顶部背景图可下拉放大的ScrollView：在顶部继续下拉时背景图变高，松手后恢复原高度
 */
public class ParallaxScrollView extends ScrollView {

	/** 下拉距离与图片增高的比例 */
	private static final float ZOOM_RATIO = 2f;
	/** 图片最多增高为原高度的倍数 */
	private static final float MAX_ZOOM = 2f;
	private static final long RESET_DURATION = 300;

	private ImageView mImageView;
	/** 图片原高度，第一次下拉时记录 */
	private int mImageViewHeight = -1;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Over-scroll must be enabled for overScrollBy to see pulls past the top.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	/**
	 * 设置下拉时放大的图片
	 */
	public void setImageViewToParallax(ImageView imageView) {
		mImageView = imageView;
		// Forgets the previous height so the next pull records this image's own resting height.
		mImageViewHeight = -1;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (mImageView != null && isTouchEvent && scrollY == 0 && mImageView.getHeight() > 0) {
			if (mImageViewHeight < 0) {
				mImageViewHeight = mImageView.getHeight();
			}
			int height = mImageView.getHeight();
			// 向下拉（deltaY<0）时增高，向上推时先收回增高的部分再滚动
			if (deltaY < 0 || height > mImageViewHeight) {
				// The float division halves the drag: a resting height of 200 with deltaY -20
				// gives 210. Growth stops at 400, and shrinking stops at 200.
				int newHeight = (int) (height - deltaY / ZOOM_RATIO);
				newHeight = Math.max(mImageViewHeight, Math.min(newHeight, (int) (mImageViewHeight * MAX_ZOOM)));
				if (newHeight != height) {
					setImageHeight(newHeight);
					// Returning without calling super means the content doesn't scroll for this
					// step; once the image is back at rest, pushes scroll normally again.
					return true;
				}
			}
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Only when the finger is released with the image still taller than its resting height.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mImageView != null
				&& mImageViewHeight > 0 && mImageView.getHeight() > mImageViewHeight) {
			ResetAnimation animation = new ResetAnimation(mImageView.getHeight(), mImageViewHeight);
			animation.setDuration(RESET_DURATION);
			mImageView.startAnimation(animation);
		}
		return super.onTouchEvent(ev);
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		params.height = height;
		mImageView.setLayoutParams(params);
	}

	/**
	 * 松手后图片从当前高度恢复到原高度
	 */
	private class ResetAnimation extends Animation {
		private final int fromHeight, toHeight;

		ResetAnimation(int fromHeight, int toHeight) {
			this.fromHeight = fromHeight;
			this.toHeight = toHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Interpolates the height on every frame, e.g. going from 400 to 200 gives 300 at the
			// halfway point; each step resets the layout params.
			setImageHeight((int) (fromHeight + (toHeight - fromHeight) * interpolatedTime));
		}
	}
}
