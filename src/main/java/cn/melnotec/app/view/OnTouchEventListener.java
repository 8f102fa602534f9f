/*
 * Callback interface receiving a MotionEvent for each reported touch.
 */
package cn.melnotec.app.view;

import android.view.MotionEvent;

/**
 * 触屏监听接口
 */
public interface OnTouchEventListener {
	public void onTouchEvent(MotionEvent event);
}
