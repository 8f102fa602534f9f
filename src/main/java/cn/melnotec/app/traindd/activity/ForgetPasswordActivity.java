/*
 * Lets a user reset a forgotten password. The user first requests a verification code for a mobile
 * number or email, then submits the code and a new password. The button handlers validate input
 * and call loadData, which posts to the server with a MyHttpRequestCallBack bound to the handler.
 * The handler sends each result, by message code, to vercodeResultHandle or
 * forgetPasswordResultHandle, and it also runs the countdown ticks and the loading dialog.
 * operateLimitFlag is shared by both buttons. It is set when a click starts and cleared on any
 * validation failure or when a response is handled, so a second click is ignored while one is in
 * progress.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 忘记密码界面
 * 
 */
public class ForgetPasswordActivity extends BaseBackActivity {

	private static final String TAG = "ForgetPasswordActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.et_forget_pass_mobile)
	private EditText etMobile;
	@ViewInject(R.id.et_forget_pass_verification_code)
	private EditText etVerificationCode;
	@ViewInject(R.id.et_forget_pass_password)
	private EditText etPassword;
	@ViewInject(R.id.et_forget_pass_password_again)
	private EditText etPasswordAgain;

	@ViewInject(R.id.btn_forget_pass_obtain_verification_code)
	private Button btnVerificationCode;
	@ViewInject(R.id.btn_submit)
	private Button btnSubmit;

	private DialogLoad progressDialog;

	private boolean operateLimitFlag = false;

	private Map<String, Object> vercodeResult;

	private Map<String, Object> forgetPasswordResult;

	private String mobile;
	private String verCode;
	private String password;

	/**
	 * Seconds left before the code button is enabled again. startTimer resets it to 90, and a
	 * rejected account forces it to 0, which ends the countdown on the next tick.
	 */
	private int num = 90;

	/**
	 * Set to 1 for a mobile number and 2 for an email. It chooses the code endpoint and the error
	 * code that vercodeResultHandle checks.
	 */
	private int type = 0;

	private Timer timer;

	private static final int REQUEST_VERCODE_URL = 1;
	private static final int REQUEST_FORGET_PASSWORD_URL = 2;
	/**
	 * Codes 1 and 2 carry server results in msg.obj and 3 is a countdown tick. The literal codes
	 * 101 and 102 show and dismiss progressDialog.
	 */
	private static final int FLAG_REQUEST_START_TIMER = 3;

	// 循环间隔时间
	private static final int period = 1000;

