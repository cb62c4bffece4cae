/*
 * Small working replacement of the afinal library (net.tsz.afinal), written for this app:
 * Arrays.asList, over java.util.Arrays.
 */
package net.tsz.afinal.core;

import java.util.List;

public class Arrays {

	public static <T> List<T> asList(T... array) {
		return java.util.Arrays.asList(array);
	}
}
