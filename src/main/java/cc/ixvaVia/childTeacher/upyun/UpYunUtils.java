package cc.ixvaVia.childTeacher.upyun;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;

import cc.ixvaVia.childTeacher.util.MD5Utils;

/**
 * 又拍云表单上传：policy 为 {"bucket","expiration","save-key"} JSON 的 Base64（不换行）；
 * signature 为 md5(policy + "&" + 表单密钥) 的小写十六进制，调用方拼好 policy&密钥 后传入
 */
public class UpYunUtils {

	/**
	 * @param saveKey 文件在空间中的保存路径
	 * @param expiration 授权过期时间（Unix 秒）
	 * @param bucket 空间名
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		if (saveKey == null || saveKey.length() == 0 || bucket == null || bucket.length() == 0
				|| expiration <= 0) {
			throw new UpYunException(10, "bucket, save-key and expiration are required");
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("bucket", bucket);
			obj.put("expiration", expiration);
			obj.put("save-key", saveKey);
		} catch (JSONException e) {
			throw new UpYunException(11, e.getMessage());
		}
		try {
			return Base64.encodeToString(obj.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new UpYunException(12, e.getMessage());
		}
	}

	/** source 为 policy + "&" + 表单密钥 */
	public static String signature(String source) {
		return MD5Utils.md5(source);
	}
}
