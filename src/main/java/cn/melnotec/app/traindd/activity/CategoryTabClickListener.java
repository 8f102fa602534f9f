/*
 * Opens the course list's category dropdown, rebuilding its entries on every click and showing the
 * category panel in place of the area panel. The static loadCategories is shared with the activity
 * list and its receiver.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Context;
import android.view.View;

import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.ExceptionUtil;

import java.util.List;

/**
 * 课程列表：分类筛选，弹出分类列表
 */
public class CategoryTabClickListener implements View.OnClickListener {

	private CourseListActivity activity;

	public CategoryTabClickListener(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// Reloaded on each click so categories stored since the last opening appear.
			loadCategories(activity, activity.categoryItems);
			activity.categoryAdapter.setData(activity.categoryItems);
			activity.categoryPanel.setVisibility(View.VISIBLE);
			activity.areaPanel.setVisibility(View.GONE);
			CourseListActivity.showPopup(activity, activity.dropdownPopup);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 从本地库读取一级分类，第一项为全部分类(id为空)
	 */
	static void loadCategories(Context context, List<CourseLabel> items) {
		// The caller's list is refilled in place, so adapters sharing it see the new entries after
		// setData.
		items.clear();
		CourseLabel all = new CourseLabel();
		// The empty id marks all categories; item listeners map it to a null parent code.
		all.setId("");
		all.setName("全部分类");
		items.add(all);
		// Only first-level categories are loaded here.
		List<CommonSelect> categories = new CommonBiz(context).getOneCategory();
		// A null result leaves just the all-categories entry; for example four stored categories
		// give five items, with all categories at position 0.
		if (categories != null) {
			for (CommonSelect category : categories) {
				CourseLabel label = new CourseLabel();
				label.setId(category.getKey());
				label.setName(category.getValue());
				items.add(label);
			}
		}
	}
}
