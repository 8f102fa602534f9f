/*
 * Shows or hides the more-categories loading dialog: what 101 shows it, 102 hides it, anything
 * else is ignored. CategoryReceiver2 sends 102 once categories arrive.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 更多分类的消息处理：本地没有类别时显示加载框，类别下载完成后关闭
 */
public class CategoryHandler2 extends Handler {

	private SelectSortActivity activity;

	public CategoryHandler2(SelectSortActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 101:// 显示加载框
				// Both cases check isShowing first, so duplicate messages do nothing.
				if (!activity.progressDialog.isShowing()) {
					activity.progressDialog.show();
				}
				break;
			case 102:// 关闭加载框
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
