/*
 * Shows a switch that mirrors whether the Sina Weibo platform in ShareSDK is authorised, and lets
 * the user authorise or remove that account. Turning the switch on starts authorisation with a
 * callback bound to the handler. The handler's result message shows a toast and calls setData,
 * which re-reads the platform state, reloads the switch and clears operateLimitFlag. Turning the
 * switch off removes the account and refreshes at once. operateLimitFlag is shared by the
 * listener, setData and the handler, and makes the switch ignore changes while an action is
 * pending.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.OneKeyShareCallback;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.SwitchButton;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 设置：分享类
 */

public class SettingsShareActivity extends BaseBackActivity {

	private static final String TAG = "SettingsShareActivity";
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.sb_settings_share_qq)
	private SwitchButton sbQQ;
	@ViewInject(R.id.sb_settings_share_sina)
	private SwitchButton sbSina;

	private Platform sinaWeibo;

	/**
	 * Set true when a switch change starts an action; until setData or an authorisation result
	 * clears it, further switch changes do nothing.
	 */
	private boolean operateLimitFlag = false; // 操作限制。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_setting_share);
			// Initialised before setData, which asks ShareSDK for the Sina Weibo platform.
			ShareSDK.initSDK(this);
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
			tvTitle.setText(R.string.more_share);

			sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			operateLimitFlag = false;
			if (sinaWeibo.isValid()) {
				sbSina.setChecked(true);
				sbSina.invalidate();
			} else {
				sbSina.setChecked(false);
				sbSina.invalidate();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			});

			// Sina
			sbSina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						if (isChecked) {
							sinaWeibo
									.setPlatformActionListener(new OneKeyShareCallback(
											handler));// 设置分享事件回调
							sinaWeibo.authorize();
						} else {
							sinaWeibo.removeAccount();
							setData();
						}
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 103: { // 授权结果
					Platform plat = (Platform) msg.obj;
					// Cleared on every authorisation result so the switch responds again; arg1 of
					// 1, 2 or 3 picks the success, error or cancel toast, and any other value
					// shows no toast before setData refreshes the switch.
					operateLimitFlag = false;
					switch (msg.arg1) {
					case 1: {
						Tools.showInfo(context, "授权成功");
						break;
					}
					case 2: {
						Tools.showInfo(context, "授权出错");
						break;
					}
					case 3: {
						Tools.showInfo(context, "授权取消");
						break;
					}
					}
					setData();
					break;
				}
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

}
