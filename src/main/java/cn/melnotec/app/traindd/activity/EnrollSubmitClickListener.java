/*
 * Validates the enrollment form and starts the submission when every check passes. The checks run
 * in a fixed order and stop at the first failure with a toast: no submission in flight, logged in,
 * name present, valid phone, valid optional email, agreement accepted. On success it sets
 * submitting, sends 101 to show the progress dialog and calls submitEnroll.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.widget.EditText;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ToastUtils;

/**
 * 报名信息：提交按钮，校验填写的信息后提交报名
 */
public class EnrollSubmitClickListener implements View.OnClickListener {

	private EnrollMessageActivity activity;

	public EnrollSubmitClickListener(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// 上一次提交未返回时不重复提交
			if (activity.submitting) {
				return;
			}
			if (StringUtils.isEmpty(activity.userId)) {
				activity.navigateToLogin();
				return;
			}
			// All fields are copied onto the activity before any check runs, so even a rejected
			// attempt leaves the latest trimmed values there.
			activity.phone = text(activity.userNameInput);
			activity.email = text(activity.input2);
			activity.zipCode = text(activity.input1);
			activity.company = text(activity.input3);
			activity.address = text(activity.input4);
			activity.idNumber = text(activity.input5);
			activity.remark = text(activity.input6);
			activity.position = text(activity.input7);
			activity.extraInfo = text(activity.input8);
			if (StringUtils.isEmpty(text(activity.nameInput))) {
				ToastUtils.showToast(activity.context, "请填写姓名");
				return;
			}
			// 手机号必填，邮箱选填，填写后都要校验格式
			boolean phoneValid = StringUtils.isMobile(activity.phone);
			// The phone icon is shown for both outcomes, switching between the success and fail
			// drawables.
			activity.checkIconA.setImageDrawable(phoneValid ? activity.successIcon : activity.failIcon);
			activity.checkIconA.setVisibility(View.VISIBLE);
			if (!phoneValid) {
				ToastUtils.showToast(activity.context, "请填写正确的手机号码");
				return;
			}
			// An empty email skips the format check and leaves checkIconB as it was.
			if (!StringUtils.isEmpty(activity.email)) {
				boolean emailValid = StringUtils.isEmail(activity.email);
				activity.checkIconB.setImageDrawable(emailValid ? activity.successIcon : activity.failIcon);
				activity.checkIconB.setVisibility(View.VISIBLE);
				if (!emailValid) {
					ToastUtils.showToast(activity.context, "请填写正确的邮箱");
					return;
				}
			}
			if (!activity.agreed) {
				ToastUtils.showToast(activity.context, "请先同意报名须知");
				return;
			}
			// Set before the request starts so that a second tap returns early at the top.
			activity.submitting = true;
			activity.handler.sendEmptyMessage(101);
			EnrollMessageActivity.submitEnroll(activity);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Returns the trimmed text of a field; a field holding only spaces yields an empty string.
	 */
	private static String text(EditText input) {
		return input.getText().toString().trim();
	}
}
