/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * raiders/... 路径：各界面的路径在 register() 里用 BackendServer.register 登记。
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RaiderEndpoints {
	/**
	 * 话题（经验、问答）：id、title、content、ucode（发布的会员）、pubtype、ispub、categorypcode、categoryccode、
	 * data_type、icons、sicons（图片的大图、小图，逗号分隔）、browses、reviews、createtime
	 */
	public static final String RAIDERS = "raiders";

	static void register() {
		// 话题列表：按 pubtype、ispub、分类（存的 categorypcode、categoryccode 为逗号分隔时含有它即可）、data_type、
		// ids（逗号分隔的 id）、keyword（标题含有）、ucode（发布的会员）筛选；pubtype 2 为某会员的全部话题（不按存的 pubtype 筛选）；
		// order 1、4 为浏览多的在前，其它新的在前；分页，行另有发布人 nickname（mname）、uicon，图片 icon、sicon
		BackendServer.register("raiders/findSearchRaidersList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<String> ids = r.has("ids") ? Arrays.asList(r.param("ids").split(",")) : null;
				String pubtype = "2".equals(r.param("pubtype", "")) ? null : CommonEndpoints.given(r, "pubtype");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : Db.select(RAIDERS, "pubtype", pubtype, "ispub", CommonEndpoints.given(r, "ispub"),
						"data_type", CommonEndpoints.given(r, "data_type"), "ucode", CommonEndpoints.given(r, "ucode"))) {
					if ((ids == null || ids.contains(String.valueOf(row.get("id"))))
							&& (!r.has("keyword") || String.valueOf(row.get("title")).contains(r.param("keyword")))
							&& within(row, "categorypcode", r) && within(row, "categoryccode", r)) {
						rows.add(TopicScreensEndpoints.topic(row));
					}
				}
				rows = CommonEndpoints.newestFirst(rows);
				if ("1".equals(r.param("order")) || "4".equals(r.param("order"))) {
					rows = CommonEndpoints.sorted(rows, "browses", true);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 会员收藏的话题（收藏表 objtype 4）：ucode；新收藏的在前，分页，行同话题列表
		BackendServer.register("raiders/findMemberRaidersList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : CommonEndpoints.newestFirst(Db.select(CourseScreensEndpoints.COLLECTIONS, "ucode",
						r.param("ucode", ""), "objtype", "4"))) {
					Map<String, Object> raider = Db.find(RAIDERS, link.get("objid"));
					if (raider != null) {
						rows.add(TopicScreensEndpoints.topic(raider));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 会员发布的话题里的图片：ucode；Rows[0].icons、sicons 为逗号分隔的大图、小图，新的在前
		BackendServer.register("raiders/findRaidersIconList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (!r.has("ucode")) {
					return Reply.fail("ucode");
				}
				StringBuilder icons = new StringBuilder();
				StringBuilder sicons = new StringBuilder();
				for (Map<String, Object> row : CommonEndpoints.newestFirst(Db.select(RAIDERS, "ucode", r.param("ucode")))) {
					append(icons, row.get("icons"));
					append(sicons, row.get("sicons"));
				}
				return Reply.row(Db.row("icons", icons.toString(), "sicons", sicons.toString()));
			}
		});
	}

	/** 请求没有给出该列（或为空）时为真，否则行里该列（逗号分隔）含有请求的值 */
	static boolean within(Map<String, Object> row, String column, Request r) {
		return !r.has(column) || row.get(column) != null
				&& Arrays.asList(String.valueOf(row.get(column)).split(",")).contains(r.param(column));
	}

	/** 把逗号分隔的一串接到后面 */
	private static void append(StringBuilder list, Object more) {
		if (more != null && String.valueOf(more).length() > 0) {
			list.append(list.length() > 0 ? "," : "").append(more);
		}
	}
}
