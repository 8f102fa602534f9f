/*
 * Thin forwarders to StringUtils.toStr and StringUtils.toInt, so both classes share the same null
 * and fallback rules.
 */
package cn.melnotec.app.utils;

/**
 * 类型转换工具类
 */
public class ConvertUtils {

	/**
	 * 对象转字符串，null返回""
	 */
	public static String toStr(Object obj) {
		return StringUtils.toStr(obj);
	}

	/**
	 * 对象转整数，空值或无法转换时返回0
	 */
	public static int toInt(Object obj) {
		return StringUtils.toInt(obj);
	}
}
