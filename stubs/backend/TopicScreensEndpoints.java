/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 话题（经验）、评论、踩、问答、导师各界面调用的路径，在 register() 里用 BackendServer.register 登记（任何前缀）。
 * 话题在 RaiderEndpoints 的 raiders 表里（发布的会员在 ucode 列，另存为列表读取的 createucode；赞数 zans、
 * 踩数 cais、浏览 browses、评论数 reviews 随写入更新）；频道是 categories 表的二级分类。
 * 问答（questionanswer/...）的问题是 raiders 表里 data_type 为 "1" 的话题，回答在 qa_answers 表里。
 * 失败时 data 为调用方比较的错误号："200" 用户不存在、"201" 对象不存在、"108" 已经赞过（踩过）、"109" 还没有赞（踩）。
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TopicScreensEndpoints {
	/** 赞：ucode、objtype（0 话题、1 回答、2 题目、4/7 评论……）、objid（与 CourseScreensEndpoints 同一张表） */
	public static final String ZANS = CourseScreensEndpoints.ZANS;
	/** 踩：ucode、objtype、objid、createtime */
	public static final String CAIS = "cais";
	/** 会员选的话题频道：ucode、categoryccode、categoryname、sort */
	public static final String MEMBER_CATEGORIES = "membercategories";
	/** 评论：objid、objtype（1 话题、2 嘉宾、4……）、ucode、content、icon、sicon、zannum、isjb、createtime（与 CourseScreensEndpoints 同一张表） */
	public static final String REVIEWS = CourseScreensEndpoints.REVIEWS;
	/** 评论的回复：reviewid、ucode、content、createtime */
	public static final String REPLIES = "reviewreplies";
	/** 成长阶段的导师：child_stage_id、userid（会员 id；导师是 isjb 为 "1" 的会员，jbrz 为认证说明） */
	public static final String STAGE_ADVISORS = "stageadvisors";
	/**
	 * 问答的问题是 data_type 为 "1" 的话题（发布问答、提问都经 raiders/addRaiders.do）：id、title、content、ucode（提问的会员）、
	 * icons、sicons（逗号分隔）、browses、iscaina（"1" 已采纳）、createtime；KnowledgeScreensEndpoints.QA_QUESTIONS 同表
	 */
	public static final String QUESTIONS = RaiderEndpoints.RAIDERS;
	/** 问题的回答：questionid、ucode、content、zans、iscaina、createtime */
	public static final String ANSWERS = "qa_answers";
	/** 话题的专家观点：raidersid、nickname、icon、descript（观点）、introduce（专家介绍）、createtime */
	public static final String EXPERTS = "raiderexperts";

	static void register() {
		// 未登录时的话题频道：全部二级分类，按 sort；行 categoryname、categoryccode
		BackendServer.register("raiders/findRaindersPubCategoryList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : CommonEndpoints.sorted(Db.select(CommonEndpoints.CATEGORIES, "type", "2"), "sort", false)) {
					rows.add(Db.row("categoryname", c.get("name"), "categoryccode", c.get("code"), "categorypcode", c.get("pcode")));
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 会员的话题频道：ucode，opttype 1 为会员选的频道（按 sort），0 为其余的二级分类
		BackendServer.register("raiders/findRaindersMemberCategoryList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				List<Map<String, Object>> mine = CommonEndpoints.sorted(
						Db.select(MEMBER_CATEGORIES, "ucode", r.param("ucode")), "sort", false);
				if ("1".equals(r.param("opttype"))) {
					return Reply.ok(Db.page(mine, r));
				}
				List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : CommonEndpoints.sorted(Db.select(CommonEndpoints.CATEGORIES, "type", "2"), "sort", false)) {
					if (Db.first(MEMBER_CATEGORIES, "ucode", r.param("ucode"), "categoryccode", String.valueOf(c.get("code"))) == null) {
						others.add(Db.row("categoryname", c.get("name"), "categoryccode", c.get("code")));
					}
				}
				return Reply.ok(Db.page(others, r));
			}
		});

		// 话题详情：raidersid；行另有发布人 nickname、uicon、createucode，图片 icon、sicon，专家观点 relist
		BackendServer.register("raiders/findRaidersDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> raider = Db.find(RaiderEndpoints.RAIDERS, r.param("raidersid"));
				if (raider == null) {
					return Reply.fail("201");
				}
				Map<String, Object> detail = topic(raider);
				List<Map<String, Object>> experts = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> e : Db.select(EXPERTS, "raidersid", String.valueOf(raider.get("id")))) {
					experts.add(Db.row("properties", e));
				}
				detail.put("relist", experts);
				return Reply.row(detail);
			}
		});

		// 专家观点详情：reid（观点的 id）
		BackendServer.register("raiders/findRaidersExpertDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> expert = Db.find(EXPERTS, r.param("reid"));
				return expert == null ? Reply.fail("201") : Reply.row(expert);
			}
		});

		// 发布话题（问答、同龄圈）：ucode、title、content、分类、data_type、form_type、targetid、isjb，图片为文件 image0.. 或 image；
		// 问答、萌娃另有孩子的 sex 和 birthday（存为它所在的成长阶段 child_stage_id）
		BackendServer.register("raiders/addRaiders.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				StringBuilder icons = new StringBuilder(r.param("image", ""));
				for (Map.Entry<String, Upload> file : r.files().entrySet()) {
					icons.append(icons.length() > 0 ? "," : "").append(r.param(file.getKey()));
				}
				Map<String, Object> raider = Db.insert(RaiderEndpoints.RAIDERS, Db.row("title", r.param("title"), "content",
						r.param("content", ""), "ucode", r.param("ucode"), "createucode", r.param("ucode"), "pubtype", "0",
						"ispub", "0", "categorypcode", r.param("categorypcode"), "categoryccode", r.param("categoryccode"),
						"categorycname", r.param("categorycname"), "categorynames", r.param("categorynames"), "data_type",
						r.param("data_type", "0"), "form_type", r.param("form_type"), "targetid", r.param("targetid"), "isjb",
						r.param("isjb", "0"), "icons", icons.toString(), "sicons", icons.toString(), "browses", "0", "reviews",
						"0", "zans", "0", "cais", "0", "createtime", now()));
				Map<String, Object> stage = r.has("birthday") ? GrowEndpoints.stageOf(r.param("birthday")) : null;
				raider.put("sex", r.param("sex", "0"));
				raider.put("child_stage_id", stage == null ? "" : String.valueOf(stage.get("id")));
				return Reply.row(raider);
			}
		});

		// 删除话题：rid；连同它的评论
		BackendServer.register("raiders/delRaiders.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.delete(RaiderEndpoints.RAIDERS, "id", r.param("rid", "")) == 0) {
					return Reply.fail("201");
				}
				Db.delete(REVIEWS, "objtype", "1", "objid", r.param("rid"));
				return Reply.ok("true");
			}
		});

		// 浏览数加一：objiid，opttype 1 话题、2 问答的问题
		BackendServer.register("common/addBrowseNum.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> raider = Db.find("2".equals(r.param("opttype")) ? QUESTIONS : RaiderEndpoints.RAIDERS, r.param("objiid"));
				if (raider == null) {
					return Reply.fail("201");
				}
				raider.put("browses", String.valueOf(num(raider.get("browses")) + 1));
				return Reply.ok("true");
			}
		});

		// 红蓝方支持：raidersid、zhichinum1（红方）或 zhichinum2（蓝方）为支持后的票数
		BackendServer.register("raiders/updateRaidersZhichi.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> raider = Db.find(RaiderEndpoints.RAIDERS, r.param("raidersid"));
				if (raider == null) {
					return Reply.fail("201");
				}
				for (String side : new String[] { "zhichinum1", "zhichinum2" }) {
					if (r.has(side)) {
						raider.put(side, String.valueOf(num(raider.get(side)) + 1));
					}
				}
				return Reply.ok("true");
			}
		});

		// 赞与是否赞过（common/addAndCancelZan.do、checkIsZan.do）由 CourseScreensEndpoints 登记，用同一张 zans 表
		cais();

		// 评论列表：objid、objtype，order 1 按赞数（最热），否则新的在前；ucode 为看的人（iszaned 按 zandetype，默认 4）
		BackendServer.register("common/findReviewList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> reviews = Db.select(REVIEWS, "objid", r.param("objid", ""), "objtype", r.param("objtype", ""));
				reviews = "1".equals(r.param("order")) ? CommonEndpoints.sorted(CommonEndpoints.newestFirst(reviews), "zannum", true)
						: CommonEndpoints.newestFirst(reviews);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> review : reviews) {
					rows.add(review(review, r.param("ucode", ""), r.param("zandetype", "4")));
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 发表评论：ucode、objid、objtype、content，图片为文件 image0.. 或 image
		BackendServer.register("raiders/addRaidersReview.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("content") || !r.has("objid")) {
					return Reply.fail("201");
				}
				StringBuilder icons = new StringBuilder(r.param("image", ""));
				for (Map.Entry<String, Upload> file : r.files().entrySet()) {
					icons.append(icons.length() > 0 ? "," : "").append(r.param(file.getKey()));
				}
				Map<String, Object> review = Db.insert(REVIEWS, Db.row("objid", r.param("objid"), "objtype", r.param("objtype", "1"),
						"ucode", r.param("ucode"), "content", r.param("content"), "icon", icons.toString(), "sicon",
						icons.toString(), "zannum", "0", "createtime", now()));
				if ("1".equals(r.param("objtype", "1"))) {
					Map<String, Object> raider = Db.find(RaiderEndpoints.RAIDERS, r.param("objid"));
					if (raider != null) {
						raider.put("reviews", String.valueOf(Db.count(REVIEWS, "objtype", "1", "objid", r.param("objid"))));
					}
				}
				return Reply.row(review);
			}
		});

		// 回复评论：reviewid、ucode、content
		BackendServer.register("raiders/addReplayRaidersReview.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (Db.find(REVIEWS, r.param("reviewid")) == null || !r.has("content")) {
					return Reply.fail("201");
				}
				return Reply.row(Db.insert(REPLIES, Db.row("reviewid", r.param("reviewid"), "ucode", r.param("ucode"), "content",
						r.param("content"), "createtime", now())));
			}
		});

		// 某阶段的导师：child_stage_id，分页；行 userid、nickname、icon、jbrz、isjb
		BackendServer.register("grow/findAdvisorListByStageId.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : Db.select(STAGE_ADVISORS, "child_stage_id", r.param("child_stage_id", ""))) {
					Map<String, Object> member = Db.find(Db.MEMBERS, link.get("userid"));
					if (member != null) {
						rows.add(advisor(member));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 全部导师（isjb 为 "1" 的会员），分页；行同上
		BackendServer.register("grow/findQuestionListByStageId.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> member : Db.select(Db.MEMBERS, "isjb", "1")) {
					rows.add(advisor(member));
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 导师资料：userid；Rows[0].USERINFO 为 ucode、nickname、icon、jbrz 和他创建的提升团 clubid
		BackendServer.register("grow/getAdvisorInfo.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.find(Db.MEMBERS, r.param("userid"));
				if (member == null) {
					return Reply.fail("200");
				}
				Map<String, Object> info = advisor(member);
				info.put("ucode", member.get("ucode"));
				Map<String, Object> club = Db.first(ClubEndpoints.CLUBS, "cucode", String.valueOf(member.get("ucode")));
				info.put("clubid", club == null ? "" : club.get("id"));
				return Reply.row(Db.row("USERINFO", info));
			}
		});

		// 向导师提的问题：userid（导师的会员 id），即 form_type 2、targetid 为他的问答，新的在前，分页
		BackendServer.register("grow/findTargetQuestionList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> raider : CommonEndpoints.newestFirst(Db.select(RaiderEndpoints.RAIDERS, "data_type", "1",
						"targetid", r.param("userid", "")))) {
					rows.add(topic(raider));
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 问题详情：questionid；行另有提问人 nickname、createucode、createid，回答数 answers，图片 icon、sicon
		BackendServer.register("questionanswer/findQuestionDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> question = Db.find(QUESTIONS, r.param("questionid"));
				if (question == null) {
					return Reply.fail("201");
				}
				Map<String, Object> row = Db.copy(question);
				Map<String, Object> member = Db.member((String) question.get("ucode"));
				if (member != null) {
					row.put("nickname", member.get("nickname"));
					row.put("createid", member.get("id"));
				}
				row.put("createucode", question.get("ucode"));
				row.put("icon", question.get("icons"));
				row.put("sicon", question.get("sicons"));
				row.put("answers", String.valueOf(Db.count(ANSWERS, "questionid", String.valueOf(question.get("id")))));
				return Reply.row(row);
			}
		});

		// 问题的全部回答、已采纳的回答：questionid、ucode（看的人，游客为 "0"），先回答的在前，分页
		BackendServer.register("questionanswer/findAnswerList.do", answers(null));
		BackendServer.register("questionanswer/findAdoptAnswerList.do", answers("1"));

		// 回答问题：ucode、questionid、content
		BackendServer.register("questionanswer/addAnswer.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (Db.find(QUESTIONS, r.param("questionid")) == null || !r.has("content")) {
					return Reply.fail("201");
				}
				return Reply.row(Db.insert(ANSWERS, Db.row("questionid", r.param("questionid"), "ucode", r.param("ucode"), "content",
						r.param("content"), "zans", "0", "iscaina", "0", "createtime", now())));
			}
		});

		// 采纳回答：ucode（须是提问人）、questionid、answerid；问题和回答都记为已采纳
		BackendServer.register("questionanswer/adoptAnswer.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> question = Db.find(QUESTIONS, r.param("questionid"));
				Map<String, Object> answer = Db.find(ANSWERS, r.param("answerid"));
				if (question == null || answer == null || !String.valueOf(answer.get("questionid")).equals(question.get("id"))) {
					return Reply.fail("201");
				}
				if (!r.param("ucode", "").equals(question.get("ucode"))) {
					return Reply.fail("200");
				}
				answer.put("iscaina", "1");
				question.put("iscaina", "1");
				return Reply.ok("true");
			}
		});

		// 会员回答过的问题：ucode，新的在前，分页；行 id（问题的 id）、title（问题）、content（回答）、iscaina、zans、createid
		BackendServer.register("questionanswer/findAnswerQuestionList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> answer : CommonEndpoints.newestFirst(Db.select(ANSWERS, "ucode", r.param("ucode", "")))) {
					Map<String, Object> question = Db.find(QUESTIONS, answer.get("questionid"));
					if (question != null) {
						Map<String, Object> member = Db.member((String) question.get("ucode"));
						rows.add(Db.row("id", question.get("id"), "title", question.get("title"), "content", answer.get("content"),
								"createtime", answer.get("createtime"), "iscaina", answer.get("iscaina"), "zans", answer.get("zans"),
								"createid", member == null ? null : member.get("id")));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 导师列表：isjb 为 "1" 的会员，labels（会员 labels 列含有它）筛选，分页；ucode 为看的人，isattention 是否已关注
		BackendServer.register("teachers/findTeacherList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> member : Db.select(Db.MEMBERS, "isjb", "1")) {
					if (r.has("labels") && !String.valueOf(member.get("labels")).contains(r.param("labels"))) {
						continue;
					}
					Map<String, Object> row = advisor(member);
					row.put("ucode", member.get("ucode"));
					boolean followed = Db.first(AccountScreensEndpoints.ATTENTIONS, "ucode", r.param("ucode", ""), "objtype", "2",
							"objid", String.valueOf(member.get("id"))) != null;
					row.put("isattention", followed ? "1" : "0");
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 关注或取消关注导师（切换）：ucode、objtype 2、objid（导师的会员 id）
		BackendServer.register("raiders/findTeacherNotation.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (Db.find(Db.MEMBERS, r.param("objid")) == null) {
					return Reply.fail("201");
				}
				Db.toggle(AccountScreensEndpoints.ATTENTIONS, null, "ucode", r.param("ucode"), "objid", r.param("objid"), "objtype",
						r.param("objtype", "2"));
				return Reply.ok("true");
			}
		});

		// 导师批注的话题：导师（isjb 为 "1"）发的话题；给了 ucode 时只要他关注的导师的，新的在前，分页；行另有导师的 icon、isjb、jbrz
		BackendServer.register("raiders/findNotationRaidersList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> raider : CommonEndpoints.newestFirst(Db.select(RaiderEndpoints.RAIDERS))) {
					Map<String, Object> teacher = Db.member((String) raider.get("ucode"));
					if (teacher == null || !"1".equals(teacher.get("isjb")) || r.has("ucode") && Db.first(AccountScreensEndpoints.ATTENTIONS,
							"ucode", r.param("ucode"), "objtype", "2", "objid", String.valueOf(teacher.get("id"))) == null) {
						continue;
					}
					Map<String, Object> row = topic(raider);
					row.put("icon", teacher.get("icon"));
					row.put("isjb", "1");
					row.put("jbrz", teacher.get("jbrz"));
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 搜索问答（data_type 1）或萌娃（2）：keyword（标题或内容含有），新的在前，分页
		BackendServer.register("raiders/findSearchAnswerList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> raider : CommonEndpoints.newestFirst(Db.select(RaiderEndpoints.RAIDERS, "data_type",
						r.param("data_type", "1")))) {
					String keyword = r.param("keyword", "");
					if (String.valueOf(raider.get("title")).contains(keyword) || String.valueOf(raider.get("content")).contains(keyword)) {
						rows.add(topic(raider));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 删除提升团照片：ciid（照片的 id）、oldIcon
		BackendServer.register("clubs/delClubsIcons.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Db.delete(ClubScreensEndpoints.CLUBICONS, "id", r.param("ciid", "")) > 0 ? Reply.ok("true") : Reply.fail("201");
			}
		});

		// 出题：ucode、capcode、caccode、canames、title、trueanswer1、erroranswer1..3、clubsids（放入的提升团题库），
		// 图片为文件 image0.. 或 image；题目存入求知录的题目表，Rows[0].pid 为它的 id
		BackendServer.register("risezs/addQuestion.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("title") || !r.has("trueanswer1") || !r.has("erroranswer1")) {
					return Reply.fail("201");
				}
				StringBuilder icons = new StringBuilder(r.param("image", ""));
				for (Map.Entry<String, Upload> file : r.files().entrySet()) {
					icons.append(icons.length() > 0 ? "," : "").append(r.param(file.getKey()));
				}
				List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
				for (String key : new String[] { "trueanswer1", "erroranswer1", "erroranswer2", "erroranswer3" }) {
					if (r.has(key)) {
						answers.add(Db.row("properties", Db.row("id", String.valueOf(answers.size() + 1), "content", r.param(key),
								"istrue", key.startsWith("true") ? "1" : "0")));
					}
				}
				Map<String, Object> question = Db.insert(KnowledgeScreensEndpoints.QUESTIONS, Db.row("title", r.param("title"), "icon",
						icons.toString(), "sicon", icons.toString(), "capcode", r.param("capcode"), "caccode", r.param("caccode"),
						"canames", r.param("canames"), "clubsid", r.has("clubsids") ? r.param("clubsids") : null, "createucode",
						r.param("ucode"), "createtime", now(), "zannum", "0", "sharenum", "0", "includenum", "0", "isshow", "1",
						"isdel", "1", "answerlst", answers));
				return Reply.row(Db.row("pid", question.get("id")));
			}
		});

		// 课程（活动、大讲堂）的热点：courseid，新的在前，分页；行 icon、sicon、content、createtime
		BackendServer.register("acts/findActHotspotList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(
						Db.select(CourseScreensEndpoints.HOTS, "courseid", r.param("courseid", ""))), r));
			}
		});

		// 评论的回复列表：reviewid，先回复的在前，分页；行 nickname、usicon、ucode、content、createtime
		BackendServer.register("raiders/findRaidersReviewReplyList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> reply : Db.select(REPLIES, "reviewid", r.param("reviewid", ""))) {
					rows.add(reply(reply));
				}
				return Reply.ok(Db.page(rows, r));
			}
		});
	}

	/**
	 * 踩（ucode、objid、objtype、opttype 0 踩、1 取消；已踩时 "108"、没有时 "109"；成功 data "true"）和是否踩过
	 * （Rows[0].iscaied 为 "1"/"0"）；话题（objtype 0）的 cais 随之更新
	 */
	private static void cais() {
		BackendServer.register("common/addAndCancelCai.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				String objtype = r.param("objtype", "");
				String[] key = { "ucode", r.param("ucode"), "objid", r.param("objid", ""), "objtype", objtype };
				boolean on = Db.first(CAIS, key) != null;
				boolean cancel = "1".equals(r.param("opttype"));
				if (!cancel && on) {
					return Reply.fail("108");
				}
				if (cancel && !on) {
					return Reply.fail("109");
				}
				Db.toggle(CAIS, Boolean.valueOf(!cancel), key);
				Map<String, Object> raider = "0".equals(objtype) ? Db.find(RaiderEndpoints.RAIDERS, r.param("objid")) : null;
				if (raider != null) {
					raider.put("cais", String.valueOf(Math.max(0, num(raider.get("cais")) + (cancel ? -1 : 1))));
				}
				return Reply.ok("true");
			}
		});
		BackendServer.register("common/checkIsCai.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				boolean on = Db.first(CAIS, "ucode", r.param("ucode"), "objid", r.param("objid", ""), "objtype",
						r.param("objtype", "")) != null;
				return Reply.row(Db.row("iscaied", on ? "1" : "0"));
			}
		});
	}

	/** 回答列表；adopted 为 "1" 时只列已采纳的 */
	private static Endpoint answers(final String adopted) {
		return new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> answer : Db.select(ANSWERS, "questionid", r.param("questionid", ""), "iscaina", adopted)) {
					Map<String, Object> row = Db.copy(answer);
					Map<String, Object> member = Db.member((String) answer.get("ucode"));
					if (member != null) {
						row.put("nickname", member.get("nickname"));
						row.put("uicon", member.get("icon"));
						row.put("userid", member.get("id"));
					}
					row.put("createucode", answer.get("ucode"));
					boolean zaned = Db.first(ZANS, "ucode", r.param("ucode", ""), "objtype", "1", "objid",
							String.valueOf(answer.get("id"))) != null;
					row.put("iszaned", zaned ? "1" : "0");
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		};
	}

	/** 话题的应答行：另有发布人 nickname（mname）、uicon、createucode，图片 icon、sicon，评论数 reviews */
	static Map<String, Object> topic(Map<String, Object> raider) {
		Map<String, Object> row = Db.copy(raider);
		Map<String, Object> member = Db.member((String) raider.get("ucode"));
		if (member != null) {
			row.put("nickname", member.get("nickname"));
			row.put("mname", member.get("nickname"));
			row.put("uicon", member.get("icon"));
		}
		row.put("createucode", raider.get("ucode"));
		row.put("icon", raider.get("icons"));
		row.put("sicon", raider.get("sicons"));
		row.put("reviews", String.valueOf(Db.count(REVIEWS, "objtype", "1", "objid", String.valueOf(raider.get("id")))));
		return row;
	}

	/** 导师的应答行：userid、nickname、icon、jbrz、isjb */
	private static Map<String, Object> advisor(Map<String, Object> member) {
		return Db.row("userid", member.get("id"), "nickname", member.get("nickname"), "icon", member.get("icon"), "jbrz",
				member.get("jbrz"), "isjb", member.get("isjb"));
	}

	/** 评论的应答行：评论人 nickname、usicon、cucode，回复数 replays 和回复 replaylst，看的人是否赞过 iszaned */
	private static Map<String, Object> review(Map<String, Object> review, String ucode, String zanType) {
		Map<String, Object> row = Db.copy(review);
		Map<String, Object> member = Db.member((String) review.get("ucode"));
		if (member != null) {
			row.put("nickname", member.get("nickname"));
			row.put("usicon", member.get("sicon") != null ? member.get("sicon") : member.get("icon"));
		}
		row.put("cucode", review.get("ucode"));
		String id = String.valueOf(review.get("id"));
		List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> reply : Db.select(REPLIES, "reviewid", id)) {
			replies.add(Db.row("properties", reply(reply)));
		}
		row.put("replays", String.valueOf(replies.size()));
		row.put("replaylst", replies);
		boolean zaned = ucode.length() > 0 && Db.first(ZANS, "ucode", ucode, "objid", id, "objtype", zanType) != null;
		row.put("iszaned", zaned ? "1" : "0");
		return row;
	}

	/** 回复的应答行：另有回复人 nickname、icon、usicon */
	private static Map<String, Object> reply(Map<String, Object> reply) {
		Map<String, Object> row = Db.copy(reply);
		Map<String, Object> member = Db.member((String) reply.get("ucode"));
		if (member != null) {
			row.put("nickname", member.get("nickname"));
			row.put("icon", member.get("icon"));
			row.put("usicon", member.get("sicon") != null ? member.get("sicon") : member.get("icon"));
		}
		return row;
	}

	private static int num(Object value) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
