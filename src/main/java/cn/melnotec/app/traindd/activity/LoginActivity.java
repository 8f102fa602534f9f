/*
 * Runs the sign-in screen: a mobile-or-email plus password login, and third-party login through
 * ShareSDK for QZone, Sina Weibo and WeChat. Every network reply and authorization result comes
 * back to one Handler, and its message code decides the next step. Third-party authorization leads
 * to an existence check on the server, then either a third-party login or a registration. A
 * successful sign-in stores the user's identity on biz, sets a JPush alias, requests the member
 * detail, closes the screen and broadcasts a login action. One flag, operateLimitFlag, blocks a
 * second submission while a request or authorization is still running.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.Constant;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.BitmapUtils;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.OneKeyShareCallback;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The biz and context used throughout come from BaseBackActivity.
 */
public class LoginActivity extends BaseBackActivity{
	/**
	 * Each of these four holds the last response map for its request flag and is read by the
	 * matching result handler.
	 */
	private Map<String, Object> loginResult;
	private Map<String, Object> thirdLoginResult;
	private Map<String, Object> checkExistResult;
	private Map<String, Object> registerResult;
	private static final String TAG = "LoginActivity";
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.btn_login)
	private Button btnLogin;
	@ViewInject(R.id.tv_forget_password)
	private TextView tvForgetPassword;
	@ViewInject(R.id.et_login_username)
	private EditText etMobile;
	@ViewInject(R.id.et_login_password)
	private EditText etPassword;
	/**
	 * Captured when the login button passes validation, then reused after a successful login to
	 * save the user name, mobile and password.
	 */
	private String mobile, password;
	private static final int FLAG_REQUEST_LOGIN = 1;
	private static final int FLAG_REQUEST_THIRD_LOGIN = 2;
	private static final int FLAG_REQUEST_CHECK_EXIST = 3;
	private static final int FLAG_REQUEST_REGISTER = 4;

	@ViewInject(R.id.btn_login_qq)
	private Button btnQQ;
	@ViewInject(R.id.btn_login_sina)
	private Button btnSina;
	@ViewInject(R.id.btn_login_weixin)
	private Button btnWeixin;
	public DialogLoad progressDialog;
	private Platform qZone;
	private Platform sinaWeibo;
	private Platform wechat;
	/**
	 * Set to true when a login or authorization starts so repeated taps are ignored. It is cleared
	 * on validation failure, at the start of every result handler and when authorization reports
	 * back.
	 */
	private boolean operateLimitFlag = false;
	/**
	 * Third-party user id read from the platform database after authorization. It is sent to both
	 * the existence check and the registration.
	 */
	private String userkey;
	/**
	 * Filled by the existence check and by the third-party login reply. FLAG_REQUEST_THIRD_LOGIN
	 * sends this field, so it must be set before that request goes out.
	 */
	private String ucode;
	/**
	 * Chosen platform: 1 for QZone, 2 for Sina Weibo, 5 for WeChat, and 0 until a third-party
	 * button is pressed. The value selects the branch in the 103 case and is sent to the server as
	 * a string.
	 */
	private int loginfrom;
	/**
	 * Profile icon URL and shortened nickname from the platform. They are posted with the
	 * registration and handed on to CompleteInfoActivity.
	 */
	private String iconurl;
	private String nickname;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Its value, 16, does not collide with request flags 1 to 4 or dialog codes 101 to 103, so all
	 * of them can share one switch in the handler.
	 */
	public static final int REQUEST_MY_RESULT_HANDLE = 16;
	/**
	 * Receives every HTTP reply and authorization result on the main thread and dispatches them by
	 * message.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			try {
				switch (message.what) {
				case REQUEST_MY_RESULT_HANDLE:
					// The member-detail reply only updates stored user fields and the icon. It
					// neither shows nor hides the loading dialog.
					Map<String, Object> detail = (Map<String, Object>) message.obj;
					List<Map<String, Object>> Rows = (List<Map<String, Object>>) ((Map<String, Object>) detail
							.get("data")).get("Rows");
					if (Rows != null && Rows.size() > 0) {
						Map<String, Object> map = Rows.get(0);
						String icon = StringUtils.toString(map.get("icon"));
						String nickName = StringUtils.toString(map
								.get("nickname"));
						String uCode = StringUtils.toString(map.get("ucode"));
						String userid = StringUtils.toString(map.get("userid"));
						String isMerchant = StringUtils.toString(map
								.get("ismerchant"));
						biz.setUserid(userid);
						biz.setUcode(uCode);
						biz.setIsmerchant(isMerchant);
						biz.setNickName(nickName);
						// The icon is fetched asynchronously. Once it loads, the bitmap is written
						// to getUserIconPath and both the local path and the remote URI are
						// stored. If the bitmap is null, nothing is stored.
						imageLoader.loadImage(icon, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
								try {
									if (bitmap != null) {
										biz.setUserIcon(BitmapUtils.save(
												bitmap,
												getUserIconPath(context)));
										biz.setUserHttpIcon(imageUri);
									}
								} catch (Exception e) {
									ExceptionUtil.handle(e);
								}
							}
						});
					}
					break;
				case FLAG_REQUEST_LOGIN: // 验证密码是否正确
					loginResult = (Map<String, Object>) message.obj;
					if (loginResult != null) {
						// 登录失败也有code和data字段
						LogUtil.i(TAG, "loginResult" + loginResult.toString());
					}
					loginResultHandler();
					break;
				case FLAG_REQUEST_THIRD_LOGIN:
					thirdLoginResult = (Map<String, Object>) message.obj;
					if (thirdLoginResult != null) {
						// 登录失败也有code和data字段
						LogUtil.i(TAG, "defaultLoginResult"
								+ thirdLoginResult.toString());
					}
					thirdLoginResultHandler();
					break;
				case FLAG_REQUEST_CHECK_EXIST:
					checkExistResult = (Map<String, Object>) message.obj;
					if (checkExistResult != null) {
						LogUtil.i(TAG, "checkExistResult"
								+ checkExistResult.toString());
					}
					checkExistResultHandler();
					break;
				case FLAG_REQUEST_REGISTER:
					registerResult = (Map<String, Object>) message.obj;
					if (registerResult != null) {
						LogUtil.i(TAG, "registerResult"
								+ registerResult.toString());
					}
					registerResultHandler();
					break;
				case 101: // 显示加载对话框
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102: // 登录完毕，隐藏对话框
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case 103: // 第三方授权回调
					// Authorization result: arg1 picks success, failure or cancel. The dialog is
					// hidden and the flag cleared in every case.
					Platform platform = (Platform) message.obj;
					operateLimitFlag = false;
					handler.sendEmptyMessage(102);
					switch (message.arg1) {
					case 1:
						// 成功
						if (loginfrom == 1 && qZone.isValid()) {
							userkey = qZone.getDb().getUserId();
							iconurl = qZone.getDb().getUserIcon();
							// The platform user name is cut with StringUtils.getSubString using a
							// limit of 8 before it is stored as nickname.
							nickname = StringUtils.getSubString(qZone.getDb()
									.getUserName(), 8);
							if (!StringUtils.isEmpty(userkey)) {
								loadData(FLAG_REQUEST_CHECK_EXIST);
							} else {
								qZone.removeAccount();
								qZone.getDb().removeAccount();
								qZone.setPlatformActionListener(new OneKeyShareCallback(
										handler));
								qZone.showUser(null);
							}
						} else if (loginfrom == 2 && sinaWeibo.isValid()) {
							userkey = sinaWeibo.getDb().getUserId();
							iconurl = sinaWeibo.getDb().getUserIcon();
							nickname = StringUtils.getSubString(sinaWeibo
									.getDb().getUserName(), 8);
							if (!StringUtils.isEmpty(userkey)) {
								loadData(FLAG_REQUEST_CHECK_EXIST);
							} else {
								sinaWeibo.removeAccount();
								sinaWeibo.getDb().removeAccount();
								sinaWeibo.setPlatformActionListener(new OneKeyShareCallback(
										handler));
								sinaWeibo.showUser(null);
							}
						} else if (loginfrom == 5 && wechat.isValid()) {
							userkey = wechat.getDb().getUserId();
							iconurl = wechat.getDb().getUserIcon();
							nickname = StringUtils.getSubString(wechat.getDb()
									.getUserName(), 8);
							if (!StringUtils.isEmpty(userkey)) {
								loadData(FLAG_REQUEST_CHECK_EXIST);
							} else {
								wechat.removeAccount();
								wechat.getDb().removeAccount();
								wechat.setPlatformActionListener(new OneKeyShareCallback(
										handler));
								wechat.showUser(null);
							}
						}
						break;
					case 2:
						// 失败
						if (loginfrom == 5 && !wechat.isValid()) {
							Tools.showInfo(context,R.string.wechat_client_inavailable);
						} else {
							Tools.showInfo(context,"授权失败");
						}
						break;
					case 3:
						// 取消
						Tools.showInfo(context ,"授权取消");
						break;
					}
					break;
				}

			} catch (Exception e) {
				// Any exception while handling a message still hides the loading dialog, so the
				// screen is not left blocked.
				handler.sendEmptyMessage(102);
				ExceptionUtil.handle(e);
			}
		}
	};
	/**
	 * Builds the path for the saved user icon, creating its directory if needed. The file name is
	 * always userIcon.jpg, so each save replaces the last one. Without external storage, the path
	 * is cacheDir + "/.melnotec/traindd/userIcon.jpg". If anything throws, an empty string is
	 * returned.
	 */
	public static String getUserIconPath(Context context) {
		String userIconPath = "";
		try {
			String fileName = "userIcon";
			if (FileManager.isSdcard()) {
				// sdcard存储
				File destDir = new File(
						Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				userIconPath = Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY
						+ fileName + ".jpg";
			} else {
				// 内部缓存存储
				File destDir = new File(context.getCacheDir()
						.getAbsolutePath() + "/.melnotec/traindd/");
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				userIconPath = context.getCacheDir().getAbsolutePath()
						+ "/.melnotec/traindd/" + fileName + ".jpg";
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return userIconPath;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on return from a third-party authorization screen while the flag is still set. It
		// shows the dialog and clears the flag. Because loginfrom != 0 is tested first, the
		// platform fields are only read after a button has chosen a platform, and setData has
		// already fetched them by then.
		if (loginfrom != 0 && operateLimitFlag
				&& (sinaWeibo.isValid() || qZone.isValid() || wechat.isValid())) {
			handler.sendEmptyMessage(101);
			operateLimitFlag = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);
			init();
			// setData must run before any 101 or 102 message is handled, because it creates
			// progressDialog.
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.login);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.register);
			progressDialog = new DialogLoad(context);
			tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 文本下划线
			// Pre-fills the last saved user name and puts the cursor at its end.
			if (!StringUtils.isEmpty(biz.getUserName())) {
				etMobile.setText(biz.getUserName());
				etMobile.setSelection(etMobile.getText().toString().length());// 将光标移至文字末尾
			}
			sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			qZone = ShareSDK.getPlatform(this, QZone.NAME);
			wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btnLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// Validation order: the account field must be non-empty and be either a
						// mobile number or an email. The password must then be non-empty and 6 to
						// 16 characters inclusive, so 5 characters is rejected and 16 is accepted.
						// Every rejection clears the flag so the user can try again.
						mobile = etMobile.getText().toString();
						if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context, R.string.login_mobile_hint);
							operateLimitFlag = false;
						} else if (!StringUtils.isMobile(mobile) && !StringUtils.isEmail(mobile)) {
							Tools.showInfo(context,R.string.mobile_length_limit);
							operateLimitFlag = false;
						} else {
							password = etPassword.getText().toString();
							if (StringUtils.isEmpty(password)) {
								Tools.showInfo(context, R.string.password_hint);
								operateLimitFlag = false;
							} else if (password.length() < 6
									|| password.length() > 16) {
								Tools.showInfo(context, R.string.password_length_limit);
								operateLimitFlag = false;
							} else {
								hiddenKeyBoard();
								loadData(FLAG_REQUEST_LOGIN);
							}
						}
					}

				}
			});
			btnRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The login screen is closed when moving to registration.
					enterPage(RegisterActivity.class);
					finish();
				}
			});

			tvForgetPassword.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					// The typed account is passed on so the reset screen can start with it.
					bundle.putString("userName", etMobile.getText().toString());
					enterPage(ForgetPasswordActivity.class, bundle);
				}
			});

			btnQQ.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// 强制登录
						loginfrom = 1;
						// Removing the stored account forces a fresh authorization instead of
						// reusing a cached one. Results reach this activity's handler through
						// OneKeyShareCallback.
						qZone.removeAccount();
						qZone.setPlatformActionListener(new OneKeyShareCallback(
								handler));
						qZone.showUser(null);
					}
				}
			});

			btnSina.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// 强制登录
						loginfrom = 2;
						sinaWeibo.removeAccount();
						sinaWeibo.getDb().removeAccount();
						sinaWeibo.setPlatformActionListener(new OneKeyShareCallback(
								handler));
						sinaWeibo.showUser(null);
					}
				}
			});

			btnWeixin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// 强制登录
						loginfrom = 5;// 登录方式为微信时loginfrom=5
						wechat.removeAccount();
						wechat.getDb().removeAccount();
						wechat.setPlatformActionListener(new OneKeyShareCallback(
								handler));
						wechat.showUser(null);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds and sends one POST or GET per flag. Each request passes its flag to
	 * MyHttpRequestCallBack, and the handler case with the same flag reads message.obj as the
	 * response map. All requests except the member-detail one show the loading dialog first.
	 */
	protected void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		switch (flag) {
		case FLAG_REQUEST_LOGIN:
			handler.sendEmptyMessage(101);
			RequestParams params = RequestUtils.getRequestParams();
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("password", password);
			// An empty stored location is replaced by the fixed defaults.
			params.addBodyParameter("lng",
					StringUtils.isEmpty(biz.getLng()) ? "116.404" : biz.getLng());// 初始化为北京
			params.addBodyParameter("lat",
					StringUtils.isEmpty(biz.getLat()) ? "39.945" : biz.getLat());// 初始化为北京
			params.addBodyParameter("fromapp", "1");
			params.addBodyParameter("status", "1");
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/memberLogin.do", params,
					new MyHttpRequestCallBack(handler, FLAG_REQUEST_LOGIN));
			break;
		case REQUEST_MY_RESULT_HANDLE:
			// The member-detail GET is keyed by the ucode already saved on biz, so it must be sent
			// only after a login has stored it. A 2000 ms cache expiry is set on this request.
			http.configCurrentHttpCacheExpiry(2000);
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("ucode", biz.getUcode());
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberDetail.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_MY_RESULT_HANDLE));
			break;
		case FLAG_REQUEST_THIRD_LOGIN:
			handler.sendEmptyMessage(101);
			params = RequestUtils.getRequestParams();
			params.addBodyParameter("ucode", ucode);
			params.addBodyParameter("lng",
					StringUtils.isEmpty(biz.getLng()) ? "116.404" : biz.getLng());// 初始化为北京
			params.addBodyParameter("lat",
					StringUtils.isEmpty(biz.getLat()) ? "39.945" : biz.getLat());// 初始化为北京
			params.addBodyParameter("fromapp", "1");
			params.addBodyParameter("status", "1");
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/memberThirdLogin.do", params,
					new MyHttpRequestCallBack(handler,
							FLAG_REQUEST_THIRD_LOGIN));
			break;
		case FLAG_REQUEST_CHECK_EXIST:
			handler.sendEmptyMessage(101);
			params = RequestUtils.getRequestParams();
			params.addBodyParameter("userkey", userkey);
			// loginfrom is sent as its number in text, for example "5" for WeChat.
			params.addBodyParameter("loginfrom", String.valueOf(loginfrom));
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/checkThirdLoginMember.do", params,
					new MyHttpRequestCallBack(handler, FLAG_REQUEST_CHECK_EXIST));
			break;
		case FLAG_REQUEST_REGISTER:
			handler.sendEmptyMessage(101);
			params = RequestUtils.getRequestParams();
			params.addBodyParameter("userkey", userkey);
			params.addBodyParameter("loginfrom", String.valueOf(loginfrom));
			params.addBodyParameter("iconurl", String.valueOf(iconurl));
			params.addBodyParameter("nickname", String.valueOf(nickname));
			params.addBodyParameter("fromapp", String.valueOf("1"));
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/memberRegister.do", params,
					new MyHttpRequestCallBack(handler, FLAG_REQUEST_REGISTER));
			break;
		}
	}

	/**
	 * The flag is cleared and the dialog hidden before the reply is parsed. If parsing throws, for
	 * example on an empty Rows list, the screen is still usable.
	 */
	private void loginResultHandler() {
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (loginResult != null && !"".equals(loginResult)) {
				if ("1".equals(loginResult.get("code"))) {
					Tools.showInfo(this, R.string.login_success);
					Map<String, Object> data = (Map<String, Object>) loginResult
							.get("data");
					List<Map<String, Object>> Rows = (List<Map<String, Object>>) data
							.get("Rows");
					Map<String, Object> item = Rows.get(0);
					String ucode = StringUtils.toString(item.get("ucode"));
					// The login reply names the user id "id", while the member-detail reply uses
					// "userid".
					String userid = String.valueOf(item.get("id"));// 登录接口是id，
																	// 会员详情是
																	// userid
					String isMerchant = String.valueOf(item.get("ismerchant"));
					// 保存职点id
					biz.setUserid(userid);
					// 保存ucode
					if (!StringUtils.isEmpty(ucode)) {
						biz.setUcode(ucode);
						biz.setIsmerchant(isMerchant);// 商户标识
						// The push alias is "traindd" followed by the ucode, so a ucode of U1
						// gives "trainddU1". It is set only when the ucode is non-empty.
						JPushInterface.setAliasAndTags(this, "traindd"
								+ ucode, null, null);
					}
					// 用户名(手机)
					if (!StringUtils.isEmpty(mobile)) {
						// 是手机号才保存为手机
						if (StringUtils.isMobile(mobile)) {
							// The account text is always saved as the user name, but only saved as
							// the mobile when it looks like a mobile number, so an email login
							// leaves the mobile unchanged.
							biz.setMobile(mobile);
						}
						biz.setUserName(mobile);
					}
					// 保存密码
					if (!StringUtils.isEmpty(password)) {
						biz.setPassword(password);
					}
					// 请求我的数据
					loadData(REQUEST_MY_RESULT_HANDLE);
					finish();
					Intent intent = new Intent();
					intent.setAction("cn.melnotec.traindd.login");
					sendBroadcast(intent);
				} else {
					// On failure, the data field carries the error code: "201" and "200" map to
					// their own messages, and any other value gets the generic failure message.
					String data = String.valueOf(loginResult.get("data"));
					if ("201".equals(data)) {
						Tools.showInfo(this, R.string.login_name_canotfit_password);
					}else if("200".equals(data)){
						Tools.showInfo(this, R.string.user_stop);
					} else {
						Tools.showInfo(this, R.string.login_failed);
					}

				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Same flow as loginResultHandler, except no password or mobile is saved and the ucode goes
	 * into the field rather than a local variable.
	 */
	private void thirdLoginResultHandler() {
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (thirdLoginResult != null && !"".equals(thirdLoginResult)) {
				if ("1".equals(thirdLoginResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) thirdLoginResult
							.get("data");
					List<Map<String, Object>> Rows = (List<Map<String, Object>>) data
							.get("Rows");
					Map<String, Object> item = Rows.get(0);
					ucode = StringUtils.toString(item.get("ucode"));
					String userid = String.valueOf(item.get("id"));// 第三方登录接口同样是id
					String isMerchant = String.valueOf(item.get("ismerchant"));
					// 保存职点id
					biz.setUserid(userid);
					// 保存ucode
					if (!StringUtils.isEmpty(ucode)) {
						biz.setUcode(ucode);
						biz.setIsmerchant(isMerchant);// 商户标识
						JPushInterface.setAliasAndTags(this, "traindd"
								+ ucode, null, null);
					}
					// 请求我的数据
					loadData(REQUEST_MY_RESULT_HANDLE);
					finish();
					Intent intent = new Intent();
					intent.setAction("cn.melnotec.traindd.login");
					sendBroadcast(intent);
				} else {
					String data = String.valueOf(thirdLoginResult.get("data"));
					if("200".equals(data)){
						Tools.showInfo(this, R.string.user_stop);
					}else{
						Tools.showInfo(this, R.string.login_failed);
					}

				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void checkExistResultHandler() {
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (checkExistResult != null && !"".equals(checkExistResult)) {
				if ("1".equals(checkExistResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) checkExistResult
							.get("data");
					List<Map<String, Object>> Rows = (List<Map<String, Object>>) data
							.get("Rows");
					// isexit "1" means the third-party account is known, and it leads to a
					// third-party login with the ucode just read. Any other value, including null,
					// leads to registration.
					String isexit = (String) Rows.get(0).get("isexit");
					ucode = (String) Rows.get(0).get("ucode");
					if ("1".equals(isexit)) { // 账户存在直接第三方登录
						loadData(FLAG_REQUEST_THIRD_LOGIN);
					} else {
						loadData(FLAG_REQUEST_REGISTER);// 账户不存在直接注册
					}
				} else {
					String data = String.valueOf(checkExistResult.get("data"));
					if("200".equals(data)){
						Tools.showInfo(this, R.string.user_stop);
					}else {
						Tools.showInfo(this, R.string.login_failed);
					}

				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * On success it stores the new identity and opens CompleteInfoActivity with the platform icon
	 * and nickname, then closes and broadcasts the login. On failure, the data codes "201", "202"
	 * and "107" each map to their own message.
	 */
	private void registerResultHandler() {
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (registerResult != null && !"".equals(registerResult)) {
				if ("1".equals(registerResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) registerResult
							.get("data");
					List<Map<String, Object>> Rows = (List<Map<String, Object>>) data
							.get("Rows");
					String ucode = StringUtils.toString(Rows.get(0)
							.get("ucode"));
					String userId = (String) Rows.get(0).get("userid");
					String ismerchant = (String) Rows.get(0).get("ismerchant");
					biz.setUserid(userId);
					if (!StringUtils.isEmpty(ucode)) {
						biz.setUcode(ucode);
						biz.setIsmerchant(ismerchant);
						JPushInterface.setAliasAndTags(this, "traindd"
								+ ucode, null, null);
					}
					Bundle initValues = new Bundle();
					initValues.putString("iconurl", iconurl);
					initValues.putString("nickname", nickname);
					enterPage(CompleteInfoActivity.class, initValues);
					finish();
					Intent intent = new Intent();
					intent.setAction("cn.melnotec.traindd.login");
					sendBroadcast(intent);
				} else {
					String data = String.valueOf(registerResult.get("data"));
					if ("201".equals(data)) {
						Tools.showInfo(this, R.string.register_error_10);

					} else if ("202".equals(data)) {
						Tools.showInfo(this, R.string.register_error_11);
					} else if ("107".equals(data)) {
						Tools.showInfo(this,R.string.register_error_12);
					} else {
						Tools.showInfo(context, R.string.register_failed);
					}

				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here in case a request was still showing it when the screen
		// closed.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
}
