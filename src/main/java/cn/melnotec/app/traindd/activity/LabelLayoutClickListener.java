/*
 * Lists every course label in a dialog and opens the courses of the label that is picked.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：标签栏，列出全部课程标签，选中后查看该功效的课程
 */
public class LabelLayoutClickListener implements View.OnClickListener {

	private StarCourseDetailActivity activity;

	public LabelLayoutClickListener(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// With a null or empty label list, no dialog is shown.
			if (activity.courseLabels == null || activity.courseLabels.isEmpty()) {
				return;
			}
			// The names keep the list order, so the dialog's which index is also the index into
			// courseLabels.
			final String[] names = new String[activity.courseLabels.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = activity.courseLabels.get(i).getName();
			}
			new AlertDialog.Builder(activity).setTitle("全部标签").setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads courseLabels again when an item is picked, rather than a copy taken
					// when the dialog opened.
					CourseDetailLabelsClickListener.showEffect(activity, activity.courseLabels.get(which));
				}
			}).show();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
