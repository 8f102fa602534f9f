/*
 * Handles a tap on one enrollment row by passing the activity and its input4 field to the shared
 * focus helper in EnrollFieldClickListener1. Any exception goes to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名信息：点击“通信住址”一栏，编辑该项
 */
public class EnrollFieldClickListener7 implements View.OnClickListener {

	private EnrollMessageActivity activity;

	public EnrollFieldClickListener7(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			EnrollFieldClickListener1.focus(activity, activity.input4);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
