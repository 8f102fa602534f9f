/*
 * Opens the activity list's filter popup on its area tab, reloading the areas into the shared list
 * and adapter on every click.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：城区筛选，弹出城区列表
 */
public class CityClickListener implements View.OnClickListener {

	private ActivityListActivity activity;

	public CityClickListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			AreaTabClickListener.loadAreas(activity, activity.areaItems);
			activity.areaAdapter.setData(activity.areaItems);
			// One popup holds both lists, so the area tab is shown and the category tab hidden
			// before the popup opens.
			activity.areaTabLayout.setVisibility(View.VISIBLE);
			activity.categoryTabLayout.setVisibility(View.GONE);
			ActivityListActivity.showPopup(activity, activity.filterPopup);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
