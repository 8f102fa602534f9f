/*
 * Requests one page of courses near the stored location for the map list. City code, latitude and
 * longitude come from StatusRecordBiz; page number and page size come from the activity. Sending
 * 101 first shows the progress dialog, which MapHandler closes when the LOAD_LIST reply arrives.
 */
package cn.melnotec.app.traindd.activity;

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
 * 地图列表：请求当前位置附近第pageNo页的课程，结果交给页面的handler
 */
public class LoadDataTask implements Runnable {

	private MapActivity activity;

	public LoadDataTask(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.handler.sendEmptyMessage(101);
			StatusRecordBiz biz = new StatusRecordBiz(activity);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("citycode", biz.getCitycode());
			params.addQueryStringParameter("lat", biz.getLat());
			params.addQueryStringParameter("lng", biz.getLng());
			// Example: pageNo 2 with pageSize 10 sends pageNo=2 and pageRows=10.
			params.addQueryStringParameter("pageNo", String.valueOf(activity.pageNo));
			params.addQueryStringParameter("pageRows", String.valueOf(activity.pageSize));
			// Keyword and category are sent only when non-empty, so blank filters are left out of
			// the query entirely.
			if (!StringUtils.isEmpty(activity.keyword)) {
				params.addQueryStringParameter("cname", activity.keyword);
			}
			if (!StringUtils.isEmpty(activity.category)) {
				params.addQueryStringParameter("categoryccode", activity.category);
			}
			// The reply goes to activity.handler under MapHandler.LOAD_LIST.
			new HttpUtils().send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "courses/findSearchNewCourseList.do",
					params, new MyHttpRequestCallBack(activity.handler, MapHandler.LOAD_LIST));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
