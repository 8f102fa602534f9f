/*
 * Builds a multipart POST from a parameter map and sends it with HttpUtils; the reply reaches the
 * handler through MyHttpRequestCallBack, tagged with what. The "image" entry is split on commas.
 * Paths naming existing files become file parts image0, image1 and so on, and the other paths are
 * joined back into one text field.
 */
package cn.melnotec.app.utils;

import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Map;

/**
 * 图片上传：把参数和图片文件以multipart表单POST到服务器，结果经MyHttpRequestCallBack以what发给handler
 */
public class UploadImage {

	private Handler handler;

	public UploadImage(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 上传
	 *
	 * @param param 请求参数；"image"为本地图片路径，多张用逗号分隔，依次作为文件 image0、image1... 上传
	 * @param url 上传地址
	 * @param what 请求标识
	 */
	public void upload(Map<String, Object> param, String url, int what) {
		try {
			RequestParams params = new RequestParams();
			for (Map.Entry<String, Object> entry : param.entrySet()) {
				// Null values are dropped instead of being sent as the text "null".
				if (entry.getValue() == null) {
					continue;
				}
				String value = String.valueOf(entry.getValue());
				if ("image".equals(entry.getKey())) {
					// 存在的本地文件作为文件上传，其余（如已在服务器上的图片地址）仍以文字传递
					StringBuilder others = new StringBuilder();
					int index = 0;
					for (String path : value.split(",")) {
						File file = new File(path.trim());
						// index counts only real files, so part names stay dense. Example: with
						// a.jpg on disk and b.jpg missing, "a.jpg, b.jpg" sends file part image0
						// and text field image=b.jpg.
						if (path.trim().length() > 0 && file.isFile()) {
							params.addBodyParameter("image" + index, file);
							index++;
						} else if (path.trim().length() > 0) {
							if (others.length() > 0) {
								others.append(",");
							}
							others.append(path.trim());
						}
					}
					if (others.length() > 0) {
						params.addBodyParameter("image", others.toString());
					}
				} else {
					params.addBodyParameter(entry.getKey(), value);
				}
			}
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(handler, what));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
			// A failure before sending still answers the handler, with this what and a null
			// object.
			handler.sendMessage(handler.obtainMessage(what, null));
		}
	}
}
