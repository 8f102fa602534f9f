/*
 * Stand-in for xUtils' ResponseInfo: the answer handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** 响应内容（文本请求时为响应体字符串） */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
