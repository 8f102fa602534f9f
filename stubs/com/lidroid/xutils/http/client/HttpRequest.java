/*
 * Stand-in for xUtils' HttpRequest: only its HttpMethod enum is used (the request itself is made
 * by HttpUtils with java.net.HttpURLConnection).
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/** 请求方式 */
	public static enum HttpMethod {
		/**
		 * Only GET and POST here; xUtils' HttpMethod also has PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
