/*
 * Marks a message as read when the user taps an unread row; rows whose status is "1" are left
 * alone.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 我的消息：点击未读消息时标记为已读
 */
public class MessageItemClickListener implements AdapterView.OnItemClickListener {

	private MymessageListActivity activity;

	public MessageItemClickListener(MymessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The ListView position counts header views: with one header, position 3 maps to
			// messages index 2, and a tap on the header gives -1 and is ignored.
			int index = position - ((ListView) parent).getHeaderViewsCount();
			if (activity.messages == null || index < 0 || index >= activity.messages.size()) {
				return;
			}
			// Any status other than the string "1", including null, is treated as unread.
			if (!"1".equals(activity.messages.get(index).getStatus())) {
				MymessageListActivity.markMessageRead(activity, index);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
