/*
 * Turns a tap on a row of the course list into opening a detail screen for that item. An item
 * whose isstar value is exactly the string "1" opens StarCourseDetailActivity. Any other value,
 * including null, opens CourseDetailActivity.
 */
package cn.melnotec.app.traindd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.CourseDetailActivity;
import cn.melnotec.app.traindd.activity.StarCourseDetailActivity;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表：点击课程进入课程详情(明星课程进入明星课程详情)
 */
public class CourseItemClickListener implements AdapterView.OnItemClickListener {

	private CourseListFragment fragment;

	public CourseItemClickListener(CourseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Header views take the first positions, so with one header a tap at position 3 maps
			// to items index 2.
			int index = position - ((ListView) parent).getHeaderViewsCount();
			// Header or footer taps, and taps made before data has loaded, fall outside the list
			// and do nothing.
			if (fragment.items == null || index < 0 || index >= fragment.items.size()) {
				return;
			}
			Activity activity = fragment.getActivity();
			// Either target screen receives the id under courseid inside a Bundle stored as the
			// initValues extra.
			Bundle bundle = new Bundle();
			bundle.putString("courseid", fragment.items.get(index).getId());
			// 明星课程进入明星课程详情
			Intent intent = new Intent(activity, "1".equals(fragment.items.get(index).getIsStar()) ? StarCourseDetailActivity.class
					: CourseDetailActivity.class);
			intent.putExtra("initValues", bundle);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
