/*
 * Tapping this row focuses input1 through the shared focus helper, which places the cursor at its
 * end and asks for the keyboard.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名信息：点击“邮编”一栏，编辑该项
 */
public class EnrollFieldClickListener3 implements View.OnClickListener {

	private EnrollMessageActivity activity;

	public EnrollFieldClickListener3(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			EnrollFieldClickListener1.focus(activity, activity.input1);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
