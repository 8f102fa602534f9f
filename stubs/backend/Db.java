/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 内存中的表：表名 -> 行（LinkedHashMap），id 由这里分配；值一律存成字符串（应用按字符串读取，
 * 例如 (String) row.get("userid")），嵌套的对象和数组保持原样。
 * 只有运营方才会产生的内容（课程、分类、城市……）由种子 JSON 提供：{"表名":[{行},...],...}。
 * 所有方法都以 Db.class 加锁；BackendServer 在同一把锁内执行各路径的处理。
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Db {
	/** 会员表（登录、注册、详情用） */
	public static final String MEMBERS = "members";

	private static final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private static final Map<String, Long> lastIds = new HashMap<String, Long>();
	private static final Map<String, Upload> uploads = new HashMap<String, Upload>();

	/** 清空所有表和上传的文件 */
	public static synchronized void reset() {
		tables.clear();
		lastIds.clear();
		uploads.clear();
	}

	/**
	 * 载入种子：{"表名":[{行},...]}，每个出现的表被这些行替换；没有 id 的行分配一个
	 */
	public static synchronized void seed(String json) {
		Map<String, List<Map<String, Object>>> seed = new Gson().fromJson(json,
				new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() {
				}.getType());
		if (seed == null) {
			return;
		}
		for (Map.Entry<String, List<Map<String, Object>>> entry : seed.entrySet()) {
			tables.remove(entry.getKey());
			lastIds.remove(entry.getKey());
			for (Map<String, Object> row : entry.getValue()) {
				insert(entry.getKey(), row);
			}
		}
	}

	/** 载入种子文件（UTF-8） */
	public static synchronized void seedFile(String path) throws Exception {
		seed(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}

	/** 表的行（活的列表，没有时建一个空表） */
	public static synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/**
	 * 加入一行：值转成字符串，没有 id 时分配下一个 id；返回存入的行
	 */
	public static synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		@SuppressWarnings("unchecked")
		Map<String, Object> stored = (Map<String, Object>) normalize(row);
		Long last = lastIds.get(table);
		long id = last == null ? 0 : last.longValue();
		if (stored.get("id") == null || "".equals(stored.get("id"))) {
			id++;
			Map<String, Object> withId = new LinkedHashMap<String, Object>();
			withId.put("id", String.valueOf(id));
			withId.putAll(stored);
			withId.put("id", String.valueOf(id));
			stored = withId;
		} else {
			try {
				id = Math.max(id, Long.parseLong(String.valueOf(stored.get("id"))));
			} catch (NumberFormatException e) {
				// 非数字的 id 原样保留
			}
		}
		lastIds.put(table, Long.valueOf(id));
		table(table).add(stored);
		return stored;
	}

	/** 按 id 找行，没有时为 null */
	public static synchronized Map<String, Object> find(String table, Object id) {
		return first(table, "id", id == null ? null : String.valueOf(id));
	}

	/**
	 * 第一个符合条件的行；条件为 "列", "值" 成对给出，值为 null 的条件不参与
	 */
	public static synchronized Map<String, Object> first(String table, String... keyValues) {
		for (Map<String, Object> row : table(table)) {
			if (matches(row, keyValues)) {
				return row;
			}
		}
		return null;
	}

	/** 所有符合条件的行（条件同 first） */
	public static synchronized List<Map<String, Object>> select(String table, String... keyValues) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (matches(row, keyValues)) {
				found.add(row);
			}
		}
		return found;
	}

	public static synchronized int count(String table, String... keyValues) {
		return select(table, keyValues).size();
	}

	/** 删除符合条件的行，返回删除的行数 */
	public static synchronized int delete(String table, String... keyValues) {
		int n = 0;
		for (Iterator<Map<String, Object>> it = table(table).iterator(); it.hasNext();) {
			if (matches(it.next(), keyValues)) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	/**
	 * 开关一种关系（收藏、关注、加入、点赞……）：on 为 null 时切换，为 true 时确保有这一行，
	 * 为 false 时删除它；返回之后该关系是否存在
	 */
	public static synchronized boolean toggle(String table, Boolean on, String... keyValues) {
		boolean exists = first(table, keyValues) != null;
		boolean want = on == null ? !exists : on.booleanValue();
		if (want && !exists) {
			insert(table, row((Object[]) keyValues));
		} else if (!want && exists) {
			delete(table, keyValues);
		}
		return want;
	}

	/**
	 * 列表：表中各列等于请求中同名参数（有且不为空时）的行，再按请求分页；返回 {"Rows","Total"}
	 */
	public static synchronized Map<String, Object> list(String table, Request r, String... filterParams) {
		String[] keyValues = new String[filterParams.length * 2];
		for (int i = 0; i < filterParams.length; i++) {
			keyValues[i * 2] = filterParams[i];
			keyValues[i * 2 + 1] = r.has(filterParams[i]) ? r.param(filterParams[i]) : null;
		}
		return page(select(table, keyValues), r);
	}

	/**
	 * 分页：应用发送 pageNo（从 1 起）和 pageRows（也有写作 PageRows 的）；都没有时返回全部。
	 * 返回 {"Rows":这一页,"Total":"总行数"}
	 */
	public static Map<String, Object> page(List<Map<String, Object>> rows, Request r) {
		int size = r.intParam("pageRows", r.intParam("PageRows", 0));
		int pageNo = r.intParam("pageNo", 1);
		if (size <= 0) {
			size = r.has("pageNo") ? 10 : Math.max(rows.size(), 1);
		}
		int from = Math.min(rows.size(), Math.max(0, (pageNo - 1) * size));
		int to = Math.min(rows.size(), from + size);
		return Reply.rowsData(new ArrayList<Map<String, Object>>(rows.subList(from, to)), rows.size());
	}

	/** 建一行：row("列", 值, "列", 值...)，值为 null 的列不放入 */
	public static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				row.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
			}
		}
		return row;
	}

	/** 行的副本（修饰应答时用，不改动表），去掉给出的列 */
	public static Map<String, Object> copy(Map<String, Object> row, String... without) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
		for (String key : without) {
			copy.remove(key);
		}
		return copy;
	}

	/**
	 * 加入会员：分配 ucode（会员的身份码，应用请求时作为 ucode 参数送回），默认 status "1"（正常）、ismerchant "0"
	 */
	public static synchronized Map<String, Object> addMember(Map<String, Object> member) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("ucode", UUID.randomUUID().toString().replace("-", ""));
		row.put("status", "1");
		row.put("ismerchant", "0");
		row.putAll(member);
		return insert(MEMBERS, row);
	}

	/** 按 ucode 找会员，ucode 为空或没有时为 null */
	public static synchronized Map<String, Object> member(String ucode) {
		if (ucode == null || ucode.length() == 0) {
			return null;
		}
		return first(MEMBERS, "ucode", ucode);
	}

	/** 按手机或邮箱找会员 */
	public static synchronized Map<String, Object> memberByAccount(String account) {
		if (account == null || account.length() == 0) {
			return null;
		}
		Map<String, Object> member = first(MEMBERS, "mobile", account);
		return member != null ? member : first(MEMBERS, "email", account);
	}

	/** 登录：帐号（手机或邮箱）和密码都相符时返回会员，否则 null */
	public static synchronized Map<String, Object> login(String account, String password) {
		Map<String, Object> member = memberByAccount(account);
		if (member != null && password != null && password.equals(member.get("password"))) {
			return member;
		}
		return null;
	}

	static synchronized Upload addUpload(String name, String fileName, String contentType, byte[] bytes) {
		String id = String.valueOf(uploads.size() + 1);
		String url = BackendServer.baseUrl() + "uploads/" + id + "/"
				+ (fileName.length() == 0 ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
		Upload upload = new Upload(id, name, fileName, contentType, bytes, url);
		uploads.put(id, upload);
		return upload;
	}

	/** 上传的文件，按 id；没有时为 null */
	public static synchronized Upload upload(String id) {
		return uploads.get(id);
	}

	private static boolean matches(Map<String, Object> row, String... keyValues) {
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null && !keyValues[i + 1].equals(String.valueOf(row.get(keyValues[i])))) {
				return false;
			}
		}
		return true;
	}

	/** 数字、布尔等转成字符串（整数不带 .0），对象和数组逐层处理 */
	private static Object normalize(Object value) {
		if (value == null || value instanceof String) {
			return value;
		}
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				map.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				list.add(normalize(item));
			}
			return list;
		}
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
			return String.valueOf(value);
		}
		return String.valueOf(value);
	}
}
