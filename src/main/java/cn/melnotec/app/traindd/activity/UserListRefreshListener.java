/*
 * Pages the sign-up user list. Pulling down resets pageIndex to 1 and reloads. Pulling up advances
 * one page while hasMore is set, and otherwise ends the refresh state through message 104.
 */
package cn.melnotec.app.traindd.activity;

import android.widget.ListView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 报名用户列表：下拉刷新第一页，上拉加载下一页
 */
public class UserListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private UserActivitysListActivity activity;

	public UserListRefreshListener(UserActivitysListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// Page 1 is set before loadUsers, so a refresh always starts from the first page.
			activity.pageIndex = 1;
			activity.loadUsers();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			if (activity.hasMore) {
				// For example, page 2 becomes 3 before loadUsers is called; pageIndex is not
				// advanced when nothing more remains.
				activity.pageIndex = activity.pageIndex + 1;
				activity.loadUsers();
			} else {
				ToastUtils.showToast(activity.context, R.string.no_more);
				// 没有更多时也要结束上拉状态
				activity.uiHandler.sendEmptyMessage(104);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
