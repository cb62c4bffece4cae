/*
 * Describes the outcome of one upload: which thread ran it, which message it belongs to, the
 * file's type tag, its local path, its remote URL and an error message. The startId is an int,
 * like SendBabyNews.startId, so a result can be matched back to its message by that value.
 * toString prints every field for logging.
 */
package cc.ixvaVia.childTeacher.bean;

/**
 * 上传完成后并且成功后的返回，本地url地址，又拍云服务器地址，错误信息，上传列别，当前标记符
 * 
 * UpyunResponse
 */
public class UpyunResponse {
	/**
	 * 从1开始
	 */
	private int threadIndex;
	/**
	 * 识别那条消息的内容的
	 */
	private int startId;
	/**
	 * 记录文件类型，区分文件存放位置
	 */
	private int typeTag;
	/**
	 * 本地地址
	 */
	private String localUrl;
	/**
	 * 上传到服务器的地址
	 */
	private String upyunUrl;
	/**
	 * 如果以上两个有问题，这里还有具体的问题说明
	 */
	private String errorMsg;
	
	
	public int getThreadIndex() {
		return threadIndex;
	}
	public void setThreadIndex(int threadIndex) {
		this.threadIndex = threadIndex;
	}
	public int getStartId() {
		return startId;
	}
	public void setStartId(int startId) {
		this.startId = startId;
	}
	/**
	 * Its values are assigned by the uploader code and not defined here.
	 */
	public int getTypeTag() {
		return typeTag;
	}
	public void setTypeTag(int typeTag) {
		this.typeTag = typeTag;
	}
	public String getLocalUrl() {
		return localUrl;
	}
	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	public String getUpyunUrl() {
		return upyunUrl;
	}
	public void setUpyunUrl(String upyunUrl) {
		this.upyunUrl = upyunUrl;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	@Override
	public String toString() {
		return "UpyunResponse [localUrl=" + localUrl + ", upyunUrl="
				+ upyunUrl + ", errorMsg=" + errorMsg + ", typeTag=" + typeTag
				+ ", threadIndex=" + threadIndex + ", startId=" + startId + "]";
	}
	
	
}
