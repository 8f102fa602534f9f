/*
 * Handles, on the handler's thread, the replies to the merchant page's requests and its
 * loading-dialog commands, chosen by msg.what. A submit reply is stored on the page and then shown
 * by its static method; a code-sending reply only produces a toast.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ToastUtils;

import java.util.Map;

/**
 * 商家合作页的消息处理：提交结果交给页面的静态处理方法，并提示验证码是否发出
 */
public class MarchantHandler extends Handler {

	/** 提交合作申请的结果 */
	static final int SUBMIT = 1;
	/** 发送验证码的结果 */
	static final int SEND_CODE = 2;

	private MarchantActivity activity;

	public MarchantHandler(MarchantActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case SUBMIT:
				// Stored on the page because showSubmitResult receives only the page and reads the
				// result from it.
				activity.result = (Map<String, Object>) msg.obj;
				MarchantActivity.showSubmitResult(activity);
				break;
			case SEND_CODE:
				Map<String, Object> codeResult = (Map<String, Object>) msg.obj;
				// A null map (no reply) and any code other than the string "1" both count as
				// failure.
				if (codeResult != null && "1".equals(codeResult.get("code"))) {
					ToastUtils.showToast(activity.context, "验证码已发送");
				} else {
					ToastUtils.showToast(activity.context, "验证码发送失败");
				}
				break;
			case 101:// 显示加载框
				// The isShowing checks make repeated 101 or 102 messages harmless: the dialog is
				// never shown twice or dismissed when closed.
				if (!activity.progressDialog.isShowing()) {
					activity.progressDialog.show();
				}
				break;
			case 102:// 关闭加载框
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
