/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * members/... 路径：登录、注册、会员详情（LoginActivity、WelcomeActivity、RegisterFragment 等调用）。
 * 失败时 data 为调用方比较的错误号：登录 "201" 帐号与密码不符、"200" 用户已停用；
 * 注册 "201" 手机号或邮箱已注册、"202" 验证码不对；详情 "200" 用户不存在。
 */
package backend;

import java.util.Calendar;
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

		// 第三方帐号的登录（启动时自动登录也用它）：按 ucode，错误号同登录
		BackendServer.register("members/memberThirdLogin.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.member(r.param("ucode"));
				if (member == null) {
					return Reply.fail("201");
				}
				if (!"1".equals(member.get("status"))) {
					return Reply.fail("200");
				}
				return Reply.row(detail(member));
			}
		});

		// 未读消息数：ucode 收到的未读（status 0）系统消息数 count 和私信数 mcount；opttype 0 为个人中心的消息（系统 3、私信 2），
		// 1 为商家中心的消息（系统 5、私信 4）
		BackendServer.register("members/findUnReadSysmsgCount.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				boolean business = "1".equals(r.param("opttype"));
				int system = Db.count(AccountScreensEndpoints.MESSAGES, "rucode", r.param("ucode"), "status", "0", "opttype", business ? "5" : "3");
				int personal = Db.count(AccountScreensEndpoints.MESSAGES, "rucode", r.param("ucode"), "status", "0", "opttype", business ? "4" : "2");
				return Reply.row(Db.row("count", String.valueOf(system), "mcount", String.valueOf(personal)));
			}
		});
	}

	/**
	 * 应答中的会员：不含密码，另有 userid（即 id；登录接口读 id，会员详情读 userid）、
	 * 粉丝数 fans、关注数 pattentions、黑名单人数 blacks，有孩子生日时另有孩子的周岁 childage
	 */
	public static Map<String, Object> detail(Map<String, Object> member) {
		Map<String, Object> detail = Db.copy(member, "password");
		detail.put("userid", member.get("id"));
		String ucode = String.valueOf(member.get("ucode"));
		detail.put("fans", String.valueOf(Db.count(AccountScreensEndpoints.ATTENTIONS, "objtype", "1", "objid",
				String.valueOf(member.get("id")))));
		detail.put("pattentions", String.valueOf(Db.count(AccountScreensEndpoints.ATTENTIONS, "objtype", "1", "ucode", ucode)));
		detail.put("blacks", String.valueOf(Db.count(AccountScreensEndpoints.BLACKLISTS, "cucode", ucode)));
		// 个人中心读的收藏、点评、报名、团、商家等数目
		AccountScreensEndpoints.addCounts(member, detail);
		int age = years(member.get("childbirthday"));
		if (age >= 0) {
			detail.put("childage", String.valueOf(age));
		}
		return detail;
	}

	/** 生日（yyyy-MM-dd）到今天的周岁；没有或无法解析时为 -1 */
	static int years(Object birthday) {
		String[] parts = String.valueOf(birthday).split("-");
		if (birthday == null || parts.length < 3) {
			return -1;
		}
		try {
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - Integer.parseInt(parts[0].trim());
			int month = Integer.parseInt(parts[1].trim());
			int day = Integer.parseInt(parts[2].trim().substring(0, Math.min(2, parts[2].trim().length())));
			if (now.get(Calendar.MONTH) + 1 < month || now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day) {
				age--;
			}
			return Math.max(age, 0);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
