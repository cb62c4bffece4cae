/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex; any exception is rethrown
 * wrapped in a RuntimeException.
 */
package cc.ixvaVia.childTeacher.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Utils {

	/** UTF-8 字节的 MD5，32 位小写十六进制 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return StringUtils.byteArrayToHexString(digest).toLowerCase();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
