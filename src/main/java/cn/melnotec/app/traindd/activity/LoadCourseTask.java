/*
 * Sends one of four requests for the star course detail page, chosen by type: detail, collect
 * state, collect toggle or report. The same type is the result code given to
 * MyHttpRequestCallBack, so uiHandler receives each reply under the constant that started it.
 * Types outside these four send nothing.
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
 * 明星课程详情页的请求：按加载类型发请求，结果以同一类型交给页面的handler
 */
public class LoadCourseTask implements Runnable {

	private StarCourseDetailActivity activity;
	private int type;

	public LoadCourseTask(StarCourseDetailActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			// Each run uses one HttpUtils and one parameter set, and each branch adds only the
			// parameters its endpoint takes.
			HttpUtils http = new HttpUtils();
			RequestParams params = RequestUtils.getRequestParams();
			switch (type) {
			case StarCourseHandler.LOAD_DETAIL:
				// 详情结果处理时发102关闭
				activity.uiHandler.sendEmptyMessage(101);
				params.addQueryStringParameter("courseid", activity.courseId);
				http.send(HttpRequest.HttpMethod.GET, CourseDetailLoadTask.COURSE_DETAIL_URL, params,
						new MyHttpRequestCallBack(activity.uiHandler, type));
				break;
			case StarCourseHandler.LOAD_COLLECT_STATE:
				// The collect state is asked for by user code, course id and object type "1".
				params.addQueryStringParameter("ucode", activity.sessionManager.getUserCode());
				params.addQueryStringParameter("objid", activity.courseId);
				params.addQueryStringParameter("objtype", "1");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/checkIsCollectioned.do", params,
						new MyHttpRequestCallBack(activity.uiHandler, type));
				break;
			// Depends on collected being current when the task runs, because it picks the opttype
			// sent.
			case StarCourseHandler.COLLECT:
				params.addQueryStringParameter("ucode", activity.sessionManager.getUserCode());
				params.addQueryStringParameter("objid", activity.courseId);
				params.addQueryStringParameter("objtype", "1");
				// 已收藏时取消(1)，未收藏时收藏(0)
				params.addQueryStringParameter("opttype", activity.collected ? "1" : "0");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/addCollection.do", params,
						new MyHttpRequestCallBack(activity.uiHandler, type));
				break;
			// The only POST branch: its parameters go in the body, and the report text is taken
			// from extraValue.
			case StarCourseHandler.REPORT:
				params.addBodyParameter("ucode", activity.sessionManager.getUserCode());
				params.addBodyParameter("objid", activity.courseId);
				params.addBodyParameter("objtype", "1");
				params.addBodyParameter("fromapp", "1");
				params.addBodyParameter("content", activity.extraValue);
				http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "common/addReport.do", params,
						new MyHttpRequestCallBack(activity.uiHandler, type));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
