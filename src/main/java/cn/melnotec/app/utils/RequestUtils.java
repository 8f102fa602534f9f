/*
 * Builds the query parameters shared by requests: an app key, a fresh timestamp and a sign that
 * StringUtils computes from that same timestamp.
 */
package cn.melnotec.app.utils;

import com.lidroid.xutils.http.RequestParams;

/**
 * 请求工具类--带上请求的相关参数
 */
public class RequestUtils {

	public static RequestParams getRequestParams() {
		// The timestamp is read once so that the timestamp and sign parameters always match.
		String timestamp = StringUtils.createTimestamp();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appkey", "YOUR_APP_KEY");
		params.addQueryStringParameter("timestamp", timestamp);
		params.addQueryStringParameter("sign", StringUtils.createSign(timestamp));

		return params;

	}

}
