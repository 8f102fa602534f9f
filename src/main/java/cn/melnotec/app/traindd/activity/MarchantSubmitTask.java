/*
 * Builds and sends the merchant cooperation POST from the name, phone, email and remark that
 * MarchantSubmitListener stored on the page. It adds the session's user code and the current tab
 * mode as the type. The reply is delivered to the page's handler as SUBMIT, where MarchantHandler
 * stores it and calls showSubmitResult.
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
 * 商家合作：提交合作申请，结果交给页面的handler
 */
public class MarchantSubmitTask implements Runnable {

	private MarchantActivity activity;

	public MarchantSubmitTask(MarchantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			RequestParams params = RequestUtils.getRequestParams();
			params.addBodyParameter("ucode", activity.sessionManager.getUserCode());
			// 合作类型：1左侧标签，2右侧标签
			params.addBodyParameter("type", String.valueOf(activity.mode));
			params.addBodyParameter("name", activity.name);
			params.addBodyParameter("mobile", activity.phone);
			params.addBodyParameter("email", activity.email);
			params.addBodyParameter("remark", activity.remark);
			params.addBodyParameter("fromapp", "1");
			// run returns as soon as the request is sent; the reply reaches the handler later, on
			// the handler's thread.
			new HttpUtils().send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/addMerchantCooperation.do",
					params, new MyHttpRequestCallBack(activity.handler, MarchantHandler.SUBMIT));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
