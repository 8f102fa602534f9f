/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 帐号、设置与个人中心各界面（登录、注册、我的…）调用的路径，在 register() 里用 BackendServer.register 登记（任何前缀）。
 * 邮件无法发送：邮箱验证码和手机验证码一样存在 validatecodes 表里（mobile 列为邮箱）。
 * 失败时 data 为调用方比较的错误号：找回密码 "200" 帐号不存在、"202" 验证码不对；邮箱验证码 "105" 邮箱未注册；
 * 修改资料 "105" 原密码不对；私信 "109" 对方把你拉黑了。
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountScreensEndpoints {
	/** 关注：ucode（关注者）、objid（被关注对象的 id）、objtype（1 会员） */
	public static final String ATTENTIONS = "attentions";
	/** 黑名单：cucode（拉黑的人）、rucode（被拉黑的人） */
	public static final String BLACKLISTS = "blacklists";
	/**
	 * 消息：rucode（收件人）、sucode（发件人，系统消息没有）、opttype（2 私信；3、5 系统消息，来自种子）、
	 * content、createtime、status（0 未读、1 已读）、objid、objtype（系统消息所指的团、活动、话题……）
	 */
	public static final String MESSAGES = "messages";
	/**
	 * 订单：ucode、code（订单号）、name、amount、createtime、status（1 已支付、2 未支付；支付替身不收款，订单一直未支付）、
	 * objtype、objid、mmobile、teacherid、orderinfo、courseinfo（[{properties:{...}}]）；由下单的界面或种子产生
	 */
	public static final String ORDERS = "orders";
	/** 意见反馈：ucode（未登录为 0）、content、versioncode、phonemodel、fromapp */
	public static final String SUGGESTS = "suggests";

	/** 修改资料时可以改的列（与会员详情的列同名） */
	private static final String[] PROFILE = { "nickname", "sex", "email", "address", "signature", "categorypcode",
			"categorynames", "binding_mobile", "childsex", "childbirthday", "birthday", "grow_flag" };

	static void register() {
		// 邮箱验证码：email、opttype（2 找回密码，未注册时 "105"）
		BackendServer.register("common/getEmailValidatecode.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String email = r.param("email", "");
				String opttype = r.param("opttype", "2");
				if (email.length() == 0) {
					return Reply.fail("email");
				}
				if ("2".equals(opttype) && Db.first(Db.MEMBERS, "email", email) == null) {
					return Reply.fail("105");
				}
				String code = String.valueOf(100000 + new Random().nextInt(900000));
				Db.delete(CommonEndpoints.VALIDATECODES, "mobile", email, "opttype", opttype);
				Db.insert(CommonEndpoints.VALIDATECODES, Db.row("mobile", email, "opttype", opttype, "valiedatecode", code));
				return Reply.row(Db.row("email", email, "valiedatecode", code));
			}
		});

		// 找回密码：mobile（手机或邮箱）、validatecode（找回密码的验证码）、newpassword
		BackendServer.register("members/forgetPassword.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String account = r.param("mobile", "");
				Map<String, Object> member = Db.memberByAccount(account);
				if (member == null) {
					return Reply.fail("200");
				}
				if (Db.first(CommonEndpoints.VALIDATECODES, "mobile", account, "opttype", "2", "valiedatecode",
						r.param("validatecode", "")) == null) {
					return Reply.fail("202");
				}
				if (!r.has("newpassword")) {
					return Reply.fail("newpassword");
				}
				Db.delete(CommonEndpoints.VALIDATECODES, "mobile", account, "opttype", "2");
				member.put("password", r.param("newpassword"));
				return Reply.ok();
			}
		});

		// 修改资料（PROFILE 中给出的列）或密码（oldpassword、newpassword）：ucode
		BackendServer.register("members/updateMemberInfo.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.member(r.param("ucode"));
				if (member == null) {
					return Reply.fail("200");
				}
				if (r.has("newpassword")) {
					if (!r.param("oldpassword", "").equals(member.get("password"))) {
						return Reply.fail("105");
					}
					member.put("password", r.param("newpassword"));
				}
				for (String column : PROFILE) {
					if (r.has(column)) {
						member.put(column, r.param(column));
					}
				}
				return Reply.row(MemberEndpoints.detail(member));
			}
		});

		// 修改头像：ucode、file（上传的图片）
		BackendServer.register("members/updateMemberIcon.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.member(r.param("ucode"));
				if (member == null) {
					return Reply.fail("200");
				}
				if (r.file("file") == null) {
					return Reply.fail("file");
				}
				member.put("icon", r.file("file").url);
				return Reply.row(Db.row("icon", member.get("icon")));
			}
		});

		// 意见反馈
		BackendServer.register("common/addSuggest.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (!r.has("content")) {
					return Reply.fail("content");
				}
				return Reply.row(Db.insert(SUGGESTS, Db.row("ucode", r.param("ucode", "0"), "content", r.param("content"),
						"versioncode", r.param("versioncode"), "phonemodel", r.param("phonemodel"), "fromapp",
						r.param("fromapp"), "createtime", now())));
			}
		});

		// 是否已关注：ucode、objid、objtype
		BackendServer.register("members/checkIsAttentioned.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				boolean on = Db.first(ATTENTIONS, "ucode", r.param("ucode", ""), "objid", r.param("objid", ""),
						"objtype", r.param("objtype", "1")) != null;
				return Reply.row(Db.row("isattentioned", on ? "1" : "0"));
			}
		});

		// 关注（opttype 0）或取消关注（opttype 1）：ucode、objid、objtype
		BackendServer.register("members/addAttention.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null || !r.has("objid")) {
					return Reply.fail("200");
				}
				boolean on = Db.toggle(ATTENTIONS, Boolean.valueOf(!"1".equals(r.param("opttype"))), "ucode",
						r.param("ucode"), "objid", r.param("objid"), "objtype", r.param("objtype", "1"));
				return Reply.row(Db.row("isattentioned", on ? "1" : "0"));
			}
		});

		// 是否已拉黑：cucode 是否拉黑了 rucode
		BackendServer.register("members/checkIsBlacklisted.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				boolean on = Db.first(BLACKLISTS, "cucode", r.param("cucode", ""), "rucode", r.param("rucode", "")) != null;
				return Reply.row(Db.row("isblacklisted", on ? "1" : "0"));
			}
		});

		// 拉黑（opttype 0）或取消拉黑（opttype 1）：cucode 拉黑 rucode
		BackendServer.register("members/addBlacklist.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("cucode")) == null || Db.member(r.param("rucode")) == null) {
					return Reply.fail("200");
				}
				boolean on = Db.toggle(BLACKLISTS, Boolean.valueOf(!"1".equals(r.param("opttype"))), "cucode",
						r.param("cucode"), "rucode", r.param("rucode"));
				return Reply.row(Db.row("isblacklisted", on ? "1" : "0"));
			}
		});

		// 私信：sucode 发给 rucode；被对方拉黑时 "109"
		BackendServer.register("members/sendMemberMessage.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("sucode")) == null || Db.member(r.param("rucode")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("content")) {
					return Reply.fail("content");
				}
				if (Db.first(BLACKLISTS, "cucode", r.param("rucode"), "rucode", r.param("sucode")) != null) {
					return Reply.fail("109");
				}
				return Reply.row(Db.insert(MESSAGES, Db.row("rucode", r.param("rucode"), "sucode", r.param("sucode"),
						"opttype", "2", "content", r.param("content"), "createtime", now(), "status", "0")));
			}
		});

		// 消息列表：ucode 收到的消息；opttype 2、4 为私信，3、5 为系统消息；新的在前，分页
		BackendServer.register("members/findMemberMessageList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String opttype = r.param("opttype", "");
				boolean personal = "2".equals(opttype) || "4".equals(opttype);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> message : CommonEndpoints.newestFirst(Db.select(MESSAGES, "rucode",
						r.param("ucode", "")))) {
					if (personal == "2".equals(message.get("opttype"))) {
						rows.add(withSender(message));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 消息标为已读，或删除（type 1）：sid；data 为 "true"
		BackendServer.register("members/updateSystemMessage.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> message = Db.find(MESSAGES, r.param("sid"));
				if (message == null) {
					return Reply.fail("sid");
				}
				if ("1".equals(r.param("type"))) {
					Db.delete(MESSAGES, "id", r.param("sid"));
				} else {
					message.put("status", "1");
				}
				return Reply.ok("true");
			}
		});

		// 关注的会员（opttype 1）或粉丝（opttype 2）：ucode；分页
		BackendServer.register("members/findAttentionMemberList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.member(r.param("ucode"));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				if (member != null) {
					boolean fans = "2".equals(r.param("opttype"));
					List<Map<String, Object>> links = fans ? Db.select(ATTENTIONS, "objid",
							String.valueOf(member.get("id")), "objtype", "1") : Db.select(ATTENTIONS, "ucode",
							String.valueOf(member.get("ucode")), "objtype", "1");
					for (Map<String, Object> link : CommonEndpoints.newestFirst(links)) {
						Map<String, Object> other = fans ? Db.member(String.valueOf(link.get("ucode")))
								: Db.find(Db.MEMBERS, link.get("objid"));
						if (other != null) {
							rows.add(MemberEndpoints.detail(other));
						}
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 我的黑名单：ucode 拉黑的会员；分页
		BackendServer.register("members/findMemberBlackList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : CommonEndpoints.newestFirst(Db.select(BLACKLISTS, "cucode",
						r.param("ucode", "")))) {
					Map<String, Object> other = Db.member(String.valueOf(link.get("rucode")));
					if (other != null) {
						rows.add(MemberEndpoints.detail(other));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 我的订单：ucode、status；新的在前，分页
		BackendServer.register("members/findMemberOrderList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(Db.select(ORDERS, "ucode", r.param("ucode", ""),
						"status", r.has("status") ? r.param("status") : null)), r));
			}
		});

		// 订单详情：code
		BackendServer.register("members/findOrderDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> order = Db.first(ORDERS, "code", r.param("code", ""));
				return order == null ? Reply.fail("200") : Reply.row(order);
			}
		});

		// 删除订单：code、ucode（只删自己的）
		BackendServer.register("members/delOrderInfo.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				int n = Db.delete(ORDERS, "code", r.param("code", ""), "ucode", r.param("ucode", ""));
				return n == 0 ? Reply.fail("200") : Reply.ok();
			}
		});

		// 按昵称找会员（nickname 为空时全部）；分页
		BackendServer.register("members/findSearchMemberList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String keyword = r.param("nickname", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> member : Db.select(Db.MEMBERS)) {
					Object nickname = member.get("nickname");
					if (keyword.length() == 0 || nickname != null && String.valueOf(nickname).contains(keyword)) {
						rows.add(MemberEndpoints.detail(member));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});
	}

	/** 消息的应答行：另有发件人的 ucode、createid（会员 id）、nickname、icon */
	private static Map<String, Object> withSender(Map<String, Object> message) {
		Map<String, Object> row = Db.copy(message);
		Map<String, Object> sender = Db.member((String) message.get("sucode"));
		if (sender != null) {
			row.put("ucode", sender.get("ucode"));
			row.put("createid", sender.get("id"));
			row.put("nickname", sender.get("nickname"));
			row.put("icon", sender.get("icon"));
		}
		return row;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
