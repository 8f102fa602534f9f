/*
 * Stand-in for xUtils' ViewUtils: fills the @ViewInject fields of an activity, fragment or view
 * holder by reflection, walking the class hierarchy, with the views found by id.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	/**
	 * 注入 Activity 的控件（在 setContentView 之后调用）
	 */
	public static void inject(Activity activity) {
		injectObject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 注入 handler（Fragment、ViewHolder 等）的控件，控件从 view 中查找
	 */
	public static void inject(Object handler, View view) {
		injectObject(handler, view);
	}

	private static void injectObject(Object handler, View root) {
		Class<?> cls = handler.getClass();
		// 从子类一直找到父类，系统类里没有注解，到此为止
		while (cls != null && !cls.getName().startsWith("android.") && !cls.getName().startsWith("java.")) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				// Only @ViewInject fields are filled; xUtils event annotations such as @OnClick
				// are not handled by this stub.
				View view = root.findViewById(viewInject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(handler, view);
					} catch (Exception e) {
						Log.e(TAG, cls.getName() + "." + field.getName() + ": " + e.getMessage(), e);
					}
				}
			}
			cls = cls.getSuperclass();
		}
	}
}
