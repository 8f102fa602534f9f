/*
 * Restores the course detail window to full opacity when the share popup is dismissed.
 */
package cn.melnotec.app.traindd.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 课程详情：分享窗口关闭后恢复背景亮度
 */
public class CourseDetailPopupDismissListener implements PopupWindow.OnDismissListener {

	private CourseDetailActivity activity;

	public CourseDetailPopupDismissListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		try {
			WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
			// An alpha of 1.0 undoes any dimming of the window, and setAttributes must be called
			// for the change to take effect.
			attributes.alpha = 1.0F;
			activity.getWindow().setAttributes(attributes);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
