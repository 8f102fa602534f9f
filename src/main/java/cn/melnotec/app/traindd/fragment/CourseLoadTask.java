/*
 * Builds the query for one page of the course list from the fragment's current paging and filter
 * fields and sends it as an asynchronous GET. The reply reaches the fragment's handler as a
 * LOAD_LIST message. Values are read when run executes, so pageIndex and the filters must be set
 * before the task starts.
 */
package cn.melnotec.app.traindd.fragment;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 课程列表：按当前筛选条件请求第pageIndex页，结果交给列表的handler
 */
public class CourseLoadTask implements Runnable {

	private CourseListFragment fragment;

	public CourseLoadTask(CourseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			// The city code always comes from the stored status record, and so do latitude and
			// longitude when a near scope is set.
			StatusRecordBiz biz = new StatusRecordBiz(fragment.getActivity());
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("citycode", biz.getCitycode());
			params.addQueryStringParameter("pageNo", String.valueOf(fragment.pageIndex));
			params.addQueryStringParameter("pageRows", "20");
			params.addQueryStringParameter("opttype", String.valueOf(fragment.optType));
			params.addQueryStringParameter("order", String.valueOf(fragment.order));
			// Any non-zero flag is sent, negative values included. Only 0 leaves the flag
			// parameter out.
			if (fragment.flag != 0) {
				params.addQueryStringParameter("flag", String.valueOf(fragment.flag));
			}
			addParam(params, "cname", fragment.keyword);
			addParam(params, "areacode", fragment.areaCode);
			addParam(params, "businesscode", fragment.businessCode);
			addParam(params, "lableid", fragment.labelId);
			addParam(params, "categorypcode", fragment.categoryPCode);
			addParam(params, "categoryccode", fragment.categoryCCode);
			// 附近范围按当前位置计算
			if (!StringUtils.isEmpty(fragment.nearScope)) {
				params.addQueryStringParameter("nearscope", fragment.nearScope);
				params.addQueryStringParameter("lat", biz.getLat());
				params.addQueryStringParameter("lng", biz.getLng());
			}
			// The endpoint is the same one ActivityLoadTask uses. The send returns at once, and a
			// failure while building the request posts no message from here.
			new HttpUtils().send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "courses/findSearchNewCourseList.do",
					params, new MyHttpRequestCallBack(fragment.handler, CourseListHandler.LOAD_LIST));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 只发送有值的筛选条件
	 */
	private static void addParam(RequestParams params, String name, String value) {
		// Null and empty strings are both skipped, so a cleared filter drops out of the query.
		if (!StringUtils.isEmpty(value)) {
			params.addQueryStringParameter(name, value);
		}
	}
}
