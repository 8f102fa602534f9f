/*
 * Opens the comment list for the current star course, passing the course id, the source page and
 * the current review count under "initValues". It starts the list for a result with request code
 * 14.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：评价数量栏，进入评论列表，返回时带回评论数(请求码14)
 */
public class ReviewLayoutClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public ReviewLayoutClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("objid", activity.courseId);
			bundle.putString("frompage", "course");
			bundle.putInt("commentNum", activity.reviewCount);
			Intent intent = new Intent(activity, CommentListActivity.class);
			intent.putExtra("initValues", bundle);
			activity.startActivityForResult(intent, 14);
			// overridePendingTransition must follow startActivityForResult directly to apply to
			// this transition.
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
