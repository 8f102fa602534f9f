/*
 * Asks the server to mark one message in the page's list as read. It records the row's position on
 * the page, requests the loading dialog and sends a GET. The reply reaches MessageHandler as
 * MARK_READ, where handleReadResult works from the stored position.
 */
package cn.melnotec.app.traindd.activity;

import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我的消息：把第position条消息标记为已读，结果交给页面的handler
 */
public class MarkMessageReadRunnable implements Runnable {

	private MymessageListActivity activity;
	private int position;

	public MarkMessageReadRunnable(MymessageListActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		try {
			// 结果处理时按activity.position更新该条消息
			activity.position = position;
			// The dialog is requested before the request is built, so it covers the whole wait.
			activity.handler.sendEmptyMessage(101);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("opttype", "0");// 0标为已读
			// position must index into activity.messages; out of range, get throws and the
			// exception only goes to ExceptionUtil.
			params.addQueryStringParameter("sid", activity.messages.get(position).getId());
			new HttpUtils().send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/updateSystemMessage.do", params,
					new MyHttpRequestCallBack(activity.handler, MessageHandler.MARK_READ));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
