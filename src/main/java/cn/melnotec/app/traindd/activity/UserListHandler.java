/*
 * Delivers sign-up user list results. LOAD_LIST stores msg.obj as responseData and calls
 * handleUserList, which receives only the activity; 104 ends the pull-to-refresh state.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.Map;

/**
 * 报名用户列表的消息处理：把列表结果交给页面的静态处理方法
 */
public class UserListHandler extends Handler {

	/** 列表结果 */
	static final int LOAD_LIST = 1;

	private UserActivitysListActivity activity;

	public UserListHandler(UserActivitysListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case LOAD_LIST:
				activity.responseData = (Map<String, Object>) msg.obj;
				UserActivitysListActivity.handleUserList(activity);
				break;
			case 104:// 结束刷新状态
				// UserListRefreshListener also sends 104 when no pages remain, so the pull-up
				// indicator stops even without a request.
				activity.refreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
