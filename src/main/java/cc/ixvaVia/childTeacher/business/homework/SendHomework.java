/*
 * Carries the request parameters for publishing a new homework, extending Homework with the target
 * ids, local image files to upload and the remote paths of uploaded images, video, video snapshot
 * and audio.
 */
package cc.ixvaVia.childTeacher.business.homework;

import java.util.ArrayList;

/**
 * 发表新作业的请求参数
 */
public class SendHomework extends Homework {
	/** 宝宝id */
	public String baby_id;
	/** 幼儿园编号 */
	public String kindergarten_id;
	/** 本地待上传的图片文件，此处可有多个文件 */
	public ArrayList<String> imageList;
	/** 上述图片上传到又拍云之后的文件路径集 */
	public ArrayList<String> image_upyunPathList;
	/** 视频上传到又拍云之后的文件路径 */
	public String video_upyunPath;
	/** 视频截图上传到又拍云之后的文件路径 */
	public String video_img_upyunPath;
	/** 音频文件上传到又拍云之后的文件路径 */
	public String voice_upyunPath;
	/** 视频文件的播放时长 */
	public int video_duration;
	public String translateid;

	public String parent_id;
}
