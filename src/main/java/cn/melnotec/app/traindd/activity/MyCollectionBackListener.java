/*
 * Closes the collection page when its back button is clicked, via the page's onBackPressed; any
 * exception goes to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 我的收藏：返回按钮，关闭页面
 */
public class MyCollectionBackListener implements View.OnClickListener {

	private MyCollectionListActivity activity;

	public MyCollectionBackListener(MyCollectionListActivity activity) {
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
