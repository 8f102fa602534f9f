/*
 * Runs one course detail request, chosen by the load code given at construction. It sends the
 * request over HTTP GET with a callback bound to the page's handler and that same code, so
 * CourseDetailHandler's switch sees the matching case.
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
 * 课程详情页的请求：按加载类型发请求，结果以同一类型交给页面的handler
 */
public class CourseDetailLoadTask implements Runnable {

	/** 课程详情 */
	static final String COURSE_DETAIL_URL = RequestConstant.baseUrl + "members/findCourseDetail.do";

	private CourseDetailActivity activity;
	private int update;

	public CourseDetailLoadTask(CourseDetailActivity activity, int update) {
		this.activity = activity;
		this.update = update;
	}

	@Override
	public void run() {
		try {
			// A new HttpUtils is made on every run, and the common parameters from RequestUtils
			// are extended separately in each case.
			HttpUtils http = new HttpUtils();
			RequestParams params = RequestUtils.getRequestParams();
			switch (update) {
			case CourseDetailHandler.LOAD_DETAIL:
				// 详情结果处理时发102关闭
				activity.handler.sendEmptyMessage(101);
				params.addQueryStringParameter("courseid", activity.courseId);
				http.send(HttpRequest.HttpMethod.GET, COURSE_DETAIL_URL, params,
						new MyHttpRequestCallBack(activity.handler, update));
				break;
			case CourseDetailHandler.LOAD_COLLECT_STATE:
				// The collect check and the toggle both send the user code, the course id as objid
				// and objtype "1", so both requests address the same saved object.
				params.addQueryStringParameter("ucode", activity.sessionManager.getUserCode());
				params.addQueryStringParameter("objid", activity.courseId);
				params.addQueryStringParameter("objtype", "1");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/checkIsCollectioned.do", params,
						new MyHttpRequestCallBack(activity.handler, update));
				break;
			case CourseDetailHandler.COLLECT:
				params.addQueryStringParameter("ucode", activity.sessionManager.getUserCode());
				params.addQueryStringParameter("objid", activity.courseId);
				params.addQueryStringParameter("objtype", "1");
				// 已收藏时取消(1)，未收藏时收藏(0)
				params.addQueryStringParameter("opttype", activity.collected ? "1" : "0");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/addCollection.do", params,
						new MyHttpRequestCallBack(activity.handler, update));
				break;
			// Any other code sends nothing.
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
