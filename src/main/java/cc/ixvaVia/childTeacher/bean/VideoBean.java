/*
 * Public-field record for one shared video or camera entry: connection type and id, device id,
 * owner fields, share data, thumbnail and counters. Every field is a String, including counters
 * such as viewnum, commentnum and apporvenum, so any arithmetic on them needs parsing first.
 */
package cc.ixvaVia.childTeacher.bean;

public class VideoBean {
	public String connect_type;
	/**
	 * 相机用
	 */
	public String connect_did;
	/**
	 * 视频名称
	 */
	public String description;
	public String  deviceid;
	
	public String apporvenum;
	public String share;
	public String shareid;
	public String avatar;
	public String commentnum;
	/**
	 * 不同源共享用
	 */
	public String uk;
	public String status;
	/**
	 * 视屏封面
	 */
	public String thumbnail;
	public String uid;
	public String username;
	public String subscribe;
	public String viewnum;
	
	@Override
	public String toString() {
		return "VideoBean [shareid=" + shareid + ", connect_type=" + connect_type + ", connect_did=" + connect_did
				+ ", description=" + description + ", deviceid=" + deviceid + ", uk=" + uk + ", share=" + share
				+ ", status=" + status + ", thumbnail=" + thumbnail + ", uid=" + uid + ", username=" + username+", avatar="+avatar
				+", subscribe="+subscribe+", viewnum="+viewnum
				+", apporvenum="+apporvenum+", commentnum="+commentnum+"]";
	}
}
