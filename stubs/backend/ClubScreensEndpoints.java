/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 提升团、VIP、话题与问答各界面调用的路径，在 register() 里用 BackendServer.register 登记（任何前缀）。
 * 提升团和成员用 ClubEndpoints 的 clubs、clubmembers 两张表；成员行的 identitys 为 "3" 时是管理员（精英），
 * 没有该列时是普通成员 "2"，创建者（团的 cucode）是团长 "1"。
 * 失败时 data 为调用方比较的错误号："200" 用户不存在、"561" 已经加入、"107" 团名已存在。
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ClubScreensEndpoints {
	/** 提升团聊天室：clubsid、ucode、content、ismsg（0 文字、1 系统、2 分享、3 图片）、sicon、titile、shareurl、iconurl、createtime */
	public static final String CLUBCHATS = "clubchats";
	/** 提升团照片：clubsid、ucode、userid（上传者的会员 id）、icon、sicon、createtime */
	public static final String CLUBICONS = "clubicons";
	/** 提升团广播：clubsid、ucode、content、createtime */
	public static final String CLUBBROADCASTS = "clubbroadcasts";

	/** 提升团嘉宾：clubsid、name、icon、sicon、descript（运营方录入，来自种子） */
	public static final String CLUBGUESTS = "clubguests";
	/** 邀请记录：ucode（邀请人）、objid（团）、objtype（0 邀请入团、1 邀请成为 VIP）、privilegeid、userid（被邀请的会员 id）、createtime */
	public static final String INVITERECORDS = "inviterecords";
	/** 开通 VIP 的申请：clubsid、ucode、status（0 待审核；审核由运营方做，开通的团在种子里 isprivilege 为 "1"）、createtime */
	public static final String CLUBS_VIP_OPENED = "clubprivilegeapplies";
	/** VIP 特权的现场体验：privilegeid、name、descript、icons、sicons（逗号分隔的图片地址）、createtime */
	public static final String PRIVILEGE_EXPLAINS = "privilegeexplains";

	static void register() {
		// 可邀请的会员：ucode 关注的会员（好友），nickname 筛选，分页；行：objid（会员 id）、ucode、nickname、icon、status
		BackendServer.register("clubs/findInviterMemberList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> a : Db.select(AccountScreensEndpoints.ATTENTIONS, "ucode", r.param("ucode", ""), "objtype", "1")) {
					Map<String, Object> friend = Db.find(Db.MEMBERS, a.get("objid"));
					if (friend != null && (!r.has("nickname") || String.valueOf(friend.get("nickname")).contains(r.param("nickname")))) {
						rows.add(Db.row("objid", friend.get("id"), "ucode", friend.get("ucode"), "nickname", friend.get("nickname"),
								"icon", friend.get("icon"), "status", friend.get("status")));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 邀请：ucode（团里的人）、objid（团）、objtype、privilegeid、userids（逗号分隔的会员 id）；每位被邀请的人收到一条系统消息
		BackendServer.register("clubs/addInviterecord.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> inviter = Db.member(r.param("ucode"));
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("objid"));
				if (inviter == null) {
					return Reply.fail("200");
				}
				if (club == null || "0".equals(identity(club, r.param("ucode"))) || !r.has("userids")) {
					return Reply.fail("201");
				}
				boolean vip = "1".equals(r.param("objtype"));
				for (String userid : r.param("userids").split(",")) {
					Map<String, Object> invitee = Db.find(Db.MEMBERS, userid.trim());
					if (invitee == null) {
						continue;
					}
					Db.insert(INVITERECORDS, Db.row("ucode", r.param("ucode"), "objid", club.get("id"), "objtype", r.param("objtype", "0"),
							"privilegeid", r.param("privilegeid"), "userid", invitee.get("id"), "createtime", now()));
					Db.insert(AccountScreensEndpoints.MESSAGES, Db.row("rucode", invitee.get("ucode"), "sucode", r.param("ucode"), "opttype",
							"3", "content", inviter.get("nickname") + (vip ? "邀请你成为提升团“" : "邀请你加入提升团“") + club.get("name") + "”",
							"objid", vip ? r.param("privilegeid") : club.get("id"), "objtype", vip ? "5" : "1", "status", "0",
							"createtime", now()));
				}
				return Reply.ok();
			}
		});

		// 提升团动态：clubsid；相册的照片（objtype 2）和团内的 PK（objtype 1），新的在前，分页
		BackendServer.register("clubs/findClubsDynamicList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String clubsid = r.param("clubsid", "");
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, clubsid);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> icon : Db.select(CLUBICONS, "clubsid", clubsid)) {
					Map<String, Object> row = withSender(icon, "usicon");
					row.put("objtype", "2");
					row.put("objid", icon.get("id"));
					row.put("clubsicon", icon.get("icon"));
					row.put("clubssicon", icon.get("sicon"));
					rows.add(row);
				}
				for (Map<String, Object> pk : Db.select(KnowledgeScreensEndpoints.PKS, "clubsid", clubsid)) {
					Map<String, Object> row = Db.row("objtype", "1", "objid", pk.get("id"), "pkid", pk.get("id"), "pkname", pk.get("name"),
							"enddate", pk.get("endtime"), "content", pk.get("descript"), "objename", club == null ? null : club.get("name"),
							"createtime", pk.get("createtime"));
					rows.add(row);
				}
				return Reply.ok(Db.page(CommonEndpoints.sorted(rows, "createtime", true), r));
			}
		});

		// 提升团嘉宾：clubsid，分页
		BackendServer.register("clubs/findClubsGuestList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.list(CLUBGUESTS, r, "clubsid"));
			}
		});

		// 提升团的 VIP 特权：clubsid（团的）筛选；给 couponsid 时只列这张优惠券可使用分类（categorypcode，没有时全部）的，
		// 新的在前，分页；行为 privileges 的行
		BackendServer.register("clubs/findPrivilegeList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> coupon = r.has("couponsid") ? Db.find(AccountScreensEndpoints.COUPONS, r.param("couponsid")) : null;
				if (r.has("couponsid") && coupon == null) {
					return Reply.ok(Db.page(new ArrayList<Map<String, Object>>(), r));
				}
				String category = coupon == null || "".equals(coupon.get("categorypcode")) ? null : (String) coupon.get("categorypcode");
				List<Map<String, Object>> rows = Db.select(CourseScreensEndpoints.PRIVILEGES, "clubsid", CommonEndpoints.given(r, "clubsid"),
						"categorypcode", category);
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(rows), r));
			}
		});

		// VIP 特权详情：privilegeid、ucode（看的人）；另有已售 buycount、团长的 userid 与 mmobile、看的人是否已有 isjoin、
		// 含这项特权的课程班级 goodslst（[{properties:{courseid、name、icon、classname、classprice、classvipprice...}}]）、explainlst
		BackendServer.register("clubs/findPubPrivilegeDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> vip = Db.find(CourseScreensEndpoints.PRIVILEGES, r.param("privilegeid"));
				if (vip == null) {
					return Reply.fail("201");
				}
				String id = String.valueOf(vip.get("id"));
				Map<String, Object> row = Db.copy(vip);
				row.put("buycount", String.valueOf(Db.count(CourseScreensEndpoints.MEMBER_PRIVILEGES, "privilegeid", id)));
				row.put("isjoin", Db.first(CourseScreensEndpoints.MEMBER_PRIVILEGES, "privilegeid", id, "ucode", r.param("ucode", "")) != null ? "1" : "0");
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, vip.get("clubsid"));
				Map<String, Object> leader = club == null ? null : Db.member(String.valueOf(club.get("cucode")));
				if (leader != null) {
					row.put("userid", leader.get("id"));
					row.put("mmobile", leader.get("mobile"));
				}
				List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> cls : Db.select(CourseScreensEndpoints.COURSE_CLASSES, "privilegeid", id)) {
					Map<String, Object> course = Db.find(CourseScreensEndpoints.COURSES, cls.get("courseid"));
					if (course != null) {
						Map<String, Object> properties = Db.copy(course);
						properties.put("courseid", course.get("id"));
						properties.put("classname", cls.get("name"));
						properties.put("classprice", cls.get("price"));
						properties.put("classisvip", cls.get("isvip"));
						properties.put("classvipprice", cls.get("vipprice"));
						goods.add(Db.row("properties", properties));
					}
				}
				row.put("goodslst", goods);
				if (!row.containsKey("explainlst")) {
					row.put("explainlst", explains(id));
				}
				return Reply.row(row);
			}
		});

		// 课程的 VIP 团：courseid；有班级含其 VIP 特权的团，行同团列表（ucode 的身份），分页
		BackendServer.register("clubs/findCoursePrivilegeClubsList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Object> seen = new ArrayList<Object>();
				for (Map<String, Object> cls : Db.select(CourseScreensEndpoints.COURSE_CLASSES, "courseid", r.param("courseid", ""))) {
					Map<String, Object> vip = Db.find(CourseScreensEndpoints.PRIVILEGES, cls.get("privilegeid"));
					Map<String, Object> club = vip == null ? null : Db.find(ClubEndpoints.CLUBS, vip.get("clubsid"));
					if (club != null && !seen.contains(club.get("id"))) {
						seen.add(club.get("id"));
						rows.add(ClubEndpoints.row(club, r.param("ucode", "0")));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 团的 VIP 会员：clubsid；每项特权一行，pmlst 为持有它的会员 [{properties:{rucode、nickname、uicon、isprivilege}}]，分页
		BackendServer.register("clubs/findPrivilegeMemberList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> vip : Db.select(CourseScreensEndpoints.PRIVILEGES, "clubsid", r.param("clubsid", ""))) {
					Map<String, Object> row = Db.copy(vip);
					List<Map<String, Object>> holders = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> mp : Db.select(CourseScreensEndpoints.MEMBER_PRIVILEGES, "privilegeid", String.valueOf(vip.get("id")))) {
						Map<String, Object> member = Db.member(String.valueOf(mp.get("ucode")));
						if (member != null) {
							holders.add(Db.row("properties", Db.row("rucode", member.get("ucode"), "nickname", member.get("nickname"),
									"uicon", member.get("icon"), "isprivilege", "1")));
						}
					}
					row.put("pmlst", holders);
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 一项 VIP 特权的持有者：clubsid、privilegeid（团的特权）；行：ucode、nickname、uicon、identitys（在团里的身份），分页
		BackendServer.register("clubs/findPrivilegeMemberDetailList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid", ""));
				if (club != null && Db.first(CourseScreensEndpoints.PRIVILEGES, "id", r.param("privilegeid", ""), "clubsid",
						String.valueOf(club.get("id"))) != null) {
					for (Map<String, Object> mp : Db.select(CourseScreensEndpoints.MEMBER_PRIVILEGES, "privilegeid", r.param("privilegeid"))) {
						Map<String, Object> member = Db.member(String.valueOf(mp.get("ucode")));
						if (member != null) {
							rows.add(Db.row("ucode", member.get("ucode"), "nickname", member.get("nickname"), "uicon", member.get("icon"),
									"identitys", identity(club, String.valueOf(member.get("ucode")))));
						}
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 申请开通 VIP：ucode（团长）、clubsid；已申请过时 "106"
		BackendServer.register("clubs/openClubsPrivilege.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (club == null || !"1".equals(identity(club, r.param("ucode")))) {
					return Reply.fail("201");
				}
				if (Db.first(CLUBS_VIP_OPENED, "clubsid", String.valueOf(club.get("id"))) != null) {
					return Reply.fail("106");
				}
				Db.insert(CLUBS_VIP_OPENED, Db.row("clubsid", club.get("id"), "ucode", r.param("ucode"), "status", "0", "createtime", now()));
				return Reply.ok();
			}
		});


		// 团长新建 VIP 特权：ucode（团长）、clubsid、name、price、endtime、descript、content（备注）、tynum（现场体验次数）、
		// 分类和城市、图片（image0 文件或 image 地址）；只给 privilegeid 时是修改已有特权的 tynum。data.Rows[0].privilegeid
		BackendServer.register("clubs/addPrivilege.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (r.has("privilegeid")) {
					Map<String, Object> vip = Db.find(CourseScreensEndpoints.PRIVILEGES, r.param("privilegeid"));
					if (vip == null) {
						return Reply.fail("201");
					}
					if (r.has("tynum")) {
						vip.put("tynum", r.param("tynum"));
					}
					return Reply.row(Db.row("privilegeid", vip.get("id")));
				}
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (club == null || !"1".equals(identity(club, r.param("ucode"))) || !r.has("name")) {
					return Reply.fail("201");
				}
				List<String> images = images(r);
				String icon = images.isEmpty() ? null : images.get(0);
				Map<String, Object> vip = Db.insert(CourseScreensEndpoints.PRIVILEGES, Db.row("clubsid", club.get("id"), "ucode",
						r.param("ucode"), "name", r.param("name"), "price", r.param("price"), "endtime", r.param("endtime"), "descript",
						r.param("descript"), "content", r.param("content"), "tynum", r.param("tynum"), "icon", icon, "sicon", icon,
						"categorypcode", r.param("categorypcode"), "categoryccode", r.param("categoryccode"), "categorynames",
						r.param("categorynames"), "citycode", r.param("citycode"), "areacode", r.param("areacode"), "citynames",
						r.param("citynames"), "createtime", now()));
				return Reply.row(Db.row("privilegeid", vip.get("id")));
			}
		});

		// 给 VIP 特权加一条现场体验：privilegeid、clubsid、name、descript、图片（image0..image4 文件或 image 地址）
		BackendServer.register("clubs/updatePrivilege.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> vip = Db.find(CourseScreensEndpoints.PRIVILEGES, r.param("privilegeid"));
				if (vip == null || (r.has("clubsid") && !r.param("clubsid").equals(String.valueOf(vip.get("clubsid"))))
						|| !r.has("name")) {
					return Reply.fail("201");
				}
				String icons = join(images(r));
				return Reply.row(Db.insert(PRIVILEGE_EXPLAINS, Db.row("privilegeid", vip.get("id"), "name", r.param("name"),
						"descript", r.param("descript"), "icons", icons, "sicons", icons, "createtime", now())));
			}
		});

		// 团长看 VIP 特权（修改时）：privilegeid；特权的行，另有现场体验 explainlist（[{properties:{id、name、descript、icons、sicons}}]）
		BackendServer.register("clubs/findPrivilegeDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> vip = Db.find(CourseScreensEndpoints.PRIVILEGES, r.param("privilegeid"));
				if (vip == null) {
					return Reply.fail("201");
				}
				Map<String, Object> row = Db.copy(vip);
				row.put("explainlist", explains(String.valueOf(vip.get("id"))));
				return Reply.row(row);
			}
		});

		// 商家（ucode）发布的课程，新的在前，分页；已关联这项 VIP 特权（privilegeid）的课程另有其班级的
		// classname、classprice、classisvip、classvipprice
		BackendServer.register("clubs/findPrivilegeCourseList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.member(r.param("ucode"));
				if (member == null) {
					return Reply.fail("200");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> course : CommonEndpoints.newestFirst(Db.select(CourseScreensEndpoints.COURSES, "userid",
						String.valueOf(member.get("id"))))) {
					Map<String, Object> row = Db.copy(course);
					Map<String, Object> cls = Db.first(CourseScreensEndpoints.COURSE_CLASSES, "courseid", String.valueOf(course.get("id")),
							"privilegeid", r.param("privilegeid", ""));
					if (cls != null) {
						row.put("classname", cls.get("name"));
						row.put("classprice", cls.get("price"));
						row.put("classisvip", cls.get("isvip"));
						row.put("classvipprice", cls.get("vipprice"));
					}
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 把课程的一个班级关联到 VIP 特权：privilegeid、clubsid、courseid、classid、isvip、vipprice、endtime；
		// 班级已关联过 VIP 时 "111"
		BackendServer.register("clubs/addPrivilegeCourse.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> vip = Db.find(CourseScreensEndpoints.PRIVILEGES, r.param("privilegeid"));
				Map<String, Object> course = Db.find(CourseScreensEndpoints.COURSES, r.param("courseid"));
				Map<String, Object> cls = Db.first(CourseScreensEndpoints.COURSE_CLASSES, "id", r.param("classid", ""), "courseid",
						r.param("courseid", ""));
				if (vip == null || course == null || cls == null) {
					return Reply.fail("201");
				}
				Object bound = cls.get("privilegeid");
				if (bound != null && !"".equals(bound) && !"0".equals(bound)) {
					return Reply.fail("111");
				}
				cls.put("privilegeid", String.valueOf(vip.get("id")));
				cls.put("isvip", r.param("isvip", "0"));
				cls.put("vipprice", r.param("vipprice"));
				cls.put("endtime", r.param("endtime", String.valueOf(vip.get("endtime"))));
				course.put("isprivilege", "1");
				return Reply.ok();
			}
		});

		// 提升团详情：clubsid、ucode（看的人）；行同列表，另有照片数 iconnum、照片与聊天是否有新的 icisnew/pkisnew
		BackendServer.register("clubs/findClubsInfo.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
				if (club == null) {
					return Reply.fail("201");
				}
				return Reply.row(clubRow(club, r.param("ucode", "0")));
			}
		});

		// 加入提升团：ucode、clubsid
		BackendServer.register("clubs/addClubsMembers.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.member(r.param("ucode"));
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
				if (member == null) {
					return Reply.fail("200");
				}
				if (club == null) {
					return Reply.fail("201");
				}
				if (!"0".equals(identity(club, r.param("ucode")))) {
					return Reply.fail("561");
				}
				Db.insert(ClubEndpoints.CLUBMEMBERS, Db.row("clubsid", club.get("id"), "ucode", r.param("ucode"),
						"identitys", "2", "createtime", now()));
				return Reply.ok();
			}
		});

		// 退出（opttype 1）或踢出（opttype 2）成员：ucode 为离开的成员，clubsid；团长不能离开自己的团
		BackendServer.register("clubs/delClubsMember.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				int n = Db.delete(ClubEndpoints.CLUBMEMBERS, "clubsid", r.param("clubsid", ""), "ucode", r.param("ucode", ""));
				return n > 0 ? Reply.ok() : Reply.fail("201");
			}
		});

		// 成员列表：clubsid，团长在前，再按加入先后；行：ucode、nickname、icon、identitys、isprivilege
		BackendServer.register("clubs/findClubsMemberList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				if (club == null) {
					return Reply.ok(Db.page(rows, r));
				}
				if (club.get("cucode") != null) {
					rows.add(memberRow(club, String.valueOf(club.get("cucode"))));
				}
				for (Map<String, Object> m : Db.select(ClubEndpoints.CLUBMEMBERS, "clubsid", String.valueOf(club.get("id")))) {
					rows.add(memberRow(club, String.valueOf(m.get("ucode"))));
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 设管理员：clubsid、userids（逗号分隔的会员 id，是管理员的全部；不在其中的管理员变回成员）
		BackendServer.register("clubs/addClubsManagers.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<String> ids = Arrays.asList(r.param("userids", "").split(","));
				for (Map<String, Object> m : Db.select(ClubEndpoints.CLUBMEMBERS, "clubsid", r.param("clubsid", ""))) {
					Map<String, Object> member = Db.member(String.valueOf(m.get("ucode")));
					m.put("identitys", member != null && ids.contains(String.valueOf(member.get("id"))) ? "3" : "2");
				}
				return Reply.ok();
			}
		});

		// 创建提升团：ucode（团长）、name、descript、分类和城市、file（图标）
		BackendServer.register("clubs/addClubs.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if ("1".equals(r.param("iszzs"))) {
					// 战队：会员在这个分类下已有的战队就用它，没有时建一个（战队不按名字查重）
					Map<String, Object> team = Db.first(ClubEndpoints.CLUBS, "cucode", r.param("ucode"), "iszzs", "1",
							"categoryccode", r.param("categoryccode", ""));
					if (team == null) {
						team = Db.insert(ClubEndpoints.CLUBS, Db.row("name", r.param("name"), "icon", r.param("file"), "cucode",
								r.param("ucode"), "iszzs", "1", "categorypcode", r.param("categorypcode"), "categoryccode",
								r.param("categoryccode"), "categorynames", r.param("categorynames"), "isshow", "1", "isdel", "1",
								"istop", "0", "createtime", now()));
					}
					Map<String, Object> row = clubRow(team, r.param("ucode"));
					row.put("clubsid", team.get("id"));
					return Reply.row(row);
				}
				if (Db.first(ClubEndpoints.CLUBS, "name", r.param("name", "")) != null) {
					return Reply.fail("107");
				}
				Map<String, Object> club = Db.insert(ClubEndpoints.CLUBS, Db.row("name", r.param("name"), "descript",
						r.param("descript"), "icon", r.param("file"), "cucode", r.param("ucode"), "categorypcode",
						r.param("categorypcode"), "categoryccode", r.param("categoryccode"), "categorynames",
						r.param("categorynames"), "citycode", r.param("citycode"), "areacode", r.param("areacode"),
						"citynames", r.param("citynames"), "isshow", "1", "isdel", "1", "istop", "0", "createtime", now()));
				return Reply.row(club);
			}
		});

		// 修改提升团资料：clubsid，给出的列（name、descript、分类、城市、isshow）
		BackendServer.register("clubs/updateClubsInfo.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
				if (club == null) {
					return Reply.fail("201");
				}
				Map<String, Object> same = Db.first(ClubEndpoints.CLUBS, "name", r.param("name"));
				if (r.has("name") && same != null && same != club) {
					return Reply.fail("107");
				}
				for (String key : new String[] { "name", "descript", "categorypcode", "categoryccode", "categorynames",
						"citycode", "areacode", "citynames", "isshow" }) {
					if (r.has(key)) {
						club.put(key, r.param(key));
					}
				}
				return Reply.row(club);
			}
		});

		// 更换提升团图标：clubsid、file
		BackendServer.register("clubs/updateClubsIcon.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
				if (club == null || !r.has("file")) {
					return Reply.fail("201");
				}
				club.put("icon", r.param("file"));
				return Reply.row(club);
			}
		});

		// 聊天室消息：clubsid，最新的 pageRows 条，按时间先后（最新的在最后）；行另有发送者的 userid、nickname、uicon、childsex、childage
		BackendServer.register("clubs/findClubschatroomList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> page = Db.page(CommonEndpoints.newestFirst(Db.select(CLUBCHATS, "clubsid", r.param("clubsid", ""))), r);
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("Rows");
				List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> chat : rows) {
					shown.add(withSender(chat, "uicon"));
				}
				Collections.reverse(shown);
				page.put("Rows", shown);
				return Reply.ok(page);
			}
		});

		// 发言：ucode、clubsid、content（成员才能发言）
		BackendServer.register("clubs/addClubschatroom.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return addChat(r, Db.row("ismsg", "0", "content", r.param("content")));
			}
		});

		// 发图片：ucode、clubsid、file；图片也进照片列表
		BackendServer.register("clubs/addClubschatroomIcon.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Object reply = addChat(r, Db.row("ismsg", "3", "sicon", r.param("file")));
				if ("1".equals(((Map<?, ?>) reply).get("code"))) {
					Db.insert(CLUBICONS, Db.row("clubsid", r.param("clubsid"), "ucode", r.param("ucode"), "icon",
							r.param("file"), "sicon", r.param("file"), "createtime", now()));
				}
				return reply;
			}
		});

		// 分享到提升团：ucode、clubsid、content、iconurl、titile、shareurl
		BackendServer.register("clubs/addClubsShare.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return addChat(r, Db.row("ismsg", "2", "content", r.param("content"), "iconurl", r.param("iconurl"),
						"titile", r.param("titile"), "shareurl", r.param("shareurl")));
			}
		});

		// 提升团照片：clubsid，新的在前，分页；行另有上传者昵称 mname、会员 id userid
		BackendServer.register("clubs/findClubsIconList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> icon : CommonEndpoints.newestFirst(Db.select(CLUBICONS, "clubsid", r.param("clubsid", "")))) {
					Map<String, Object> row = Db.copy(icon);
					Map<String, Object> member = Db.member(String.valueOf(icon.get("ucode")));
					row.put("mname", member == null ? "" : member.get("nickname"));
					row.put("userid", icon.get("userid") != null || member == null ? icon.get("userid") : member.get("id"));
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 上传提升团照片：ucode、clubsid、file
		BackendServer.register("clubs/addClubsIcons.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
				if (club == null || "0".equals(identity(club, r.param("ucode"))) || !r.has("file")) {
					return Reply.fail("201");
				}
				Map<String, Object> uploader = Db.member(r.param("ucode"));
				return Reply.row(Db.insert(CLUBICONS, Db.row("clubsid", club.get("id"), "ucode", r.param("ucode"), "userid",
						uploader == null ? null : uploader.get("id"), "icon",
						r.param("file"), "sicon", r.param("file"), "createtime", now())));
			}
		});

		// 提升团广播：clubsid，新的在前，分页；行另有发布者的 nickname、usicon
		BackendServer.register("clubs/findClubsBroadcastList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : CommonEndpoints.newestFirst(Db.select(CLUBBROADCASTS, "clubsid", r.param("clubsid", "")))) {
					rows.add(withSender(b, "usicon"));
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 发布广播：ucode、clubsid、content（团里的人都可发布）
		BackendServer.register("clubs/addClubsBroadcast.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
				if (club == null || "0".equals(identity(club, r.param("ucode"))) || !r.has("content")) {
					return Reply.fail("201");
				}
				return Reply.row(Db.insert(CLUBBROADCASTS, Db.row("clubsid", club.get("id"), "ucode", r.param("ucode"),
						"content", r.param("content"), "createtime", now())));
			}
		});
	}

	/** ucode 在团里的身份："1" 团长、"3" 管理员、"2" 成员、"0" 不是成员 */
	static String identity(Map<String, Object> club, String ucode) {
		String who = ClubEndpoints.identity(club, ucode);
		if ("2".equals(who)) {
			Map<String, Object> m = Db.first(ClubEndpoints.CLUBMEMBERS, "clubsid", String.valueOf(club.get("id")), "ucode", ucode);
			if (m != null && m.get("identitys") != null) {
				return String.valueOf(m.get("identitys"));
			}
		}
		return who;
	}

	/** 应答中的团：ClubEndpoints 的一行，身份按管理员区分，另有照片数、团长头像和是否商家 */
	static Map<String, Object> clubRow(Map<String, Object> club, String ucode) {
		Map<String, Object> row = ClubEndpoints.row(club, ucode);
		String id = String.valueOf(club.get("id"));
		row.put("identitys", identity(club, ucode));
		row.put("iconnum", String.valueOf(Db.count(CLUBICONS, "clubsid", id)));
		row.put("guestnum", String.valueOf(Db.count(CLUBGUESTS, "clubsid", id)));
		Map<String, Object> vip = Db.first(CourseScreensEndpoints.PRIVILEGES, "clubsid", id);
		row.put("privilegeid", vip == null ? "0" : vip.get("id"));
		Map<String, Object> creator = Db.member(String.valueOf(club.get("cucode")));
		if (creator != null) {
			row.put("usicon", creator.get("icon"));
			row.put("ismerchant", creator.get("ismerchant"));
		}
		return row;
	}

	/** 请求里的图片地址：image 文字（逗号分隔）和上传的 image0、image1…… */
	static List<String> images(Request r) {
		List<String> images = new ArrayList<String>();
		if (r.has("image")) {
			images.addAll(Arrays.asList(r.param("image").split(",")));
		}
		for (int i = 0; r.has("image" + i); i++) {
			images.add(r.param("image" + i));
		}
		return images;
	}

	static String join(List<String> values) {
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			joined.append(joined.length() > 0 ? "," : "").append(value);
		}
		return joined.toString();
	}

	/** VIP 特权的现场体验，先加的在前：[{properties:{...}}] */
	static List<Map<String, Object>> explains(String privilegeid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> explain : Db.select(PRIVILEGE_EXPLAINS, "privilegeid", privilegeid)) {
			list.add(Db.row("properties", Db.copy(explain)));
		}
		return list;
	}

	/** 成员列表的一行 */
	static Map<String, Object> memberRow(Map<String, Object> club, String ucode) {
		Map<String, Object> member = Db.member(ucode);
		return Db.row("ucode", ucode, "nickname", member == null ? "" : member.get("nickname"), "icon",
				member == null ? "" : member.get("icon"), "userid", member == null ? "" : member.get("id"),
				"identitys", identity(club, ucode), "isprivilege", "0");
	}

	/** 行的副本，另有发送者的 userid、nickname、头像（以 iconKey 为名）、childsex、childage */
	static Map<String, Object> withSender(Map<String, Object> row, String iconKey) {
		Map<String, Object> copy = Db.copy(row);
		Map<String, Object> member = Db.member(String.valueOf(row.get("ucode")));
		if (member != null) {
			Map<String, Object> detail = MemberEndpoints.detail(member);
			copy.put("userid", detail.get("userid"));
			copy.put("nickname", detail.get("nickname"));
			copy.put(iconKey, detail.get("icon"));
			copy.put("childsex", detail.get("childsex"));
			copy.put("childage", detail.get("childage"));
		}
		return copy;
	}

	/** 团员在聊天室加一条消息 */
	static Object addChat(Request r, Map<String, Object> chat) {
		Map<String, Object> club = Db.find(ClubEndpoints.CLUBS, r.param("clubsid"));
		if (Db.member(r.param("ucode")) == null) {
			return Reply.fail("200");
		}
		if (club == null || "0".equals(identity(club, r.param("ucode")))) {
			return Reply.fail("201");
		}
		chat.put("clubsid", club.get("id"));
		chat.put("ucode", r.param("ucode"));
		chat.put("createtime", now());
		return Reply.row(Db.insert(CLUBCHATS, chat));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
