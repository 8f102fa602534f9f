/*
 * Requests one page of the user's messages and routes the reply to the page handler as
 * MessageHandler.LOAD_LIST.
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
 * 我的消息：请求第page页的消息，结果交给页面的handler
 */
public class LoadMessagesRunnable implements Runnable {

	private MymessageListActivity activity;

	public LoadMessagesRunnable(MymessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			RequestParams params = RequestUtils.getRequestParams();
			// 个人消息请求类型2，商家消息请求类型4
			params.addQueryStringParameter("opttype", "myinformation".equals(activity.type) ? "2" : "4");
			params.addQueryStringParameter("ucode", activity.sessionManager.getUserCode());
			// The page sent is whatever value page holds when the task runs; the page size is
			// fixed at 20 rows.
			params.addQueryStringParameter("pageNo", String.valueOf(activity.page));
			params.addQueryStringParameter("pageRows", "20");
			new HttpUtils().send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberMessageList.do", params,
					new MyHttpRequestCallBack(activity.handler, MessageHandler.LOAD_LIST));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
