/*
 * Opens the course detail for a tapped row of the collection list and passes the course id in a
 * bundle under "initValues". A star course (isStar "1") opens StarCourseDetailActivity; any other
 * opens CourseDetailActivity, with a slide transition.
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
 * 我的收藏：点击收藏的课程进入课程详情
 */
public class MyCollectionItemClickListener implements AdapterView.OnItemClickListener {

	private MyCollectionListActivity activity;

	public MyCollectionItemClickListener(MyCollectionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Header views count in position, so they are subtracted: with one header, position 1
			// is the first collection, and a header tap gives -1 and is ignored.
			int index = position - ((ListView) parent).getHeaderViewsCount();
			if (activity.collectionList == null || index < 0 || index >= activity.collectionList.size()) {
				return;
			}

			Bundle bundle = new Bundle();
			bundle.putString("courseid", activity.collectionList.get(index).getId());
			// 明星课程进入明星课程详情
			Intent intent = new Intent(activity, "1".equals(activity.collectionList.get(index).getIsStar()) ? StarCourseDetailActivity.class : CourseDetailActivity.class);
			intent.putExtra("initValues", bundle);
			activity.startActivity(intent);
			// Called right after startActivity so the new page slides in from the right and this
			// one slides out left.
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
