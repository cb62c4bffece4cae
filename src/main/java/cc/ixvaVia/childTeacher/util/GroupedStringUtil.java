/*
 * Sorts a list in place by the lowercase pinyin of each item's sort string, placing every key
 * whose first character is not a letter a–z after all keys that start with one.
 */
package cc.ixvaVia.childTeacher.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按拼音 A–Z 排序名字列表
 */
public class GroupedStringUtil {

	public interface Sortable {
		String getStringToSort();
	}

	/**
	 * 按 getStringToSort() 的拼音排序（就地）；拼音不以字母开头的排在最后
	 */
	public static <T extends Sortable> void srot2(List<T> list) {
		if (list == null || list.size() < 2) {
			return;
		}
		final CharacterParser parser = CharacterParser.getInstance();
		// Each key is computed once up front and looked up by object identity, so the comparator
		// never converts again and equal but distinct items keep their own keys.
		final Map<Sortable, String> keys = new IdentityHashMap<Sortable, String>();
		for (T item : list) {
			String s = item.getStringToSort();
			// A null sort string is converted as if it were empty.
			keys.put(item, parser.getSelling(s == null ? "" : s).toLowerCase());
		}
		Collections.sort(list, new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				String k1 = keys.get(o1);
				String k2 = keys.get(o2);
				boolean a1 = k1.length() > 0 && k1.charAt(0) >= 'a' && k1.charAt(0) <= 'z';
				boolean a2 = k2.length() > 0 && k2.charAt(0) >= 'a' && k2.charAt(0) <= 'z';
				// Example: keys "zhang" and "1abc" give a1 true and a2 false, so "zhang" comes
				// first although "1" sorts before "z" in compareTo.
				if (a1 != a2) {
					return a1 ? -1 : 1;
				}
				return k1.compareTo(k2);
			}
		});
	}
}
