/*
 * Builds the enrollment POST body from values stored on the activity and sends it to
 * acts/addSignuprecord.do. EnrollSubmitClickListener copies most fields from the inputs before
 * this runs, so this code relies on that order. The name is the exception: it is read straight
 * from nameInput. The reply goes through MyHttpRequestCallBack to activity.handler with code
 * SUBMIT, where EnrollHandler picks it up.
 */
package cn.melnotec.app.traindd.activity;

import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 报名信息：把填写的报名信息提交到服务器，结果交给页面的handler
 */
public class EnrollRequestRunnable implements Runnable {

	private EnrollMessageActivity activity;

	public EnrollRequestRunnable(EnrollMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			RequestParams params = RequestUtils.getRequestParams();
			params.addBodyParameter("ucode", activity.sessionManager.getUserCode());
			params.addBodyParameter("actid", activity.courseId);
			// fromapp and signupnum are fixed at "1" rather than taken from the form.
			params.addBodyParameter("fromapp", "1");
			params.addBodyParameter("applytype", activity.applyType);
			// Read when the request is built rather than from a stored field, and trimmed so
			// leading and trailing spaces are dropped.
			params.addBodyParameter("surname", activity.nameInput.getText().toString().trim());
			params.addBodyParameter("mobile", activity.phone);
			params.addBodyParameter("email", activity.email);
			params.addBodyParameter("signupnum", "1");
			params.addBodyParameter("idnumber", activity.idNumber);
			params.addBodyParameter("address", activity.address);
			params.addBodyParameter("company", activity.company);
			params.addBodyParameter("position", activity.position);
			params.addBodyParameter("zipcode", activity.zipCode);
			params.addBodyParameter("pscript", activity.remark);
			params.addBodyParameter("extrainfo", activity.extraInfo);
			// The callback carries the handler and SUBMIT, so the reply arrives as a message
			// instead of being handled here.
			new HttpUtils().send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "acts/addSignuprecord.do", params,
					new MyHttpRequestCallBack(activity.handler, EnrollHandler.SUBMIT));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
