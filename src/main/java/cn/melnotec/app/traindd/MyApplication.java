/*
 * Application subclass that publishes itself as a static instance, sets up the shared image loader
 * at start-up, and keeps a list of open activities plus an unread-message counter. Activities add
 * and remove themselves through the list methods, and finishActivity can close one activity or
 * every open activity of a given class.
 */
package cn.melnotec.app.traindd;

import android.app.Activity;
import android.app.Application;

import cn.melnotec.app.utils.ExceptionUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类：保存打开的Activity列表、未读消息数，启动时初始化图片加载器
 */
public class MyApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance must not be relied on before the application is
	 * created.
	 */
	private static MyApplication instance;

	/** 打开的Activity列表 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/** 未读消息数 */
	public int unreadMessageCount;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			// 所有界面都用 ImageLoader.getInstance() 加载图片，这里用默认配置初始化
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		} catch (Exception e) {
			// A failed image-loader setup is only passed to ExceptionUtil; start-up continues.
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 添加Activity到列表
	 */
	public void addActivity(Activity activity) {
		// Null and already-listed activities are skipped, so each activity appears at most once.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 从列表移除Activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityList.remove(activity);
		}
	}

	/**
	 * 结束指定的Activity，并从列表移除
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removed before finishing so the list no longer holds it; the isFinishing check
			// avoids calling finish a second time on an activity already closing.
			activityList.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束列表中指定类的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Matches are gathered first and finished in a second loop, because finishActivity removes
		// from activityList and doing that while iterating it would throw
		// ConcurrentModificationException.
		List<Activity> finishList = new ArrayList<Activity>();
		for (Activity activity : activityList) {
			// Exact class match: subclasses of cls are not finished.
			if (activity.getClass().equals(cls)) {
				finishList.add(activity);
			}
		}
		for (Activity activity : finishList) {
			finishActivity(activity);
		}
	}

	/**
	 * 未读消息数
	 */
	public int getUnreadMessage() {
		return unreadMessageCount;
	}

	public void setUnreadMessage(int unreadMessage) {
		this.unreadMessageCount = unreadMessage;
	}
}