	/**
	 * The handler is created with the activity on the main thread, so ticks posted from the
	 * Timer's background thread are handled where views may be changed.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_START_TIMER: {
					// At zero the timer is cancelled and set to null, so the next startTimer
					// creates a new one; the button then gets back its label, colour and enabled
					// state.
					if (num <= 0) {
						timer.cancel();
						timer = null;
						btnVerificationCode
								.setText(R.string.obtain_verification_code);
						btnVerificationCode.setEnabled(true);
						btnVerificationCode.setBackgroundColor(getResources()
								.getColor(R.color.color_lightbule));
					} else {
						// Each tick lowers num by one and keeps the button disabled and grey,
						// showing the seconds left.
						num--;
						btnVerificationCode.setText(num + "秒后重新获取");
						btnVerificationCode.setEnabled(false);
						btnVerificationCode.setBackgroundColor(getResources()
								.getColor(R.color.color_e5e5e5));
					}
					break;
				}
				case REQUEST_VERCODE_URL: {
					vercodeResult = (Map<String, Object>) msg.obj;
					if (vercodeResult != null) {
						LogUtil.i(TAG, "VercodeResult" + vercodeResult.toString());
					}
					vercodeResultHandle();
					break;
				}
				case REQUEST_FORGET_PASSWORD_URL: {
					forgetPasswordResult = (Map<String, Object>) msg.obj;
					if (forgetPasswordResult != null) {
						LogUtil.i(TAG, "forgetPasswordResult"
								+ forgetPasswordResult.toString());
					}
					forgetPasswordResultHandle();
					break;
				}
				case 101: {
					progressDialog.show();
					break;
				}
				case 102: {
					progressDialog.dismiss();
					break;
				}
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_fotget_password);

			init();

			setData();

			addListeners();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	protected void setData() {
		try {
			tvTitle.setText(R.string.forget_password);
			progressDialog = new DialogLoad(context);

			// 判断是否传递用户名
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			// A caller may prefill the account through the "initValues" bundle; the cursor is then
			// moved to the end of that text.
			if (bundle != null && bundle.containsKey("userName")) {
				etMobile.setText(bundle.getString("userName"));
				etMobile.setSelection(etMobile.getText().toString().length());
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ForgetPasswordActivity.this.finish();
				}
			});
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignored while another request is in progress; every early exit below resets
					// the flag so the user can retry.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						mobile = etMobile.getText().toString();
						if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context, R.string.mobile_null);
							operateLimitFlag = false;
							return;
						}
						verCode = etVerificationCode.getText().toString();
						if (StringUtils.isEmpty(verCode)) {
							Tools.showInfo(context,
									R.string.verification_code_null);
							operateLimitFlag = false;
							return;
						}
						password = etPassword.getText().toString();
						if (StringUtils.isEmpty(password)) {
							Tools.showInfo(context,
									R.string.password_length_limit);
							operateLimitFlag = false;
						} else {
							// Lengths 6 to 16 inclusive pass; for example, 5 or 17 characters get
							// the same message as an empty password.
							if (password.length() < 6 || password.length() > 16) {
								Tools.showInfo(context,
										R.string.password_length_limit);
								operateLimitFlag = false;
							} else {
								if (!password.equals(etPasswordAgain.getText()
										.toString())) {
									Tools.showInfo(context, "两次输入的密码不一致");
									operateLimitFlag = false;
								} else {
									// The flag stays set until forgetPasswordResultHandle clears
									// it.
									loadData(REQUEST_FORGET_PASSWORD_URL);
								}
							}
						}
					}
				}
			});
			btnVerificationCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						mobile = etMobile.getText().toString();
						if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context, "请输入帐号");
							operateLimitFlag = false;
							return;
						}
						// The account must pass StringUtils as a mobile number or an email. The
						// mobile check comes first when choosing type.
						if (!StringUtils.isMobile(mobile)
								&& !StringUtils.isEmail(mobile)) {
							Tools.showInfo(context, "帐号格式不正确");
							operateLimitFlag = false;
							return;
						}
						if (StringUtils.isMobile(mobile)) {
							type = 1;
						} else if (StringUtils.isEmail(mobile)) {
							type = 2;
						}
						loadData(REQUEST_VERCODE_URL);
						// The countdown starts as soon as the request is sent, without waiting for
						// the response.
						startTimer();
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 开始计时
	private void startTimer() {
		// An existing timer is reused. Timer(true) runs on a daemon thread, and the task fires at
		// once and then every period milliseconds.
		if (timer == null) {
			timer = new Timer(true);
		}
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
			}
		};
		timer.schedule(task, 0, period);
		num = 90;
	}

	/**
	 * 加载资源网络服务
	 * 
	 * @param flag
	 */
	private void loadData(int flag) {
		HttpUtils httpUtils = new HttpUtils();
		// Responses cached by this HttpUtils instance expire after 5 seconds.
		httpUtils.configCurrentHttpCacheExpiry(5 * 1000);
		String url = "";

		switch (flag) {

		case REQUEST_VERCODE_URL: {
			RequestParams params = RequestUtils.getRequestParams();
			// Both code requests send opttype "2". Type 1 posts the account as "mobile" to the
			// mobile endpoint and type 2 posts it as "email" to the email endpoint.
			params.addBodyParameter("opttype", "2");
			if (type == 1) {
				params.addBodyParameter("mobile", mobile);
				url = RequestConstant.baseUrl + "common/getMobileValidatecode.do";
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_VERCODE_URL));
			} else if (type == 2) {
				params.addBodyParameter("email", mobile);
				url = RequestConstant.baseUrl + "common/getEmailValidatecode.do";
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_VERCODE_URL));
			}
			break;
		}
		case REQUEST_FORGET_PASSWORD_URL: {
			// The loading dialog is shown through the handler and dismissed in
			// forgetPasswordResultHandle.
			handler.sendEmptyMessage(101);
			url = RequestConstant.baseUrl + "members/forgetPassword.do";
			RequestParams paramsForget = RequestUtils.getRequestParams();
			// The account text is always sent under "mobile" here, whether it is a mobile number
			// or an email.
			paramsForget.addBodyParameter("mobile", mobile);
			paramsForget.addBodyParameter("validatecode", String
					.valueOf(verCode));
			paramsForget.addBodyParameter("newpassword", String
					.valueOf(password));
			httpUtils.send(HttpRequest.HttpMethod.POST, url, paramsForget,
					new MyHttpRequestCallBack(handler,
							REQUEST_FORGET_PASSWORD_URL));
			break;
		}
		}
	}

	/**
	 * 
	 * method : 验证码返回值处理
	 * 
	 */
	private void vercodeResultHandle() {
		try {
			// The flag is cleared first, so the buttons work again even when the response is
			// missing.
			operateLimitFlag = false;

			if (vercodeResult == null || "".equals(vercodeResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}

			Object result = vercodeResult.get("code");
			// Success only logs. On failure, "202" for a mobile account or "105" for an email
			// account shows a message and sets num to 0, so the next tick stops the timer and
			// enables the button.
			if ("1".equals(result)) { // 成功
				LogUtil.i(TAG, "验证码获取成功");
			} else { // 失败
				String res = String.valueOf(vercodeResult.get("data"));
				if (type == 1) {
					if ("202".equals(res)) { // 手机号不存在
						Tools.showInfo(this, R.string.mobile_not_exist);
						num = 0;
					}
				} else {
					if ("105".equals(res)) {
						Tools.showInfo(this, R.string.mobile_not_exist);
						num = 0;
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 
	 * method : 忘记密码返回值处理
	 * 
	 */
	private void forgetPasswordResultHandle() {
		try {
			// The dialog is dismissed and the flag cleared before the result is checked, so the
			// screen stays usable after a missing response.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);

			if (forgetPasswordResult == null || "".equals(forgetPasswordResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}

			Object result = forgetPasswordResult.get("code");
			// Code "1" shows a success message and closes the screen. Otherwise the data codes
			// 200, 202 and 107 map to their messages, and anything else shows operate_failed.
			if ("1".equals(result)) { // 成功
				Tools.showInfo(this, "密码修改成功！");
				finish();
			} else { // 失败
				String res = String.valueOf(forgetPasswordResult.get("data"));
				if ("200".equals(res)) { // 手机号不存在
					Tools.showInfo(this, R.string.mobile_not_exist);
				} else if ("202".equals(res)) {
					Tools.showInfo(this, R.string.register_error_11);
				} else if ("107".equals(res)) {
					Tools.showInfo(this, R.string.register_error_12);
				} else {
					Tools.showInfo(context, R.string.operate_failed);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
