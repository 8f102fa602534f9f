/*
 * Finishes category loading on the children's hobbies page: hides the loading dialog, then, only
 * if no adapter exists yet, reads categories from the local store, marks the ones already chosen
 * and attaches the grid adapter.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melnotec.app.dao.CategoryDao;
import cn.melnotec.app.traindd.adapter.CategoryAdapter2;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 子女爱好：类别下载完成后关闭加载框，并用下载到的类别建立列表(已选的类别保持选中)
 * <p>
 * 页面注册时没有传入自己，注册它的页面就是收到广播时的context
 */
public class CategoryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Broadcasts reaching another kind of context are ignored.
			if (!(context instanceof ChildrenLoveActivity)) {
				return;
			}
			ChildrenLoveActivity activity = (ChildrenLoveActivity) context;
			// The dialog is hidden before the adapter check, so it closes even when the list
			// already exists.
			activity.handler.sendEmptyMessage(102);
			// 列表已建好时不再重建
			if (activity.categoryAdapter != null) {
				return;
			}
			activity.categories = new CategoryDao(activity).getCategories();
			// With no stored categories the adapter stays null, so a later broadcast can try
			// building the list again.
			if (activity.categories != null && activity.categories.size() > 0) {
				for (int j = 0; j < activity.categories.size(); j++) {
					// Each category is marked selected when its parent code is already among the
					// page's chosen ones, so earlier picks stay highlighted.
					activity.categories.get(j).setSelected(
							activity.isCategorySelected(activity.categories.get(j).getCategoryPcode()));
				}
				activity.categoryAdapter = new CategoryAdapter2(activity, activity.categories);
				activity.gridView.setAdapter(activity.categoryAdapter);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
