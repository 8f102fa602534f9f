/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * grow/... 路径：各界面的路径在 register() 里用 BackendServer.register 登记。
 * 成长阶段（运营方的内容，来自种子）按孩子的月龄划分；成长线上的问答、萌娃、经验（raiders 里的话题）各属一个阶段。
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class GrowEndpoints {
	/** 成长阶段：id、name、startmonth（含）到 endmonth（不含）的月龄 */
	public static final String CHILDSTAGES = "childstages";
	/**
	 * 成长线的内容就是话题（问答 data_type 1、萌娃 2、经验 0）：PublishQaAndExperienceActivity 把它们发布到 raiders，
	 * TopicDetailActivity 按 raiders 的 id 打开；行另有 child_stage_id（所属阶段）、sex（"0" 或没有时男女都适用）、
	 * labels（逗号分隔的阶段标签名）
	 */
	public static final String SUBJECTS = RaiderEndpoints.RAIDERS;

	static void register() {
		// 成长线内容：按 data_type、child_stage_id（或由 birthday 得出的阶段）、sex、userid（发布的会员的 id）、
		// label_name（labels 含有它）筛选（ucode 是看的人，不参与），按 sortName/sortOrder 排序（默认新的在前），分页；
		// 行同话题列表（另有发布人 nickname、uicon，图片 icon、sicon）
		BackendServer.register("grow/findGrowChildStageSubjectList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String stage = r.param("child_stage_id");
				if (!r.has("child_stage_id") && r.has("birthday")) {
					Map<String, Object> found = stageOf(r.param("birthday"));
					if (found == null && Db.count(CHILDSTAGES) > 0) {
						// 不在任何阶段的月龄：没有内容
						return Reply.ok(Db.page(new ArrayList<Map<String, Object>>(), r));
					}
					stage = found == null ? null : String.valueOf(found.get("id"));
				}
				String owner = null;
				if (r.has("userid")) {
					Map<String, Object> member = Db.find(Db.MEMBERS, r.param("userid"));
					owner = member == null ? "" : String.valueOf(member.get("ucode"));
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : Db.select(SUBJECTS, "data_type", CommonEndpoints.given(r, "data_type"), "child_stage_id",
						stage == null || stage.length() == 0 ? null : stage, "ucode", owner)) {
					Object sex = row.get("sex");
					Object labels = row.get("labels");
					if ((!r.has("sex") || sex == null || "0".equals(sex) || r.param("sex").equals(sex)) && (!r.has("label_name")
							|| labels != null && Arrays.asList(String.valueOf(labels).split(",")).contains(r.param("label_name")))
							&& sharesCategory(row, r)) {
						rows.add(TopicScreensEndpoints.topic(row));
					}
				}
				if (r.has("sortName")) {
					String column = r.param("sortName").replaceFirst("^\\w+\\.", "");
					rows = CommonEndpoints.sorted(rows, column, !"ASC".equalsIgnoreCase(r.param("sortOrder", "")));
				} else {
					rows = CommonEndpoints.newestFirst(rows);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});
	}

	/** 没有 categoryccode 参数，或它所列（逗号分隔）的小类有一个在行的 categoryccode 中 */
	static boolean sharesCategory(Map<String, Object> row, Request r) {
		if (!r.has("categoryccode")) {
			return true;
		}
		List<String> own = Arrays.asList(String.valueOf(row.get("categoryccode")).split(","));
		for (String code : r.param("categoryccode").split(",")) {
			if (code.length() > 0 && own.contains(code)) {
				return true;
			}
		}
		return false;
	}

	/** 生日（yyyy-MM-dd）所在的成长阶段，没有时为 null */
	static Map<String, Object> stageOf(String birthday) {
		String[] parts = birthday.trim().split("-");
		if (parts.length < 3) {
			return null;
		}
		int months;
		try {
			Calendar now = Calendar.getInstance();
			months = (now.get(Calendar.YEAR) - Integer.parseInt(parts[0])) * 12 + now.get(Calendar.MONTH) + 1
					- Integer.parseInt(parts[1]);
			if (now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(parts[2].substring(0, Math.min(2, parts[2].length())))) {
				months--;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		for (Map<String, Object> stage : Db.select(CHILDSTAGES)) {
			try {
				if (months >= Integer.parseInt(String.valueOf(stage.get("startmonth")))
						&& months < Integer.parseInt(String.valueOf(stage.get("endmonth")))) {
					return stage;
				}
			} catch (NumberFormatException e) {
				// 没有月龄范围的阶段不参与
			}
		}
		return null;
	}
}
