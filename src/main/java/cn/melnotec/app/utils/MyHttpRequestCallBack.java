/*
 * xUtils request callback that turns the server's JSON string into a Map via JsonTool and posts it
 * to a Handler, using the request id given at construction as msg.what. Both the success and the
 * failure path end in sendResult. Handler code therefore receives exactly one message per request
 * and tells the outcomes apart only by whether msg.obj is null. The message is handled on the
 * Handler's own thread.
 */
package cn.melnotec.app.utils;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Map;

/**
 * 网络请求回调：把服务器返回的json解析成Map，以what发给handler（msg.obj）。
 * 请求失败时msg.obj为null，各界面据此显示网络错误。
 */
public class MyHttpRequestCallBack extends RequestCallBack<String> {

	private static final String TAG = "MyHttpRequestCallBack";

	private Handler handler;
	private int what;

	/**
	 * @param handler 接收结果的handler
	 * @param what 请求标识，作为msg.what返回
	 */
	public MyHttpRequestCallBack(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Map<String, Object> result = null;
		try {
			// A parse failure is logged and result stays null, so malformed JSON reaches the
			// handler the same way a network failure does.
			result = JsonTool.getMapObject(responseInfo.result);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		sendResult(result);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		LogUtil.i(TAG, "request " + what + " failed: " + msg);
		sendResult(null);
	}

	private void sendResult(Map<String, Object> result) {
		if (handler != null) {
			// obtainMessage reuses a pooled Message and sets its target, so sendMessage delivers
			// it to this handler. With a null handler the result is dropped silently.
			Message message = handler.obtainMessage(what, result);
			handler.sendMessage(message);
		}
	}
}
