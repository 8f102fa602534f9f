/*
 * Saves a long-pressed web image. It closes the image popup and reads the URL from the hit test
 * result that WebLongClickListener stored on the activity. It then queues a system DownloadManager
 * request into the public Pictures folder.
 */
package cn.melnotec.app.traindd.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ToastUtils;

/**
 * 内部网页：图片操作窗口第一项，保存图片到相册
 */
public class PopupFirstClickListener implements View.OnClickListener {

	private HelpActivity activity;

	public PopupFirstClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HelpActivity.dismissPopup(activity.popupWindow);
			String imageUrl = activity.hitTestResult == null ? null : activity.hitTestResult.getExtra();
			// Only URLs starting with http (so https too) are downloaded; a missing result or a
			// non-http URL such as a data URL gets a toast and stops.
			if (imageUrl == null || !imageUrl.startsWith("http")) {
				ToastUtils.showToast(activity.context, "无法保存该图片");
				return;
			}
			// The last path segment names the file; when it is missing, a millisecond timestamp
			// plus .jpg is used instead.
			String fileName = Uri.parse(imageUrl).getLastPathSegment();
			if (StringUtils.isEmpty(fileName)) {
				fileName = System.currentTimeMillis() + ".jpg";
			}
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			activity.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			// enqueue returns the id of the queued download, and the system shows a notification
			// when it completes.
			activity.downloadId = activity.downloadManager.enqueue(request);
			ToastUtils.showToast(activity.context, "开始保存图片");
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
