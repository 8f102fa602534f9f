/*
 * Tapping this row focuses userNameInput through the shared focus helper, which puts the cursor at
 * the end and asks for the soft keyboard.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名信息：点击“手机号码”一栏，编辑该项
 */
public class EnrollFieldClickListener2 implements View.OnClickListener {

	private EnrollMessageActivity activity;

	public EnrollFieldClickListener2(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			EnrollFieldClickListener1.focus(activity, activity.userNameInput);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
