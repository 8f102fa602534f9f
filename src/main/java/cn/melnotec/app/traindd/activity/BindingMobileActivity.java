/*
 * Lets a logged-in user enter a mobile number, request a verification code for it, and hand the
 * number back to the calling screen once the typed code matches. setData reads an optional current
 * number from the "initValues" bundle to choose the title, and calls toLogin when no ucode is
 * stored. Tapping the code text view validates the number, records which number the code was asked
 * for, and posts the request; the response comes back through the handler. The same tap starts a
 * 60-second countdown whose Timer ticks are also posted to that handler. The complete button
 * compares the typed code with the server's code and the current number with the requested one,
 * then returns the number with RESULT_OK.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.MyApplication;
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

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BindingMobileActivity extends BaseBackActivity {

	private static final String TAG = "BindingMobileActivity";

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.ev_binding_mobile_val)
	private EditText etBindingMobile;

	@ViewInject(R.id.ev_binding_mobile_verify_code)
	private EditText etVerifyCode;

	@ViewInject(R.id.tv_get_binding_mobile_verify_code)
	private TextView tvBindingMobile;

	// 修改密码标識
	private boolean operateLimitFlag = false;


	private DialogLoad progressDialog;

	/**
	 * Last response map for the REQUEST_UPDATE_PASSWORD_URL request, stored by the handler and
	 * read by resultHandle.
	 */
	private Map<String, Object> result;

	/**
	 * Each request code is passed to MyHttpRequestCallBack and comes back as msg.what on the
	 * handler.
	 */
	private static final int REQUEST_UPDATE_PASSWORD_URL = 10;

	private static final int REQUEST_VERCODE = 11;

	private String ucode;
	private String bindingMobile;

	private Timer timer;

	/**
	 * Countdown tick interval in milliseconds.
	 */
	private static final int period = 1000;

	/**
	 * Code taken from the first row of the verification-code response; completing the binding
	 * requires the typed code to equal it.
	 */
	private String resultVerifyCode;

	/**
	 * Number the current code was requested for, so a code cannot be used after the number field
	 * is edited.
	 */
	private String verifyCodeMobile;

	/**
	 * Message posted by every Timer tick to drive the countdown text.
	 */
	private static final int FLAG_REQUEST_START_TIMER = 0x3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_binding_mobile);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				bindingMobile = bundle.getString("bindingMobile");
			}
			// No current number means a first binding; otherwise the screen replaces an existing
			// number.
			if (StringUtils.isEmpty(bindingMobile)) {
				tvTitle.setText("绑定手机号");
			} else {
				tvTitle.setText(R.string.complete_info_replace_binding_mobile);
			}

			btnRight.setVisibility(View.VISIBLE);
			// Clearing the background makes the right button show only its text.
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.btn_complete);

			progressDialog = new DialogLoad(context);

			ucode = biz.getUcode();

			if (StringUtils.isEmpty(ucode)) {
				toLogin();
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
					finish();
				}
			});

			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String currentVerifyCode = StringUtils.toString(etVerifyCode.getText().toString());
					// validateMobile re-reads the field into bindingMobile, so the checks below
					// use the number currently typed.
					if (validateMobile()) {
						if (StringUtils.isEmpty(currentVerifyCode) || StringUtils.isEmpty(resultVerifyCode)) {
							Tools.showInfo(context, R.string.verification_code_null);
						} else if (StringUtils.isEmpty(resultVerifyCode)) {
							Tools.showInfo(context, R.string.register_error_11);
						} else if (!currentVerifyCode.equals(resultVerifyCode) || !bindingMobile.equals(verifyCodeMobile)) {
							Tools.showInfo(context, R.string.register_error_12);
						} else {
							Bundle initValues = new Bundle();
							// The result is returned under the key "bangdingMobile", not the
							// "bindingMobile" key read in setData.
							initValues.putString("bangdingMobile", bindingMobile);
							Intent intent = new Intent();
							intent.putExtra("initValues", initValues);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
			});

			tvBangdingMobileCilck();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Created during activity construction, so it runs on the main thread; both HTTP results and
	 * Timer-thread ticks reach the UI through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_UPDATE_PASSWORD_URL:
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, "VercodeResult" + result.toString());
					}
					resultHandle();
					break;
				case REQUEST_VERCODE:
					Map<String, Object> verCodeResult = (Map<String, Object>) msg.obj;
					if (verCodeResult != null && !"".equals(verCodeResult)) {
						String code = StringUtils.toString(verCodeResult.get("code"));
						String dataCode = StringUtils.toString(verCodeResult.get("data"));
						// A "code" of "0" or a "data" of "202" shows a message and leaves
						// resultVerifyCode unchanged.
						if ("0".equals(code)) {
							Tools.showInfo(context, R.string.send_mobile_verify_code_often);
						} else if ("202".equals(dataCode)) {
							Tools.showInfo(context, R.string.binding_mobile_is_exist);
						} else {
							// In any other case "data" must be a map holding a "Rows" list.
							Map<String, Object> data = (Map<String, Object>) verCodeResult.get("data");
							List<Map<String, Object>> dataRows = (List<Map<String, Object>>) data.get("Rows");
							// only the first row carries the verification code
							if (dataRows.size() > 0) {
								Map<String, Object> row = dataRows.get(0);
								resultVerifyCode = StringUtils.toString(row.get("valiedatecode"));
							}
						}
					}
					break;
				// 101 and 102 show and hide the loading dialog; resultHandle sends 102.
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				case FLAG_REQUEST_START_TIMER:
					// Each tick lowers num by one. Once it reaches 0, the next tick cancels the
					// timer and nulls it so startTimer builds a new one, then re-enables the text
					// view. Starting from 60, the text runs 59 down to 0 over 60 ticks.
					if (num <= 0) {
						timer.cancel();
						timer = null;
						tvBindingMobile.setText(R.string.obtain_verification_code);
						tvBindingMobile.setEnabled(true);
					} else {
						num--;
						tvBindingMobile.setText(num + "秒后重新获取");
						tvBindingMobile.setEnabled(false);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	/**
	 * Builds a fresh HttpUtils per call with a 5-second cache expiry, and routes the response to
	 * the handler under requestCode.
	 */
	private void loadData(int requestCode) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(5000L);
		RequestParams params = null;
		switch (requestCode) {
		case REQUEST_UPDATE_PASSWORD_URL:
			params = RequestUtils.getRequestParams();
			params.addBodyParameter("ucode", ucode);

			String requestUrl = RequestConstant.baseUrl + "members/updateMemberInfo.do";
			httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl, params, new MyHttpRequestCallBack(handler,
					REQUEST_UPDATE_PASSWORD_URL));
			break;
		case REQUEST_VERCODE:
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("opttype", "3");
			params.addQueryStringParameter("mobile", bindingMobile);
			String verCodeUrl = RequestConstant.baseUrl + "common/getMobileValidatecode.do";
			httpUtils.send(HttpRequest.HttpMethod.POST, verCodeUrl, params, new MyHttpRequestCallBack(handler, REQUEST_VERCODE));
			break;
		}
	}

	private void resultHandle() {
		try {
			// Resets the flag and hides the dialog before reading the result. On code "1" it opens
			// login, closes CompleteInfoActivity, and clears the stored password, ucode and
			// userid.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (result != null && !"".equals(result)) {
				if ("1".equals(result.get("code"))) {
					Tools.showInfo(this, "密码修改成功！");

					enterPage(LoginActivity.class);
					MyApplication.getInstance().finishActivity(CompleteInfoActivity.class);

					finish();

					// finish() does not stop this method, so the stored credentials are still
					// cleared after it.
					biz.setPassword("");
					biz.setUcode("");
					biz.setUserid("");

				} else {

					String resultCodeData = String.valueOf(result.get("data"));
					if ("105".equals(resultCodeData)) {
						Tools.showInfo(this, R.string.old_password_error);
					} else {
						Tools.showInfo(context, R.string.operate_failed);
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Side effect: overwrites bindingMobile with the field text. Returns true only when the text
	 * is non-empty and accepted by StringUtils.isMobile, showing a message otherwise.
	 */
	private boolean validateMobile() {
		boolean flag = false;


		bindingMobile = etBindingMobile.getText().toString();
		if (StringUtils.isEmpty(bindingMobile)) {
			Tools.showInfo(context, "请输入手机号");
		} else if (!StringUtils.isMobile(bindingMobile)) {
			Tools.showInfo(context, "手机号不正确");
		} else {
			flag = true;
		}


		return flag;
	}

	// 更换绑定手机号
	private void tvBangdingMobileCilck() {
		tvBindingMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindingMobile = etBindingMobile.getText().toString();
				if (validateMobile()) {
					// Recorded before the request so the complete button can tell which number the
					// code belongs to.
					verifyCodeMobile = bindingMobile;
					loadData(REQUEST_VERCODE);
					startTimer();
				}
			}
		});
	}

	/**
	 * Seconds left in the countdown.
	 */
	private int num = 60;

	/**
	 * 时间计算器
	 */
	private void startTimer() {
		if (timer == null) {
			// A daemon timer thread, so it does not keep the process alive.
			timer = new Timer(true);
		}
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
			}
		};
		// The first tick is immediate, then one every period.
		timer.schedule(task, 0, period);
		// Setting num after scheduling is enough, because the first tick is handled on the main
		// thread only after this click handler returns.
		num = 60;
	}
}
