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
	/** 提升团照片：clubsid、ucode、icon、sicon、createtime */
	public static final String CLUBICONS = "clubicons";
	/** 提升团广播：clubsid、ucode、content、createtime */
	public static final String CLUBBROADCASTS = "clubbroadcasts";

	static void register() {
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

		// 提升团照片：clubsid，新的在前，分页；行另有上传者昵称 mname
		BackendServer.register("clubs/findClubsIconList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> icon : CommonEndpoints.newestFirst(Db.select(CLUBICONS, "clubsid", r.param("clubsid", "")))) {
					Map<String, Object> row = Db.copy(icon);
					Map<String, Object> member = Db.member(String.valueOf(icon.get("ucode")));
					row.put("mname", member == null ? "" : member.get("nickname"));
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
				return Reply.row(Db.insert(CLUBICONS, Db.row("clubsid", club.get("id"), "ucode", r.param("ucode"), "icon",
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
		Map<String, Object> creator = Db.member(String.valueOf(club.get("cucode")));
		if (creator != null) {
			row.put("usicon", creator.get("icon"));
			row.put("ismerchant", creator.get("ismerchant"));
		}
		return row;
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
