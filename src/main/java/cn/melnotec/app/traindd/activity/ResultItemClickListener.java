/*
 * Runs a search for a tapped search-history entry on the activity list by setting it as the search
 * text and calling SearchButtonListener.search.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：点击一条搜索历史，按它搜索
 */
public class ResultItemClickListener implements AdapterView.OnItemClickListener {

	private ActivityListActivity activity;

	public ResultItemClickListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Positions count the list's header views, so these are subtracted; with one header,
			// position 3 maps to history entry 2. Taps on a header or past the end are ignored.
			int index = position - ((ListView) parent).getHeaderViewsCount();
			if (activity.historyList == null || index < 0 || index >= activity.historyList.size()) {
				return;
			}
			activity.setSearchText(activity.historyList.get(index));
			SearchButtonListener.search(activity);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
