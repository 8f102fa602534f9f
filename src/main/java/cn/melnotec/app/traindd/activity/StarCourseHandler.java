/*
 * Routes results for the star course detail page. Each request code stores msg.obj, cast unchecked
 * to a map, in its own activity field, then calls the matching static method on
 * StarCourseDetailActivity. That method receives only the activity. Codes 101 and 102 show or
 * dismiss the progress dialog.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.Map;

/**
 * 明星课程详情页的消息处理：把请求结果交给页面的静态处理方法
 */
public class StarCourseHandler extends Handler {

	/** 加载课程详情 */
	static final int LOAD_DETAIL = 10;
	/** 查询收藏状态 */
	static final int LOAD_COLLECT_STATE = 11;
	/** 收藏/取消收藏 */
	static final int COLLECT = 12;
	/** 举报 */
	static final int REPORT = 13;

	private StarCourseDetailActivity activity;

	public StarCourseHandler(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case LOAD_DETAIL:
				// The field must be set before the static method runs, since that method is passed
				// only the activity; a non-map obj throws ClassCastException, which goes to
				// ExceptionUtil.handle.
				activity.courseData = (Map<String, Object>) msg.obj;
				StarCourseDetailActivity.handleCourseDetail(activity);
				break;
			case LOAD_COLLECT_STATE:
				activity.collectData = (Map<String, Object>) msg.obj;
				StarCourseDetailActivity.handleCollectState(activity);
				break;
			case COLLECT:
				activity.collectResult = (Map<String, Object>) msg.obj;
				StarCourseDetailActivity.handleCollectResult(activity);
				break;
			case REPORT:
				activity.reportResult = (Map<String, Object>) msg.obj;
				StarCourseDetailActivity.handleReportResult(activity);
				break;
			case 101:// 显示加载框
				// The isShowing checks make repeated 101 or 102 messages harmless, for example two
				// requests that both ask to show the dialog.
				if (!activity.progressDialog.isShowing()) {
					activity.progressDialog.show();
				}
				break;
			case 102:// 关闭加载框
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
