/*
 * On a SEARCH message, takes the trimmed search-box text as the activity list keyword and reloads
 * the list fragment.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表页的消息处理：停止输入一段时间后按输入的关键字刷新列表
 */
public class ListHandler extends Handler {

	/** 自动搜索 */
	static final int SEARCH = 1;

	private ActivityListActivity activity;

	public ListHandler(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case SEARCH:
				// Read when the message runs, so the latest text is used even if the message was
				// queued earlier.
				activity.keyword = activity.searchView.getText().toString().trim();
				ActivityListActivity.reloadFragment(activity);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
