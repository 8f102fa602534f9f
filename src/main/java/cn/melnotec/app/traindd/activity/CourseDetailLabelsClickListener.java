/*
 * Lists all course labels in a dialog and opens the effect course list for the chosen one.
 * showEffect is also the shared entry point used by the four single-label listeners.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;

import java.io.Serializable;

/**
 * 课程详情：标签栏，列出全部课程标签，选中后查看该功效的课程
 */
public class CourseDetailLabelsClickListener implements View.OnClickListener {

	private CourseDetailActivity activity;

	public CourseDetailLabelsClickListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// With no labels there is nothing to list, so no dialog is built.
			if (activity.courseLabels == null || activity.courseLabels.isEmpty()) {
				return;
			}
			// names is filled in list order, so the index that the dialog reports maps straight
			// back to courseLabels.
			final String[] names = new String[activity.courseLabels.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = activity.courseLabels.get(i).getName();
			}
			new AlertDialog.Builder(activity).setTitle("全部标签").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// courseLabels is read at selection time, using the index the dialog reports.
					showEffect(activity, activity.courseLabels.get(which));
				}
			}).show();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 进入该标签(功效)的课程列表
	 */
	static void showEffect(Activity activity, Serializable label) {
		// The label travels as a Serializable under "effect" inside the "initValues" bundle, the
		// same wrapper key the other pages here use.
		Bundle bundle = new Bundle();
		bundle.putSerializable("effect", label);
		Intent intent = new Intent(activity, EffectResultActivity.class);
		intent.putExtra("initValues", bundle);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
