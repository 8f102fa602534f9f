/*
 * Extends the support ViewPager so that, when ZoomIn is chosen, every scroll step rescales each
 * child page by its distance from the visible centre. Standard leaves the pages untouched. The
 * effect lives in one field, set through setTransitionEffect and read by onPageScrolled on every
 * frame.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带切换动画的ViewPager，滑动时按所选效果变换页面
 */
public class JazzyViewPager extends ViewPager {

	/** 缩放效果中页面的最小比例 */
	private static final float ZOOM_MIN = 0.5f;

	/**
	 * 切换效果
	 */
	public enum TransitionEffect {
		/** 无效果 */
		Standard,
		/** 离开中心的页面缩小，进入中心的页面放大 */
		ZoomIn
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置切换效果
	 */
	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect == null ? TransitionEffect.Standard : effect;
		requestLayout();
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (mEffect != TransitionEffect.ZoomIn) {
			return;
		}
		int pageWidth = getWidth() + getPageMargin();
		// Before layout the width is 0, so returning here avoids dividing by zero.
		if (pageWidth <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// 页面相对当前可见区域的位置：0为正中，-1为左侧一整页，1为右侧一整页
			float pos = (child.getLeft() - getScrollX()) / (float) pageWidth;
			float distance = Math.min(1f, Math.abs(pos));
			// Scale falls linearly from 1 at the centre to ZOOM_MIN one page away: with pageWidth
			// 1080, child left 1080 and scrollX 540, pos is 0.5 and scale is 0.75.
			float scale = ZOOM_MIN + (1f - ZOOM_MIN) * (1f - distance);
			// Centring the pivot makes the page shrink toward its own middle rather than its
			// top-left corner.
			child.setPivotX(child.getWidth() * 0.5f);
			child.setPivotY(child.getHeight() * 0.5f);
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
	}
}
