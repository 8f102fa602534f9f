/*
 * A ViewPager that catches IllegalArgumentException from the base intercept and touch handling,
 * passes it to ExceptionUtil.handle, and reports the event as neither intercepted nor consumed.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 查看大图用的ViewPager：页面中的图片可多点缩放，多点触摸时ViewPager可能抛出
 * IllegalArgumentException（pointerIndex out of range），此处拦截，不影响翻页
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			ExceptionUtil.handle(e);
			// Returning false leaves the gesture with the child instead of the pager taking it.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			ExceptionUtil.handle(e);
			return false;
		}
	}
}
