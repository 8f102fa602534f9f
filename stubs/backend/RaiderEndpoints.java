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
		// 话题列表：按 pubtype、ispub、分类、data_type、ids（逗号分隔的 id）、keyword（标题含有）筛选，新的在前，分页
		BackendServer.register("raiders/findSearchRaidersList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<String> ids = r.has("ids") ? Arrays.asList(r.param("ids").split(",")) : null;
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : Db.select(RAIDERS, "pubtype", CommonEndpoints.given(r, "pubtype"), "ispub",
						CommonEndpoints.given(r, "ispub"), "categorypcode", CommonEndpoints.given(r, "categorypcode"),
						"categoryccode", CommonEndpoints.given(r, "categoryccode"), "data_type",
						CommonEndpoints.given(r, "data_type"))) {
					if ((ids == null || ids.contains(String.valueOf(row.get("id"))))
							&& (!r.has("keyword") || String.valueOf(row.get("title")).contains(r.param("keyword")))) {
						rows.add(row);
					}
				}
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(rows), r));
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

	/** 把逗号分隔的一串接到后面 */
	private static void append(StringBuilder list, Object more) {
		if (more != null && String.valueOf(more).length() > 0) {
			list.append(list.length() > 0 ? "," : "").append(more);
		}
	}
}
