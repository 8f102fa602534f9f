/*
 * Stand-in for Umeng's UmengUpdateListener: the result of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * @param updateStatus 0 有更新，1 无更新，2 非 wifi，3 超时
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
