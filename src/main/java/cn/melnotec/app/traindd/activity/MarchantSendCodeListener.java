/*
 * Sends a verification code to the phone number typed on the merchant page. The number is checked
 * locally first. The POST reply goes through MyHttpRequestCallBack to the page's handler as
 * SEND_CODE, where MarchantHandler reports whether the code was sent.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 商家合作：向填写的手机号发送验证码
 */
public class MarchantSendCodeListener implements View.OnClickListener {

	private MarchantActivity activity;

	public MarchantSendCodeListener(MarchantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// trim drops spaces around the typed number, so " 13800000000 " is validated and sent
			// without them.
			String mobile = activity.phoneInput.getText().toString().trim();
			if (!StringUtils.isMobile(mobile)) {
				ToastUtils.showToast(activity.context, "请填写正确的手机号码");
				return;
			}
			RequestParams params = RequestUtils.getRequestParams();
			params.addBodyParameter("mobile", mobile);
			// The request is asynchronous: onClick returns at once, and the result arrives later
			// through the handler.
			new HttpUtils().send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "common/getMobileValidatecode.do", params,
					new MyHttpRequestCallBack(activity.handler, MarchantHandler.SEND_CODE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
