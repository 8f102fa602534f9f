/*
 * Moves focus to the name field when its row is tapped. The static focus helper is shared by the
 * other enrollment rows.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名信息：点击“姓名”一栏，编辑该项
 */
public class EnrollFieldClickListener1 implements View.OnClickListener {

	private EnrollMessageActivity activity;

	public EnrollFieldClickListener1(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			focus(activity, activity.nameInput);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 让输入框获得焦点并弹出软键盘，光标移到末尾
	 */
	static void focus(Activity activity, EditText input) {
		// Focus comes first, so the soft keyboard opens for a view that already holds focus.
		input.requestFocus();
		// The cursor goes to the end of the text, for example offset 3 for the text "Tom".
		input.setSelection(input.getText().length());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}
}
