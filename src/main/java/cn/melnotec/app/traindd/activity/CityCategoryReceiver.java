/*
 * Refreshes the activity list's filter entries when area or category data finishes downloading, by
 * the broadcast's action: the city action reloads areas, the category action reloads categories,
 * and any other action is ignored.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：城市或分类数据下载完成后，重新读取筛选列表
 */
public class CityCategoryReceiver extends BroadcastReceiver {

	private ActivityListActivity activity;

	public CityCategoryReceiver(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if ("cn.melnotec.traindd.city".equals(intent.getAction())) {
				// Reuses the course list's loaders, so both pages build entries the same way with
				// the all item first.
				AreaTabClickListener.loadAreas(activity, activity.areaItems);
				activity.areaAdapter.setData(activity.areaItems);
			} else if ("cn.melnotec.traindd.category".equals(intent.getAction())) {
				CategoryTabClickListener.loadCategories(activity, activity.categoryItems);
				activity.categoryAdapter.setData(activity.categoryItems);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
