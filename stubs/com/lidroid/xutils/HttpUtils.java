/*
 * Stand-in for xUtils' HttpUtils: makes real HTTP requests with java.net.HttpURLConnection on a
 * worker thread and calls the RequestCallBack back on the main Looper (onStart, onLoading while
 * uploading, then onSuccess or onFailure). GET sends every parameter in the query string; POST
 * sends the query string parameters in the URL and the body parameters as a form, or as
 * multipart/form-data when a file parameter is present. Every request goes to the server: the
 * cache time given to configCurrentHttpCacheExpiry is kept but no answer is cached (the requests
 * carry a timestamp, so on a device no two URLs repeat; under a host whose clock stands still
 * a cache would hand one request the answer to another).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	/** 默认连接、读取超时：15 秒 */
	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final String CHARSET = "UTF-8";
	/** GET 结果缓存：完整 URL -> {过期时间, 响应文本} */

	private final int timeout;
	/** 本实例 GET 结果的缓存时间（毫秒），0 为不缓存 */
	private long currentRequestExpiry = 0;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	/**
	 * @param connTimeout 连接、读取超时（毫秒）
	 */
	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	/**
	 * 设置缓存时间（只记下，不缓存）
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		this.currentRequestExpiry = currRequestExpiry;
		return this;
	}

	/**
	 * 发送请求，回调在主线程执行
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final long expiry = currentRequestExpiry;
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		// Each call starts its own daemon thread, whereas xUtils runs requests on a shared pool
		// and returns a handler that can cancel them; here send returns nothing, so a request
		// cannot be stopped once started.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					String result = request(method, url, params, expiry, handler, callBack);
					postSuccess(handler, callBack, result);
				} catch (HttpException e) {
					postFailure(handler, callBack, e, e.getMessage());
				} catch (Exception e) {
					postFailure(handler, callBack, new HttpException(e), e.getMessage());
				}
			}
		}, "HttpUtils");
		worker.setDaemon(true);
		worker.start();
	}

	/** 在工作线程中执行请求，返回响应文本 */
	private String request(HttpRequest.HttpMethod method, String url, RequestParams params, long expiry,
			Handler handler, RequestCallBack<?> callBack) throws IOException, HttpException {
		boolean isGet = method == HttpRequest.HttpMethod.GET;
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		List<NameValuePair> body = new ArrayList<NameValuePair>();
		Map<String, File> files = new HashMap<String, File>();
		if (params != null) {
			query.addAll(params.getQueryStringParams());
			if (isGet) {
				query.addAll(params.getBodyParams());
			} else {
				body.addAll(params.getBodyParams());
				files = params.getFileParams();
			}
		}
		String fullUrl = url;
		if (!query.isEmpty()) {
			fullUrl += (url.indexOf('?') >= 0 ? "&" : "?") + formEncode(query);
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (!isGet) {
				byte[] content;
				boolean uploading = !files.isEmpty();
				if (uploading) {
					String boundary = "----xutils" + System.currentTimeMillis();
					content = multipart(boundary, body, files);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				} else {
					content = formEncode(body).getBytes(CHARSET);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(content.length);
				OutputStream out = conn.getOutputStream();
				// 分块写出，上传文件时报告进度（最多约 20 次）
				int chunk = Math.max(8192, content.length / 20);
				for (int offset = 0; offset < content.length; offset += chunk) {
					int length = Math.min(chunk, content.length - offset);
					out.write(content, offset, length);
					if (uploading) {
						// Progress is posted only while an upload body is written, always with
						// isUploading true; unlike xUtils, no onLoading arrives while the answer
						// is read.
						postLoading(handler, callBack, content.length, offset + length);
					}
				}
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			String result = new String(readAll(conn.getInputStream()), CHARSET);
			return result;
		} finally {
			conn.disconnect();
		}
	}

	/** name=value&name=value，值按 UTF-8 编码；值为 null 时只写名字 */
	private static String formEncode(List<NameValuePair> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), CHARSET));
			if (pair.getValue() != null) {
				sb.append('=').append(URLEncoder.encode(pair.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	/** 组装 multipart/form-data 请求体：先文本参数，后文件 */
	private static byte[] multipart(String boundary, List<NameValuePair> body, Map<String, File> files)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair pair : body) {
			String value = pair.getValue() == null ? "" : pair.getValue();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
					+ "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
			out.write(value.getBytes(CHARSET));
			out.write("\r\n".getBytes(CHARSET));
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes(CHARSET));
			out.write(readAll(new FileInputStream(file)));
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void postLoading(Handler handler, final RequestCallBack<?> callBack, final long total,
			final long current) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, true);
			}
		});
	}

	private static <T> void postSuccess(Handler handler, final RequestCallBack<T> callBack, final String result) {
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				// The answer is always the response text cast unchecked to T; a callback typed
				// other than String gets a String and fails with ClassCastException when it reads
				// the result as its own type.
				callBack.onSuccess(new ResponseInfo<T>((T) result));
			}
		});
	}

	private static void postFailure(Handler handler, final RequestCallBack<?> callBack, final HttpException error,
			final String msg) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
