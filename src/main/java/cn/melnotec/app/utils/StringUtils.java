/*
 * Static helpers used across the app: null-tolerant conversion of loosely typed values to strings
 * and numbers, date parsing and relative-time display, club rank lookup, input length filtering
 * and request signing. Every time-related method goes through the private parseDate. It tries
 * epoch numbers first and then a fixed list of patterns, so a change there affects showTime,
 * getAge, both DateCompress methods and serviceTimeToYearDay together. Conversions catch parse
 * errors and return "", 0 or null instead.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类：空值判断、类型转换、时间显示、请求签名等
 */
public class StringUtils {

	/** 签名用的应用key，与请求中的appkey一致 */
	private static final String SIGN_KEY = "YOUR_APP_KEY";

	/** 手机号：1开头的11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 邮箱 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 俱乐部各等级(LV.1-LV.10)的起始积分 */
	private static final int[] CLUB_RANK_INTEGRALS = { 0, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000 };

	/**
	 * 判断字符串是否为空：null、""、"null" 或只有空白字符时为空
	 */
	public static boolean isEmpty(String input) {
		// The literal string "null" counts as empty, so a value built by concatenating a null
		// reference is treated as missing.
		if (input == null || "".equals(input) || "null".equals(input)) {
			return true;
		}
		// Whitespace-only input such as "  \t" trims to length 0 and is empty too.
		return input.trim().length() == 0;
	}

	public static boolean isNotEmpty(String input) {
		return !isEmpty(input);
	}

