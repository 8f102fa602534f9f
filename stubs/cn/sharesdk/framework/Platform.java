/*
 * Stand-in for ShareSDK's Platform: a third-party account that is never signed in (isValid() is
 * false, its PlatformDb is empty); authorize() and showUser() report an error to the listener on
 * the main thread, as the SDK does when the service cannot be reached.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	/** 授权 */
	public static final int ACTION_AUTHORIZING = 1;
	/** 获取用户资料 */
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public abstract String getName();

	/** 是否已授权：第三方登录服务未重建，总是 false */
	public boolean isValid() {
		return false;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		reportError(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		reportError(ACTION_USER_INFOR);
	}

	private void reportError(final int action) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onError(Platform.this, action, new IllegalStateException(getName() + " 授权服务不可用"));
			}
		});
	}

	/** 分享内容 */
	public static class ShareParams {

		/**
		 * Only title and text are kept here, while ShareSDK's ShareParams also has setters for
		 * images, links and other share fields.
		 */
		private String title;
		private String text;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
