/*
 * Redeems a coupon code that the user types in. A click trims the input, rejects empty input and
 * blocks repeat taps. loadData then posts the code to the server. MyHttpRequestCallBack hands the
 * response map to the handler under what 11, and exchangeCouponsResultHandle turns the server's
 * flags into a message for the user. Messages 101 and 102 show and hide the loading dialog on the
 * handler's thread. A successful redemption returns result code 4097 to the caller and closes the
 * screen.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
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

import java.util.List;
import java.util.Map;

/**
 * 兑换优惠卷
 * 
 */
public class ExchangeCouponsActivity extends BaseBackActivity {

	/**
	 * This is the message code that the HTTP callback uses for the response. It must stay
	 * different from the dialog codes 101 and 102 handled in the same switch.
	 */
	public static final int REQUEST_EXCHANGE_COUPONS_RESULT_HANDLE = 11;
	private static final String TAG = "ExchangeCouponsActivity";

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.et_exchange_coupons)
	private EditText etExchangeCoupons;
	@ViewInject(R.id.btn_exchange_coupons)
	private Button btnExchangeCoupons;

	/**
	 * Set on a valid click and cleared only when the input is empty or the result handler runs.
	 * Taps that arrive while a request is pending are ignored.
	 */
	private boolean operateLimitFlag = false;
	private String exchangeNumber;
	private DialogLoad progressDialog;
	private Map<String, Object> item;
	private Map<String, Object> exchangeCouponsResult;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case REQUEST_EXCHANGE_COUPONS_RESULT_HANDLE:
					// A null obj is still passed on to the result handler, which then shows the
					// failure toast.
					exchangeCouponsResult = (Map<String, Object>) msg.obj;
					if (exchangeCouponsResult != null) {
						LogUtil.i(TAG, exchangeCouponsResult.toString());
					}
					exchangeCouponsResultHandle();
					break;

				case 101:
					// The isShowing checks make repeated 101 or 102 messages harmless.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_exchange_coupons);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		tvTitle.setText("兑换优惠卷");
		// The dialog is created here, before any click can send message 101, which uses it.
		progressDialog = new DialogLoad(context);
	}

	@Override
	protected void addListeners() {
		btnExchangeCoupons.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed and run through trimEnter before the empty check, so an entry
				// made only of spaces counts as empty.
				exchangeNumber = StringUtils.trimEnter(etExchangeCoupons
						.getText().toString().trim());
				if (!operateLimitFlag) {
					operateLimitFlag = true;
					if (StringUtils.isEmpty(exchangeNumber)) {
						Tools.showInfo(context, "兑换码不能为空!!");
						operateLimitFlag = false;
					} else {
						loadData();
					}
				}
			}
		});

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData() {
		try {
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000L);
			handler.sendEmptyMessage(101);
			RequestParams rp = RequestUtils.getRequestParams();
			rp.addBodyParameter("dhcode", exchangeNumber);
			if (!StringUtils.isEmpty(biz.getUcode())) {
				// The user code is sent only when biz has a non-empty one. Otherwise the request
				// carries just the redemption code.
				rp.addBodyParameter("ucode", biz.getUcode());
			}
			http.send(HttpRequest.HttpMethod.POST,
					RequestConstant.baseUrl + "members/findMemberCouponsDhcodeinfo.do", rp,
					new MyHttpRequestCallBack(handler,
							REQUEST_EXCHANGE_COUPONS_RESULT_HANDLE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void exchangeCouponsResultHandle() {
		try {
			// The flag is reset before any branch, so every outcome, failures included, lets the
			// button send again.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (exchangeCouponsResult != null
					&& !"".equals(exchangeCouponsResult)) {
				if ("1".equals(exchangeCouponsResult
						.get("code"))) {
					Map<String, Object> couponsPropertyDetail = (Map<String, Object>) exchangeCouponsResult
							.get("data");
					List<?> couponsDetail = (List<?>) couponsPropertyDetail
							.get("Rows");
					// Only the first row is read. An empty or missing Rows list ends the method
					// without any message, with the dialog already hidden.
					if (couponsDetail != null && couponsDetail.size() > 0) {
						item = (Map<String, Object>) couponsDetail.get(0);
						String isSeccess = StringUtils.toString(item
								.get("issecces"));
						// "1" in issecces means success and "2" means expired. Any other value
						// falls through to the isuse and isdh flags. For example, issecces "0",
						// isuse "0" and isdh "1" gives the "already used" message, and all three
						// "0" gives "wrong code".
						if ("1".equals(isSeccess)) {
							Tools.showInfo(this, "兑换成功");
							// The caller receives 4097 as the activity result code to mark a
							// successful redemption.
							setResult(4097);
							finish();
						} else if ("2".equals(isSeccess)) {
							Tools.showInfo(this, "您的兑换码已过期");
						} else {
							String used = StringUtils.toString(item
									.get("isuse"));
							String dh = StringUtils.toString(item.get("isdh"));
							if ("1".equals(used) || "1".equals(dh)) {
								Tools.showInfo(this, "您输入的兑换码已使用");
							} else {
								Tools.showInfo(this, "您输入的兑换码有误");
							}
						}
					}
				} else {
					// A server code other than "1" gives the generic failure toast without reading
					// data.
					Tools.showInfo(this, "兑换失败");
				}
			} else {
				Tools.showInfo(this, "兑换失败");
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