	/**
	 * 对象转字符串，null返回""；Gson解析出的整数(如 5.0)去掉小数部分
	 */
	public static String toString(Object obj) {
		if (obj == null) {
			return "";
		}
		if (obj instanceof Double || obj instanceof Float) {
			double d = ((Number) obj).doubleValue();
			// 5.0 becomes "5" and 5.5 stays "5.5". NaN fails the rint comparison, and Infinity
			// fails the isInfinite check, so both fall through to toString. The magnitude bound
			// keeps the long cast exact.
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < Long.MAX_VALUE) {
				return String.valueOf((long) d);
			}
		}
		return obj.toString();
	}

	public static String toStr(Object obj) {
		return toString(obj);
	}

	public static String valueOf(Object obj) {
		return toString(obj);
	}

	public static String getString(Object obj) {
		return toString(obj);
	}

	public static String asString(Object obj) {
		return toString(obj);
	}

	/**
	 * 对象转整数，空值或无法转换时返回0；"3.0"、"99.5" 取整数部分
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		if (obj instanceof Number) {
			// intValue truncates toward zero, so a Double 3.9 gives 3 and -3.9 gives -3.
			return ((Number) obj).intValue();
		}
		String str = obj.toString().trim();
		if (isEmpty(str)) {
			return 0;
		}
		try {
			// Integer parsing is tried first, so "12" returns 12 without going through double.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			try {
				// The fallback covers decimals and values too large for int: "3000000000" fails
				// parseInt, and casting its double to int clamps to Integer.MAX_VALUE. "abc" fails
				// both parses and gives 0.
				return (int) Double.parseDouble(str);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public static int getInt(Object obj) {
		return toInt(obj);
	}

	public static int parseInt(String str) {
		return toInt(str);
	}

	/**
	 * 对象转浮点数，空值或无法转换时返回0
	 */
	public static float toFloat(Object obj) {
		if (obj == null) {
			return 0f;
		}
		if (obj instanceof Number) {
			return ((Number) obj).floatValue();
		}
		try {
			// Unlike toInt there is no isEmpty check here; "", "null" and "abc" all throw
			// NumberFormatException and end up as 0.
			return Float.parseFloat(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * 按逗号拆分字符串，空字符串返回null
	 */
	public static List<String> splitByComma(String str) {
		if (isEmpty(str)) {
			// Returns null rather than an empty list, so callers must check for null.
			return null;
		}
		List<String> list = new ArrayList<String>();
		String[] items = str.split(",");
		for (int i = 0; i < items.length; i++) {
			// Blank pieces are dropped and the kept ones trimmed: "a, ,b," gives [a, b].
			if (!isEmpty(items[i])) {
				list.add(items[i].trim());
			}
		}
		return list;
	}

	public static List<String> toList(String str) {
		return splitByComma(str);
	}

	/**
	 * 去掉首尾的回车，并把连续的回车合并成一个
	 */
	public static String trimEnter(String str) {
		if (str == null) {
			return "";
		}
		// Any run of \n or \r\n becomes a single \n before the ends are stripped:
		// "\n\na\r\n\r\nb\n" gives "a\nb".
		String result = str.replaceAll("(\\r?\\n)+", "\n");
		return result.replaceAll("^\\n+", "").replaceAll("\\n+$", "");
	}

	/**
	 * 截取前length个字符
	 */
	public static String getSubString(String str, int length) {
		if (str == null) {
			return "";
		}
		if (str.length() <= length) {
			return str;
		}
		// Length counts UTF-16 chars, so a character outside the BMP counts as two and may be cut
		// in half.
		return str.substring(0, length);
	}

	/**
	 * 按控件宽度(dp)截断文字，超出部分显示为省略号
	 */
	public static String dealDetailString(TextView textView, String str, int widthDp) {
		if (str == null) {
			return "";
		}
		// widthDp is turned into pixels first, because ellipsize measures with the view's own
		// Paint in pixels and so accounts for its text size.
		float width = DensityUtil.dip2px(textView.getContext(), widthDp);
		return TextUtils.ellipsize(str, textView.getPaint(), width, TextUtils.TruncateAt.END).toString();
	}

	/**
	 * 输入长度限制：中文算两个字符，超出时提示msg
	 */
	public static InputFilter[] inputFilter(final int max, final Context context, final String msg) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// keep is the weighted budget left for the new text once the parts of dest outside
				// the replaced range [dstart, dend) are counted. Example: max 10, and dest weighs
				// 8 with nothing selected, so keep is 2.
				int keep = max - (charLength(dest.subSequence(0, dstart)) + charLength(dest.subSequence(dend, dest.length())));
				int count = 0;
				for (int i = start; i < end; i++) {
					count += charLength(source.subSequence(i, i + 1));
					// Continuing the example, typing "中文": 中 brings count to 2, which fits; 文
					// brings it to 4 > 2, so only "中" is kept and msg is shown.
					if (count > keep) {
						Tools.showInfo(context, msg);
						return source.subSequence(start, i);
					}
				}
				// Returning null tells the framework to accept source unchanged.
				return null;
			}
		};
		return new InputFilter[] { filter };
	}

	private static int charLength(CharSequence s) {
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			// Any char above 0xff weighs 2, so Latin-1 letters count 1 and CJK characters count 2.
			len += s.charAt(i) > 0xff ? 2 : 1;
		}
		return len;
	}

	public static boolean isMobile(String str) {
		// Input is trimmed before matching, so surrounding spaces do not cause a rejection.
		return !isEmpty(str) && MOBILE.matcher(str.trim()).matches();
	}

	public static boolean isEmail(String str) {
		return !isEmpty(str) && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * 性别：1男孩 2女孩，其它为空
	 */
	public static String getSexStr(int sex) {
		if (sex == 1) {
			return "男孩";
		} else if (sex == 2) {
			return "女孩";
		}
		return "";
	}

	/**
	 * 根据生日(yyyy-MM-dd)计算周岁，如 "3岁"；生日为空或无法解析时返回""
	 */
	public static String getAge(String birthday) {
		Date date = parseDate(birthday);
		if (date == null) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		// Age starts as the difference in years and drops by one if this year's birthday has not
		// come yet. Born in June and checked in May three years later, 3 becomes 2.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// A birthday in the future would give a negative age, so it is clamped to 0.
		if (age < 0) {
			age = 0;
		}
		return age + "岁";
	}

	/**
	 * 数字格式化：一万以上显示为 "1.2万"，其它原样返回
	 */
	public static String digitalFormat(String num) {
		if (num == null) {
			return "";
		}
		try {
			double value = Double.parseDouble(num.trim());
			if (value >= 10000) {
				// The "0.#" pattern keeps at most one decimal: 12345 gives "1.2万", and 10000 gives
				// "1万" because the trailing .0 is dropped.
				return new DecimalFormat("0.#").format(value / 10000) + "万";
			}
			// Passed back through toString so that "9999" comes out as "9999" and not "9999.0".
			return toString(Double.valueOf(value));
		} catch (NumberFormatException e) {
			// Non-numeric input is returned unchanged.
			return num;
		}
	}

	/**
	 * 时间显示：刚刚、N分钟前、N小时前、昨天，今年内显示 MM-dd HH:mm，更早显示 yyyy-MM-dd
	 */
	public static String showTime(String time) {
		Date date = parseDate(time);
		if (date == null) {
			// Unparseable times are shown as they came in, and null is shown as "".
			return time == null ? "" : time;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) {
			// A time slightly in the future, for example from clock skew, counts as zero elapsed
			// time and shows as "刚刚".
			diff = 0;
		}
		long minute = 60 * 1000L;
		long hour = 60 * minute;
		if (diff < minute) {
			return "刚刚";
		} else if (diff < hour) {
			// Integer division rounds down: 90 minutes gives "1小时前" in the next branch, and 59
			// minutes 59 seconds gives "59分钟前".
			return diff / minute + "分钟前";
		} else if (diff < 24 * hour) {
			return diff / hour + "小时前";
		} else if (diff < 48 * hour) {
			// "昨天" comes from elapsed time, not calendar days: anything between 24 and 48 hours
			// ago, even if that falls two calendar days back.
			return "昨天";
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// The year check uses the device's default time zone through Calendar.
		if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * 服务器时间转为年月日 yyyy-MM-dd
	 */
	public static String serviceTimeToYearDay(String time) {
		Date date = parseDate(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * 判断截止时间是否已过期：只有日期时到当天结束才算过期；为空或无法解析时返回false
	 */
	public static boolean DateCompress(String endtime) {
		Date date = parseDate(endtime);
		if (date == null) {
			return false;
		}
		long end = date.getTime();
		// A string of at most 10 characters is treated as a date only. The deadline is moved
		// forward 24 hours so that the day itself still counts as valid.
		if (endtime.trim().length() <= 10) {
			end += 24 * 60 * 60 * 1000L;
		}
		return System.currentTimeMillis() >= end;
	}

	/**
	 * 判断两个时间是否为同一天
	 */
	public static boolean DateCompress(String date1, String date2) {
		Date d1 = parseDate(date1);
		Date d2 = parseDate(date2);
		if (d1 == null || d2 == null) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Both dates are formatted to yyyy-MM-dd in the default time zone, so different times on
		// the same local day compare equal.
		return sdf.format(d1).equals(sdf.format(d2));
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * 计算从startDate到endDate相差的天数(按format解析)，无法解析时返回"0"
	 */
	public static String getDay(String startDate, String endDate, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
			long start = sdf.parse(startDate).getTime();
			long end = sdf.parse(endDate).getTime();
			// The millisecond difference is divided by one day and rounded: a 23-hour gap gives 1,
			// and an end before the start gives a negative count. A parse failure or a null
			// argument returns "0".
			return String.valueOf(Math.round((end - start) / (24 * 60 * 60 * 1000.0)));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
			return "0";
		}
	}

	/**
	 * 根据积分得到俱乐部等级(1-10)
	 */
	public static int getClubRank(String integral) {
		int value = toInt(integral);
		int rank = 1;
		// Every threshold the value reaches overwrites rank, so the highest one wins: 650 passes
		// 0, 100, 200 and 500 and gives rank 4. A negative value reaches none of them and keeps
		// rank 1.
		for (int i = 0; i < CLUB_RANK_INTEGRALS.length; i++) {
			if (value >= CLUB_RANK_INTEGRALS[i]) {
				rank = i + 1;
			}
		}
		return rank;
	}

	/**
	 * 升到下一等级需要的积分，已是最高级时返回最高级的起始积分
	 */
	public static String getNextClubIntegral(String integral) {
		int rank = getClubRank(integral);
		if (rank >= CLUB_RANK_INTEGRALS.length) {
			return String.valueOf(CLUB_RANK_INTEGRALS[CLUB_RANK_INTEGRALS.length - 1]);
		}
		// Rank r starts at index r-1, so index r holds the next level's start: rank 4 returns
		// 1000.
		return String.valueOf(CLUB_RANK_INTEGRALS[rank]);
	}

	/**
	 * 解析url中的参数，如 a.do?courseid=1&b=2 得到 {courseid=1, b=2}
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (isEmpty(url)) {
			return map;
		}
		int index = url.indexOf('?');
		// Without a '?', the whole string is treated as the query.
		String query = index >= 0 ? url.substring(index + 1) : url;
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			// eq > 0 skips pieces with no '=' and pieces with an empty name. Values are not
			// URL-decoded, and a repeated name keeps its last value.
			if (eq > 0) {
				map.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			}
		}
		return map;
	}

	/**
	 * 请求时间戳(毫秒)
	 */
	public static String createTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 请求签名：MD5(appkey + timestamp) 的小写十六进制，服务端用同一时间戳重新计算即可校验
	 */
	public static String createSign(String timestamp) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The key is placed before the timestamp and the bytes are taken as UTF-8; the server
			// must combine them in the same order to get the same digest.
			byte[] bytes = md.digest((SIGN_KEY + timestamp).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte to two digits, so the 16-byte digest always gives 32 hex characters.
				sb.append(String.format("%02x", bytes[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
			// On failure the signature is "", which the request still carries.
			return "";
		}
	}

	/**
	 * 解析服务器时间：毫秒数、yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd、yyyy/MM/dd
	 */
	private static Date parseDate(String time) {
		if (isEmpty(time)) {
			return null;
		}
		String str = time.trim();
		if (str.matches("\\d{10,13}")) {
			long value = Long.parseLong(str);
			// Ten digits are read as seconds and multiplied by 1000; 11 to 13 digits are read as
			// milliseconds.
			return new Date(str.length() == 10 ? value * 1000 : value);
		}
		// Longer patterns must come first. parse(String) accepts a match that stops early and
		// ignores the rest of the text, so "yyyy-MM-dd" tried first would drop the time part of a
		// full timestamp.
		String[] formats = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };
		for (int i = 0; i < formats.length; i++) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(formats[i], Locale.CHINA);
				// Strict mode rejects values such as month 13 instead of rolling them into the
				// next year, so the next pattern is tried or null is returned.
				sdf.setLenient(false);
				return sdf.parse(str);
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		return null;
	}
}
