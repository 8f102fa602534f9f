/*
 * Restores the star course detail window to full opacity when its action popup closes, so the
 * background returns to normal brightness.
 */
package cn.melnotec.app.traindd.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 明星课程详情：操作窗口关闭后恢复背景亮度
 */
public class PopupDismissListener3 implements PopupWindow.OnDismissListener {

	private StarCourseDetailActivity activity;

	public PopupDismissListener3(StarCourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		try {
			// The edited attributes only take effect once they are passed back through
			// setAttributes.
			WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
			attributes.alpha = 1.0F;
			activity.getWindow().setAttributes(attributes);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
