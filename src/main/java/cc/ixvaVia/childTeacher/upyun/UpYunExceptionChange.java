package cc.ixvaVia.childTeacher.upyun;

import org.json.JSONObject;

/**
 * 把又拍云表单上传的错误回复（{"code":..,"message":..}）转成给用户看的提示
 */
public class UpYunExceptionChange {

	public static String parseException(String responseBody) {
		String message = null;
		try {
			message = new JSONObject(responseBody).optString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (message == null) {
			return "上传失败，请稍后重试~";
		}
		if (message.contains("need policy and signature")) {
			return "上传参数不完整~";
		} else if (message.contains("policy not correct")) {
			return "上传策略不正确~";
		} else if (message.contains("signature not correct")) {
			return "上传签名不正确~";
		} else if (message.contains("authorization has expired")) {
			return "上传授权已过期，请检查手机时间~";
		} else if (message.contains("bucket not exist")) {
			return "上传空间不存在~";
		} else if (message.contains("file not exist")) {
			return "上传的文件不存在~";
		} else if (message.contains("save-key not exist")) {
			return "上传的保存路径不正确~";
		} else if (message.contains("not allow")) {
			return "文件类型或大小不允许上传~";
		}
		return "上传失败，请稍后重试~";
	}
}
