/*
 * Runs the sign-up screen in one of two modes chosen by the "type" argument: mobile number with an
 * SMS verification code (1) or email (2). Button clicks check the form, then loadData sends an
 * HTTP POST whose callback posts the parsed result to handler under the same request flag. The
 * handler passes results to vercodeResultHandle or registerResultHandler, and also drives the
 * progress dialog and the once-a-second countdown on the code button. operateLimitFlag is shared
 * by both request buttons, so while either request is in flight the other button does nothing
 * until a result handler clears it.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.CompleteInfoActivity;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends BaseFragment {
	private final static String TAG = "RegisterFragment";
	@ViewInject(R.id.btn_go_back)
	private Button btnGoBack;
	@ViewInject(R.id.et_register_mobile)
	private EditText etMobile;
	@ViewInject(R.id.et_register_verification_code)
	private EditText etVerificationCode;
	@ViewInject(R.id.et_register_password)
	private EditText etPassword;
	@ViewInject(R.id.et_register_password_again)
	private EditText etPasswordAgain;
	@ViewInject(R.id.btn_register_agreement)
	private ImageView btnAgreement;
	@ViewInject(R.id.tv_register_agreement)
	private TextView tvAgreement;
	@ViewInject(R.id.btn_register_obtain_verification_code)
	private Button btnVerificationCode;
	@ViewInject(R.id.btn_register)
	private Button btnRegister;
	@ViewInject(R.id.rl_verification)
	private RelativeLayout rlVerification;
	@ViewInject(R.id.tv_register_mobile_title)
	private TextView tvMobileTitle;
	/**
	 * 防止点击过快 设置的标志位
	 */
	private boolean operateLimitFlag = false;
	/**
	 * These values double as Message.what in handler, so they must not collide with each other or
	 * with 101 and 102, which show and hide the progress dialog.
	 */
	private final static int REQUEST_VERCODE_URL = 1;
	private final static int REQUEST_REGISTER_URL = 2;
	private final static int FLAG_REQUEST_START_TIMER = 3;

	private DialogLoad progressDialog;
	/**
	 * 获取验证码返回值
	 */
	private Map<String, Object> vercodeResult;
	/**
	 * 注册返回值
	 */
	private Map<String, Object> registerResult;
	/**
	 * 验证码倒计时定时器
	 */
	private Timer timer;
	private static final int period = 1000;
	/**
	 * Countdown seconds left; startTimer resets it to 30 and the timer tick decrements it once per
	 * period (1000 ms).
	 */
	private int num = 30;
	/**
	 * 用户输入的密码
	 */
	private String password;
	/**
	 * 传递的手机号
	 */
	private String mobile;

	/**
	 * 传递的验证码
	 */
	private String verCode;
	/**
	 * 注册类型：1 手机，2 邮箱
	 */
	private int type = 0;
	/**
	 * 是否同意注册协议
	 */
	private boolean isAgree = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_register, container,
					false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			progressDialog = new DialogLoad(context);
			Bundle bundle = getArguments();
			if (bundle != null && bundle.containsKey("type")) {
				type = bundle.getInt("type");
			}
			// Mode 1 shows the code button and the verification row; mode 2 hides them and reuses
			// etMobile as the email field, so mobile holds an email address in that mode.
			if (1 == type) {
				btnVerificationCode.setVisibility(View.VISIBLE);
				rlVerification.setVisibility(View.VISIBLE);
			} else if (2 == type) {
				btnVerificationCode.setVisibility(View.GONE);
				rlVerification.setVisibility(View.GONE);
				tvMobileTitle.setText("邮箱:");
				etMobile.setHint("请输入邮箱帐号");
				etMobile.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 添加监听
	 */
	@Override
	protected void addListeners() {
		try {
			btnRegister.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						mobile = etMobile.getText().toString();

						// In mobile mode the verification code is read and checked only after the
						// number passes StringUtils.isMobile; email mode never reads a code.
						if (1 == type) {
							if (StringUtils.isEmpty(mobile)) {
								Tools.showInfo(context, R.string.mobile_null);
								operateLimitFlag = false;
								return;
							}

							if (!StringUtils.isMobile(mobile)) {
								Tools.showInfo(context,
										R.string.mobile_length_limit);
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
						} else {
							if (StringUtils.isEmpty(mobile)) {
								Tools.showInfo(context, "邮箱不能为空");
								operateLimitFlag = false;
								return;
							}

							if (!StringUtils.isEmail(mobile)) {
								Tools.showInfo(context, "邮箱格式不正确");
								operateLimitFlag = false;
								return;
							}

						}

						password = etPassword.getText().toString();

						if (StringUtils.isEmpty(password)) {
							Tools.showInfo(context,
									R.string.password_length_limit);
							operateLimitFlag = false;
							return;
						} else {
							// The length limit is inclusive: 6 and 16 characters pass, while 5 or
							// 17 are rejected.
							if (password.length() < 6 || password.length() > 16) {
								Tools.showInfo(context,
										R.string.password_length_limit);
								operateLimitFlag = false;
								return;
							}
						}
						if (!password.equals(etPasswordAgain.getText()
								.toString())) {
							Tools.showInfo(context, "两次密码输入不一致");
							operateLimitFlag = false;
							return;
						}

						// The flag stays true here and is cleared only when registerResultHandler
						// runs.
						hiddenKeyBoard();
						loadData(REQUEST_REGISTER_URL);
					}
				}
			});
			btnAgreement.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unchecking the agreement disables btnRegister, so registration is impossible
					// until it is checked again; isAgree starts true to match the checked state.
					if (isAgree) {
						btnAgreement
								.setImageResource(R.drawable.register_checkbox_false);
						btnRegister.setEnabled(false);
					} else {
						btnAgreement
								.setImageResource(R.drawable.register_checkbox_true);
						btnRegister.setEnabled(true);
					}
					isAgree = !isAgree;
				}
			});
			btnVerificationCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						mobile = etMobile.getText().toString();
						if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context, R.string.mobile_null);
							operateLimitFlag = false;
							return;
						}

						if (!StringUtils.isMobile(mobile)) {
							Tools.showInfo(context, R.string.mobile_length_limit);
							operateLimitFlag = false;
							return;
						}
						// The countdown starts as soon as the request is sent, without waiting for
						// its result.
						loadData(REQUEST_VERCODE_URL);
						startTimer();
					}
				}
			});
			tvAgreement.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.agreementUrl);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 启动定时器,控制获取验证码按钮是否能点击
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer(true);
		}
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
			}
		};
		timer.schedule(task, 0, period);
		// num is reset after scheduling; ticks reach the counter only through
		// handler.handleMessage, which reads it, so the first processed tick shows 29.
		num = 30;
	}

	/**
	 * flag selects the endpoint and body fields; the same flag is given to MyHttpRequestCallBack
	 * so the reply comes back to handler under that Message.what.
	 */
	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		RequestParams params = null;
		switch (flag) {
		case REQUEST_VERCODE_URL:
			params = RequestUtils.getRequestParams();
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("opttype", "1");
			http.send(
					HttpMethod.POST,
					RequestConstant.baseUrl + "common/getMobileValidatecode.do",
					params, new MyHttpRequestCallBack(handler, REQUEST_VERCODE_URL));
			break;
		case REQUEST_REGISTER_URL:
			// The 101 message shows progressDialog; registerResultHandler posts 102 to hide it.
			// The code request posts neither, so it runs without a dialog.
			handler.sendEmptyMessage(101);// 请求开始显示进度条
			params = RequestUtils.getRequestParams();
			// Mobile mode sends the number and code; any other type sends the address as
			// "regemail" with type "1".
			if (1 == type) {
				params.addBodyParameter("mobile", mobile);
				params.addBodyParameter("validatecode", verCode);
			} else {
				params.addBodyParameter("type", "1");
				params.addBodyParameter("regemail", mobile);
			}
			params.addBodyParameter("password", password);
			params.addBodyParameter("fromapp", "1");
			http.send(HttpMethod.POST,
					RequestConstant.baseUrl + "members/memberRegister.do",
					params, new MyHttpRequestCallBack(handler, REQUEST_REGISTER_URL));
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				case REQUEST_REGISTER_URL: {
					// msg.obj is expected to be the parsed response Map or null; null is treated
					// by the result handlers as a network failure.
					registerResult = (Map<String, Object>) msg.obj;
					if (registerResult != null) {
						LogUtil.i(TAG, "registerResult" + registerResult.toString());
					}
					registerResultHandler();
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
				// 启动定时器结果处理
				case FLAG_REQUEST_START_TIMER:
					// Trace from num = 30: ticks 1 to 30 show 29 down to 0 with the button
					// disabled, and tick 31 sees 0, cancels the timer and re-enables the button,
					// about 30 seconds in all.
					if (num <= 0) {
						timer.cancel();
						timer = null;
						btnVerificationCode.setText(R.string.obtain_verification_code);
						btnVerificationCode.setEnabled(true);
						btnVerificationCode.setBackgroundColor(context
								.getResources().getColor(
										R.color.color_lightbule));
					} else {
						--num;
						btnVerificationCode.setText(num + "秒后重新获取");
						btnVerificationCode.setEnabled(false);
						btnVerificationCode.setBackgroundColor(context
								.getResources().getColor(R.color.color_e5e5e5));
					}
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	private void vercodeResultHandle() {
		try {
			// The flag is cleared before any check, so the buttons unlock whether the request
			// failed or succeeded.
			operateLimitFlag = false;
			if (vercodeResult == null || "".equals(vercodeResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			} else {
				Object codeStr = vercodeResult.get("code");
				// Success only logs; the countdown keeps running. On failure only a "data" value
				// of "201" shows a message, and setting num to 0 makes the next tick stop the
				// countdown and re-enable the button at once; other failure values show nothing.
				if ("1".equals(codeStr)) {
					LogUtil.i(TAG, "验证码获取成功");
				} else {
					String failObj = String.valueOf(vercodeResult.get("data"));
					if ("201".equals(failObj)) {
						Tools.showInfo(context, R.string.mobile_yes_exist);
						num = 0;
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void registerResultHandler() {
		try {
			operateLimitFlag = false;
			// Posting 102 hides the progress dialog before the result is examined, so it closes on
			// every outcome, including a null response.
			handler.sendEmptyMessage(102);
			if (registerResult == null || "".equals(registerResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			} else {
				Object codeStr = registerResult.get("code");
				// On success the expected shape is data → "Rows", a list of maps holding "userid"
				// and "ucode". Every row sets the userid on biz, but only a row with a non-empty
				// ucode stores the ucode, sets the JPush alias "traindd" + ucode, opens
				// CompleteInfoActivity, finishes the host activity and broadcasts the
				// "cn.melnotec.traindd.login" action.
				if ("1".equals(codeStr)) {
					Map<String, Object> map = (Map<String, Object>) registerResult
							.get("data");
					List<Map<String, Object>> lists = (List<Map<String, Object>>) map
							.get("Rows");
					for (int i = 0; i < lists.size(); i++) {
						Map<String, Object> listmap = lists.get(i);
						String ucode = StringUtils.toString(listmap
								.get("ucode"));
						String userid = StringUtils.toString(listmap.get("userid"));
						biz.setUserid(userid);
						if (!StringUtils.isEmpty(ucode)) {
							biz.setUcode(ucode);
							JPushInterface.setAliasAndTags(context,
									"traindd" + ucode, null, null);

							Tools.showInfo(context, R.string.register_success);
							enterPage(CompleteInfoActivity.class);
							getActivity().finish();

							Intent intent = new Intent();
							intent.setAction("cn.melnotec.traindd.login");
							context.sendBroadcast(intent);
						}
					}
				} else {
					// A failure's "data" is compared as a string after String.valueOf, so a
					// numeric 201 and the text "201" pick the same message, and any unlisted value
					// falls back to register_failed.
					String failObj = String.valueOf(registerResult.get("data"));
					if ("201".equals(failObj)) {
						Tools.showInfo(context, R.string.register_error_10);
					} else if ("202".equals(failObj)) {
						Tools.showInfo(context, R.string.register_error_11);
					} else if ("107".equals(failObj)) {
						Tools.showInfo(context, R.string.register_error_12);
					} else {
						Tools.showInfo(context, R.string.register_failed);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
