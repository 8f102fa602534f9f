/*
 * Shows a toast on the help page when a DOWNLOAD_COMPLETE message arrives; other message codes are
 * ignored.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Handler;
import android.os.Message;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ToastUtils;

/**
 * 内部网页的消息处理：图片保存完成的提示
 */
public class HelpHandler extends Handler {

	/** 图片下载完成 */
	static final int DOWNLOAD_COMPLETE = 1;

	/**
	 * DOWNLOAD_COMPLETE is the code a sender must use for this toast.
	 */
	private HelpActivity activity;

	public HelpHandler(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				ToastUtils.showToast(activity.context, "图片已保存到相册");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
