/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * common/... 路径。手机验证码：短信无法发送，验证码存在 validatecodes 表里，并像应用读取的那样
 * 在应答 Rows[0].valiedatecode 中返回。
 * 城市、商圈、分类、它们的版本号、首页推荐和模块介绍是运营方的内容，来自种子的表（见各常量）。
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CommonEndpoints {
	/** 发出的手机验证码：mobile、opttype、valiedatecode */
	public static final String VALIDATECODES = "validatecodes";
	/** 本地数据的版本：type（0 分类、1 城市、2 商圈）、versioncode；版本变了应用就重新下载那一类 */
	public static final String VERSIONS = "versions";
	/** 城市和区域：code、name、pcode（区域所属城市）、type（1 城市、2 区域）、pinyin、ishot、sort */
	public static final String CITIES = "cities";
	/** 商圈：code、name、citycode、areacode、sort */
	public static final String BUSINESS_AREAS = "business_areas";
	/** 分类：code、name、pcode（二级分类的父分类）、type（1 一级、2 二级）、icon、sort */
	public static final String CATEGORIES = "categories";
	/** 推荐内容（轮播图）：type（2 首页……）、name、icon、descript、url */
	public static final String PUBTHEMES = "pubthemes";
	/** 首页模块介绍：versionnum、objtype（2 学习圈、3 求知录、4 线下体验、5 私人订制）、content、icon */
	public static final String MODULEINTRODUCES = "moduleintroduces";

	static void register() {
		// 获取手机验证码：mobile，opttype 1 注册（已注册时 "201"）、2 找回密码（未注册时 "202"）、3 绑定手机（已注册时 "202"）
		BackendServer.register("common/getMobileValidatecode.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String mobile = r.param("mobile", "");
				String opttype = r.param("opttype", "1");
				if (mobile.length() == 0) {
					return Reply.fail("mobile");
				}
				boolean registered = Db.first(Db.MEMBERS, "mobile", mobile) != null;
				if (registered && "1".equals(opttype)) {
					return Reply.fail("201");
				}
				if ("3".equals(opttype) && registered || "2".equals(opttype) && !registered) {
					return Reply.fail("202");
				}
				String code = String.valueOf(100000 + new Random().nextInt(900000));
				Db.delete(VALIDATECODES, "mobile", mobile, "opttype", opttype);
				Db.insert(VALIDATECODES, Db.row("mobile", mobile, "opttype", opttype, "valiedatecode", code));
				return Reply.row(Db.row("mobile", mobile, "valiedatecode", code));
			}
		});

		// 本地数据的版本号：全部行
		BackendServer.register("common/findVersionList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.rows(Db.select(VERSIONS));
			}
		});

		// 下载城市（opttype 1）、商圈（2）、分类（3）：全部行，按 sort
		BackendServer.register("common/findAllCityAndCategoryList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				String opttype = r.param("opttype", "");
				String table = "1".equals(opttype) ? CITIES : "2".equals(opttype) ? BUSINESS_AREAS
						: "3".equals(opttype) ? CATEGORIES : null;
				if (table == null) {
					return Reply.fail("opttype");
				}
				return Reply.rows(sorted(Db.select(table), "sort", false));
			}
		});

		// 推荐内容：按 type，种子中的次序，分页
		BackendServer.register("common/findPubthemeList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.list(PUBTHEMES, r, "type"));
			}
		});

		// 首页模块介绍：按 versionnum
		BackendServer.register("common/findModuleintroduceList.do", new Endpoint() {
			@Override
			public Object handle(Request r) {
				return Reply.ok(Db.list(MODULEINTRODUCES, r, "versionnum"));
			}
		});
	}

	/** 参数有且不为空时为它的值，否则 null（Db.select 中不参与筛选） */
	public static String given(Request r, String name) {
		return r.has(name) ? r.param(name) : null;
	}

	/** 按 id 从大到小（新加的在前）的副本 */
	public static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		return sorted(rows, "id", true);
	}

	/**
	 * 按某列排序的副本：两边都是数字时按数值比较，否则按文字；没有该列的行排在最后
	 */
	public static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, final String column, final boolean desc) {
		List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>(rows);
		Collections.sort(copy, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Object x = a.get(column);
				Object y = b.get(column);
				if (x == null || y == null) {
					return x == null ? (y == null ? 0 : 1) : -1;
				}
				int c;
				try {
					c = Double.compare(Double.parseDouble(String.valueOf(x)), Double.parseDouble(String.valueOf(y)));
				} catch (NumberFormatException e) {
					c = String.valueOf(x).compareTo(String.valueOf(y));
				}
				return desc ? -c : c;
			}
		});
		return copy;
	}
}
