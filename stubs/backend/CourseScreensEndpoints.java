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
	/** 老师（商家）：id、name、icon、sicon、sex、type、desc、mobile、experience、identitysicon、tucode（老师的会员 ucode） */
	public static final String TEACHERS = "teachers";
	/** 课程与老师：courseid、teacherid */
	public static final String COURSE_TEACHERS = "courseteachers";
	/** 老师的荣誉证书：teacherid、icon、sicon、name、createtime */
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
		// signupnum2……（surname2 为空时没有）；不可报名时 "107"；成功 data 为 "true"，活动的报名人数随之增加
		BackendServer.register("acts/addSignuprecord.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				Map<String, Object> course = Db.find(COURSES, r.param("actid"));
				if (course == null || !signable(course)) {
					return Reply.fail("107");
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

		// 老师的证书图片：teacherid，分页
		BackendServer.register("teachers/findIdentityList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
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
				return Reply.ok(Db.page(rows, r));
			}
		});

		// 提升团 VIP 特权列表：citycode、areacode、categorypcode、categoryccode、keyword（名字含）筛选，
		// order 0 最新、1 人气最高（购买多的在前）、2 离我最近。分页
		BackendServer.register("clubs/findPubPrivilegeList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				List<Map<String, Object>> rows = filtered(Db.select(PRIVILEGES), r, "keyword");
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

		// 会员报名过的活动：ucode；每行是活动，另有 sigid（报名 id）和 complist（这位会员在该活动的各次报名）。分页
		BackendServer.register("acts/findMemberSignupActList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				if (Db.member(r.param("ucode")) == null) {
					return Reply.fail("200");
				}
				Map<String, Map<String, Object>> byAct = new java.util.LinkedHashMap<String, Map<String, Object>>();
				for (Map<String, Object> signup : CommonEndpoints.newestFirst(Db.select(SIGNUPS, "ucode", r.param("ucode")))) {
					Map<String, Object> course = Db.find(COURSES, signup.get("actid"));
					if (course == null) {
						continue;
					}
					Map<String, Object> row = byAct.get(String.valueOf(course.get("id")));
					if (row == null) {
						row = Db.copy(course);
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
				Db.insert(CUSTOM_CONS, Db.row("customid", r.param("customid"), "ucode", r.param("ucode", "0"), "content", r.param("content"),
						"mobile", r.param("mobile"), "createtime", now()));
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
