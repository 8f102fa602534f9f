/*
 * Receives list results posted by CourseLoadTask's callback under LOAD_LIST and hands them to the
 * fragment's static methods, on the thread whose Looper the handler was created on.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.Map;

/**
 * 课程列表的消息处理：把列表结果交给页面的静态处理方法
 */
public class CourseListHandler extends Handler {

	/** 列表结果 */
	static final int LOAD_LIST = 1;

	private CourseListFragment fragment;

	public CourseListHandler(CourseListFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case LOAD_LIST:
				// The response is stored first because handleResponse reads it from the fragment.
				// resetLoading runs only after handling is done.
				fragment.response = (Map<String, Object>) msg.obj;
				CourseListFragment.handleResponse(fragment);
				CourseListFragment.resetLoading(fragment);
				break;
			case 104:// 结束刷新状态
				fragment.refreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
