/*
 * Selects a first-level category on the more-categories page and fills the right side with its
 * subcategories.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 更多分类：选择左侧一级分类，右侧列出它的子分类
 */
public class CategoryItemClickListener3 implements AdapterView.OnItemClickListener {

	private SelectSortActivity activity;

	public CategoryItemClickListener3(SelectSortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Clicks with no category list or a position outside it are ignored, so selectedIndex
			// always points at an existing category.
			if (activity.categories == null || position < 0 || position >= activity.categories.size()) {
				return;
			}
			activity.selectedIndex = position;
			activity.categoryAdapter.setSelected(position);
			// Redraws the left list so the new highlight shows.
			activity.categoryAdapter.notifyDataSetChanged();
			// Runs after selectedIndex is set, so it works from the new position.
			activity.refreshSubCategories();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
