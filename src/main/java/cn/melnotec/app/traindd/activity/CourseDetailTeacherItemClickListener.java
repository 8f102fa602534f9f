/*
 * Opens the teacher detail page for the tapped row of the course's teacher list, passing the
 * course id and that teacher's id inside "initValues".
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程详情：教师列表单项，进入该教师的详情
 */
public class CourseDetailTeacherItemClickListener implements AdapterView.OnItemClickListener {

	private CourseDetailActivity activity;

	public CourseDetailTeacherItemClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Rows without a matching entry are ignored. Examples are any tap while teachers is
			// null, or position 3 when only three teachers are loaded.
			if (activity.teachers == null || position < 0 || position >= activity.teachers.size()) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("courseid", activity.courseId);
			bundle.putString("teacherid", activity.teachers.get(position).getId());
			Intent intent = new Intent(activity, BusinessDetailActivity.class);
			intent.putExtra("initValues", bundle);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
