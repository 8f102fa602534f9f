/*
 * Passes completion of the help page's own download to its handler as DOWNLOAD_COMPLETE.
 */
package cn.melnotec.app.traindd.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 内部网页：图片下载完成的广播，只处理本页发起的下载
 */
public class DownloadReceiver extends BroadcastReceiver {

	private HelpActivity activity;

	public DownloadReceiver(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			// A value of -1 marks a broadcast without an id. Any other id is matched against
			// downloadId, so completed downloads started elsewhere are ignored.
			if (id != -1L && id == activity.downloadId) {
				activity.handler.sendEmptyMessage(HelpHandler.DOWNLOAD_COMPLETE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
