/*
 * Handles a tap on the extra-information row by passing the activity and its input8 field to the
 * shared focus helper in EnrollFieldClickListener1. Any exception goes to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名信息：点击“其它信息”一栏，编辑该项
 */
public class EnrollOptionClickListener implements View.OnClickListener {

	private EnrollMessageActivity activity;

	public EnrollOptionClickListener(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			EnrollFieldClickListener1.focus(activity, activity.input8);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
