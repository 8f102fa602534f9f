/*
 * Handles the list reply for the signed-up activities page on the handler's thread, and ends its
 * pull-to-refresh state on message 104.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.Map;

/**
 * 我的报名列表的消息处理：把列表结果交给页面的静态处理方法
 */
public class MyActivityListHandler extends Handler {

	/** 列表结果 */
	static final int LOAD_LIST = 1;

	private MyActivityListActivity activity;

	public MyActivityListHandler(MyActivityListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case LOAD_LIST:
				// Stored as response because handleListResult receives only the page and reads the
				// reply from it.
				activity.response = (Map<String, Object>) msg.obj;
				MyActivityListActivity.handleListResult(activity);
				break;
			case 104:// 结束刷新状态
				activity.pullToRefreshView.onRefreshComplete();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
