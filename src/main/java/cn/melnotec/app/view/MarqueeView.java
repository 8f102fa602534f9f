/*
 * A single-line TextView whose marquee ellipsizing repeats without limit and runs without real
 * focus, because isFocused always reports true.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯标题：单行，文字过长时一直滚动（不需要获得焦点）
 */
public class MarqueeView extends TextView {

	public MarqueeView(Context context) {
		super(context);
		init();
	}

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors call this, so every inflation path gets the marquee setup; a repeat
	 * limit of -1 means repeat forever.
	 */
	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * 始终当作有焦点，跑马灯才会一直滚动
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
