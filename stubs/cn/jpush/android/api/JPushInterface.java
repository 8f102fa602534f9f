/*
 * Stand-in for JPush's JPushInterface: push messaging is a service that is not rebuilt, so setting
 * the alias and tags of this device does nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	private JPushInterface() {
	}

	/** 设置推送别名与标签（推送服务未重建，不做任何事） */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
	}
}
