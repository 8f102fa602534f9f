/*
 * Copies the agree switch state into the enrollment page's agreed flag on every change, so
 * switching it off clears agreement again.
 */
package cn.melnotec.app.traindd.activity;

import android.widget.CompoundButton;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 报名信息：同意报名须知开关
 */
public class AgreeSwitchListener implements CompoundButton.OnCheckedChangeListener {

	private EnrollMessageActivity activity;

	public AgreeSwitchListener(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			activity.agreed = isChecked;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
