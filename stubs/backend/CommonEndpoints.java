/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * common/... 路径。手机验证码：短信无法发送，验证码存在 validatecodes 表里，并像应用读取的那样
 * 在应答 Rows[0].valiedatecode 中返回。
 */
package backend;

import java.util.Random;

public class CommonEndpoints {
	/** 发出的手机验证码：mobile、opttype、valiedatecode */
	public static final String VALIDATECODES = "validatecodes";

	static void register() {
		// 获取手机验证码：mobile，opttype 1 注册（已注册时 "201"）、2 找回密码（未注册时 "202"）、3 绑定手机（已注册时 "202"）
		BackendServer.register("common/getMobileValidatecode.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String mobile = r.param("mobile", "");
				String opttype = r.param("opttype", "1");
				if (mobile.length() == 0) {
					return Reply.fail("mobile");
				}
				boolean registered = Db.first(Db.MEMBERS, "mobile", mobile) != null;
				if (registered && "1".equals(opttype)) {
					return Reply.fail("201");
				}
				if ("3".equals(opttype) && registered || "2".equals(opttype) && !registered) {
					return Reply.fail("202");
				}
				String code = String.valueOf(100000 + new Random().nextInt(900000));
				Db.delete(VALIDATECODES, "mobile", mobile, "opttype", opttype);
				Db.insert(VALIDATECODES, Db.row("mobile", mobile, "opttype", opttype, "valiedatecode", code));
				return Reply.row(Db.row("mobile", mobile, "valiedatecode", code));
			}
		});
	}
}
