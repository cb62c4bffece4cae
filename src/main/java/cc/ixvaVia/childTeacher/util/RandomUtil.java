/*
 * Builds strings of random decimal digits from one shared Random; a length of zero gives an empty
 * string.
 */
package cc.ixvaVia.childTeacher.util;

import java.util.Random;

/**
 * 随机串
 */
public class RandomUtil {

	private static final Random RANDOM = new Random();

	/** length 位随机数字 */
	public static String rand(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
