/*
 * Applies the chosen category on the activity list: stores position and parent code, clears the
 * child code, updates label and highlight, closes the popup and reloads the list.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

/**
 * 活动列表：选择分类后按分类刷新列表
 */
public class CategoryItemClickListener implements AdapterView.OnItemClickListener {

	private ActivityListActivity activity;

	public CategoryItemClickListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			CourseLabel item = activity.categoryItems.get(position);
			activity.categoryPosition = position;
			// The all-categories entry has an empty id, so choosing it sets categoryParentCode to
			// null and removes the category filter.
			activity.categoryParentCode = StringUtils.isEmpty(item.getId()) ? null : item.getId();
			// The child code is cleared so a subcategory of the old parent cannot stay in the
			// filter.
			activity.categoryChildCode = null;
			activity.categoryLabel.setText(item.getName());
			activity.categoryAdapter.setSelected(position);
			ActivityListActivity.dismissPopup(activity.filterPopup);
			// Runs last so the reload reads the updated codes.
			ActivityListActivity.reloadFragment(activity);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
