/*
 * Runs the course list's automatic search. On a SEARCH message, it takes the current search box
 * text as the keyword and reloads the list.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表页的消息处理：停止输入一段时间后按输入的关键字刷新列表
 */
public class CourseListHandler extends Handler {

	/** 自动搜索 */
	static final int SEARCH = 1;
	/** 停止输入多久后自动搜索(毫秒) */
	static final long SEARCH_DELAY = 800L;

	private CourseListActivity activity;

	public CourseListHandler(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case SEARCH:
				// The text is read when the message arrives, not when it was sent, so the latest
				// input is the one searched. trim turns whitespace-only input into an empty
				// keyword.
				activity.keyword = activity.searchInput.getText().toString().trim();
				CourseListActivity.refreshCourseList(activity);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
