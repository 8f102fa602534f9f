/*
 * Each getter returns an empty string when its key is missing, so callers test for emptiness;
 * nothing here clears the session values.
 */
package cn.melnotec.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * app缓存管理类：登录用户等会话信息。
 * 与 StatusRecordBiz 使用同一个 SharedPreferences 和相同的键，登录时保存的用户信息在这里读到。
 */
public class AppHelper {

	private SharedPreferences pref;

	public AppHelper(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 用户编号（ucode） */
	public String getUserCode() {
		return pref.getString("ucode", "");
	}

	/** 用户id */
	public String getUserId() {
		return pref.getString("userid", "");
	}

	/** 用户名 */
	public String getUserName() {
		return pref.getString("userName", "");
	}

	/** 用户令牌 */
	public String getToken() {
		return pref.getString("token", "");
	}

	/** 效果筛选条件的文字 */
	public String getFilterText() {
		return pref.getString("filterText", "");
	}

	/**
	 * 引导页看完：不再是第一次加载
	 */
	public void reset() {
		// commit() writes synchronously and returns only after the value is stored.
		pref.edit().putBoolean("FirstLoadTag", false).commit();
	}

	/**
	 * 保存版本号
	 */
	public void saveVersion(int versionCode) {
		// Nothing in this class reads versionCode back.
		pref.edit().putInt("versionCode", versionCode).commit();
	}
}
