/*
 * Factory for a combined scale-and-fade Animation whose duration the caller sets.
 */
package cn.melnotec.app.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 常用动画
 */
public class MyAnimations {

	/**
	 * 放大并渐隐的动画(如投票后的"+1")，结束后不保留
	 * 
	 * @param duration 动画时长(毫秒)
	 */
	public static Animation getMaxAnimation(int duration) {
		AnimationSet set = new AnimationSet(true);
		// The pivots at 0.5 of the view's own size make the view grow from its center to double
		// size, rather than from the top-left corner.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setDuration(duration);
		// The view returns to its normal size and opacity once the animation ends.
		set.setFillAfter(false);
		return set;
	}
}
