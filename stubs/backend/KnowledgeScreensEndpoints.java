/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 涨知识（题库、答题、试卷、排行）各界面调用的 risezs/... 路径，以及分类说明 common/findCategoryInfo.do。
 * 题目、试卷、天天打榜、有奖答题是种子或用户写入的内容；答题成绩记在 ik_scores 里，各排行榜由它汇总。
 * 会员的昵称、头像取自 members（nickname、icon），战队取自 clubs（name、icon、categoryccode）。
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeScreensEndpoints {
	/**
	 * 题目：title、icon、sicon、caccode（二级分类）、capcode（一级分类）、canames、clubsid、createucode、
	 * createtime、zannum、sharenum、includenum、isshow、isdel（"1" 正常、"0" 已删除）、answerlst（[{"properties":{id,content,istrue}}]）
	 */
	public static final String QUESTIONS = "ik_questions";
	/** 试卷：name、capcode、caccode、canames、createucode、ispublic（1 公开）、isdel（"1" 正常、"0" 已删除）、pids（题目 id，逗号分隔） */
	public static final String PAPERS = "ik_papers";
	/** 收录的题目：ucode、objtype（0 题目）、objid */
	public static final String RECORDS = "ik_records";
	/** 题目纠错：ucode、pid、content */
	public static final String REPORTS = "ik_reports";
	/** 答题成绩：ucode、objtype（0 分类、1 试卷、2 战队）、objid、score、answerlogs、adddate（yyyy-MM-dd） */
	public static final String SCORES = "ik_scores";
	/** 申请新建的分类：ucode、pcode、name、applyreason、status（0 待处理） */
	public static final String CATEGORY_APPLIES = "ik_category_applies";
	/** 天天打榜：paperid、title、icon、dbnum、descript */
	public static final String DAYDAY_PLAYS = "ik_daydayplays";
	/** 有奖答题：name、icon、desccript、categoryccode、categorypcode、categorynames、exampaperid、price、isactivty */
	public static final String AWARDS = "ik_awards";
	/** 战队（提升团） */
	public static final String CLUBS = "clubs";
	/** 提升团内的 PK 活动：clubsid、createucode、name、descript、endtime、icons、sicons（逗号分隔）、createtime */
	public static final String PKS = "pk_activities";
	/** PK 擂台的参赛者：pkactid、clubsid、pkucode、pkname、viewpoint、icons、sicons、pknum（票数）、createtime */
	public static final String PK_MEMBERS = "pk_members";
	/** PK 投票：pkactmemberid、ucode */
	public static final String PK_VOTES = "pk_votes";
	/** 参赛者的观点：pkactmemberid、ucode、viewpoint、createtime */
	public static final String PK_VIEWPOINTS = "pk_viewpoints";
	/**
	 * 问答的提问（与 TopicScreensEndpoints.QUESTIONS 同表，data_type 为 "1" 的话题）：title、content、ucode（提问的会员）、
	 * categorypcode、createtime、browses、iscaina（1 已采纳）、icons、sicons（逗号分隔）；回答在 TopicScreensEndpoints.ANSWERS 表，回答数由它数出
	 */
	public static final String QA_QUESTIONS = TopicScreensEndpoints.QUESTIONS;
	/**
	 * 会员得到的优惠券礼包（可分享给朋友领取）：ucode、couponsid、name、amount（每张面值）、packagenum（张数）、
	 * tallnum（可领总数）、lqnum（已领数）、rtarttime、shareendtime（yyyy-MM-dd）、categoryname、isuse
	 */
	public static final String COUPON_PACKAGES = "coupon_packages";

	static void register() {
		// 热门：一行，tlst 为题目最多的二级分类，elst 为答过次数最多的公开试卷（各至多 6 个）
		BackendServer.register("risezs/findHotCategoryList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : Db.select(CommonEndpoints.CATEGORIES, "type", "2")) {
					int n = questions(Db.row("caccode", c.get("code"))).size();
					if (n > 0) {
						categories.add(Db.row("code", c.get("code"), "name", c.get("name"), "n", String.valueOf(n)));
					}
				}
				List<Map<String, Object>> papers = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : Db.select(PAPERS, "ispublic", "1")) {
					if (!"0".equals(p.get("isdel"))) {
						papers.add(Db.row("id", p.get("id"), "name", p.get("name"), "n",
								String.valueOf(Db.count(SCORES, "objtype", "1", "objid", (String) p.get("id")))));
					}
				}
				Map<String, Object> hot = new LinkedHashMap<String, Object>();
				hot.put("tlst", properties(CommonEndpoints.sorted(categories, "n", true), "code", "name"));
				hot.put("elst", properties(CommonEndpoints.sorted(papers, "n", true), "id", "name"));
				return Reply.row(hot);
			}
		});

		// 分类说明：categoryccode，行中的 pubdesc 为说明
		BackendServer.register("common/findCategoryInfo.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(Db.select(CommonEndpoints.CATEGORIES, "code", r.param("categoryccode", "\u0000")), r));
			}
		});

		// 答题的题目：caccode、clubsid、paperid 有哪个按哪个筛选（试卷按出题顺序）
		BackendServer.register("risezs/findAnswerQuestionList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows;
				if (r.has("paperid")) {
					rows = paperQuestions(Db.find(PAPERS, r.param("paperid")));
				} else {
					rows = questions(Db.row("caccode", r.param("caccode"), "clubsid", r.param("clubsid")));
				}
				return Reply.ok(Db.page(decorate(rows, r.param("ucode")), r));
			}
		});

		// 题库：caccode 或 clubsid 或 keyword（标题含关键字）筛选，新的在前；ucode 为 "0" 时是未登录
		BackendServer.register("risezs/findCategoryQuestionList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> q : questions(Db.row("caccode", r.param("caccode"), "clubsid", r.param("clubsid")))) {
					if (!r.has("keyword") || String.valueOf(q.get("title")).contains(r.param("keyword"))) {
						rows.add(q);
					}
				}
				return Reply.ok(Db.page(decorate(CommonEndpoints.newestFirst(rows), r.param("ucode")), r));
			}
		});

		// 我出的题：ucode；违规删除的（isdel、isshow 为 "0"）也列出，由页面标出
		BackendServer.register("risezs/findMemberQuestionList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("ucode");
				}
				List<Map<String, Object>> rows = Db.select(QUESTIONS, "createucode", r.param("ucode"));
				return Reply.ok(Db.page(decorate(CommonEndpoints.newestFirst(rows), r.param("ucode")), r));
			}
		});

		// 纠错：ucode、pid、content
		BackendServer.register("risezs/addQuestionReport.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null || Db.find(QUESTIONS, r.param("pid")) == null) {
					return Reply.fail("pid");
				}
				Db.insert(REPORTS, Db.row("ucode", r.param("ucode"), "pid", r.param("pid"), "content", r.param("content", "")));
				return Reply.ok("true");
			}
		});

		// 分享次数加一：pid
		BackendServer.register("risezs/addShareNum.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> q = Db.find(QUESTIONS, r.param("pid"));
				if (q == null) {
					return Reply.fail("pid");
				}
				q.put("sharenum", String.valueOf(toInt(q.get("sharenum")) + 1));
				return Reply.ok("true");
			}
		});

		// 收录题目：ucode、objtype、objid（已收录时不重复）
		BackendServer.register("risezs/addRecord.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> q = Db.find(QUESTIONS, r.param("objid"));
				if (Db.member(r.param("ucode")) == null || q == null) {
					return Reply.fail("objid");
				}
				String objtype = r.param("objtype", "0");
				if (Db.first(RECORDS, "ucode", r.param("ucode"), "objtype", objtype, "objid", r.param("objid")) == null) {
					Db.insert(RECORDS, Db.row("ucode", r.param("ucode"), "objtype", objtype, "objid", r.param("objid")));
					q.put("includenum", String.valueOf(toInt(q.get("includenum")) + 1));
				}
				return Reply.ok("true");
			}
		});

		// 收录的题目（出试卷用）：ucode
		BackendServer.register("risezs/findRecordList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> record : Db.select(RECORDS, "ucode", r.param("ucode", "\u0000"), "objtype", "0")) {
					Map<String, Object> q = Db.find(QUESTIONS, record.get("objid"));
					if (q != null && !"0".equals(q.get("isdel"))) {
						rows.add(q);
					}
				}
				return Reply.ok(Db.page(decorate(rows, r.param("ucode")), r));
			}
		});

		// 取消收录：ucode、objtype、objid
		BackendServer.register("risezs/delRecord.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				int n = Db.delete(RECORDS, "ucode", r.param("ucode", "\u0000"), "objtype", r.param("objtype", "0"), "objid",
						r.param("objid", "\u0000"));
				Map<String, Object> q = Db.find(QUESTIONS, r.param("objid"));
				if (n == 0 || q == null) {
					return Reply.fail("objid");
				}
				q.put("includenum", String.valueOf(Math.max(0, toInt(q.get("includenum")) - 1)));
				return Reply.ok("true");
			}
		});

		// 生成试卷：ucode、pids（逗号分隔的题目 id）、name、capcode、caccode、canames、ispublic；应答 Rows[0].paperid、name
		BackendServer.register("risezs/addPaper.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("ucode");
				}
				if (!r.has("name") || paperQuestions(Db.row("pids", r.param("pids", ""))).isEmpty()) {
					return Reply.fail("pids");
				}
				Map<String, Object> paper = Db.insert(PAPERS, Db.row("name", r.param("name"), "capcode", r.param("capcode"),
						"caccode", r.param("caccode"), "canames", r.param("canames"), "createucode", r.param("ucode"),
						"ispublic", r.param("ispublic", "0"), "isdel", "1", "pids", r.param("pids"), "createtime", now()));
				return Reply.row(Db.row("paperid", paper.get("id"), "name", paper.get("name")));
			}
		});

		// 分类下的公开试卷：capcode、caccode，新的在前
		BackendServer.register("risezs/findPaperList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : Db.select(PAPERS, "ispublic", "1", "capcode", r.param("capcode"), "caccode",
						r.param("caccode"))) {
					if (!"0".equals(p.get("isdel"))) {
						rows.add(p);
					}
				}
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(rows), r));
			}
		});

		// 我的试卷：ucode，可按 ispublic 筛选
		BackendServer.register("risezs/findMemberPaperList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("ucode");
				}
				List<Map<String, Object>> rows = Db.select(PAPERS, "createucode", r.param("ucode"), "ispublic", r.param("ispublic"));
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(rows), r));
			}
		});

		// 提交成绩：ucode、objtype、objid、score、answerlogs（"题目id 分数;..."）
		BackendServer.register("risezs/addAnswerResult.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("ucode");
				}
				if (!r.has("objtype") || !r.has("objid")) {
					return Reply.fail("objid");
				}
				Db.insert(SCORES, Db.row("ucode", r.param("ucode"), "objtype", r.param("objtype"), "objid", r.param("objid"),
						"score", String.valueOf(r.intParam("score", 0)), "answerlogs", r.param("answerlogs", ""), "adddate", today()));
				return Reply.ok("true");
			}
		});

		// 个人排行：今日、总榜；categoryccode 只算该分类的成绩，type 1 只算战队答题的成绩
		BackendServer.register("risezs/findTodayRankList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(memberRanks(scores(r, true, r.param("categoryccode"))), r));
			}
		});
		BackendServer.register("risezs/findTotalRankList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(memberRanks(scores(r, false, r.param("categoryccode"))), r));
			}
		});
		// 分类、试卷、战队的个人排行：catecode、paperid、clubsid
		BackendServer.register("risezs/findCategoryRankList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(memberRanks(Db.select(SCORES, "objtype", "0", "objid", r.param("catecode", "\u0000"))), r));
			}
		});
		BackendServer.register("risezs/findPaperRankList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(memberRanks(Db.select(SCORES, "objtype", "1", "objid", r.param("paperid", "\u0000"))), r));
			}
		});
		BackendServer.register("risezs/findClubsRankList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(memberRanks(Db.select(SCORES, "objtype", "2", "objid", r.param("clubsid", "\u0000"))), r));
			}
		});

		// 战队排行：opttype 1 今日、2 本周、3 总榜，categoryccode 为战队的分类；行为 id、name、icon、urank、sunnum
		BackendServer.register("risezs/findClubsTodayRankList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(clubRanks(r.param("opttype", "3"), r.param("categoryccode")), r));
			}
		});

		// 我的名次：ucode；opttype 1 今日、2 总榜（objid 为分类时只算该分类），4 战队、5 分类、6 试卷（objid 为其编号），
		// type 1 只算战队答题
		BackendServer.register("risezs/findMemberRank.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String opttype = r.param("opttype", "2");
				List<Map<String, Object>> scores;
				if ("4".equals(opttype) || "5".equals(opttype) || "6".equals(opttype)) {
					String objtype = "4".equals(opttype) ? "2" : "5".equals(opttype) ? "0" : "1";
					scores = Db.select(SCORES, "objtype", objtype, "objid", r.param("objid", "\u0000"));
				} else {
					scores = scores(r, "1".equals(opttype), r.param("objid"));
				}
				return myRank(r.param("ucode"), scores);
			}
		});

		// 我在战队答题中的名次：ucode；opttype 1 今日，其他为全部；objid 为分类时只算该分类的战队
		BackendServer.register("risezs/findMemberClubsRank.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> scores = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> s : Db.select(SCORES, "objtype", "2", "adddate", "1".equals(r.param("opttype")) ? today() : null)) {
					if (!r.has("objid") || r.param("objid").equals(category(s))) {
						scores.add(s);
					}
				}
				return myRank(r.param("ucode"), scores);
			}
		});

		// 申请新分类：ucode、pcode、name、applyreason
		BackendServer.register("risezs/addCategoryApply.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("ucode");
				}
				if (!r.has("name")) {
					return Reply.fail("name");
				}
				Db.insert(CATEGORY_APPLIES, Db.row("ucode", r.param("ucode"), "pcode", r.param("pcode"), "name", r.param("name"),
						"applyreason", r.param("applyreason", ""), "status", "0"));
				return Reply.ok("true");
			}
		});

		// 天天打榜：新的在前，分页
		BackendServer.register("risezs/findDaydayPlayList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(Db.select(DAYDAY_PLAYS)), r));
			}
		});
		// 有奖答题：ids（逗号分隔）给出时只列这些
		BackendServer.register("risezs/findAwardList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				String ids = "," + r.param("ids", "").replace(" ", "") + ",";
				for (Map<String, Object> award : Db.select(AWARDS)) {
					if (!r.has("ids") || ids.contains("," + award.get("id") + ",")) {
						rows.add(award);
					}
				}
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(rows), r));
			}
		});
		// 问答列表：ucode 给出时为该会员的提问，否则按 categorypcode、keyword（标题或内容含）筛选；
		// order 1 回答多的在前，2 只列还没有回答的，其他新的在前；行另有回答数 answers（数 qa_answers）、提问者的 nickname、createucode、createid
		BackendServer.register("questionanswer/findQuestionList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> q : Db.select(QA_QUESTIONS, "data_type", "1", "ucode", r.param("ucode"), "categorypcode", r.param("categorypcode"))) {
					boolean matches = !r.has("keyword") || String.valueOf(q.get("title")).contains(r.param("keyword"))
							|| String.valueOf(q.get("content")).contains(r.param("keyword"));
					int answers = Db.count(TopicScreensEndpoints.ANSWERS, "questionid", String.valueOf(q.get("id")));
					if (matches && (!"2".equals(r.param("order")) || answers == 0)) {
						Map<String, Object> copy = Db.copy(q);
						copy.put("answers", String.valueOf(answers));
						copy.put("icon", q.get("icons"));
						copy.put("sicon", q.get("sicons"));
						Map<String, Object> author = Db.member((String) q.get("ucode"));
						copy.put("createucode", q.get("ucode"));
						if (author != null) {
							copy.put("nickname", author.get("nickname"));
							copy.put("createid", author.get("id"));
						}
						rows.add(copy);
					}
				}
				rows = CommonEndpoints.newestFirst(rows);
				return Reply.ok(Db.page("1".equals(r.param("order")) ? CommonEndpoints.sorted(rows, "answers", true) : rows, r));
			}
		});
		// 我的福利（优惠券礼包）：ucode 的礼包，新的在前；isend 为分享已截止，每行的 tallamount 为这些礼包的总面值
		BackendServer.register("members/findMemberCouponspackageList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(couponPackages(Db.select(COUPON_PACKAGES, "ucode", r.param("ucode", "\u0000"))), r));
			}
		});
		// 所有礼包（未登录时）
		BackendServer.register("coupons/findCouponspackageList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(couponPackages(Db.select(COUPON_PACKAGES)), r));
			}
		});
		registerPk();
	}

	/** 礼包行的副本，另有 isend（shareendtime 早于今天为 "1"）和 tallamount（各礼包 amount × packagenum 之和） */
	private static List<Map<String, Object>> couponPackages(List<Map<String, Object>> packages) {
		int total = 0;
		for (Map<String, Object> p : packages) {
			total += toInt(p.get("amount")) * toInt(p.get("packagenum"));
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : CommonEndpoints.newestFirst(packages)) {
			Map<String, Object> copy = Db.copy(p);
			String end = String.valueOf(p.get("shareendtime"));
			copy.put("isend", p.get("shareendtime") != null && end.compareTo(today()) < 0 ? "1" : "0");
			copy.put("tallamount", String.valueOf(total));
			rows.add(copy);
		}
		return rows;
	}

	/** clubsmemberpk/... 路径：提升团内的 PK（发起、介绍、往期、擂台、报名、投票、观点） */
	static void registerPk() {
		// 提升团当前的 PK（最新发起的一个）：clubsid
		BackendServer.register("clubsmemberpk/findPKactivitieList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> pks = CommonEndpoints.newestFirst(Db.select(PKS, "clubsid", r.param("clubsid", "\u0000")));
				return Reply.rows(pks.isEmpty() ? pks : pks.subList(0, 1));
			}
		});

		// PK 介绍：pkactid
		BackendServer.register("clubsmemberpk/findPKactivitieDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> pk = Db.find(PKS, r.param("pkactid"));
				return pk == null ? Reply.ok() : Reply.row(pk);
			}
		});

		// 往期 PK：clubsid 的其他 PK（不含 pkactid），新的在前
		BackendServer.register("clubsmemberpk/findBeforePKactivitieList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> pk : Db.select(PKS, "clubsid", r.param("clubsid", "\u0000"))) {
					if (!String.valueOf(pk.get("id")).equals(r.param("pkactid"))) {
						rows.add(pk);
					}
				}
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(rows), r));
			}
		});

		// 发起 PK：ucode、clubsid、name、descript、endtime，图片 image0、image1...
		BackendServer.register("clubsmemberpk/addPKactivitie.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String error = pkError(r, "name", "descript", "endtime", true);
				if (error != null) {
					return Reply.fail(error);
				}
				String icons = images(r, "");
				Map<String, Object> pk = Db.insert(PKS, Db.row("clubsid", r.param("clubsid"), "createucode", r.param("ucode"),
						"name", r.param("name"), "descript", r.param("descript"), "endtime", r.param("endtime"), "icons", icons,
						"sicons", icons, "createtime", now()));
				return Reply.row(Db.row("pkactid", pk.get("id")));
			}
		});

		// 编辑 PK：pkactid、name、descript、endtime，保留的旧图 oldiconsurl、oldsiconsurl，新图 image0...
		BackendServer.register("clubsmemberpk/updatePKactivitie.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> pk = Db.find(PKS, r.param("pkactid"));
				String error = pk == null ? "pkactid" : pkError(r, "name", "descript", "endtime", false);
				if (error != null) {
					return Reply.fail(error);
				}
				String icons = images(r, r.param("oldiconsurl", ""));
				if (icons.length() == 0) {
					return Reply.fail("106");
				}
				pk.put("name", r.param("name"));
				pk.put("descript", r.param("descript"));
				pk.put("endtime", r.param("endtime"));
				pk.put("icons", icons);
				pk.put("sicons", images(r, r.param("oldsiconsurl", "")));
				return Reply.ok("true");
			}
		});

		// 报名参加擂台：ucode、pkname、pkactid、clubsid、viewpoint，图片 image0...；已报名时 "110"
		BackendServer.register("clubsmemberpk/addPKactivitiemember.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String error = Db.find(PKS, r.param("pkactid")) == null ? "pkactid" : pkError(r, "pkname", "viewpoint", null, true);
				if (error != null) {
					return Reply.fail(error);
				}
				if (Db.first(PK_MEMBERS, "pkactid", r.param("pkactid"), "pkucode", r.param("ucode")) != null) {
					return Reply.fail("110");
				}
				String icons = images(r, "");
				Db.insert(PK_MEMBERS, Db.row("pkactid", r.param("pkactid"), "clubsid", r.param("clubsid"), "pkucode", r.param("ucode"),
						"pkname", r.param("pkname"), "viewpoint", r.param("viewpoint"), "icons", icons, "sicons", icons, "pknum", "0",
						"createtime", now()));
				return Reply.ok("true");
			}
		});

		// 是否已参加擂台：pkactid、ucode；Rows[0].ispk 为 "1"/"0"
		BackendServer.register("clubsmemberpk/checkIsMemberPKactivitie.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				boolean joined = Db.first(PK_MEMBERS, "pkactid", r.param("pkactid", "\u0000"), "pkucode", r.param("ucode", "\u0000")) != null;
				return Reply.row(Db.row("ispk", joined ? "1" : "0"));
			}
		});

		// 擂台：pkactid 的参赛者，order 1 按票数，否则新的在前；ucode（未登录为 "0"）是否投过票为 istp
		BackendServer.register("clubsmemberpk/findPKactivitiememberList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = Db.select(PK_MEMBERS, "pkactid", r.param("pkactid", "\u0000"));
				rows = "1".equals(r.param("order")) ? CommonEndpoints.sorted(rows, "pknum", true) : CommonEndpoints.newestFirst(rows);
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> m : rows) {
					Map<String, Object> copy = Db.copy(m);
					Map<String, Object> member = Db.member((String) m.get("pkucode"));
					if (member != null) {
						copy.put("nickname", member.get("nickname"));
						copy.put("uicon", member.get("icon"));
						copy.put("usicon", member.get("icon"));
					}
					String first = String.valueOf(m.get("icons")).split(",")[0];
					copy.put("pkicon", first);
					copy.put("pksicon", first);
					copy.put("istp", Db.first(PK_VOTES, "pkactmemberid", (String) m.get("id"), "ucode", r.param("ucode", "\u0000")) != null ? "1" : "0");
					out.add(copy);
				}
				return Reply.ok(Db.page(out, r));
			}
		});

		// 投票：currucode 给 pkactmemberid 投一票；投过时 "107"
		BackendServer.register("clubsmemberpk/addPKvote.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> m = Db.find(PK_MEMBERS, r.param("pkactmemberid"));
				if (m == null || Db.member(r.param("currucode")) == null) {
					return Reply.fail("pkactmemberid");
				}
				if (Db.first(PK_VOTES, "pkactmemberid", (String) m.get("id"), "ucode", r.param("currucode")) != null) {
					return Reply.fail("107");
				}
				Db.insert(PK_VOTES, Db.row("pkactmemberid", m.get("id"), "ucode", r.param("currucode")));
				m.put("pknum", String.valueOf(toInt(m.get("pknum")) + 1));
				return Reply.ok("true");
			}
		});

		// 参赛者的观点：pkactmemberid，先发的在前
		BackendServer.register("clubsmemberpk/findViewpointList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.list(PK_VIEWPOINTS, r, "pkactmemberid"));
			}
		});

		// 发观点：ucode、pkactmemberid、viewpoint
		BackendServer.register("clubsmemberpk/addViewpoint.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.find(PK_MEMBERS, r.param("pkactmemberid")) == null || !r.has("viewpoint")) {
					return Reply.fail("viewpoint");
				}
				Db.insert(PK_VIEWPOINTS, Db.row("pkactmemberid", r.param("pkactmemberid"), "ucode", r.param("ucode"), "viewpoint",
						r.param("viewpoint"), "createtime", now()));
				return Reply.ok("true");
			}
		});
	}

	/** PK 表单的错误号：会员不存在为 "ucode"，106 没有图片（needImage 时），107/108/109 对应的三项为空 */
	private static String pkError(Request r, String name, String descript, String endtime, boolean needImage) {
		if (needImage && Db.member(r.param("ucode")) == null) {
			return "ucode";
		}
		if (needImage && images(r, "").length() == 0) {
			return "106";
		}
		if (!r.has(name)) {
			return "107";
		}
		if (!r.has(descript)) {
			return "108";
		}
		if (endtime != null && !r.has(endtime)) {
			return "109";
		}
		return null;
	}

	/** 保留的旧图（逗号分隔）加上这次上传的 image0、image1... 以及以文字传来的 image，逗号分隔 */
	private static String images(Request r, String old) {
		StringBuilder sb = new StringBuilder(old);
		for (int i = 0; r.has("image" + i); i++) {
			sb.append(sb.length() > 0 ? "," : "").append(r.param("image" + i));
		}
		if (r.has("image")) {
			sb.append(sb.length() > 0 ? "," : "").append(r.param("image"));
		}
		return sb.toString();
	}

	/** 未删除、显示中的题目（条件同 Db.row 建出的列/值，值为 null 的不参与） */
	static List<Map<String, Object>> questions(Map<String, Object> filter) {
		List<String> keyValues = new ArrayList<String>();
		for (Map.Entry<String, Object> e : filter.entrySet()) {
			keyValues.add(e.getKey());
			keyValues.add(String.valueOf(e.getValue()));
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : Db.select(QUESTIONS, keyValues.toArray(new String[keyValues.size()]))) {
			if (!"0".equals(q.get("isdel")) && !"0".equals(q.get("isshow"))) {
				rows.add(q);
			}
		}
		return rows;
	}

	/** 试卷的题目，按 pids 的顺序 */
	static List<Map<String, Object>> paperQuestions(Map<String, Object> paper) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (paper != null && paper.get("pids") != null) {
			for (String pid : String.valueOf(paper.get("pids")).split(",")) {
				Map<String, Object> q = Db.find(QUESTIONS, pid.trim());
				if (q != null && !"0".equals(q.get("isdel"))) {
					rows.add(q);
				}
			}
		}
		return rows;
	}

	/** 题目的副本，另有出题人的 nickname、uicon，以及这个会员的 iszan、isinclude */
	static List<Map<String, Object>> decorate(List<Map<String, Object>> rows, String ucode) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : rows) {
			Map<String, Object> copy = Db.copy(q);
			Map<String, Object> author = Db.member((String) q.get("createucode"));
			if (author != null) {
				copy.put("nickname", author.get("nickname"));
				copy.put("uicon", author.get("icon"));
			}
			boolean me = ucode != null && ucode.length() > 0;
			copy.put("isinclude", me && Db.first(RECORDS, "ucode", ucode, "objtype", "0", "objid", (String) q.get("id")) != null ? "1" : "0");
			copy.put("iszan", me && Db.first("zans", "ucode", ucode, "objtype", "2", "objid", (String) q.get("id")) != null ? "1" : "0");
			out.add(copy);
		}
		return out;
	}

	/** 这个会员在这些成绩中的名次行；没有成绩时名次和分数为空 */
	static Map<String, Object> myRank(String ucode, List<Map<String, Object>> scores) {
		Map<String, Object> member = Db.member(ucode);
		if (member == null) {
			return Reply.fail("ucode");
		}
		for (Map<String, Object> rank : memberRanks(scores)) {
			if (ucode.equals(rank.get("cucode"))) {
				return Reply.row(rank);
			}
		}
		return Reply.row(Db.row("cucode", ucode, "nickname", member.get("nickname"), "usicon", member.get("icon"), "uicon",
				member.get("icon"), "icon", member.get("icon"), "urank", "", "sunnum", ""));
	}

	/** 排行用的成绩：today 时只算今天的；category 不为空时只算该分类的；type 1 只算战队答题的 */
	static List<Map<String, Object>> scores(Request r, boolean today, String category) {
		String objtype = "1".equals(r.param("type")) ? "2" : null;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Db.select(SCORES, "adddate", today ? today() : null, "objtype", objtype)) {
			if (category == null || category.length() == 0 || category.equals(category(s))) {
				rows.add(s);
			}
		}
		return rows;
	}

	/** 成绩所属的分类：分类答题为 objid，试卷为试卷的 caccode，战队为战队的 categoryccode */
	static String category(Map<String, Object> score) {
		String objtype = String.valueOf(score.get("objtype"));
		if ("0".equals(objtype)) {
			return String.valueOf(score.get("objid"));
		}
		Map<String, Object> owner = Db.find("1".equals(objtype) ? PAPERS : CLUBS, score.get("objid"));
		return owner == null ? null : String.valueOf(owner.get("1".equals(objtype) ? "caccode" : "categoryccode"));
	}

	/** 按会员合计分数，高的在前：cucode、nickname、usicon、uicon、sunnum、urank */
	static List<Map<String, Object>> memberRanks(List<Map<String, Object>> scores) {
		Map<String, Integer> sums = sum(scores, "ucode");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : sums.entrySet()) {
			Map<String, Object> m = Db.member(e.getKey());
			if (m != null) {
				rows.add(Db.row("cucode", e.getKey(), "nickname", m.get("nickname"), "usicon", m.get("icon"), "uicon", m.get("icon"),
						"icon", m.get("icon"), "sunnum", String.valueOf(e.getValue())));
			}
		}
		return ranked(rows);
	}

	/** 战队排行：opttype 1 今日、2 近 7 天、其他为全部；categoryccode 为空时不筛选 */
	static List<Map<String, Object>> clubRanks(String opttype, String categoryccode) {
		String from = "1".equals(opttype) ? today() : "2".equals(opttype) ? day(-6) : "";
		List<Map<String, Object>> scores = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Db.select(SCORES, "objtype", "2")) {
			if (String.valueOf(s.get("adddate")).compareTo(from) >= 0) {
				scores.add(s);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : sum(scores, "objid").entrySet()) {
			Map<String, Object> club = Db.find(CLUBS, e.getKey());
			if (club != null && (categoryccode == null || categoryccode.length() == 0
					|| categoryccode.equals(club.get("categoryccode")))) {
				rows.add(Db.row("id", club.get("id"), "name", club.get("name"), "icon", club.get("icon"), "sunnum",
						String.valueOf(e.getValue())));
			}
		}
		return ranked(rows);
	}

	private static Map<String, Integer> sum(List<Map<String, Object>> scores, String key) {
		Map<String, Integer> sums = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> s : scores) {
			String k = String.valueOf(s.get(key));
			Integer old = sums.get(k);
			sums.put(k, Integer.valueOf((old == null ? 0 : old.intValue()) + toInt(s.get("score"))));
		}
		return sums;
	}

	/** 按 sunnum 从高到低，名次 urank 从 1 起 */
	private static List<Map<String, Object>> ranked(List<Map<String, Object>> rows) {
		List<Map<String, Object>> sorted = CommonEndpoints.sorted(rows, "sunnum", true);
		for (int i = 0; i < sorted.size(); i++) {
			sorted.get(i).put("urank", String.valueOf(i + 1));
		}
		return sorted;
	}

	/** 每行包成 {"properties":{给出的列}}，至多 6 个 */
	private static List<Map<String, Object>> properties(List<Map<String, Object>> rows, String... columns) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < rows.size() && i < 6; i++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			for (String c : columns) {
				p.put(c, rows.get(i).get(c));
			}
			out.add(Db.row("properties", p));
		}
		return out;
	}

	static int toInt(Object value) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String today() {
		return day(0);
	}

	private static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
