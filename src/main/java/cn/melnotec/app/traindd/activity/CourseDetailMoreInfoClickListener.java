/*
 * Opens HelpActivity to show the course introduction page, passing frompage 5, the course id, the
 * displayed title and the icon URL inside "initValues".
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程详情：更多信息，在内部网页中查看课程介绍
 */
public class CourseDetailMoreInfoClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailMoreInfoClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("frompage", 5);
			bundle.putString("courseid", activity.courseId);
			// The title is read from tvName at click time, so it is whatever that view shows,
			// whether or not the detail has loaded.
			bundle.putString("title", activity.tvName.getText().toString());
			bundle.putString("icon", activity.iconUrl);
			Intent intent = new Intent(activity, HelpActivity.class);
			intent.putExtra("initValues", bundle);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
