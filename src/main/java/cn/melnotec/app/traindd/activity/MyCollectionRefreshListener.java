/*
 * Drives paging of the collection list. A pull down resets pageNumber to 1, and a pull up advances
 * it while hasMore is set; both then call loadCollectionList. With no further page, a toast is
 * shown and 104 makes the handler end the refresh state.
 */
package cn.melnotec.app.traindd.activity;

import android.widget.ListView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 我的收藏：下拉刷新第一页，上拉加载下一页
 */
public class MyCollectionRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private MyCollectionListActivity activity;

	public MyCollectionRefreshListener(MyCollectionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			activity.pageNumber = 1;
			activity.loadCollectionList();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			if (activity.hasMore) {
				// The page number is advanced before loadCollectionList is called, for example
				// from 2 to 3.
				activity.pageNumber = activity.pageNumber + 1;
				activity.loadCollectionList();
			} else {
				ToastUtils.showToast(activity.context, R.string.no_more);
				// 没有更多时也要结束上拉状态
				activity.handler.sendEmptyMessage(104);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
