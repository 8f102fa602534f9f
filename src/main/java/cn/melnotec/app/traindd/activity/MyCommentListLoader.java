/*
 * Requests one page of a user's course comments, 20 rows per page. The user is targetUserId when
 * it is set and currentUserId otherwise. The page number comes from pageNumber, and the reply
 * reaches MyCommentListHandler as LOAD_LIST.
 */
package cn.melnotec.app.traindd.activity;

import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我的点评：请求第pageNumber页的点评，结果交给页面的handler
 */
public class MyCommentListLoader implements Runnable {

	private MyCommentListActivity activity;

	public MyCommentListLoader(MyCommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			RequestParams params = RequestUtils.getRequestParams();
			// 查看自己的列表时targetUserId与当前用户相同，未传时按当前用户
			String userId = StringUtils.isEmpty(activity.targetUserId) ? activity.currentUserId : activity.targetUserId;
			// ucode carries the session's user code, while userid selects whose comments are
			// fetched.
			params.addQueryStringParameter("ucode", activity.sessionManager.getUserCode());
			params.addQueryStringParameter("userid", userId);
			params.addQueryStringParameter("pageNo", String.valueOf(activity.pageNumber));
			// pageNumber is read when run executes, so it must be set before this runnable starts.
			params.addQueryStringParameter("pageRows", "20");
			new HttpUtils().send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberCourseReviewList.do", params,
					new MyHttpRequestCallBack(activity.handler, MyCommentListHandler.LOAD_LIST));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
