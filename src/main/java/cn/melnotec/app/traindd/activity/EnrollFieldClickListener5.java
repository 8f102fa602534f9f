/*
 * Handles a tap on one enrollment row by passing the activity and its input5 field to the shared
 * focus helper in EnrollFieldClickListener1. Any exception goes to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名信息：点击“证件号码”一栏，编辑该项
 */
public class EnrollFieldClickListener5 implements View.OnClickListener {

	private EnrollMessageActivity activity;

	public EnrollFieldClickListener5(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			EnrollFieldClickListener1.focus(activity, activity.input5);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
