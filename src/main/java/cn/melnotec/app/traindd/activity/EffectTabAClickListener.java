/*
 * Switches the effect results to tab A with order 3 and reloads the list. Tapping the tab that is
 * already selected does nothing, which avoids a repeated request.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 功效搜索结果：切换到标签A(排序3)并刷新列表
 */
public class EffectTabAClickListener implements View.OnClickListener {

	private EffectResultActivity activity;

	public EffectTabAClickListener(EffectResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.tabType != 1) {
				activity.tabType = 1;
				activity.order = 3;
				// tabType and order are set first because both static calls take only the
				// activity.
				EffectResultActivity.updateTabIndicator(activity);
				EffectResultActivity.refreshCourseList(activity);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
