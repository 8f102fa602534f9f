/*
 * Routes the star course detail back button to onBackPressed so its normal back handling runs;
 * errors go to ExceptionUtil.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：返回按钮，关闭页面
 */
public class BackClickListener5 implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public BackClickListener5(StarCourseDetailActivity activity) {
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
