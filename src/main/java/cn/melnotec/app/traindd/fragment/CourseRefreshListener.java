/*
 * Connects pull gestures on the course list to paging. Pulling down restarts at page 1; pulling up
 * advances pageIndex by one when more pages exist. Either way the fragment's loadData then runs
 * with the updated page.
 */
package cn.melnotec.app.traindd.fragment;

import android.widget.ListView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 课程列表：下拉刷新第一页，上拉加载下一页
 */
public class CourseRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private CourseListFragment fragment;

	public CourseRefreshListener(CourseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// The page is reset before loading, so the refreshed list starts over from the first
			// page.
			fragment.pageIndex = 1;
			fragment.loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			if (fragment.hasMore) {
				// pageIndex is raised before loadData so the load task reads the new page; for
				// example, after page 4 a pull up requests page 5.
				fragment.pageIndex = fragment.pageIndex + 1;
				fragment.loadData();
			} else {
				ToastUtils.showToast(fragment.getActivity(), R.string.no_more);
				// 没有更多时也要结束上拉状态
				fragment.handler.sendEmptyMessage(104);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
