/*
 * Restores the course list window to full opacity when its filter popup closes, so the background
 * returns to normal brightness.
 */
package cn.melnotec.app.traindd.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程列表：筛选窗口关闭后恢复背景亮度
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {

	private CourseListActivity activity;

	public PopupDismissListener(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		try {
			// The attributes are edited and then passed back through setAttributes, because
			// changing alpha on the object alone does not update the window.
			WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
			attributes.alpha = 1.0F;
			activity.getWindow().setAttributes(attributes);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
