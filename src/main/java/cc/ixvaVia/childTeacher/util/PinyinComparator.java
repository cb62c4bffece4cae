/*
 * Orders Babys by their sort letters, treating null as "#" and placing every "#" entry after all
 * others; the remaining letters compare as plain strings.
 */
package cc.ixvaVia.childTeacher.util;

import java.util.Comparator;

import cc.ixvaVia.childTeacher.bean.chat.Babys;

/**
 * 按首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<Babys> {

	public int compare(Babys o1, Babys o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		}
		if (l1.equals("#")) {
			return 1;
		}
		if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
