/*
 * Runs an entrance animation on a view's children, or on the view itself when it has none. Each
 * view either fades in or slides in sideways from a full screen width away, with start times
 * staggered by DELAY. All animators go into one AnimatorSet, so the optional listener hears one
 * start and one end for the whole sequence.
 */
package cn.melnotec.app.utils.animation;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面切换动画：布局中的子控件依次进场
 */
public class SwitchAnimationUtil {

	/** 每个控件的动画时长(毫秒) */
	private static final long DURATION = 300;
	/** 相邻控件开始动画的间隔(毫秒) */
	private static final long DELAY = 100;

	/**
	 * 动画类型
	 */
	public enum AnimationType {
		/** 渐显 */
		ALPHA,
		/** 左右交错飞入 */
		HORIZON_CROSS
	}

	/**
	 * 动画开始、结束的监听
	 */
	public interface OnAnimatorListener {
		void onAnimationStart(Animator animation);

		void onAnimationEnd(Animator animation);
	}

	private OnAnimatorListener listener;

	public SwitchAnimationUtil() {
	}

	public SwitchAnimationUtil(OnAnimatorListener listener) {
		this.listener = listener;
	}

	/**
	 * 对root开始动画：root是布局时对它的每个子控件依次动画，否则对root本身动画
	 */
	public void startAnimation(View root, AnimationType type) {
		List<View> views = new ArrayList<View>();
		// An empty ViewGroup falls into the else branch and animates itself.
		if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				views.add(group.getChildAt(i));
			}
		} else {
			views.add(root);
		}
		List<Animator> animators = new ArrayList<Animator>();
		// Taken from the whole display, so each slide starts fully off screen whatever the view's
		// own width.
		int width = ViewUtils.getScreenWidth();
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			ObjectAnimator animator;
			// 先放到起始位置，等待各自的延迟开始
			if (type == AnimationType.HORIZON_CROSS) {
				// 偶数位从左边进入，奇数位从右边进入
				float from = (i % 2 == 0) ? -width : width;
				ViewHelper.setTranslationX(view, from);
				animator = ObjectAnimator.ofFloat(view, "translationX", from, 0);
			} else {
				ViewHelper.setAlpha(view, 0);
				animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
			}
			animator.setDuration(DURATION);
			// The delay grows with position. With DELAY 100 and DURATION 300, the third view (i=2)
			// runs from 200 ms to 500 ms, and n views finish after (n-1)*100+300 ms.
			animator.setStartDelay(i * DELAY);
			animators.add(animator);
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		// Only start and end are forwarded, and only when a listener was given.
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (listener != null) {
					listener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
			}
		});
		set.start();
	}
}
