/*
 * Lets a logged-in user change their password. setData reads the user's ucode from biz and calls
 * toLogin when it is empty. The submit button checks the three fields in turn, and only when every
 * check passes does it post ucode, old and new password to members/updateMemberInfo.do.
 * MyHttpRequestCallBack hands the parsed reply to the handler as message 10, and resultHandle acts
 * on it. operateLimitFlag is set on each tap and cleared on every validation failure and in
 * resultHandle, so further taps are ignored while a request is pending. On success the stored
 * password, ucode and user id are cleared and the login screen opens.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseBackActivity {

	private static final String TAG = "UpdatePasswordActivity";

	/**
	 * Used both as the loadData branch selector and as the message what value the callback sends
	 * back, which is how the handler recognises the reply.
	 */
	private static final int REQUEST_UPDATE_PASSWORD_URL = 10;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.et_old_pass)
	private EditText etOldPass;
	@ViewInject(R.id.et_new_pass)
	private EditText etNewPass;
	@ViewInject(R.id.et_affirm_new_pass)
	private EditText etAffirmNewPass;

	/**
	 * ucode, oldPass and newPass are read by loadData when it builds the request body, so they
	 * must be filled in before it is called.
	 */
	private String ucode;
	private String oldPass;
	private String newPass;
	private String affirmNewPass;

	/**点击事件是否处于处理状态， true：不可以继续点击， false：可以被点击事件**/
	private boolean operateLimitFlag = false;

	/**
	 * Written by the handler when the reply arrives and read by resultHandle right after.
	 */
	private Map<String, Object> result;

	private DialogLoad progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_update_password);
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
			tvTitle.setText(R.string.complete_info_update_password);
			btnRight.setVisibility(View.VISIBLE);
			// A background resource of 0 removes the button's background, so only the submit text
			// shows.
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.btn_submit);
			progressDialog = new DialogLoad(context);

			ucode = biz.getUcode();
			// The password request identifies the user by ucode, so without one the screen
			// switches to login.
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

			/**提交按钮主要处理逻辑**/
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// While a request is pending the flag stays true and a tap does nothing.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// 获取并判断原密码
						oldPass = etOldPass.getText().toString();
						if (StringUtils.isEmpty(oldPass)) {
							Tools.showInfo(context, R.string.old_password_hint);
							operateLimitFlag = false;
						} else {
							// 获取并判断新密码
							newPass = etNewPass.getText().toString();
							if (StringUtils.isEmpty(newPass)) {
								Tools.showInfo(context, R.string.new_password_hint);
								operateLimitFlag = false;
							} else {
								// 获取并判断确认新密码
								affirmNewPass = etAffirmNewPass.getText().toString();
								if (StringUtils.isEmpty(affirmNewPass)) {
									Tools.showInfo(context, R.string.affirm_new_password_hint);
									operateLimitFlag = false;
								} else {
									// Only the new password's length is checked, and the
									// confirmation must then match it exactly. For example,
									// "abc12" (5 characters) gets password_length_limit, while
									// "abc123" passes but is rejected if the confirm field holds
									// "abc1234".
									if (newPass.length() >= 6 && newPass.length() <= 16) {
										if (!affirmNewPass.equals(newPass)) {
											Tools.showInfo(context, R.string.affirm_new_password_match);
											operateLimitFlag = false;
										} else {
											// 请求后台数据进行密码修改
											hiddenKeyBoard();
											// The flag is deliberately left true here;
											// resultHandle clears it when the reply arrives.
											loadData(REQUEST_UPDATE_PASSWORD_URL);
										}
									} else {
										Tools.showInfo(context, R.string.password_length_limit);
										operateLimitFlag = false;
									}
								}
							}
						}
					}
				}

			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 更新密码接口，提交到后台进行密码的更新操作
	 */
	@SuppressWarnings("deprecation")
	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		// 设置缓存
		http.configCurrentHttpCacheExpiry(5 * 1000);
		switch (flag) {
			case REQUEST_UPDATE_PASSWORD_URL:
				RequestParams params = RequestUtils.getRequestParams();
				// affirmNewPass is not sent; it served only the local match check.
				params.addBodyParameter("ucode", ucode);
				params.addBodyParameter("oldpassword", oldPass);
				params.addBodyParameter("newpassword", newPass);
				// The reply arrives later on the handler as message REQUEST_UPDATE_PASSWORD_URL,
				// and this method returns right away.
				http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/updateMemberInfo.do", params, new MyHttpRequestCallBack(handler,REQUEST_UPDATE_PASSWORD_URL));

				break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case REQUEST_UPDATE_PASSWORD_URL:
						// msg.obj is cast to the reply map; a null reply is still passed on to
						// resultHandle, which shows network_not_work.
						result = (Map<String, Object>) msg.obj;
						if (result != null) {
							LogUtil.i(TAG, "VercodeResult" + result.toString());
						}
						resultHandle();
						break;
					// Messages 101 and 102 show and dismiss the progress dialog; resultHandle
					// posts 102 itself.
					case 101:
						progressDialog.show();
						break;
					case 102:
						progressDialog.dismiss();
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
	 * 后台数据返回进行处理
	 */
	@SuppressWarnings("static-access")
	private void resultHandle() {
		try {
			// Cleared first so that submit works again whatever the outcome, even if a later step
			// throws.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (null != result && !"".equals(result)) {
				// code is compared with the string "1", so only a String value "1" counts as
				// success; any other value goes to the error branch.
				if ("1".equals(result.get("code"))) {
					// 如果返回正常，进行处理
					Tools.showInfo(UpdatePasswordActivity.this, "密码修改成功！");
					enterPage(LoginActivity.class);
					// 关闭之前打开过的Activity
					MyApplication.getInstance().finishActivity(CompleteInfoActivity.class);
					finish();

					// 将密码，UCode，UserId置空
					biz.setPassword("");
					biz.setUcode("");
					biz.setUserid("");

				} else {
					// String.valueOf turns a missing data value into "null", which falls through
					// to operate_failed; only "105" gets its own message.
					String errorCode = String.valueOf(result.get("data"));
					if ("105".equals(errorCode)) {
						// 原密码错误
						Tools.showInfo(UpdatePasswordActivity.this, R.string.old_password_error);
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
}
