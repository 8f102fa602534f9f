/*
 * Opens the activity list's category dropdown, reloading the entries through the course list's
 * loadCategories, so both lists start with the same all-categories item.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：分类筛选，弹出分类列表
 */
public class CategoryClickListener implements View.OnClickListener {

	private ActivityListActivity activity;

	public CategoryClickListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			CategoryTabClickListener.loadCategories(activity, activity.categoryItems);
			activity.categoryAdapter.setData(activity.categoryItems);
			// The popup holds both tabs; showing categories hides the area tab.
			activity.categoryTabLayout.setVisibility(View.VISIBLE);
			activity.areaTabLayout.setVisibility(View.GONE);
			ActivityListActivity.showPopup(activity, activity.filterPopup);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
