/*
 * Callback pair: updateStatus passes a changed SendBabyNews, and onFailure passes a list of failed
 * paths.
 */
package cc.ixvaVia.childTeacher.bean;

import java.util.List;

public interface SendResultListener {

	/**
	 * 文件区域发送数据,状态更新接口
	 * @param model
	 */
	void updateStatus(SendBabyNews model);
	/**
	 * 视频上传失败接口
	 */
	void onFailure(List<String> paths);

}
