/*
 * Settings screen with one switch each for Sina Weibo and Tencent Weibo, each showing whether
 * ShareSDK reports that platform as valid. ShareSDK is started in onCreate before the platforms
 * are fetched and stopped in onDestroy. refreshSwitches re-reads both platforms and clears the
 * updating flag. The switch listeners and the handler are given this activity and work on the same
 * fields.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.view.SlipButton;

import com.baidu.mobstat.StatService;

public class ShareActivity extends Activity {

	private ImageButton backButton;

	SlipButton sinaSwitch;

	SlipButton tencentSwitch;

	Platform sinaPlatform;

	Platform tencentPlatform;

	/**
	 * Set back to false each time refreshSwitches runs.
	 */
	boolean updating = false;

	Handler handler = new ShareHandler(this);

	/**
	 * 刷新开关
	 */
	final void refreshSwitches() {

		try {
			updating = false;
			// Each switch mirrors isValid on its platform and is invalidated, so the SlipButton
			// redraws in its new state.
			if(sinaPlatform.isValid()) {
				sinaSwitch.setChecked(true);
				sinaSwitch.invalidate();
			} else {
				sinaSwitch.setChecked(false);
				sinaSwitch.invalidate();
			}
			if(tencentPlatform.isValid()) {
				tencentSwitch.setChecked(true);
				tencentSwitch.invalidate();
			} else {
				tencentSwitch.setChecked(false);
				tencentSwitch.invalidate();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/**
	 * 创建活动
	 *
	 * @param savedInstanceState 保存的实例状态
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.share);
			// The SDK is started before the platforms are fetched from it below.
			ShareSDK.initSDK(this);
			try {
				backButton = (ImageButton) findViewById(R.id.back_button);
				sinaSwitch = (SlipButton) findViewById(R.id.sina_switch);
				tencentSwitch = (SlipButton) findViewById(R.id.tencent_switch);
				sinaPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
				tencentPlatform = ShareSDK.getPlatform(this, TencentWeibo.NAME);
			} catch (Exception e) {
				// A lookup failure is only logged; refreshSwitches still runs, and logs its own
				// failure if a field was left null.
				LogUtils.logException(e);
			}
			refreshSwitches();

			try {
				backButton.setOnClickListener(new ShareBackClickListener(this));
				sinaSwitch.setOnClickListener(new SinaSwitchClickListener(this));
				tencentSwitch.setOnClickListener(new TencentSwitchClickListener(this));
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.dynamic_fade_in, R.anim.dynamic_fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Shuts down what initSDK started in onCreate.
		ShareSDK.stopSDK(this);
	}

	/**
	 * 暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "分享设置页");
	}

	/**
	 * 恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "分享设置页");
	}

}
