/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 一个请求：路径和参数（查询串、表单体、multipart 文本字段合在一起；上传的文件参数值为它的 url）。
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class Request {
	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	/** 不带开头 "/" 的路径，例如 members/memberLogin.do */
	public final String path;
	public final String method;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Request(String path, String method) {
		this.path = path;
		this.method = method;
	}

	/** 参数值，没有时为 null */
	public String param(String name) {
		return params.get(name);
	}

	/** 参数值，没有或为空时为 def */
	public String param(String name, String def) {
		String value = params.get(name);
		return value == null || value.length() == 0 ? def : value;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 参数有且不为空 */
	public boolean has(String name) {
		String value = params.get(name);
		return value != null && value.length() > 0;
	}

	public Map<String, String> params() {
		return Collections.unmodifiableMap(params);
	}

	/** 以该参数名上传的文件，没有时为 null */
	public Upload file(String name) {
		return files.get(name);
	}

	public Map<String, Upload> files() {
		return Collections.unmodifiableMap(files);
	}

	/**
	 * 读出请求：查询串，以及 POST 的 application/x-www-form-urlencoded 或 multipart/form-data 请求体
	 */
	static Request read(HttpExchange exchange, String path) throws Exception {
		Request r = new Request(path, exchange.getRequestMethod());
		r.putEncoded(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && type != null) {
			String lower = type.toLowerCase();
			if (lower.startsWith("application/x-www-form-urlencoded")) {
				r.putEncoded(new String(body, charset(type)));
			} else if (lower.startsWith("multipart/form-data")) {
				int at = lower.indexOf("boundary=");
				String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim();
				if (boundary.startsWith("\"")) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
				r.putMultipart(body, boundary);
			}
		}
		return r;
	}

	private void putEncoded(String encoded) throws Exception {
		if (encoded == null || encoded.length() == 0) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			// 同名参数出现多次时和 servlet 的 getParameter 一样取第一个
			params.putIfAbsent(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private void putMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			// 结束分隔符 "--boundary--"
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int split = indexOf(body, headerEnd, start);
			if (next < 0 || split < 0 || split > next) {
				break;
			}
			String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, split + headerEnd.length, Math.max(split + headerEnd.length, next - 2));
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				Matcher fileName = FILENAME.matcher(headers);
				String partType = header(headers, "Content-Type");
				if (fileName.find()) {
					if (content.length > 0 || fileName.group(1).length() > 0) {
						Upload upload = Db.addUpload(name.group(1), fileName.group(1),
								partType == null ? "application/octet-stream" : partType, content);
						files.put(name.group(1), upload);
						params.putIfAbsent(name.group(1), upload.url);
					}
				} else {
					params.putIfAbsent(name.group(1), new String(content, charset(partType)));
				}
			}
			at = next;
		}
	}

	private static String header(String headers, String name) {
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	private static Charset charset(String contentType) {
		if (contentType != null) {
			Matcher m = CHARSET.matcher(contentType);
			if (m.find()) {
				try {
					return Charset.forName(m.group(1));
				} catch (Exception e) {
					// 不认识的字符集按 UTF-8
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
