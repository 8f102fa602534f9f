/*
 * Requests one page of enrollment records for the activity identified by courseId, with type fixed
 * at "1" and 20 rows a page. The reply goes to uiHandler as UserListHandler.LOAD_LIST.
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
 * 报名用户列表：请求该活动第pageIndex页的报名用户，结果交给页面的handler
 */
public class LoadUsersTask implements Runnable {

	private UserActivitysListActivity activity;

	public LoadUsersTask(UserActivitysListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("actid", activity.courseId);
			params.addQueryStringParameter("type", "1");
			// pageIndex is read when the task runs, so it must be set before the task is posted.
			params.addQueryStringParameter("pageNo", String.valueOf(activity.pageIndex));
			params.addQueryStringParameter("pageRows", "20");
			new HttpUtils().send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "acts/findSignuprecordList.do", params,
					new MyHttpRequestCallBack(activity.uiHandler, UserListHandler.LOAD_LIST));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
