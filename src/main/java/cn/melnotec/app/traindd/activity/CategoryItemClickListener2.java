/*
 * Applies the chosen category on the course list: stores the parent code, clears categoryCCode,
 * shows the category name in the title text, highlights the row, closes the dropdown and refreshes
 * courses.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

/**
 * 课程列表：选择分类后按分类刷新列表
 */
public class CategoryItemClickListener2 implements AdapterView.OnItemClickListener {

	private CourseListActivity activity;

	public CategoryItemClickListener2(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			CourseLabel item = activity.categoryItems.get(position);
			// Empty id from the all-categories entry becomes null, which drops the category
			// filter.
			activity.categoryPCode = StringUtils.isEmpty(item.getId()) ? null : item.getId();
			activity.categoryCCode = null;
			activity.titleText.setText(item.getName());
			activity.categoryAdapter.setSelected(position);
			CourseListActivity.dismissPopup(activity.dropdownPopup);
			// Called after both codes change so the refresh uses the new category alone.
			CourseListActivity.refreshCourseList(activity);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
