/*
 * Finishes category loading on the more-categories page: hides the loading dialog and, only if no
 * adapter exists yet, rebuilds the page through initData. It uses the page given at construction
 * rather than the broadcast context.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 更多分类：类别下载完成后关闭加载框，并用下载到的类别重建列表
 */
public class CategoryReceiver2 extends BroadcastReceiver {

	private SelectSortActivity activity;

	public CategoryReceiver2(SelectSortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			activity.handler.sendEmptyMessage(102);
			// 列表已建好时不再重建
			if (activity.categoryAdapter == null) {
				activity.initData();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
