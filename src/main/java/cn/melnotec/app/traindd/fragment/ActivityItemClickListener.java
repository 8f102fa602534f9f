/*
 * Turns a tap on a row of the activity list into opening ActivityDetailActivity for that item. It
 * passes the item's id under the key courseid inside a Bundle stored as the initValues extra. It
 * reads the fragment's items list directly, so that list must stay in step with what the adapter
 * displays.
 */
package cn.melnotec.app.traindd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 活动列表：点击活动进入活动详情
 */
public class ActivityItemClickListener implements AdapterView.OnItemClickListener {

	private ActivityListFragment fragment;

	public ActivityItemClickListener(ActivityListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// ListView positions count header views first, so with one header a tap at position 3
			// maps to items index 2.
			int index = position - ((ListView) parent).getHeaderViewsCount();
			// Taps on headers or footers, or taps made before any data has loaded, fall outside
			// the list and are ignored.
			if (fragment.items == null || index < 0 || index >= fragment.items.size()) {
				return;
			}
			Activity activity = fragment.getActivity();
			Bundle bundle = new Bundle();
			bundle.putString("courseid", fragment.items.get(index).getId());
			Intent intent = new Intent(activity, ActivityDetailActivity.class);
			intent.putExtra("initValues", bundle);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			// Any failure, such as a missing activity after the fragment has detached, is caught
			// here rather than crashing the tap.
			ExceptionUtil.handle(e);
		}
	}
}
