/*
 * Routes the more-categories page's back button to onBackPressed so its normal back handling runs;
 * errors go to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 更多分类：返回按钮，关闭页面
 */
public class CategoryBackClickListener implements View.OnClickListener {

	private SelectSortActivity activity;

	public CategoryBackClickListener(SelectSortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			activity.onBackPressed();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
