/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 请求签名的校验：应用发送 timestamp 和 sign = MD5(应用密钥 + timestamp) 的小写十六进制
 * （见 StringUtils.createSign），服务端用同一时间戳重新计算后比较。
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class Sign {
	/** 与应用共用的密钥 */
	private static final String KEY = "YOUR_APP_KEY";

	static boolean matches(String timestamp, String sign) {
		if (timestamp == null || timestamp.length() == 0 || sign == null) {
			return false;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((KEY + timestamp).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equals(sign);
		} catch (Exception e) {
			return false;
		}
	}
}
