/*
 * Handles a tap on one enrollment row by passing the activity and its input7 field to the shared
 * focus helper in EnrollFieldClickListener1. Any exception goes to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名信息：点击“职称”一栏，编辑该项
 */
public class EnrollFieldClickListener6 implements View.OnClickListener {

	private EnrollMessageActivity activity;

	public EnrollFieldClickListener6(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			EnrollFieldClickListener1.focus(activity, activity.input7);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
