/*
 * Turns emoji codes such as "[emoji_1f60a]" in text into ImageSpans sized at 20dp. The public
 * arrays join the two code lists from Expressions, in order, and derive resource names by removing
 * the brackets. Replacement uses the map from Expressions.getmap, keyed by the full bracketed
 * code. A code that matches the pattern but is missing from the map stays as plain text.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.melnotec.app.entiy.Expressions;

/**
 * 表情工具类：把文字中的表情代码(如 "[emoji_1f60a]")显示为对应的表情图片
 */
public class SmileUtils {

	/** 表情代码，顺序与expressionIndex一一对应 */
	public static final String[] expressionImgNames = concat(Expressions.expressionImgNames, Expressions.expressionImgNames1);

	/** 表情图片的资源名(去掉方括号的表情代码)，如 "emoji_1f60a" */
	public static final String[] expressionIndex = new String[expressionImgNames.length];

	/** 表情代码 -> drawable资源id */
	private static final Map<String, Integer> emoticons = Expressions.getmap();

	/** 匹配方括号中的表情代码 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[emoji_[0-9a-f]+\\]");

	static {
		for (int i = 0; i < expressionImgNames.length; i++) {
			String name = expressionImgNames[i];
			// Removes the first and last character, the brackets; this assumes every entry is at
			// least two characters long.
			expressionIndex[i] = name.substring(1, name.length() - 1);
		}
	}

	/**
	 * 是否为表情代码
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}

	/**
	 * 把文字中的表情代码替换成表情图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Copying into a SpannableString allows spans to be added and turns null input into an
		// empty result instead of throwing.
		Spannable spannable = new SpannableString(text == null ? "" : text);
		// The size is worked out once per call in pixels, so icons keep the same dp size across
		// densities: 20dp at density 2 is 40px.
		int size = DensityUtil.dip2px(context, 20);
		Matcher matcher = EMOJI_PATTERN.matcher(spannable);
		while (matcher.find()) {
			// The lookup key is the whole match including the brackets, because that is the form
			// the map is keyed by.
			Integer resId = emoticons.get(matcher.group());
			if (resId == null) {
				// Matches with no drawable are skipped, so text like "[emoji_ffff]" stays readable
				// as written.
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			// Bounds must be set before the drawable goes into an ImageSpan, or it draws with zero
			// size.
			drawable.setBounds(0, 0, size, size);
			// EXCLUSIVE_EXCLUSIVE keeps the span from spreading over text later inserted at either
			// edge of the code.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private static String[] concat(String[] first, String[] second) {
		String[] result = new String[first.length + second.length];
		// Copies first at offset 0 and second right after it, so the indexes of the second list
		// start at first.length.
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
