/*
 * Orders cities by spell initial: "@" sorts before every other initial, "#" after every other
 * initial, and all remaining initials follow String.compareTo order.
 */
package cn.melnotec.app.utils;

import cn.melnotec.app.entiy.City;

import java.util.Comparator;

/**
 * 拼音的比较器
 */
public class PinyinComparator implements Comparator<City> {

	@Override
	public int compare(City o1, City o2) {
		if (o1.getSpellInitial().equals(o2.getSpellInitial())) {
			return 0;
		} else if (o1.getSpellInitial().equals("@") || o2.getSpellInitial().equals("#")) {
			return -1;
		} else if (o1.getSpellInitial().equals("#") || o2.getSpellInitial().equals("@")) {
			return 1;
		} else {
			return o1.getSpellInitial().compareTo(o2.getSpellInitial());
		}
	}
}
