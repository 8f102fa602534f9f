/*
 * TextWatcher that enforces a maximum character count on one EditText. It must be added to that
 * same EditText. After each edit it deletes anything past maxLength, puts the cursor back no
 * further than the new end, and shows a notice through Tools.showInfo.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框字数控制：超过最大字数时截掉多出的文字并提示
 */
public class EditChangedListener implements TextWatcher {

	private Context context;
	private EditText editText;
	/** 最多可输入的字数 */
	private int maxLength;

	public EditChangedListener(Context context, EditText editText, int maxLength) {
		this.context = context;
		this.editText = editText;
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			if (s.length() > maxLength) {
				int selection = editText.getSelectionEnd();
				// Deleting from the Editable fires afterTextChanged again. The length then equals
				// maxLength, so the nested call does nothing and the recursion stops.
				s.delete(maxLength, s.length());
				// The old cursor position may lie beyond the truncated text. The min keeps
				// setSelection in range: a cursor at 12 with maxLength 10 moves to 10.
				editText.setSelection(Math.min(selection, s.length()));
				Tools.showInfo(context, "最多只能输入" + maxLength + "个字");
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
