/*
 * Opens the detail of the course a tapped comment belongs to, passing its course id in a bundle
 * under "initValues". A star course (isstar "1") opens StarCourseDetailActivity; any other opens
 * CourseDetailActivity, with a slide transition.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 我的点评：点击点评进入被点评课程的详情
 */
public class MyCommentItemClickListener implements AdapterView.OnItemClickListener {

	private MyCommentListActivity activity;

	public MyCommentItemClickListener(MyCommentListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Header views count in position, so they are subtracted; a header tap gives a
			// negative index and is ignored.
			int index = position - ((ListView) parent).getHeaderViewsCount();
			if (activity.commentList == null || index < 0 || index >= activity.commentList.size()) {
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putString("courseid", activity.commentList.get(index).getCourseid());
			// 明星课程进入明星课程详情
			Intent intent = new Intent(activity, "1".equals(activity.commentList.get(index).getIsstar()) ? StarCourseDetailActivity.class : CourseDetailActivity.class);
			intent.putExtra("initValues", bundle);
			activity.startActivity(intent);
			// Called right after startActivity so the new page slides in from the right.
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
