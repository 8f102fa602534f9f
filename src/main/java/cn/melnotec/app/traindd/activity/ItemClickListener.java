/*
 * Toggles a hobby category's selection when it is tapped in ChildrenLoveActivity. It keeps the
 * activity's selected list and the item's own selected flag in step.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 子女爱好：点击类别，选中或取消选中
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

	private ChildrenLoveActivity activity;

	public ItemClickListener(ChildrenLoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Guards against a missing category list or a position outside it.
			if (activity.categories == null || position < 0 || position >= activity.categories.size()) {
				return;
			}
			String code = activity.categories.get(position).getCategoryPcode();
			// The current state is looked up by category code, and the same code is passed to
			// remove, so the list and the flag flip together.
			if (activity.isCategorySelected(code)) {
				activity.removeSelectedCategory(code);
				activity.categories.get(position).setSelected(false);
			} else {
				activity.addSelectedCategory(activity.categories.get(position));
				activity.categories.get(position).setSelected(true);
			}
			// Redraws the list so the changed selected flag is shown.
			activity.categoryAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
