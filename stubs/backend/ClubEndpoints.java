/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * clubs/... 路径：各界面的路径在 register() 里用 BackendServer.register 登记。
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClubEndpoints {
	/**
	 * 提升团：id、name、icon、descript、cucode（创建的会员）、categorypcode、categoryccode、categorynames、
	 * citycode、areacode、citynames、istop、isshow、status、isdel、browses
	 */
	public static final String CLUBS = "clubs";
	/** 提升团成员：clubsid、ucode（创建者不在这里，按 cucode 算作管理员） */
	public static final String CLUBMEMBERS = "clubmembers";

	static void register() {
		// 提升团列表：opttype 1 为 ucode 所在的团，3 为 hucode 所在的团，其它为全部（按分类、城市、区域、
		// name 筛选，order 排序：1 最新、2 成员最多、4 人气最高，其它置顶的在前、新的在前），分页；
		// 每行另有成员数 membernum、创建者昵称 nickname，以及 ucode 在团里的身份 identitys（0 非成员、1 团长、2 成员、3 管理员）
		BackendServer.register("clubs/findClubsList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String opttype = r.param("opttype", "2");
				String viewer = r.param("ucode", "0");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				if ("1".equals(opttype) || "3".equals(opttype)) {
					String owner = "1".equals(opttype) ? viewer : r.param("hucode", "");
					for (Map<String, Object> club : CommonEndpoints.newestFirst(Db.select(CLUBS))) {
						if (!"0".equals(identity(club, owner))) {
							rows.add(row(club, viewer));
						}
					}
				} else {
					for (Map<String, Object> club : Db.select(CLUBS, "categorypcode", CommonEndpoints.given(r, "categorypcode"),
							"categoryccode", CommonEndpoints.given(r, "categoryccode"), "citycode",
							CommonEndpoints.given(r, "citycode"), "areacode", CommonEndpoints.given(r, "areacode"))) {
						if (!r.has("name") || String.valueOf(club.get("name")).contains(r.param("name"))) {
							rows.add(row(club, viewer));
						}
					}
					String order = r.param("order", "0");
					rows = CommonEndpoints.newestFirst(rows);
					if ("2".equals(order)) {
						rows = CommonEndpoints.sorted(rows, "membernum", true);
					} else if ("4".equals(order)) {
						rows = CommonEndpoints.sorted(rows, "browses", true);
					} else if (!"1".equals(order)) {
						rows = CommonEndpoints.sorted(rows, "istop", true);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});
	}

	/** ucode 在团里的身份："1" 创建者（管理员）、"2" 成员、"0" 不是成员 */
	public static String identity(Map<String, Object> club, String ucode) {
		if (ucode == null || ucode.length() == 0 || "0".equals(ucode)) {
			return "0";
		}
		if (ucode.equals(club.get("cucode"))) {
			return "1";
		}
		return Db.first(CLUBMEMBERS, "clubsid", String.valueOf(club.get("id")), "ucode", ucode) != null ? "2" : "0";
	}

	/** 应答中的一行：团的各列，另有 membernum、nickname（创建者）、identitys（ucode 的身份，管理员为 3） */
	static Map<String, Object> row(Map<String, Object> club, String ucode) {
		Map<String, Object> row = Db.copy(club);
		String id = String.valueOf(club.get("id"));
		row.put("membernum", String.valueOf(Db.count(CLUBMEMBERS, "clubsid", id) + (club.get("cucode") != null ? 1 : 0)));
		Map<String, Object> creator = Db.member(String.valueOf(club.get("cucode")));
		if (creator != null) {
			row.put("nickname", creator.get("nickname"));
		}
		row.put("identitys", ClubScreensEndpoints.identity(club, ucode));
		return row;
	}
}
