/*
 * Stand-in for xUtils' RequestCallBack: the callbacks HttpUtils.send calls on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** 请求开始 */
	public void onStart() {
	}

	/** 上传进度：total 为总字节数，current 为已发送字节数 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** 请求成功 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** 请求失败（连接错误，或 HTTP 状态码不小于 300） */
	public abstract void onFailure(HttpException error, String msg);
}
