package cc.ixvaVia.childTeacher.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Utils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** UTF-8 字节的 MD5，32 位小写十六进制 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
