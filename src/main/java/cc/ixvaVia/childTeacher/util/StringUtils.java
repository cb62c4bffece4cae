/*
 * Provides string helpers: blank checks, number and boolean parsing with fallbacks, email and
 * phone validation, hex conversion, and builders for upload paths and signed access tokens for
 * paths under /public. The token builders share one scheme: the expiry is the current time in
 * seconds plus 600, the MD5 of key&expiry&path-from-/public is cut to characters 12 to 19, and the
 * expiry is appended. Several helpers read static AppContext fields, so those must be set before
 * they are called.
 */
package cc.ixvaVia.childTeacher.util;

import android.annotation.SuppressLint;

import cc.ixvaVia.childTeacher.common.AppContext;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	private final static Pattern emailer = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	/**
	 * Must match the whole string: either 11 digits, or a 7-8 digit number with an optional 3-4
	 * digit area code and an optional 1-4 digit extension, e.g. 010-12345678-123.
	 */
	private final static Pattern phoner = Pattern.compile("((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)");

	// 判断校讯通图片的路径 拿到相应的key
	public static String makeToUpyunKey2(String _imgUrl){
		StringBuilder finalBuilder = new StringBuilder();
		// The value of AppContext.nv leads the signed string, and a fixed literal is used in its
		// place when it is blank.
		String upt_key = AppContext.nv;

		if (isEmpty(upt_key)) {
			upt_key = "UPYUN_TOKEN_SECRET";
		}

		if (!isEmpty(_imgUrl)) {
			int index = _imgUrl.indexOf("/public");

			if (index != -1) {
				StringBuilder builder = new StringBuilder();
				// Example: at 1,000,000,000 ms the expiry is 1,000,000 + 600 = 1,000,600, and the
				// URL gets ?_upt= followed by eight hash characters and then 1000600.
				long expiry = System.currentTimeMillis() / 1000 + 600;
				builder.append(upt_key)
						.append("&")
						.append(expiry).append("&")
						.append(_imgUrl.substring(index));
				finalBuilder.append(_imgUrl)
						.append("?_upt=")
						.append(MD5Utils.md5(builder.toString())
								.substring(12, 20))
						.append(expiry);
				builder.setLength(0);
			}
		}
		// Returns the whole URL with the token query, or an empty string when the URL is blank or
		// contains no /public.
		return finalBuilder.toString();
	}
	
	// 判断校讯通图片的路径 拿到相应的key
	public static String makeToUpyunKey_thumb2(String _imgUrl, String params){
		StringBuilder finalBuilder = new StringBuilder();
		String upt_key = AppContext.nv;

		if (isEmpty(upt_key)) {
			upt_key = "UPYUN_TOKEN_SECRET";
		}

		if (!isEmpty(_imgUrl)) {
			int index = _imgUrl.indexOf("/public");

			if (index != -1) {
				StringBuilder builder = new StringBuilder();
				long expiry = System.currentTimeMillis() / 1000 + 600;
				// params is appended both to the signed path and to the URL before the query, so
				// the signature covers the same suffixed path that is requested.
				builder.append(upt_key)
						.append("&")
						.append(expiry).append("&")
						.append(_imgUrl.substring(index)).append(params);
				finalBuilder.append(_imgUrl)
						.append(params)
						.append("?_upt=")
						.append(MD5Utils.md5(builder.toString())
								.substring(12, 20))
						.append(expiry);
				builder.setLength(0);
			}
		}
		return finalBuilder.toString();
	}

	public static String makeToSAVE_KEY_VOICE(int threadIndex){
		// Built from school_id, the formatted current time, the epoch time in seconds and
		// RandomUtil.rand(7); File.separator is "/" on Android.
		return "/public/speech/"+AppContext.school_id + File.separator+ 
				DateTimeUtil.formatToDateTime(System.currentTimeMillis())+ File.separator+ 
				System.currentTimeMillis()/ 1000+RandomUtil.rand(7)+ ".amr";
	}
	
	public static String makeToSAVE_KEY_VOICE_MSG(){
		// Same layout under /public/ichat/, but keyed by company_id and using epoch milliseconds.
		return "/public/ichat/"+AppContext.company_id + File.separator+ 
				DateTimeUtil.formatToDateTime(System.currentTimeMillis())+ File.separator+ 
				System.currentTimeMillis()+RandomUtil.rand(7)+ ".amr";
	}

	public static String makeToSAVE_KEY_VIDEO(int threadIndex){
		// threadIndex is appended after the random part, so keys built in the same millisecond by
		// different threads also differ by that suffix.
		return "/public/video/"+AppContext.company_id + File.separator+ 
				DateTimeUtil.formatToDateTime(System.currentTimeMillis())+ File.separator+ 
				System.currentTimeMillis()+RandomUtil.rand(6)+ threadIndex+".mp4";
	}

	public static String makeToSAVE_KEY_VIDEO_IMG(int threadIndex){
		return "/public/video/"+AppContext.company_id + File.separator+ 
				DateTimeUtil.formatToDateTime(System.currentTimeMillis())+ File.separator+ 
				System.currentTimeMillis()+RandomUtil.rand(6)+ threadIndex+".jpg";
	}
	
	public static String makeToSAVE_KEY_IMG(int threadIndex){
		return "/public/upfile/"+AppContext.company_id + File.separator+ 
				DateTimeUtil.formatToDateTime(System.currentTimeMillis())+ File.separator+ 
				System.currentTimeMillis()+RandomUtil.rand(6)+ threadIndex+".jpg";
	}

	// 判断又拍云图片的路径 拿到相应的key
	public static String makeToUpyunKey(String _imgUrl){
		String _upt = "";
		if (!isEmpty(_imgUrl)) {
			int index = _imgUrl.indexOf("/public");
			if (index != -1) {
				long expiry = System.currentTimeMillis() / 1000 + 600;
				// Returns only the token; AppContext.nv is used as it is, without the blank
				// fallback of makeToUpyunKey2.
				_upt = MD5Utils.md5(AppContext.nv + "&" + expiry
						+ "&" + _imgUrl.substring(index));
				_upt = _upt.substring(12, 20) + expiry;
			}
		}
		return _upt;
	}

	public static String makeToUpyunKey_Voice(String voiceurl){
		String _upt = "";
		// The clock is read once, so the signed expiry and the appended expiry are the same value.
		long times = System.currentTimeMillis();

		if (!isEmpty(voiceurl)) {
			int index = voiceurl.indexOf("/public");
			if (index != -1) {
				_upt = MD5Utils.md5(AppContext.nv + "&" + (times / 1000 + 600) + "&" + voiceurl.substring(index));
				_upt = _upt.substring(12, 20) + (times / 1000 + 600);
			}
		}
		return _upt;
	}

	public static String makeToUpyunKey_thumb(String _imgUrl){
		String _upt = "";

		// The !300 suffix is added before signing so the token covers the suffixed path; a null
		// URL becomes "null!300", which has no /public and yields "".
		_imgUrl += "!300";
		if (_imgUrl.indexOf("/public") != -1) {
			long expiry = System.currentTimeMillis() / 1000 + 600;
			_upt = MD5Utils.md5(AppContext.nv + "&" + expiry
					+ "&" + _imgUrl.substring(_imgUrl.indexOf("/public")));
			_upt = _upt.substring(12, 20) + expiry;
		}

		return _upt;
	}
	
	public static String makeToUpyunKey_thumb(String _imgUrl, String params){
		String _upt = "";

		// Same as the !300 variant, except that the caller picks the suffix.
		_imgUrl += params;
		if (_imgUrl.indexOf("/public") != -1) {
			long expiry = System.currentTimeMillis() / 1000 + 600;
			_upt = MD5Utils.md5(AppContext.nv + "&" + expiry
					+ "&" + _imgUrl.substring(_imgUrl.indexOf("/public")));
			_upt = _upt.substring(12, 20) + expiry;
		}

		return _upt;
	}
	
	/**
	 * Only space, tab, CR and LF count as blank; any other character, including other whitespace
	 * such as a non-breaking space, makes the string non-empty.
	 */
	public static boolean isEmpty(String input) {
        if (input == null || "".equals(input))
            return true;
         
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }
	
	public static String replaceBlank(String str) {
		String dest = "";
		if (!isEmpty(str)) {
			// The pattern matches a tab or a newline, and each one becomes a comma, so "a\tb\nc"
			// gives "a,b,c"; CR is kept.
			Pattern p = Pattern.compile("\\\t|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll(",");
		}
		return dest;
	}

	public static boolean isEmail(String email){
		if (email == null || email.trim().length() == 0) {
			return false;
		}
		// Only the blank check trims; matching uses the untrimmed string, so leading or trailing
		// spaces make it fail.
		return emailer.matcher(email).matches();
	}

	public static boolean isPhoneNumber(String number){
		if (number == null || number.trim().length() == 0) {
			return false;
		}
		return phoner.matcher(number).matches();
	}

	public static int toInt(String str, int defValue) {
		try {
			// Any parse failure, such as null, non-digits or overflow like "99999999999", returns
			// defValue unchanged.
			defValue = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defValue;
	}

	public static int toInt(Object obj) {
		if (obj == null)
			return 0;

		return toInt(obj.toString(), 0);
	}

	public static long toLong(String obj) {
		try {
			// A failure returns 0, which cannot be told apart from a parsed "0".
			return Long.parseLong(obj);
		} catch (Exception e) {
		}
		return 0;
	}

	public static boolean toBool(String b) {
		try {
			// parseBoolean does not throw; only a case-insensitive "true" gives true.
			return Boolean.parseBoolean(b);
		} catch (Exception e) {
		}
		return false;
	}
	
	public static final String byteArrayToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);

		for (byte b : data) {
			// Masking turns negative bytes into 0-255, so -1 gives "FF"; values below 16 get a
			// leading zero, so 10 gives "0A".
			int v = b & 0xff;
			if (v < 16) {
				sb.append('0');
			}

			sb.append(Integer.toHexString(v));
		}

		return sb.toString().toUpperCase();
	}
	
	@SuppressLint("DefaultLocale")
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		// Expects an even length, because an odd length makes charAt(i + 1) throw; each pair of
		// characters gives one byte, e.g. "1F" gives 31.
		byte[] d = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			d[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(
					s.charAt(i + 1), 16));
		}
		return d;
	}
}
