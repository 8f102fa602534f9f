/*
 * Receives the course detail page's messages on its thread. Request results, keyed by the load
 * code, are stored on the activity and passed to its static handlers, and codes 101 and 102 show
 * or hide the progress dialog.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.Map;

/**
 * 课程详情页的消息处理：把请求结果交给页面的静态处理方法
 */
public class CourseDetailHandler extends Handler {

	/** 加载课程详情 */
	static final int LOAD_DETAIL = 10;
	/** 查询收藏状态 */
	static final int LOAD_COLLECT_STATE = 11;
	/** 收藏/取消收藏 */
	static final int COLLECT = 12;

	private CourseDetailActivity activity;

	public CourseDetailHandler(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case LOAD_DETAIL:
				// The result is stored on the activity before the static handler runs, because
				// that handler takes only the activity. A result of another type fails the cast
				// and lands in the catch.
				activity.detailResult = (Map<String, Object>) msg.obj;
				CourseDetailActivity.handleDetailResult(activity);
				break;
			case LOAD_COLLECT_STATE:
				activity.collectStatusResult = (Map<String, Object>) msg.obj;
				CourseDetailActivity.handleCollectStatusResult(activity);
				break;
			case COLLECT:
				activity.collectResult = (Map<String, Object>) msg.obj;
				CourseDetailActivity.handleCollectResult(activity);
				break;
			case 101:// 显示加载框
				// The isShowing checks make repeated 101 or 102 messages harmless.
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
