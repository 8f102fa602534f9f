/*
 * Opens PictureListActivity for the current course's pictures. It passes courseid and flag
 * "course" inside an initValues bundle.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：课程图片栏，查看课程图片
 */
public class IconLayoutClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public IconLayoutClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("courseid", activity.courseId);
			bundle.putString("flag", "course");
			Intent intent = new Intent(activity, PictureListActivity.class);
			intent.putExtra("initValues", bundle);
			activity.startActivity(intent);
			// Applied right after startActivity so the new page slides in from the right.
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
