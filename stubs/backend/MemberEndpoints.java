/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * members/... 路径：登录、注册、会员详情（LoginActivity、WelcomeActivity、RegisterFragment 等调用）。
 * 失败时 data 为调用方比较的错误号：登录 "201" 帐号与密码不符、"200" 用户已停用；
 * 注册 "201" 手机号或邮箱已注册、"202" 验证码不对；详情 "200" 用户不存在。
 */
package backend;

import java.util.Map;
import java.util.Random;

public class MemberEndpoints {
	static void register() {
		// 登录：mobile（手机或邮箱）、password，另有 lng、lat、fromapp、status
		BackendServer.register("members/memberLogin.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.login(r.param("mobile"), r.param("password"));
				if (member == null) {
					return Reply.fail("201");
				}
				if (!"1".equals(member.get("status"))) {
					return Reply.fail("200");
				}
				// 记下登录位置
				if (r.has("lng") && r.has("lat")) {
					member.put("lng", r.param("lng"));
					member.put("lat", r.param("lat"));
				}
				return Reply.row(detail(member));
			}
		});

		// 注册：手机（mobile、validatecode）或邮箱（regemail）；password 不填时自动生成；type 1-商家 2-普通
		BackendServer.register("members/memberRegister.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String mobile = r.param("mobile", "");
				String email = r.param("regemail", "");
				if (mobile.length() > 0) {
					if (Db.first(Db.MEMBERS, "mobile", mobile) != null) {
						return Reply.fail("201");
					}
					// 验证码选填，填了就须是发给这个手机的注册验证码
					if (r.has("validatecode")) {
						if (Db.first(CommonEndpoints.VALIDATECODES, "mobile", mobile, "opttype", "1",
								"valiedatecode", r.param("validatecode")) == null) {
							return Reply.fail("202");
						}
						Db.delete(CommonEndpoints.VALIDATECODES, "mobile", mobile, "opttype", "1");
					}
				} else if (email.length() > 0) {
					if (Db.memberByAccount(email) != null) {
						return Reply.fail("201");
					}
				} else {
					return Reply.fail("mobile");
				}
				String password = r.param("password", String.valueOf(100000 + new Random().nextInt(900000)));
				Map<String, Object> member = Db.addMember(Db.row("mobile", mobile.length() > 0 ? mobile : null,
						"email", email.length() > 0 ? email : null, "password", password, "type", r.param("type"),
						"fromapp", r.param("fromapp")));
				return Reply.row(detail(member));
			}
		});

		// 会员详情：ucode
		BackendServer.register("members/findMemberDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.member(r.param("ucode"));
				if (member == null) {
					return Reply.fail("200");
				}
				return Reply.row(detail(member));
			}
		});
	}

	/**
	 * 应答中的会员：不含密码，另有 userid（即 id；登录接口读 id，会员详情读 userid）
	 */
	public static Map<String, Object> detail(Map<String, Object> member) {
		Map<String, Object> detail = Db.copy(member, "password");
		detail.put("userid", member.get("id"));
		return detail;
	}
}
