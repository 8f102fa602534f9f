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
	 * 消息：rucode（收件人）、sucode（发件人，系统消息没有）、opttype（会员的私信 2、系统消息 3；发给商家的私信 4、
	 * 商家的系统消息 5；系统消息来自种子或其他写入）、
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
	/** 课程、活动的点评：courseid、ucode、type、content、sumscore、icons、sicons（逗号分隔）、fromapp、createtime */
	public static final String REVIEWLEVELS = "reviewlevels";
	/** 优惠券（运营方的，来自种子）：id、name、amount、starttime、endtime（yyyy-MM-dd）、categoryname、categorypcode */
	public static final String COUPONS = "coupons";
	/** 兑换码（来自种子）：dhcode、couponsid、endtime（兑换截止，yyyy-MM-dd）、isdh（"1" 已兑换） */
	public static final String COUPON_CODES = "couponcodes";
	/** 会员的优惠券：ucode、couponsid、isuse（"1" 已使用）、createtime */
	public static final String MEMBER_COUPONS = "membercoupons";
	/** 成长阶段的标签（运营方的，来自种子）：child_stage_id、label_name、label_icon、lable_desc、sex（"0" 或没有时男女都适用） */
	public static final String STAGE_LABELS = "stagelabels";
	/** 商家合作的申请：ucode、type（1、2 两种合作）、name、mobile、email、remark、fromapp、createtime */
	public static final String MERCHANT_COOPERATIONS = "merchantcooperations";
	/** 发票的名目（来自种子）：id、name */
	public static final String INVOICE_ITEMS = "invoicemms";
	/** 会员的发票信息：ucode、rname、mobile、mmid、mmname、company、address、zipcode */
	public static final String INVOICES = "invoicerecords";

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

		// 私信：sucode 发给 rucode（opttype 1 为发给商家，记为商家的私信 4，否则为会员的私信 2）；被对方拉黑时 "109"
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
						"opttype", "1".equals(r.param("opttype")) ? "4" : "2", "content", r.param("content"), "createtime", now(), "status", "0")));
			}
		});

		// 消息列表：ucode 收到的 opttype 这一类消息（会员的私信 2、系统消息 3，商家的私信 4、系统消息 5）；新的在前，分页
		BackendServer.register("members/findMemberMessageList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> message : CommonEndpoints.newestFirst(Db.select(MESSAGES, "rucode",
						r.param("ucode", ""), "opttype", CourseScreensEndpoints.given(r, "opttype")))) {
					rows.add(withSender(message));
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
		// 会员收藏的课程、活动、大讲堂（objtype 1、2、3）：userid（会员 id，有时）或 ucode 的会员；每行是课程，另有标签 lablelist；新收藏的在前，分页
		BackendServer.register("members/findMemberCollectionList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = r.has("userid") ? Db.find(Db.MEMBERS, r.param("userid")) : Db.member(r.param("ucode"));
				if (member == null) {
					return Reply.fail("200");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : CommonEndpoints.newestFirst(Db.select(CourseScreensEndpoints.COLLECTIONS, "ucode",
						String.valueOf(member.get("ucode"))))) {
					Map<String, Object> course = COURSE_OBJTYPES.contains(String.valueOf(link.get("objtype"))) ? Db.find(
							CourseScreensEndpoints.COURSES, link.get("objid")) : null;
					if (course != null) {
						Map<String, Object> row = Db.copy(course);
						if (!row.containsKey("lablelist")) {
							row.put("lablelist", new ArrayList<Object>());
						}
						rows.add(row);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 会员收藏的 VIP 特权（objtype 5）：ucode；每行是特权，新收藏的在前，分页
		BackendServer.register("members/findMemberPrivilegeList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : CommonEndpoints.newestFirst(Db.select(CourseScreensEndpoints.COLLECTIONS, "ucode",
						r.param("ucode", ""), "objtype", "5"))) {
					Map<String, Object> privilege = Db.find(CourseScreensEndpoints.PRIVILEGES, link.get("objid"));
					if (privilege != null) {
						rows.add(privilege);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 会员持有的 VIP 特权：ucode；每行是特权，另有到期时间 endtime，分页
		BackendServer.register("clubs/findRecommendClubsList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> held : CommonEndpoints.newestFirst(Db.select(CourseScreensEndpoints.MEMBER_PRIVILEGES, "ucode",
						r.param("ucode", "")))) {
					Map<String, Object> privilege = Db.find(CourseScreensEndpoints.PRIVILEGES, held.get("privilegeid"));
					if (privilege != null) {
						Map<String, Object> row = Db.copy(privilege);
						row.put("endtime", held.get("endtime"));
						rows.add(row);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 会员的课程点评：userid（会员 id，有时）或 ucode 的会员；每行另有课程的 name、type、issignup、isstar，新的在前，分页
		BackendServer.register("members/findMemberCourseReviewList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = r.has("userid") ? Db.find(Db.MEMBERS, r.param("userid")) : Db.member(r.param("ucode"));
				if (member == null) {
					return Reply.fail("200");
				}
				return Reply.ok(Db.page(withCourse(Db.select(REVIEWLEVELS, "ucode", String.valueOf(member.get("ucode")))), r));
			}
		});

		// 点评列表：courseid 的点评（课程的点评页：name、icon、userid 为点评人的昵称、头像、会员 id），
		// 或没有 courseid 时 ucode 写的点评（个人中心：name 为课程名）；新的在前，分页
		BackendServer.register("courses/findReviewlevelList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (!r.has("courseid")) {
					return Reply.ok(Db.page(withCourse(Db.select(REVIEWLEVELS, "ucode", r.param("ucode", ""))), r));
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> review : CommonEndpoints.newestFirst(Db.select(REVIEWLEVELS, "courseid", r.param("courseid")))) {
					Map<String, Object> row = Db.copy(review);
					Map<String, Object> author = Db.member((String) review.get("ucode"));
					if (author != null) {
						row.put("name", author.get("nickname"));
						row.put("icon", author.get("icon"));
						row.put("userid", author.get("id"));
					}
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 会员对话题的评论（reviews 表 objtype 1）：ucode；每行另有话题标题 name、话题 id courseid，新的在前，分页
		BackendServer.register("members/findMemberRaidersReviewList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> review : CommonEndpoints.newestFirst(Db.select(CourseScreensEndpoints.REVIEWS, "ucode",
						r.param("ucode", ""), "objtype", "1"))) {
					Map<String, Object> raider = Db.find(RaiderEndpoints.RAIDERS, review.get("objid"));
					if (raider != null) {
						Map<String, Object> row = Db.copy(review);
						row.put("name", raider.get("title"));
						row.put("courseid", raider.get("id"));
						rows.add(row);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 可领取的优惠券：全部，另有 isend（"1" 已过期），分页
		BackendServer.register("coupons/findCouponsList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> coupon : Db.select(COUPONS)) {
					Map<String, Object> row = Db.copy(coupon);
					row.put("isend", ended(coupon.get("endtime")) ? "1" : "0");
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 会员的优惠券：ucode；每行是优惠券（id 为优惠券的 id，应用以它作 couponsid 找可用的 VIP），另有 couponsid、isuse、isend，以及全部未用未过期的面值合计 tallamount；新的在前，分页
		BackendServer.register("members/findMemberCouponsList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				double total = 0;
				for (Map<String, Object> held : CommonEndpoints.newestFirst(Db.select(MEMBER_COUPONS, "ucode", r.param("ucode")))) {
					Map<String, Object> coupon = Db.find(COUPONS, held.get("couponsid"));
					if (coupon != null) {
						Map<String, Object> row = Db.copy(coupon);
						row.put("couponsid", coupon.get("id"));
						row.put("isuse", "1".equals(held.get("isuse")) ? "1" : "0");
						row.put("isend", ended(coupon.get("endtime")) ? "1" : "0");
						if ("0".equals(row.get("isuse")) && "0".equals(row.get("isend"))) {
							total += toDouble(coupon.get("amount"));
						}
						rows.add(row);
					}
				}
				String tallamount = total == Math.rint(total) ? String.valueOf((long) total) : String.valueOf(total);
				for (Map<String, Object> row : rows) {
					row.put("tallamount", tallamount);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 兑换优惠券：dhcode、ucode。Rows[0].issecces 1 成功（券归会员、码记为已兑换）、2 兑换码已过期、0 失败（isdh "1" 已兑换过，否则码不对）
		BackendServer.register("members/findMemberCouponsDhcodeinfo.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				Map<String, Object> code = Db.first(COUPON_CODES, "dhcode", r.param("dhcode", ""));
				if (code == null || Db.find(COUPONS, code.get("couponsid")) == null) {
					return Reply.row(Db.row("issecces", "0", "isdh", "0", "isuse", "0"));
				}
				if ("1".equals(code.get("isdh"))) {
					return Reply.row(Db.row("issecces", "0", "isdh", "1", "isuse", "0"));
				}
				if (ended(code.get("endtime"))) {
					return Reply.row(Db.row("issecces", "2", "isdh", "0", "isuse", "0"));
				}
				code.put("isdh", "1");
				Db.insert(MEMBER_COUPONS, Db.row("ucode", r.param("ucode"), "couponsid", code.get("couponsid"), "isuse", "0", "createtime",
						now()));
				return Reply.row(Db.row("issecces", "1", "isdh", "1", "isuse", "0"));
			}
		});

		// 孩子所在的成长阶段：birthday 为生日（yyyy-MM-dd），或周岁数（相似孩子页选的年龄，如 "3"）；
		// Rows 为那个阶段（不在任何阶段时为空）
		BackendServer.register("grow/findChildStage.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String birthday = r.param("birthday", "");
				if (birthday.matches("\\d+")) {
					java.util.Calendar born = java.util.Calendar.getInstance();
					born.add(java.util.Calendar.YEAR, -Integer.parseInt(birthday));
					birthday = new SimpleDateFormat("yyyy-MM-dd").format(born.getTime());
				}
				Map<String, Object> stage = birthday.length() > 0 ? GrowEndpoints.stageOf(birthday) : null;
				return stage == null ? Reply.ok() : Reply.row(stage);
			}
		});

		// 成长阶段的标签：child_stage_id、sex，分页
		BackendServer.register("grow/findLabelListByStageId.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> label : Db.select(STAGE_LABELS, "child_stage_id", r.param("child_stage_id", ""))) {
					Object sex = label.get("sex");
					if (!r.has("sex") || sex == null || "0".equals(sex) || r.param("sex").equals(sex)) {
						rows.add(label);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 成长阶段的热门话题（growsubjects 中 data_type 2，浏览多的在前）按大类分组：child_stage_id、sex，每组最多 num 条；
		// 每行 KEY（大类名）、categorypcode、categoryccode（组内各条的小类，逗号分隔）、VALUE（[{properties:内容}]）
		BackendServer.register("grow/findGrowChildStageSubjectTop.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				int num = Math.max(1, r.intParam("num", 2));
				Map<String, Map<String, Object>> groups = new java.util.LinkedHashMap<String, Map<String, Object>>();
				for (Map<String, Object> subject : CommonEndpoints.sorted(Db.select(GrowEndpoints.SUBJECTS, "data_type", "2",
						"child_stage_id", r.param("child_stage_id", "")), "browses", true)) {
					Object sex = subject.get("sex");
					if (r.has("sex") && sex != null && !"0".equals(sex) && !r.param("sex").equals(sex)) {
						continue;
					}
					String pcode = String.valueOf(subject.get("categorypcode"));
					Map<String, Object> group = groups.get(pcode);
					if (group == null) {
						Map<String, Object> category = Db.first(CommonEndpoints.CATEGORIES, "code", pcode);
						group = Db.row("KEY", category == null ? "" : category.get("name"), "categorypcode", pcode, "categoryccode", "",
								"VALUE", new ArrayList<Map<String, Object>>());
						groups.put(pcode, group);
					}
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> items = (List<Map<String, Object>>) group.get("VALUE");
					if (items.size() < num) {
						items.add(Db.row("properties", subject));
						if (subject.get("categoryccode") != null) {
							String codes = (String) group.get("categoryccode");
							group.put("categoryccode", codes + (codes.length() == 0 ? "" : ",") + subject.get("categoryccode"));
						}
					}
				}
				return Reply.ok(Db.page(new ArrayList<Map<String, Object>>(groups.values()), r));
			}
		});

		// 商家合作申请：ucode、type、name、mobile（必填）、email、remark、fromapp
		BackendServer.register("members/addMerchantCooperation.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (!r.has("name") || !r.has("mobile")) {
					return Reply.fail("mobile");
				}
				return Reply.row(Db.insert(MERCHANT_COOPERATIONS, Db.row("ucode", r.param("ucode", "0"), "type", r.param("type", "1"),
						"name", r.param("name"), "mobile", r.param("mobile"), "email", r.param("email", ""), "remark", r.param("remark", ""),
						"fromapp", r.param("fromapp"), "createtime", now())));
			}
		});

		// 发票名目：全部
		BackendServer.register("common/findInvoicemmList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(Db.select(INVOICE_ITEMS), r));
			}
		});

		// 会员的发票信息：ucode，新的在前，分页
		BackendServer.register("members/findMemberInvoicerecordList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(Db.select(INVOICES, "ucode", r.param("ucode", ""))), r));
			}
		});

		// 添加发票信息：ucode 与 INVOICE_COLUMNS
		BackendServer.register("members/addInvoicerecord.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				Map<String, Object> invoice = Db.row("ucode", r.param("ucode"));
				for (String column : INVOICE_COLUMNS) {
					invoice.put(column, r.param(column, ""));
				}
				return Reply.row(Db.insert(INVOICES, invoice));
			}
		});

		// 修改发票信息：invoiceid 与 INVOICE_COLUMNS
		BackendServer.register("members/updateMemberInvoiceInfo.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> invoice = Db.find(INVOICES, r.param("invoiceid"));
				if (invoice == null) {
					return Reply.fail("200");
				}
				for (String column : INVOICE_COLUMNS) {
					if (r.param(column) != null) {
						invoice.put(column, r.param(column));
					}
				}
				return Reply.row(invoice);
			}
		});

		// 商家详情（商家中心）：teacherid；另有发布的课程数 ccount、活动数 acount、大讲堂数 mcount
		BackendServer.register("teachers/findMerchantDeatil.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> teacher = Db.find(CourseScreensEndpoints.TEACHERS, r.param("teacherid"));
				if (teacher == null) {
					return Reply.fail("200");
				}
				Map<String, Object> row = Db.copy(teacher);
				Map<String, Object> member = Db.member((String) teacher.get("tucode"));
				String userid = member == null ? "" : String.valueOf(member.get("id"));
				row.put("ccount", String.valueOf(Db.count(CourseScreensEndpoints.COURSES, "userid", userid, "type", "0")));
				row.put("acount", String.valueOf(Db.count(CourseScreensEndpoints.COURSES, "userid", userid, "type", "1")));
				row.put("mcount", String.valueOf(Db.count(CourseScreensEndpoints.COURSES, "userid", userid, "type", "2")));
				return Reply.row(row);
			}
		});
	}

	/** 收藏中指向 courses 表的 objtype：课程、活动、大讲堂 */
	private static final List<String> COURSE_OBJTYPES = java.util.Arrays.asList("1", "2", "3");

	/** 发票信息里应用填写的列 */
	private static final String[] INVOICE_COLUMNS = { "rname", "mobile", "mmid", "mmname", "company", "address", "zipcode" };

	/**
	 * 会员详情里个人中心读的数目（MemberEndpoints.detail 调用）：收藏 coursenums、点评 coursereviews、报名的活动 applyactnum、
	 * 所在的团 clubsnum；证书 identitynum；会员是商家（teachers 表 tucode）时另有 tid、iscan（商家的 iscan，默认 "1"）、
	 * merchantname 和发布的课程 pubcoursenum、活动 pubactnum、大讲堂 pubdjtnum
	 */
	static void addCounts(Map<String, Object> member, Map<String, Object> detail) {
		String ucode = String.valueOf(member.get("ucode"));
		String userid = String.valueOf(member.get("id"));
		detail.put("coursenums", String.valueOf(Db.count(CourseScreensEndpoints.COLLECTIONS, "ucode", ucode)));
		detail.put("coursereviews", String.valueOf(Db.count(REVIEWLEVELS, "ucode", ucode)
				+ Db.count(CourseScreensEndpoints.REVIEWS, "ucode", ucode, "objtype", "1")));
		List<Object> acts = new ArrayList<Object>();
		for (Map<String, Object> signup : Db.select(CourseScreensEndpoints.SIGNUPS, "ucode", ucode)) {
			if (!acts.contains(signup.get("actid"))) {
				acts.add(signup.get("actid"));
			}
		}
		detail.put("applyactnum", String.valueOf(acts.size()));
		detail.put("clubsnum", String.valueOf(Db.count(ClubEndpoints.CLUBS, "cucode", ucode)
				+ Db.count(ClubEndpoints.CLUBMEMBERS, "ucode", ucode)));
		Map<String, Object> teacher = Db.first(CourseScreensEndpoints.TEACHERS, "tucode", ucode);
		detail.put("identitynum", String.valueOf(CourseScreensEndpoints.certificates(ucode).size()));
		if (teacher != null) {
			String tid = String.valueOf(teacher.get("id"));
			detail.put("tid", tid);
			detail.put("iscan", teacher.get("iscan") == null ? "1" : teacher.get("iscan"));
			detail.put("merchantname", teacher.get("name"));
			detail.put("pubcoursenum", String.valueOf(Db.count(CourseScreensEndpoints.COURSES, "userid", userid, "type", "0")));
			detail.put("pubactnum", String.valueOf(Db.count(CourseScreensEndpoints.COURSES, "userid", userid, "type", "1")));
			detail.put("pubdjtnum", String.valueOf(Db.count(CourseScreensEndpoints.COURSES, "userid", userid, "type", "2")));
		}
	}

	/** 会员的点评的应答行（新的在前）：另有课程的 name、type、issignup、isstar */
	private static List<Map<String, Object>> withCourse(List<Map<String, Object>> reviews) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> review : CommonEndpoints.newestFirst(reviews)) {
			Map<String, Object> row = Db.copy(review);
			Map<String, Object> course = Db.find(CourseScreensEndpoints.COURSES, review.get("courseid"));
			if (course != null) {
				row.put("name", course.get("name"));
				row.put("type", course.get("type"));
				row.put("issignup", course.get("issignup"));
				row.put("isstar", course.get("isstar"));
			}
			rows.add(row);
		}
		return rows;
	}

	/** 日期（yyyy-MM-dd 开头）已经过去：早于今天 */
	private static boolean ended(Object date) {
		if (date == null || String.valueOf(date).length() < 10) {
			return false;
		}
		return String.valueOf(date).substring(0, 10).compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	private static double toDouble(Object value) {
		try {
			return Double.parseDouble(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 消息的应答行：另有发件人的 ucode、createid（会员 id；系统消息没有发件人，为 "0"）、nickname、icon */
	private static Map<String, Object> withSender(Map<String, Object> message) {
		Map<String, Object> row = Db.copy(message);
		row.put("createid", "0");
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
