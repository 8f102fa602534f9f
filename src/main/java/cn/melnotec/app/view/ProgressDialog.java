/*
 * A DialogLoad under another name; its construction and look are identical.
 */
package cn.melnotec.app.view;

import android.content.Context;

/**
 * 进度对话框（BaseActivity、BaseFragmentActivity 使用），与 DialogLoad 相同
 */
public class ProgressDialog extends DialogLoad {

	public ProgressDialog(Context context) {
		super(context);
	}
}
