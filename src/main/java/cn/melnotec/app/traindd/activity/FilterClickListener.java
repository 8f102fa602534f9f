/*
 * Toggles the activity list's nearby scope between "50" and null (all), updates the button label
 * and reloads the list fragment.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：附近筛选，在“附近”与“全部”之间切换并刷新列表
 */
public class FilterClickListener implements View.OnClickListener {

	private ActivityListActivity activity;

	public FilterClickListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// Any value other than "50", including null, is treated as "all" and switches to
			// nearby.
			if ("50".equals(activity.nearScope)) {
				activity.nearScope = null;
				activity.filterButton.setText("全部");
			} else {
				// 附近时不再按城区筛选
				activity.nearScope = "50";
				activity.areaCode = null;
				activity.businessCode = null;
				activity.filterButton.setText("附近");
				activity.areaLabel.setText(R.string.myarea_choice);
			}
			// Reloads in both branches so the list always matches the new scope.
			ActivityListActivity.reloadFragment(activity);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
