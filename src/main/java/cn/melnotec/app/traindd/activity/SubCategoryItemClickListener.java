/*
 * Opens the course list for a chosen sub-category on the more-categories page. It highlights the
 * tapped row and builds the category filter from the top category at selectedIndex and the tapped
 * sub-category. The filter is passed under "initValues".
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

/**
 * 更多分类：选择右侧子分类，进入该分类的课程列表
 */
public class SubCategoryItemClickListener implements AdapterView.OnItemClickListener {

	private SelectSortActivity activity;

	public SubCategoryItemClickListener(SelectSortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// A missing list or a position outside it is ignored; no header offset is applied
			// here, unlike the history list.
			if (activity.subCategories == null || position < 0 || position >= activity.subCategories.size()) {
				return;
			}
			// notifyDataSetChanged makes the list redraw, so the tapped row shows its selected
			// state.
			activity.subCategoryAdapter.setSelected(position);
			activity.subCategoryAdapter.notifyDataSetChanged();
			Bundle bundle = new Bundle();
			// For example, parent id "A" with an empty child id puts only categorypcode and
			// categorypname; an empty parent id puts nothing, so the list opens unfiltered.
			String parentCode = activity.categories.get(activity.selectedIndex).getId();
			// 第一项“全部分类”不限分类；子分类第一项“全部…”只按一级分类
			if (!StringUtils.isEmpty(parentCode)) {
				bundle.putString("categorypcode", parentCode);
				bundle.putString("categorypname", activity.categories.get(activity.selectedIndex).getName());
				String childCode = activity.subCategories.get(position).getId();
				if (!StringUtils.isEmpty(childCode)) {
					bundle.putString("categoryccode", childCode);
					bundle.putString("categorycname", activity.subCategories.get(position).getName());
				}
			}
			Intent intent = new Intent(activity, CourseListActivity.class);
			intent.putExtra("initValues", bundle);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
