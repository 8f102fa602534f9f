/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 这里是上传的文件：保存在内存中，服务器以 url 把它原样返回。
 */
package backend;

public class Upload {
	public final String id;
	/** 上传时的参数名 */
	public final String name;
	public final String fileName;
	public final String contentType;
	public final byte[] bytes;
	/** 服务器返回该文件的地址 */
	public final String url;

	Upload(String id, String name, String fileName, String contentType, byte[] bytes, String url) {
		this.id = id;
		this.name = name;
		this.fileName = fileName;
		this.contentType = contentType;
		this.bytes = bytes;
		this.url = url;
	}
}
