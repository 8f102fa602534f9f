/*
 * Back button of the search result page: it goes through onBackPressed, so the page closes just as
 * with the system back key.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 搜索结果：返回按钮，关闭页面
 */
public class SearchBackClickListener implements View.OnClickListener {

	private SearchResultActivity activity;

	public SearchBackClickListener(SearchResultActivity activity) {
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
