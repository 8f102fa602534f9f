/*
 * Shows a splash screen for at least three seconds. Meanwhile it sends a version-list request,
 * starts a location client, and, depending on network type and stored credentials, may start an
 * automatic password or ucode login. Every HTTP callback and every delayed navigation goes through
 * one Handler keyed by `what`, so request flags and navigation flags must stay distinct. Each
 * branch of the login result handlers ends in enterActivity, which works out the remaining splash
 * time from startTime. The location listener saves coordinates into biz and stops the client after
 * the first non-null fix.
 */
package cn.melnotec.app.traindd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.activity.MainActivity;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.NetTypeUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseBackActivity {

	@ViewInject(R.id.iv_welcome_bg)
	private ImageView ivWelcomeBg;//背景图

	/**
	 * Read from biz in setData; together with isVersionChange it decides whether the guide screen
	 * is shown.
	 */
	private boolean isFirstLoad;
	/**
	 * Only ever set to true, when the stored version code differs from the installed one.
	 */
	private boolean isVersionChange;
	/**
	 * Stored user code. It is read in setData, sent by the third-party login, and overwritten by
	 * thirdLoginResultHandler.
	 */
	private String ucode;

	/**
	 * Set in setData before any enterActivity call; enterActivity measures the three-second
	 * minimum from it.
	 */
	private long startTime; // 开始时间戳

	private static final String TAG = "WelcomeActivity";
	
	/**
	 * Navigation codes, posted through handler by enterActivity.
	 */
	private static final int MSG_INTENT_FIRST = 1; // 跳转到引导屏
	private static final int MSG_INTENT_MAIN = 2; // 跳转到首页

	/**
	 * Request codes. Each serves both as the loadData selector and as the `what` the callback
	 * posts back, so they must not equal 1 or 2.
	 */
	private static final int REQUEST_CHECK_CITY_UPDATE = 10; // 获取城市更新
	private static final int FLAG_REQUEST_LOGIN = 11; // 登录
	private static final int FLAG_REQUEST_THIRD_LOGIN = 12; // 第三方登录
	
	private Map<String, Object> result;
	private Map<String, Object> loginResult;
	private Map<String, Object> thirdLoginResult;

	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * All HTTP results and navigation arrive here. The no-argument Handler binds to the looper of
	 * the thread building the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_INTENT_FIRST:
					// Finishing first takes the splash out of the back stack, so Back from the
					// next screen does not return to it.
					finish();
					Intent intent = new Intent(WelcomeActivity.this,
							FirstInViewImg.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
					break;
				case MSG_INTENT_MAIN:
					finish();
					Bundle initValues = new Bundle();
					initValues.putInt("flag", 0);
					Intent mIntent = new Intent(context, MainActivity.class);
					mIntent.putExtra("initValues", initValues);
					startActivity(mIntent);
					overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
					break;

				case REQUEST_CHECK_CITY_UPDATE:
					// The cast is unchecked. A null result is still passed on, and resultHandler
					// returns early on null.
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, "result" + result.toString());
					}
					resultHandler();
					break;
				case FLAG_REQUEST_LOGIN:
					loginResult = (Map<String, Object>) msg.obj;
					if (loginResult != null) {
						LogUtil.i(TAG, "loginResult" + loginResult.toString());
					}
					loginResultHandler();
					break;
				case FLAG_REQUEST_THIRD_LOGIN:
					thirdLoginResult = (Map<String, Object>) msg.obj;
					if (thirdLoginResult != null) {
						LogUtil.i(TAG,
								"defaultLoginResult"
										+ thirdLoginResult.toString());
					}
					thirdLoginResultHandler();
					break;
				}
			} catch (Exception e) {
				// Catches failures inside any branch, such as a ClassCastException if msg.obj is
				// not a Map.
				ExceptionUtil.handle(e);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_welcome);
			// setData runs before the location client exists, so any login it starts uses only
			// coordinates already stored or the fixed defaults.
			init();
			setData();
			addListeners();
			this.setSwipeBackEnable(false);
			
			// The client is created after setData, which is why the listener and onDestroy both
			// check it for null.
			mLocationClient = new LocationClient(context);
			mLocationClient.registerLocationListener(myListener);
			InitLocation();
			mLocationClient.start();

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Asks for fixes every 1000 ms, but the listener stops the client after the first non-null
		// location.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void setData() {
		try {
			// Loads the background drawable through the image loader using a drawable-scheme URI.
			imageLoader
					.displayImage(
							ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.welcome_view_bg)),
							ivWelcomeBg);
			// The version check is sent before the network type is known, so it also goes out when
			// there is no network.
			loadData(REQUEST_CHECK_CITY_UPDATE);
			isFirstLoad = biz.getFirstLoadTag();
			int currentVersion = biz.getVersionCode();
			int newVersion = Tools.getVersionCode(this);
			if (currentVersion != newVersion) {
				isVersionChange = true;
			}

			ShareSDK.initSDK(context);

			startTime = System.currentTimeMillis();

			// 获取网络类型 (wifi/G3/G2/无网络?)
			int netType = NetTypeUtil.checkNetworkType(this);
			// 判断网络连接情况（0：无网络，4：wifi）
			if (0 == netType) {
				Tools.showInfo(this, R.string.net_work_disabled);
				// 判断如果是第一次登录或程序有更新的情况下转发到图片轮播页面
				if (isFirstLoad || isVersionChange) {
					enterActivity(MSG_INTENT_FIRST);
				} else {
					enterActivity(MSG_INTENT_MAIN);
				}
			} else if (4 == netType) {
				// 判断如果是第一次登录或程序有更新的情况下转发到图片轮播页面
				if (isFirstLoad || isVersionChange) {
					enterActivity(MSG_INTENT_FIRST);
				} else {
					ucode = biz.getUcode();
					// A stored ucode means auto-login. An empty stored password marks an account
					// that logs in by ucode alone.
					if (!StringUtils.isEmpty(ucode)) {
						if (StringUtils.isEmpty(biz.getPassword())) {
							loadData(FLAG_REQUEST_THIRD_LOGIN);
						} else {
							loadData(FLAG_REQUEST_LOGIN);
						}
					} else {
						enterActivity(MSG_INTENT_MAIN);
					}
				}
			} else {
				Tools.showInfo(this, R.string.net_work_3g);
				// 判断如果是第一次登录或程序有更新的情况下转发到图片轮播页面
				if (isFirstLoad || isVersionChange) {
					enterActivity(MSG_INTENT_FIRST);
				} else {
					ucode = biz.getUcode();
					if (!StringUtils.isEmpty(ucode)) {
						if (StringUtils.isEmpty(biz.getPassword())) {
							loadData(FLAG_REQUEST_THIRD_LOGIN);
						} else {
							loadData(FLAG_REQUEST_LOGIN);
						}
					} else {
						enterActivity(MSG_INTENT_MAIN);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void addListeners() {

	}

	/**
	 * 请求加载数集合
	 * 
	 * @param flag
	 */
	private void loadData(int flag) {
		switch (flag) {
		case REQUEST_CHECK_CITY_UPDATE:
			// 5-second timeout and cache expiry; the login requests below use 3 seconds.
			HttpUtils http = new HttpUtils(5 * 1000);
			// 设置缓存有效时间
			http.configCurrentHttpCacheExpiry(5 * 1000);

			RequestParams params = RequestUtils.getRequestParams();
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findVersionList.do",
					params, new MyHttpRequestCallBack(handler,
							REQUEST_CHECK_CITY_UPDATE));

			break;
		case FLAG_REQUEST_LOGIN:
			HttpUtils loginHttp = new HttpUtils(3000);
			loginHttp.configCurrentHttpCacheExpiry(3000);
			RequestParams loginParams = RequestUtils.getRequestParams();
			// Mobile number goes in the query string and password in the body of the POST.
			loginParams.addQueryStringParameter("mobile", biz.getUserName());
			loginParams.addBodyParameter("password", biz.getPassword());
			// When no coordinate has been stored, fixed default strings are sent instead.
			loginParams.addQueryStringParameter("lng",
					StringUtils.isEmpty(biz.getLng()) ? "116.404" : biz.getLng());
			loginParams.addQueryStringParameter("lat",
					StringUtils.isEmpty(biz.getLat()) ? "39.945" : biz.getLat());
			loginParams.addQueryStringParameter("fromapp", "1");
			loginParams.addQueryStringParameter("status", "1");
			loginHttp.send(HttpRequest.HttpMethod.POST,
					RequestConstant.baseUrl + "members/memberLogin.do", loginParams,
					new MyHttpRequestCallBack(handler, FLAG_REQUEST_LOGIN));
			break;
		case FLAG_REQUEST_THIRD_LOGIN:
			HttpUtils thirdLoginHttp = new HttpUtils(3000);
			thirdLoginHttp.configCurrentHttpCacheExpiry(3000);
			RequestParams thirdLoginParams = RequestUtils.getRequestParams();
			thirdLoginParams.addQueryStringParameter("ucode", ucode);
			thirdLoginParams.addQueryStringParameter("lng",
					StringUtils.isEmpty(biz.getLng()) ? "116.404" : biz.getLng());
			thirdLoginParams.addQueryStringParameter("lat",
					StringUtils.isEmpty(biz.getLat()) ? "39.945" : biz.getLat());
			thirdLoginParams.addQueryStringParameter("fromapp", "1");
			thirdLoginParams.addQueryStringParameter("status", "1");
			thirdLoginHttp
					.send(HttpRequest.HttpMethod.GET,
							RequestConstant.baseUrl + "members/memberThirdLogin.do", thirdLoginParams,
							new MyHttpRequestCallBack(handler,
									FLAG_REQUEST_THIRD_LOGIN));
			break;
		default:
			break;
		}

	}

	/**
	 * 登录的处理方法
	 */
	private void loginResultHandler() {
		try {
			if (loginResult == null || "".equals(loginResult)) {
				enterActivity(MSG_INTENT_MAIN);
			} else if ("1".equals(loginResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) loginResult
						.get("data");
				// Uses only the first element of data.Rows. An empty list throws, and the catch
				// below still navigates to the main screen.
				Map<String, Object> Map = (Map<String, Object>) ((List<?>) data
						.get("Rows")).get(0);
				// This local ucode shadows the field, whereas the third-party handler writes the
				// field.
				String ucode = StringUtils.toString(Map.get("ucode"));
				String userid = String.valueOf(Map
						.get("id"));
				biz.setUserid(userid);
				if (!StringUtils.isEmpty(ucode)) {
					biz.setUcode(ucode);
					// 调用JPush API设置Alias
					JPushInterface.setAliasAndTags(this, "traindd" + ucode, null,
							null);
				}
				enterActivity(MSG_INTENT_MAIN);
			} else {
				// Clearing ucode makes the next launch skip auto-login and go straight to the main
				// screen.
				biz.setPassword("");
				biz.setUcode("");
				biz.setUserid("");
				enterActivity(MSG_INTENT_MAIN);
			}
		} catch (Exception e) {
			// Navigation happens before the exception is logged, so a malformed response never
			// leaves the user on the splash.
			enterActivity(MSG_INTENT_MAIN);
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 第三方登录的处理方法
	 */
	private void thirdLoginResultHandler() {
		try {
			if (thirdLoginResult == null || "".equals(thirdLoginResult)) {
				enterActivity(MSG_INTENT_MAIN);
			} else if ("1".equals(thirdLoginResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) thirdLoginResult
						.get("data");
				Map<String, Object> Map = (Map<String, Object>) ((List<?>) data
						.get("Rows")).get(0);
				// Assigns the field, unlike the password-login handler.
				ucode = StringUtils.toString(Map.get("ucode"));
				String userid = String.valueOf(Map
						.get("id"));
				biz.setUserid(userid);
				if (!StringUtils.isEmpty(ucode)) {
					biz.setUcode(ucode);
					// 调用JPush API设置Alias
					JPushInterface.setAliasAndTags(this, "traindd" + ucode, null,
							null);
				}
				enterActivity(MSG_INTENT_MAIN);
			} else {
				biz.setPassword("");
				biz.setUcode("");
				biz.setUserid("");
				enterActivity(MSG_INTENT_MAIN);
			}
		} catch (Exception e) {
			enterActivity(MSG_INTENT_MAIN);
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 跳转操作
	 * 
	 * @param flag
	 */
	private void enterActivity(int flag) {
		long currentTime = System.currentTimeMillis();
		// Example: startTime 10000 and now 11200 give needDelay 1800 ms. If now is 13500, the
		// value is -500, so the message is sent at once.
		long needDelay = startTime + 3000 - currentTime;
		if (needDelay > 0) {
			handler.sendEmptyMessageDelayed(flag, needDelay);
		} else {
			handler.sendEmptyMessage(flag);
		}
	}

	/**
	 * 处理方法
	 */
	private void resultHandler() {
		try {
			// Returns without starting DownloadService.
			if (result == null || "".equals(result)) {
				return;
			}
			if ("1".equals(result.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) result
						.get("data");
				Intent intentcity = new Intent(getApplicationContext(),
						DownloadService.class);
				Bundle bundle = new Bundle();
				List<?> list = (List<?>) data.get("Rows");
				// Compares each row's versioncode with the stored version for its type and flags
				// mismatches in the bundle. Example: stored city version 5 and a type 1 row with 6
				// put city=true, cityVersion=6. Type 3 and unlisted types are ignored.
				for (int i = 0, size = list.size(); i < size; i++) {
					Map<String, Object> temp = (Map<String, Object>) list.get(i);
					int type = StringUtils.toInt(temp.get("type"));
					int versioncode = StringUtils.toInt(temp.get("versioncode"));

					if (type == 1) {
						if (biz.getCityVersion() != versioncode) {
							bundle.putBoolean("city", true);
							bundle.putInt("cityVersion", versioncode);
						}
					} else if (type == 2) {
						if (biz.getBusinessVersion() != versioncode) {
							bundle.putBoolean("business", true);
							bundle.putInt("businessVersion", versioncode);
						}
					} else if (type == 3) {

					} else if (type == 0) {
						if (biz.getCategoryVersion() != versioncode) {
							bundle.putBoolean("category", true);
							bundle.putInt("categoryVersion", versioncode);
						}
					}
				}

				intentcity.putExtra("initValues", bundle);
				// Started whenever the code is "1", even if no version differed and the bundle is
				// empty.
				startService(intentcity);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {

				String lat = String.valueOf(location.getLatitude());
				LogUtil.i(TAG, "纬度：" + lat);

				String lng = String.valueOf(location.getLongitude());
				LogUtil.i(TAG, "经度：" + lng);

				// "4.9E-324" is String.valueOf(Double.MIN_VALUE). A fix where either coordinate
				// prints as that string is not stored.
				if (!"4.9E-324".equals(lng) && !"4.9E-324".equals(lat)) {
					biz.setLng(lng);
					biz.setLat(lat);
				}

				// Runs for any non-null location, stored or not; null locations leave the client
				// scanning.
				if (mLocationClient != null) {
					mLocationClient.stop();
				}
			}
		}

		/**
		 * Empty; POI callbacks are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			// 用于获取详细的地址信息
		}
	}

}
