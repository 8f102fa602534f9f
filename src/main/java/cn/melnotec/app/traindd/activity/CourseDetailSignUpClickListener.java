/*
 * Opens the enrollment form for this course once the user is signed in. Without a user id, it goes
 * to login instead and starts nothing.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

/**
 * 课程详情：报名按钮，登录后进入报名信息页
 */
public class CourseDetailSignUpClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailSignUpClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (StringUtils.isEmpty(activity.userId)) {
				activity.navigateToLogin();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("courseid", activity.courseId);
			Intent intent = new Intent(activity, EnrollMessageActivity.class);
			intent.putExtra("initValues", bundle);
			// The form is started without a result, so the detail page is not told whether
			// enrollment finished.
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
