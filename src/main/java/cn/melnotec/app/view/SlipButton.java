/*
 * Adds nothing to SwitchButton; it is the same switch under another class name.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滑动开关：点击切换选中状态，再回调设置的OnClickListener；
 * 外观与行为同SwitchButton
 */
public class SlipButton extends SwitchButton {

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
