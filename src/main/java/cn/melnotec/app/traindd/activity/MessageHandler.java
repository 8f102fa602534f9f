/*
 * Handles, on the handler's thread, the message page's list and mark-read replies, plus its dialog
 * and refresh-end commands. A list reply is stored on the page and shown by showMessages. A
 * mark-read reply is stored and passed to handleReadResult.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.Map;

/**
 * 我的消息的消息处理：把消息列表和标记已读的结果交给页面处理
 */
public class MessageHandler extends Handler {

	/** 消息列表结果 */
	static final int LOAD_LIST = 1;
	/** 标记已读结果 */
	static final int MARK_READ = 2;

	private MymessageListActivity activity;

	public MessageHandler(MymessageListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case LOAD_LIST:
				activity.loadResult = (Map<String, Object>) msg.obj;
				// 结果是追加到列表的，第一页(刷新)先清空旧消息
				if (activity.page == 1 && activity.loadResult != null && activity.messages != null) {
					// The old messages are cleared only for page 1 with a non-null reply, so a
					// failed refresh keeps the old list.
					activity.messages.clear();
				}
				activity.showMessages();
				break;
			case MARK_READ:
				activity.actionResult = (Map<String, Object>) msg.obj;
				MymessageListActivity.handleReadResult(activity);
				break;
			case 101:// 显示加载框
				if (!activity.progressDialog.isShowing()) {
					activity.progressDialog.show();
				}
				break;
			case 102:// 关闭加载框
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				break;
			case 104:// 结束刷新状态
				// 104 ends the pull-to-refresh spinner; the refresh listener sends it when there
				// is no further page.
				activity.pullListView.onRefreshComplete();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
