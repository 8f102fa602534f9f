/*
 * Validates the merchant cooperation form and starts the submission. The trimmed inputs are copied
 * into the page's fields, from which the submit request is built. The submitting flag blocks
 * further clicks while a submission is pending.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ToastUtils;

/**
 * 商家合作：提交按钮，校验填写的信息后提交合作申请
 */
public class MarchantSubmitListener implements View.OnClickListener {

	private MarchantActivity activity;

	public MarchantSubmitListener(MarchantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// 上一次提交未返回时不重复提交
			if (activity.submitting) {
				return;
			}
			// The values must be stored on the page before submit runs; the address input is kept
			// as remark.
			activity.name = activity.nameInput.getText().toString().trim();
			activity.phone = activity.phoneInput.getText().toString().trim();
			activity.email = activity.emailInput.getText().toString().trim();
			activity.remark = activity.addressInput.getText().toString().trim();
			if (StringUtils.isEmpty(activity.name)) {
				ToastUtils.showToast(activity.context, "请填写名称");
				return;
			}
			if (!StringUtils.isMobile(activity.phone)) {
				ToastUtils.showToast(activity.context, "请填写正确的手机号码");
				return;
			}
			// Email is optional: an empty value passes, and only a non-empty, invalid one is
			// rejected.
			if (!StringUtils.isEmpty(activity.email) && !StringUtils.isEmail(activity.email)) {
				ToastUtils.showToast(activity.context, "请填写正确的邮箱");
				return;
			}
			// The flag is set before the dialog and the submit, so a second click during the
			// request returns at the check above.
			activity.submitting = true;
			activity.handler.sendEmptyMessage(101);
			MarchantActivity.submit(activity);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
