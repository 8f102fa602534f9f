/*
 * 后台替身: 应用自己的后台服务器无法获得，stubs/backend 是在同一 JVM 里运行的替身服务器。
 * 应用读取的应答格式：{"code":"1","data":...} 为成功，列表为 data: {"Rows":[...],"Total":"n"}；
 * 失败时 code 不为 "1"，data 是调用方比较的错误号（如 "201"）。
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reply {
	/** 失败应答的 code（"0" 留给调用方另作解释的情况，例如 BindingMobileActivity 的"发送过于频繁"） */
	public static final String FAIL = "-1";

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", "1");
		reply.put("data", data);
		return reply;
	}

	/** 成功，data 为全部行：{"Rows":rows,"Total":"行数"} */
	public static Map<String, Object> rows(List<? extends Map<String, Object>> rows) {
		return ok(rowsData(new ArrayList<Map<String, Object>>(rows), rows.size()));
	}

	/** 成功，data.Rows 只有这一行 */
	public static Map<String, Object> row(Map<String, Object> row) {
		return rows(Collections.singletonList(row));
	}

	/** 成功，data.Rows 为空 */
	public static Map<String, Object> ok() {
		return rows(new ArrayList<Map<String, Object>>());
	}

	public static Map<String, Object> fail(Object data) {
		return fail(FAIL, data);
	}

	public static Map<String, Object> fail(String code, Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", code);
		reply.put("data", data);
		reply.put("msg", String.valueOf(data));
		return reply;
	}

	static Map<String, Object> rowsData(List<Map<String, Object>> rows, int total) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("Rows", rows);
		data.put("Total", String.valueOf(total));
		return data;
	}
}
