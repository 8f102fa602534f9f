/*
 * ShareSDK PlatformActionListener that turns authorization or share callbacks into a single
 * Handler message, what 103. The outcome goes in arg1, the action code in arg2 and the Platform in
 * obj, so one handleMessage case covers all three outcomes. The callbacks may arrive on a thread
 * other than the UI thread; posting through the Handler moves handling onto the Handler's thread.
 */
package cn.melnotec.app.utils;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 第三方授权/分享回调：把结果转发给handler
 * <p>
 * 消息 what=103，arg1：1成功 2出错 3取消，obj为平台
 */
public class OneKeyShareCallback implements PlatformActionListener {

	/** 授权结果消息 */
	private static final int MSG_ACTION_RESULT = 103;
	private static final int RESULT_COMPLETE = 1;
	private static final int RESULT_ERROR = 2;
	private static final int RESULT_CANCEL = 3;

	private Handler handler;

	public OneKeyShareCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		sendResult(platform, action, RESULT_COMPLETE);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The error is logged here, because the message carries only the platform and codes and
		// not the Throwable.
		ExceptionUtil.handle(t);
		// The res map from onComplete is also not forwarded, so handlers must query the Platform
		// if they need user data.
		sendResult(platform, action, RESULT_ERROR);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		sendResult(platform, action, RESULT_CANCEL);
	}

	private void sendResult(Platform platform, int action, int result) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(MSG_ACTION_RESULT);
		msg.arg1 = result;
		// arg2 carries the action code, so a handler shared by authorization and sharing can tell
		// which one finished.
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}
}
