/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 课程、活动、商家、体验营、定制与搜索各界面调用的路径，在 register() 里用 BackendServer.register 登记（任何前缀）。
 * 课程、活动、大讲堂同在 courses 表（type 0 课程、1 活动、2 大讲堂），由种子或商家提供；报名、收藏、举报、
 * 定制由应用写入，之后的读取看得到。
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CourseScreensEndpoints {
	/**
	 * 课程、活动、大讲堂：id、type、name、descript、icon、sicon、mobile、price、startdate、actdate、address、citynames、
	 * lablelist（标签 [{"properties":{id、name、icon}}]，来自种子）、isstar（明星课程）、responscore、specialtyscore、effectscore、
	 * scope、status（活动与大讲堂 1 报名中、3 已结束）、issignup、signupnum、reviews、isdel（"1" 正常）、isshow、
	 * audit（"2" 已审核）、isguanfang、isprivilege、istop、ispay、userid（发布的商家）、categorypcode
	 */
	public static final String COURSES = "courses";
	/** 课程的班级：courseid、name、price、vipprice、descript、isvip、privilegeid、endtime */
	public static final String COURSE_CLASSES = "courseclasses";
	/** 课程的轮播图：courseid、icon、sicon、mname、createtime */
	public static final String COURSE_ICONS = "courseicons";
	/** 课程的热点：courseid、sicon、content、createtime */
	public static final String HOTS = "hots";
	/** 老师本周计划：courseid、title、content、createtime */
	public static final String LESSONS = "lessons";
	/** 老师（商家）：id、name、icon、sicon、sex、type、desc、signature、mobile、experience、identitysicon、tucode（老师的会员 ucode）、teacherlables（标签） */
	public static final String TEACHERS = "teachers";
	/** 课程与老师：courseid、teacherid */
	public static final String COURSE_TEACHERS = "courseteachers";
	/** 证书：老师（商家）的 teacherid、明星课程的 courseid（荣誉）或会员的 ucode、icon、sicon、name、createtime */
	public static final String TEACHER_IDENTITIES = "teacheridentities";
	/** 报名：actid、ucode、surname、mobile、signnum、email、sex、pscript、createtime */
	public static final String SIGNUPS = "signuprecords";
	/** 收藏：ucode、objid、objtype（1 课程、2 活动、3 大讲堂、4 攻略、5 VIP……）、createtime */
	public static final String COLLECTIONS = "collections";
	/** 举报：ucode、objid、objtype、content、createtime */
	public static final String REPORTS = "reports";
	/** 会员的 VIP 特权：ucode、privilegeid、endtime */
	public static final String MEMBER_PRIVILEGES = "memberprivileges";

	/**
	 * 提升团的 VIP 特权（线下体验营）：id、clubsid、name、descript、price、icon、sicon、counum（可用优惠券数）、citycode、
	 * areacode、categorypcode、categoryccode、buynum、scope
	 */
	public static final String PRIVILEGES = "privileges";

	/** 定制：id、ucode（发布人）、content、mobile、citycode、citynames、istop、isshow、zannum、reviewnum、createtime */
	public static final String CUSTOMS = "customs";
	/** 定制与补充的图片：customid 或 addcontentid、icon、sicon */
	public static final String CUSTOM_ICONS = "customicons";
	/** 交换（一起定制）：customid、ucode、content、mobile、createtime */
	public static final String CUSTOM_CONS = "customcons";
	/** 接单：customid、ucode、content、mobile、createtime */
	public static final String CUSTOM_ACCEPT_ORDERS = "customacceptorders";
	/** 定制的补充：customid、ucode、content、createtime */
	public static final String CUSTOM_ADD_CONTENTS = "customaddcontents";
	/**
	 * 点赞：ucode、objid、objtype（0 攻略、1 回答、2 题库题目、3 定制、4 攻略评论、5 嘉宾、6 嘉宾评论、7 成长评论）、createtime
	 */
	public static final String ZANS = "zans";
	/** 社团的嘉宾（与 ClubScreensEndpoints 同表）：clubsid、ucode（添加或推荐的会员）、type（0 管理员添加、1 推荐）、name、descript、mobile、icon、sicon、zannum */
	public static final String GUESTS = ClubScreensEndpoints.CLUBGUESTS;
	/** 嘉宾的图片：guestid、icon、sicon */
	public static final String GUEST_ICONS = "guesticons";
	/** 评论（与 TopicScreensEndpoints 同表）：objid、objtype（0 定制、1 攻略、2 嘉宾、4 成长）、ucode、content、icon、sicon、zannum、createtime */
	public static final String REVIEWS = "reviews";

	static void register() {
		// 课程、活动、大讲堂的详情：courseid；班级、热点、计划、老师、猜你喜欢各是 {"properties":行} 的列表
		BackendServer.register("acts/findActDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> course = Db.find(COURSES, r.param("courseid"));
				if (course == null) {
					return Reply.fail("200");
				}
				String id = String.valueOf(course.get("id"));
				Map<String, Object> detail = Db.copy(course);
				detail.put("classlist", properties(Db.select(COURSE_CLASSES, "courseid", id)));
				detail.put("hotlist", properties(CommonEndpoints.newestFirst(Db.select(HOTS, "courseid", id))));
				detail.put("lessonlist", properties(Db.select(LESSONS, "courseid", id)));
				List<Map<String, Object>> teachers = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : Db.select(COURSE_TEACHERS, "courseid", id)) {
					Map<String, Object> teacher = Db.find(TEACHERS, link.get("teacherid"));
					if (teacher != null) {
						teachers.add(teacher);
					}
				}
				detail.put("teacherlist", properties(teachers));
				// 猜你喜欢：同一大类里其他可见的课程，最多 5 个
				List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> other : visible(Db.select(COURSES, "categorypcode", String.valueOf(course.get("categorypcode"))))) {
					if (!id.equals(String.valueOf(other.get("id"))) && likes.size() < 5) {
						likes.add(other);
					}
				}
				detail.put("likelist", properties(likes));
				return Reply.row(detail);
			}
		});

		// 课程的轮播图：courseid，分页
		BackendServer.register("courses/findCourseIconList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.list(COURSE_ICONS, r, "courseid"));
			}
		});

		// 是否收藏：ucode、objid、objtype -> Rows[0].iscollectioned
		BackendServer.register("members/checkIsCollectioned.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				boolean collected = Db.first(COLLECTIONS, "ucode", r.param("ucode"), "objid", r.param("objid", ""), "objtype",
						r.param("objtype", "")) != null;
				return Reply.row(Db.row("iscollectioned", collected ? "1" : "0"));
			}
		});

		// 收藏（opttype 0）或取消收藏（1）：已收藏时 "109"，已取消时 "108"；成功 data 为 "true"
		BackendServer.register("members/addCollection.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				String[] key = { "ucode", r.param("ucode"), "objid", r.param("objid", ""), "objtype", r.param("objtype", "") };
				boolean collected = Db.first(COLLECTIONS, key) != null;
				if ("1".equals(r.param("opttype"))) {
					if (!collected) {
						return Reply.fail("108");
					}
					Db.delete(COLLECTIONS, key);
				} else {
					if (collected) {
						return Reply.fail("109");
					}
					Map<String, Object> row = Db.row((Object[]) key);
					row.put("createtime", now());
					Db.insert(COLLECTIONS, row);
				}
				return Reply.ok("true");
			}
		});

		// 举报：ucode、objid、objtype、content、fromapp；data 为 "true"
		BackendServer.register("common/addReport.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("content")) {
					return Reply.fail("content");
				}
				Db.insert(REPORTS, Db.row("ucode", r.param("ucode"), "objid", r.param("objid"), "objtype", r.param("objtype"),
						"content", r.param("content"), "fromapp", r.param("fromapp"), "createtime", now()));
				return Reply.ok("true");
			}
		});

		// 会员是否持有课程的 VIP 班级的特权：courseid、ucode、classids（VIP 班级的 id，逗号分隔）-> Rows[0].ismvip
		BackendServer.register("clubs/checkIsMemberPrivilegeVIP.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				boolean vip = false;
				for (String classid : r.param("classids", "").split(",")) {
					Map<String, Object> cls = Db.find(COURSE_CLASSES, classid.trim());
					if (cls != null && cls.get("privilegeid") != null
							&& Db.first(MEMBER_PRIVILEGES, "ucode", r.param("ucode"), "privilegeid", String.valueOf(cls.get("privilegeid"))) != null) {
						vip = true;
					}
				}
				return Reply.row(Db.row("ismvip", vip ? "1" : "0"));
			}
		});

		// 报名：actid、ucode、surname、mobile、signupnum、email、sex、pscript，另一位报名人 surname2、mobile2、
		// signupnum2……（surname2 为空时没有）；不可报名时 "107"（报名信息页 EnrollMessageActivity 带 applytype 报名，
		// 它读 "Error_9"）；成功 data 为 "true"，活动的报名人数随之增加
		BackendServer.register("acts/addSignuprecord.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> course = Db.find(COURSES, r.param("actid"));
				if (course == null || !signable(course)) {
					return Reply.fail(r.has("applytype") ? "Error_9" : "107");
				}
				if (!r.has("surname") || !r.has("mobile")) {
					return Reply.fail("surname");
				}
				int added = 0;
				for (String n : new String[] { "", "2" }) {
					if (r.has("surname" + n)) {
						int num = Math.max(1, r.intParam("signupnum" + n, 1));
						Db.insert(SIGNUPS, Db.row("actid", course.get("id"), "ucode", r.param("ucode", null), "surname", r.param("surname" + n),
								"mobile", r.param("mobile" + n), "signnum", String.valueOf(num), "email", r.param("email" + n),
								"sex", r.param("sex" + n), "pscript", r.param("pscript" + n), "createtime", now()));
						added += num;
					}
				}
				course.put("signupnum", String.valueOf(toInt(course.get("signupnum")) + added));
				return Reply.ok("true");
			}
		});

		// 报名列表：actid，分页；每行带报名会员的 nickname、uicon
		BackendServer.register("acts/findSignuprecordList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> signup : CommonEndpoints.newestFirst(Db.select(SIGNUPS, "actid", r.param("actid", "")))) {
					Map<String, Object> row = Db.copy(signup);
					Map<String, Object> member = Db.member((String) signup.get("ucode"));
					row.put("nickname", member != null && member.get("nickname") != null ? member.get("nickname") : signup.get("surname"));
					row.put("uicon", member == null ? null : member.get("icon"));
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 老师（商家）详情：teacherid；另有 iconnum（证书张数）
		BackendServer.register("teachers/findTeacherDeatil.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> teacher = Db.find(TEACHERS, r.param("teacherid"));
				if (teacher == null) {
					return Reply.fail("200");
				}
				Map<String, Object> detail = Db.copy(teacher);
				detail.put("iconnum", String.valueOf(Db.count(TEACHER_IDENTITIES, "teacherid", String.valueOf(teacher.get("id")))));
				return Reply.row(detail);
			}
		});

		// 老师的证书图片：teacherid，分页；opttype 1 时为明星课程 courseid 的荣誉图片，opttype 3 时为会员 ucode 的证书（荣誉）
		BackendServer.register("teachers/findIdentityList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if ("3".equals(r.param("opttype"))) {
					return Reply.ok(Db.page(certificates(r.param("ucode", "")), r));
				}
				if ("1".equals(r.param("opttype"))) {
					return Reply.ok(Db.page(Db.select(TEACHER_IDENTITIES, "courseid", r.param("courseid", "")), r));
				}
				return Reply.ok(Db.list(TEACHER_IDENTITIES, r, "teacherid"));
			}
		});

		// 老师的其他课程：teacherid，去掉 objid 这门
		BackendServer.register("teachers/findTeacherOtherCourseList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : Db.select(COURSE_TEACHERS, "teacherid", r.param("teacherid", ""))) {
					Map<String, Object> course = Db.find(COURSES, link.get("courseid"));
					if (course != null && !String.valueOf(course.get("id")).equals(r.param("objid")) && visible(Arrays.asList(course)).size() > 0) {
						rows.add(course);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 课程列表（线下课程、搜索）：citycode、areacode、categorypcode、categoryccode、cname（名字含）筛选可见的课程，
		// order 1 最新、3 离我最近（scope 小的在前）、4 人气最高（报名多的在前）、5 价格最低；没有时置顶的在前。分页
		BackendServer.register("courses/findSearchNewCourseList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = filtered(visible(Db.select(COURSES, "type", given(r, "type"))), r, "cname");
				String order = r.param("order", "");
				if ("1".equals(order)) {
					rows = CommonEndpoints.newestFirst(rows);
				} else if ("3".equals(order)) {
					rows = CommonEndpoints.sorted(rows, "scope", false);
				} else if ("4".equals(order)) {
					rows = CommonEndpoints.sorted(rows, "signupnum", true);
				} else if ("5".equals(order)) {
					rows = CommonEndpoints.sorted(rows, "price", false);
				} else {
					rows = CommonEndpoints.sorted(rows, "istop", true);
				}
				// 标签：lableid 筛选带这个标签的课程；每行带标签列表 lablelist（课程行的，没有时为空）
				List<Map<String, Object>> labeled = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> course : rows) {
					if (!r.has("lableid") || labelIds(course).contains(r.param("lableid"))) {
						Map<String, Object> row = Db.copy(course);
						row.put("lablelist", labels(course, "lablelist"));
						labeled.add(row);
					}
				}
				return Reply.ok(Db.page(labeled, r));
			}
		});

		// 课程详情（课程、明星课程）：courseid；另有标签 courselables、老师 teacherlist（各带 teacherlables）、图片张数 iconnum，
		// 评分 responscore、specialtyscore、effectscore（没有时 "0"）
		BackendServer.register("members/findCourseDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> course = Db.find(COURSES, r.param("courseid"));
				if (course == null) {
					return Reply.fail("200");
				}
				String id = String.valueOf(course.get("id"));
				Map<String, Object> detail = Db.copy(course, "lablelist");
				for (String score : new String[] { "responscore", "specialtyscore", "effectscore" }) {
					detail.put(score, course.get(score) == null ? "0" : course.get(score));
				}
				detail.put("iconnum", String.valueOf(Db.count(COURSE_ICONS, "courseid", id)));
				detail.put("courselables", labels(course, "lablelist"));
				List<Map<String, Object>> teachers = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : Db.select(COURSE_TEACHERS, "courseid", id)) {
					Map<String, Object> teacher = Db.find(TEACHERS, link.get("teacherid"));
					if (teacher != null) {
						Map<String, Object> row = Db.copy(teacher);
						row.put("teacherlables", labels(teacher, "teacherlables"));
						teachers.add(row);
					}
				}
				detail.put("teacherlist", properties(teachers));
				return Reply.row(detail);
			}
		});

		// 提升团 VIP 特权列表：citycode、areacode、categorypcode、categoryccode、keyword（名字含）、clubsid、
		// ids（首页推荐的特权 id，逗号分隔）、courseid（班级关联到这些特权的课程）筛选，order 0 最新、1 人气最高（购买多的在前）、
		// 2 离我最近。分页
		BackendServer.register("clubs/findPubPrivilegeList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<String> ids = Arrays.asList(r.param("ids", "").replace(" ", "").split(","));
				for (Map<String, Object> privilege : filtered(Db.select(PRIVILEGES, "clubsid", given(r, "clubsid")), r, "keyword")) {
					if ((!r.has("ids") || ids.contains(String.valueOf(privilege.get("id"))))
							&& (!r.has("courseid") || Db.first(COURSE_CLASSES, "courseid", r.param("courseid"), "privilegeid",
									String.valueOf(privilege.get("id"))) != null)) {
						rows.add(privilege);
					}
				}
				String order = r.param("order", "");
				if ("0".equals(order)) {
					rows = CommonEndpoints.newestFirst(rows);
				} else if ("1".equals(order)) {
					rows = CommonEndpoints.sorted(rows, "buynum", true);
				} else if ("2".equals(order)) {
					rows = CommonEndpoints.sorted(rows, "scope", false);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 会员报名过的活动：userid（会员 id，没有时为 ucode 这位会员）的报名，istc 为 "1" 时只要 VIP 体验营（isprivilege "1"）；
		// 每行是活动，另有标签 lablelist、sigid（报名 id）和 complist（这位会员在该活动的各次报名）。分页
		BackendServer.register("acts/findMemberSignupActList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = r.has("userid") ? Db.find(Db.MEMBERS, r.param("userid")) : Db.member(r.param("ucode"));
				if (member == null) {
					return Reply.fail("200");
				}
				Map<String, Map<String, Object>> byAct = new java.util.LinkedHashMap<String, Map<String, Object>>();
				for (Map<String, Object> signup : CommonEndpoints.newestFirst(Db.select(SIGNUPS, "ucode", String.valueOf(member.get("ucode"))))) {
					Map<String, Object> course = Db.find(COURSES, signup.get("actid"));
					if (course == null || "1".equals(r.param("istc")) && !"1".equals(course.get("isprivilege"))) {
						continue;
					}
					Map<String, Object> row = byAct.get(String.valueOf(course.get("id")));
					if (row == null) {
						row = Db.copy(course);
						row.put("lablelist", labels(course, "lablelist"));
						row.put("sigid", signup.get("id"));
						row.put("complist", new ArrayList<Map<String, Object>>());
						byAct.put(String.valueOf(course.get("id")), row);
					}
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> complist = (List<Map<String, Object>>) row.get("complist");
					complist.add(Db.row("properties", Db.row("id", signup.get("id"), "name", signup.get("surname"))));
				}
				return Reply.ok(Db.page(new ArrayList<Map<String, Object>>(byAct.values()), r));
			}
		});

		// 定制列表：opttype 1 为 ucode 发布的、2 为 ucode 交换过的；keyword（内容含）；否则全部展示中的。置顶的在前，新的在前，分页
		BackendServer.register("customs/findCustomList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> custom : CommonEndpoints.sorted(CommonEndpoints.newestFirst(Db.select(CUSTOMS)), "istop", true)) {
					String id = String.valueOf(custom.get("id"));
					boolean match;
					if ("1".equals(r.param("opttype"))) {
						match = r.param("ucode", "").equals(custom.get("ucode"));
					} else if ("2".equals(r.param("opttype"))) {
						match = Db.first(CUSTOM_CONS, "customid", id, "ucode", r.param("ucode", "")) != null;
					} else {
						match = !"0".equals(custom.get("isshow")) && (!r.has("keyword") || String.valueOf(custom.get("content")).contains(r.param("keyword")));
					}
					if (match) {
						rows.add(custom(custom));
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 发布定制：ucode、content、mobile、citycode、citynames，图片 image0、image1……
		BackendServer.register("customs/addCustoms.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("content") || !r.has("mobile")) {
					return Reply.fail("content");
				}
				Map<String, Object> custom = Db.insert(CUSTOMS, Db.row("ucode", r.param("ucode"), "content", r.param("content"), "mobile",
						r.param("mobile"), "citycode", r.param("citycode"), "citynames", r.param("citynames"), "istop", "0", "isshow", "1",
						"zannum", "0", "reviewnum", "0", "createtime", now()));
				addIcons(r, "customid", custom.get("id"));
				return Reply.ok("true");
			}
		});

		// 交换定制（一起定制）：customid、ucode（未登录为 "0"）、content、mobile，图片 image0……
		BackendServer.register("customs/addCustomcons.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.find(CUSTOMS, r.param("customid")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("content") || !r.has("mobile")) {
					return Reply.fail("content");
				}
				Map<String, Object> cons = Db.insert(CUSTOM_CONS, Db.row("customid", r.param("customid"), "ucode", r.param("ucode", "0"), "content",
						r.param("content"), "mobile", r.param("mobile"), "createtime", now()));
				addIcons(r, "consid", cons.get("id"));
				return Reply.ok("true");
			}
		});

		// 定制的补充：customid，新的在前，分页；每行带 customiconslist
		BackendServer.register("customs/findCustomaddcontentList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> add : CommonEndpoints.newestFirst(Db.select(CUSTOM_ADD_CONTENTS, "customid", r.param("customid", "")))) {
					Map<String, Object> row = Db.copy(add);
					row.put("customiconslist", properties(Db.select(CUSTOM_ICONS, "addcontentid", String.valueOf(add.get("id")))));
					rows.add(row);
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 补充定制：customid、ucode（须是发布人）、content
		BackendServer.register("customs/addCustomcontent.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> custom = Db.find(CUSTOMS, r.param("customid"));
				if (custom == null || !r.param("ucode", "").equals(custom.get("ucode"))) {
					return Reply.fail("200");
				}
				if (!r.has("content")) {
					return Reply.fail("content");
				}
				Map<String, Object> add = Db.insert(CUSTOM_ADD_CONTENTS, Db.row("customid", custom.get("id"), "ucode", r.param("ucode"),
						"content", r.param("content"), "createtime", now()));
				addIcons(r, "addcontentid", add.get("id"));
				return Reply.ok("true");
			}
		});

		// 交换（一起定制）的人：customid，新的在前，分页；每行带交换人的 cucode、nickname、uicon，是否被选中 iscons，图片
		BackendServer.register("customs/findCustomconsList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(takers(CUSTOM_CONS, r.param("customid", ""), "consid", "iscons"), r));
			}
		});

		// 发布人选择交换者：customid，consids 选中的、cellconsids 取消的（交换 id，逗号分隔）
		BackendServer.register("customs/updateCustomcons.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return choose(CUSTOM_CONS, r, r.param("consids", ""), r.param("cellconsids", ""), "iscons");
			}
		});

		// 接单的人：customid，新的在前，分页；每行带 cucode、nickname、uicon，是否被选中 isacceptorder
		BackendServer.register("customs/findCustomacceptordersList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.page(takers(CUSTOM_ACCEPT_ORDERS, r.param("customid", ""), "orderid", "isacceptorder"), r));
			}
		});

		// 接单：customid、ucode（未登录为 "0"）、content、mobile
		BackendServer.register("customs/addCustomacceptorders.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.find(CUSTOMS, r.param("customid")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("mobile")) {
					return Reply.fail("mobile");
				}
				Db.insert(CUSTOM_ACCEPT_ORDERS, Db.row("customid", r.param("customid"), "ucode", r.param("ucode", "0"), "content",
						r.param("content"), "mobile", r.param("mobile"), "isacceptorder", "0", "createtime", now()));
				return Reply.ok("true");
			}
		});

		// 发布人选择接单人：customid，orderids 选中的、cellorderids 取消的
		BackendServer.register("customs/updateCustomacceptorders.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return choose(CUSTOM_ACCEPT_ORDERS, r, r.param("orderids", ""), r.param("cellorderids", ""), "isacceptorder");
			}
		});

		// 点赞（opttype 0）或取消赞（1）：ucode、objid、objtype；成功 data 为 "true"，被赞的话题、回答的 zans，定制、嘉宾、评论的
		// zannum 随之改变。重复时的错误号按调用方的读法：话题、题库题目、话题与成长的评论（objtype 0、2、4、7）已赞 "108"、
		// 未赞 "109"；其他（回答、定制、嘉宾、嘉宾评论）已赞 "109"、未赞 "108"
		BackendServer.register("common/addAndCancelZan.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				String objtype = r.param("objtype", "");
				String[] key = { "ucode", r.param("ucode"), "objid", r.param("objid", ""), "objtype", objtype };
				boolean zaned = Db.first(ZANS, key) != null;
				boolean cancel = "1".equals(r.param("opttype"));
				boolean topic = Arrays.asList("0", "2", "4", "7").contains(objtype);
				if (cancel && !zaned) {
					return Reply.fail(topic ? "109" : "108");
				}
				if (!cancel && zaned) {
					return Reply.fail(topic ? "108" : "109");
				}
				Db.toggle(ZANS, Boolean.valueOf(!cancel), key);
				Map<String, Object> target = zanTarget(objtype, r.param("objid", ""));
				String column = "0".equals(objtype) || "1".equals(objtype) ? "zans" : "zannum";
				if (target != null) {
					target.put(column, String.valueOf(Math.max(0, toInt(target.get(column)) + (cancel ? -1 : 1))));
				}
				return Reply.ok("true");
			}
		});

		// 是否已赞：ucode、objid、objtype -> Rows[0].iszaned
		BackendServer.register("common/checkIsZan.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				boolean zaned = Db.first(ZANS, "ucode", r.param("ucode"), "objid", r.param("objid", ""), "objtype", r.param("objtype", "")) != null;
				return Reply.row(Db.row("iszaned", zaned ? "1" : "0"));
			}
		});

		// 发表评论：ucode、objid、objtype、content、fromapp；被评论的定制（objtype 0）的 reviewnum 加一
		BackendServer.register("common/addReview.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("content") || !r.has("objid")) {
					return Reply.fail("content");
				}
				Db.insert(REVIEWS, Db.row("objid", r.param("objid"), "objtype", r.param("objtype", "0"), "ucode", r.param("ucode"), "content",
						r.param("content"), "zannum", "0", "fromapp", r.param("fromapp"), "createtime", now()));
				Map<String, Object> custom = "0".equals(r.param("objtype", "0")) ? Db.find(CUSTOMS, r.param("objid")) : null;
				if (custom != null) {
					custom.put("reviewnum", String.valueOf(toInt(custom.get("reviewnum")) + 1));
				}
				return Reply.ok("true");
			}
		});

		// 嘉宾详情：guestid；联系电话在 moblie，图片在 giclst，点评数 reviewnum（reviews 中 objtype 2 的）
		BackendServer.register("clubs/findClubsGuestDetail.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> guest = Db.find(GUESTS, r.param("guestid"));
				if (guest == null) {
					return Reply.fail("200");
				}
				Map<String, Object> detail = Db.copy(guest);
				detail.put("moblie", guest.get("mobile"));
				detail.put("reviewnum", String.valueOf(Db.count(REVIEWS, "objid", String.valueOf(guest.get("id")), "objtype", "2")));
				detail.put("giclst", properties(Db.select(GUEST_ICONS, "guestid", String.valueOf(guest.get("id")))));
				return Reply.row(detail);
			}
		});

		// 添加（type 0）或推荐（type 1）嘉宾：ucode、clubsid、name、descript、mobile，图片 image0……（至少一张）
		BackendServer.register("clubs/addClubsGuest.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("clubsid") || !r.has("name") || !r.has("descript") || r.files().isEmpty()) {
					return Reply.fail("107");
				}
				Map<String, Object> guest = Db.insert(GUESTS, Db.row("clubsid", r.param("clubsid"), "ucode", r.param("ucode"), "type",
						r.param("type", "0"), "name", r.param("name"), "descript", r.param("descript"), "mobile", r.param("mobile"), "zannum",
						"0", "createtime", now()));
				setGuestIcons(guest, r, new String[0], new String[0]);
				return Reply.ok("true");
			}
		});

		// 编辑（opttype 0）或删除（1）嘉宾：clubsid、gid、name、descript；编辑时保留的图片 oldiconsurl、oldsiconsurl
		// （逗号分隔）加上新的 image0……
		BackendServer.register("clubs/updateClubsGuest.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> guest = Db.find(GUESTS, r.param("gid"));
				if (guest == null || !String.valueOf(guest.get("clubsid")).equals(r.param("clubsid"))) {
					return Reply.fail("107");
				}
				String id = String.valueOf(guest.get("id"));
				if ("1".equals(r.param("opttype"))) {
					Db.delete(GUESTS, "id", id);
					Db.delete(GUEST_ICONS, "guestid", id);
					return Reply.ok("true");
				}
				if (!r.has("name") || !r.has("descript")) {
					return Reply.fail("name");
				}
				guest.put("name", r.param("name"));
				guest.put("descript", r.param("descript"));
				Db.delete(GUEST_ICONS, "guestid", id);
				setGuestIcons(guest, r, r.param("oldiconsurl", "").split(","), r.param("oldsiconsurl", "").split(","));
				return Reply.ok("true");
			}
		});

		// 课程的全部班级：courseid，分页
		BackendServer.register("courses/findCourseClassList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.list(COURSE_CLASSES, r, "courseid"));
			}
		});

		// 评论课程（type 0，须登录）或体验（type 2）：ucode、courseid、content，记入 reviewlevels；课程的评论数 reviews 加一
		BackendServer.register("courses/addReviewlevel.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				boolean course = !"2".equals(r.param("type"));
				if (course && Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				if (!r.has("content") || !r.has("courseid")) {
					return Reply.fail("content");
				}
				Db.insert(AccountScreensEndpoints.REVIEWLEVELS, Db.row("courseid", r.param("courseid"), "ucode", r.param("ucode", null), "type", course ? "0" : "2",
						"content", r.param("content"), "fromapp", r.param("fromapp"), "createtime", now()));
				Map<String, Object> row = course ? Db.find(COURSES, r.param("courseid")) : null;
				if (row != null) {
					row.put("reviews", String.valueOf(toInt(row.get("reviews")) + 1));
				}
				return Reply.ok("true");
			}
		});

		// 与课程同类的提升团（课程、活动详情里的"相关提升团"）：categorypcode；mid（发布课程的商家的会员 id）创建的团在前，
		// 置顶的在前；每行同 clubs/findClubsList.do（ucode 的身份 identitys 等）。分页
		BackendServer.register("clubs/findCategoryClubsList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> merchant = r.has("mid") ? Db.find(Db.MEMBERS, r.param("mid")) : null;
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> club : CommonEndpoints.sorted(CommonEndpoints.newestFirst(Db.select(ClubEndpoints.CLUBS,
						"categorypcode", given(r, "categorypcode"))), "istop", true)) {
					Map<String, Object> row = ClubEndpoints.row(club, r.param("ucode", "0"));
					if (merchant != null && String.valueOf(merchant.get("ucode")).equals(club.get("cucode"))) {
						rows.add(0, row);
					} else {
						rows.add(row);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 同类的其他话题（详情里的"相关心得"）：categorypcode，去掉 raidersid 这篇；每行另有发布人 nickname、createucode，
		// 图片 icon、sicon（逗号分隔）。新的在前，分页
		BackendServer.register("raiders/findOtherRaidersList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> raider : CommonEndpoints.newestFirst(Db.select(RaiderEndpoints.RAIDERS, "categorypcode",
						given(r, "categorypcode")))) {
					if (!String.valueOf(raider.get("id")).equals(r.param("raidersid")) && !"0".equals(raider.get("ispub"))) {
						Map<String, Object> row = Db.copy(raider);
						Map<String, Object> member = Db.member((String) raider.get("ucode"));
						row.put("nickname", member == null ? null : member.get("nickname"));
						row.put("createucode", raider.get("ucode"));
						row.put("icon", raider.get("icons"));
						row.put("sicon", raider.get("sicons"));
						rows.add(row);
					}
				}
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 商家自己发布的课程（type 0）、活动（1）、大讲堂（2）：ucode、type，新的在前，分页
		BackendServer.register("acts/findMerchantPubActOrCourseList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> member = Db.member(r.param("ucode"));
				if (member == null) {
					return Reply.fail("200");
				}
				return Reply.ok(Db.page(CommonEndpoints.newestFirst(Db.select(COURSES, "userid", String.valueOf(member.get("id")), "type",
						given(r, "type"))), r));
			}
		});
	}

	/** 在 rows 中按请求的 citycode、areacode、categorypcode、categoryccode 筛选，名字含 keyParam 的值 */
	static List<Map<String, Object>> filtered(List<Map<String, Object>> rows, Request r, String keyParam) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			boolean match = !r.has(keyParam) || String.valueOf(row.get("name")).contains(r.param(keyParam));
			for (String column : new String[] { "citycode", "areacode", "categorypcode", "categoryccode" }) {
				match = match && (!r.has(column) || r.param(column).equals(String.valueOf(row.get(column))));
			}
			if (match) {
				found.add(row);
			}
		}
		return found;
	}

	/** 应答中的定制：发布人的 cucode、nickname、usicon，交换数 consnum、接单数 acceptordersnum、图片 customiconslist */
	static Map<String, Object> custom(Map<String, Object> custom) {
		String id = String.valueOf(custom.get("id"));
		Map<String, Object> row = Db.copy(custom);
		Map<String, Object> owner = Db.member((String) custom.get("ucode"));
		row.put("cucode", custom.get("ucode"));
		row.put("nickname", owner == null ? null : owner.get("nickname"));
		row.put("usicon", owner == null ? null : owner.get("icon"));
		row.put("consnum", String.valueOf(Db.count(CUSTOM_CONS, "customid", id)));
		row.put("acceptordersnum", String.valueOf(Db.count(CUSTOM_ACCEPT_ORDERS, "customid", id)));
		row.put("customiconslist", properties(Db.select(CUSTOM_ICONS, "customid", id)));
		return row;
	}

	/**
	 * 交换或接单的人（table 为 customcons 或 customacceptorders）：定制 customid 的各行，新的在前，带 cucode、nickname、uicon，
	 * 选中标记列 flag（没有时 "0"），图片 customiconslist（iconColumn 为该行 id 的图片）
	 */
	static List<Map<String, Object>> takers(String table, String customid, String iconColumn, String flag) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> taker : CommonEndpoints.newestFirst(Db.select(table, "customid", customid))) {
			Map<String, Object> row = Db.copy(taker);
			Map<String, Object> member = Db.member((String) taker.get("ucode"));
			row.put("cucode", member == null ? null : taker.get("ucode"));
			row.put("nickname", member == null ? null : member.get("nickname"));
			row.put("uicon", member == null ? null : member.get("icon"));
			row.put(flag, "1".equals(taker.get(flag)) ? "1" : "0");
			row.put("customiconslist", properties(Db.select(CUSTOM_ICONS, iconColumn, String.valueOf(taker.get("id")))));
			rows.add(row);
		}
		return rows;
	}

	/** 在定制 customid 的 table 行中把 ids 里的标记为选中（flag "1"），cellIds 里的取消 */
	static Map<String, Object> choose(String table, Request r, String ids, String cellIds, String flag) {
		if (Db.find(CUSTOMS, r.param("customid")) == null) {
			return Reply.fail("200");
		}
		for (String[] pair : new String[][] { { ids, "1" }, { cellIds, "0" } }) {
			for (String id : pair[0].split(",")) {
				Map<String, Object> row = Db.first(table, "id", id.trim(), "customid", r.param("customid"));
				if (row != null) {
					row.put(flag, pair[1]);
				}
			}
		}
		return Reply.ok("true");
	}

	/** 点赞对象中记着赞数的行：话题（0）、回答（1）、定制（3）、嘉宾（5）、评论（4、6、7）；其他为 null */
	static Map<String, Object> zanTarget(String objtype, String objid) {
		if ("0".equals(objtype)) {
			return Db.find(RaiderEndpoints.RAIDERS, objid);
		}
		if ("1".equals(objtype)) {
			return Db.find(TopicScreensEndpoints.ANSWERS, objid);
		}
		if ("3".equals(objtype)) {
			return Db.find(CUSTOMS, objid);
		}
		if ("5".equals(objtype)) {
			return Db.find(GUESTS, objid);
		}
		if ("4".equals(objtype) || "6".equals(objtype) || "7".equals(objtype)) {
			return Db.find(REVIEWS, objid);
		}
		return null;
	}

	/** 嘉宾的图片：保留的旧图（大图、小图）加上传的 image0……；嘉宾的 icon、sicon 为第一张 */
	static void setGuestIcons(Map<String, Object> guest, Request r, String[] oldIcons, String[] oldSicons) {
		for (int i = 0; i < oldIcons.length; i++) {
			if (oldIcons[i].trim().length() > 0) {
				String sicon = i < oldSicons.length && oldSicons[i].trim().length() > 0 ? oldSicons[i].trim() : oldIcons[i].trim();
				Db.insert(GUEST_ICONS, Db.row("guestid", guest.get("id"), "icon", oldIcons[i].trim(), "sicon", sicon));
			}
		}
		for (Map.Entry<String, Upload> file : r.files().entrySet()) {
			if (file.getKey().startsWith("image")) {
				Db.insert(GUEST_ICONS, Db.row("guestid", guest.get("id"), "icon", file.getValue().url, "sicon", file.getValue().url));
			}
		}
		List<Map<String, Object>> icons = Db.select(GUEST_ICONS, "guestid", String.valueOf(guest.get("id")));
		guest.put("icon", icons.isEmpty() ? null : icons.get(0).get("icon"));
		guest.put("sicon", icons.isEmpty() ? null : icons.get(0).get("sicon"));
	}

	/** 会员 ucode 的证书：记在他名下（ucode）的，他是商家（teachers 的 tucode）时另有商家的证书 */
	static List<Map<String, Object>> certificates(String ucode) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Object> teacher = Db.first(TEACHERS, "tucode", ucode);
		for (Map<String, Object> identity : Db.select(TEACHER_IDENTITIES)) {
			if (ucode.equals(identity.get("ucode")) || teacher != null && String.valueOf(teacher.get("id")).equals(identity.get("teacherid"))) {
				rows.add(identity);
			}
		}
		return rows;
	}

	/** 行里的标签列表（种子给出的 [{"properties":{id,name,icon}}]），没有时为空 */
	@SuppressWarnings("unchecked")
	static List<Object> labels(Map<String, Object> row, String column) {
		Object list = row.get(column);
		return list instanceof List ? new ArrayList<Object>((List<Object>) list) : new ArrayList<Object>();
	}

	/** 课程的各标签 id */
	@SuppressWarnings("unchecked")
	static List<String> labelIds(Map<String, Object> course) {
		List<String> ids = new ArrayList<String>();
		for (Object label : labels(course, "lablelist")) {
			Object properties = label instanceof Map ? ((Map<String, Object>) label).get("properties") : null;
			if (properties instanceof Map) {
				ids.add(String.valueOf(((Map<String, Object>) properties).get("id")));
			}
		}
		return ids;
	}

	/** 把上传的 image0、image1……记为 column=id 的图片 */
	static void addIcons(Request r, String column, Object id) {
		for (Map.Entry<String, Upload> file : r.files().entrySet()) {
			if (file.getKey().startsWith("image")) {
				Db.insert(CUSTOM_ICONS, Db.row(column, id, "icon", file.getValue().url, "sicon", file.getValue().url));
			}
		}
	}

	/** 活动能否报名：开放报名，且活动、大讲堂在报名中（status 1） */
	static boolean signable(Map<String, Object> course) {
		return "1".equals(course.get("issignup")) && ("0".equals(course.get("type")) || "1".equals(course.get("status")));
	}

	/** 没有删除、展示中、已审核的课程 */
	static List<Map<String, Object>> visible(List<Map<String, Object>> courses) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> course : courses) {
			if (!"0".equals(course.get("isdel")) && !"0".equals(course.get("isshow")) && "2".equals(String.valueOf(course.get("audit")))) {
				rows.add(course);
			}
		}
		return rows;
	}

	/** 参数有且不为空时为它的值，否则 null（Db 的条件里 null 不参与） */
	static String given(Request r, String name) {
		return r.has(name) ? r.param(name) : null;
	}

	/** 每行包成 {"properties":行} */
	static List<Map<String, Object>> properties(List<Map<String, Object>> rows) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			list.add(Db.row("properties", row));
		}
		return list;
	}

	static int toInt(Object value) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
