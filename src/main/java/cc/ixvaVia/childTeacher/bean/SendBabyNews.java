/*
 * Serializable model of one outgoing teacher message: text, time, image paths, sound, video,
 * recipients, and the bookkeeping needed to track sending, such as database id, start id, status,
 * mode and checked ids. Almost every member is a plain field accessor. The exception is setMove,
 * which also decodes the video file, writes a thumbnail image to disk and fills move_img. As a
 * result, setMove does file I/O each time it gets a non-null path, and it can overwrite a cover
 * path set earlier by setMove_img.
 */
package cc.ixvaVia.childTeacher.bean;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.util.ImageUtils;
import cc.ixvaVia.childTeacher.util.MD5Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class SendBabyNews implements Serializable{

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize. Java
	 * deserialization restores fields directly and never calls setMove, so move_img comes back
	 * from the stream rather than being regenerated.
	 */
	private static final long serialVersionUID = -3876457814986004070L;
	/**
	 * 消息内容
	 */
	private String description;
	/**
	 * 时间
	 */
	private String inputtime;
	/**
	 * 老师id
	 */
	private String teaid;
	/**
	 * 存储文件路径
	 */
	private ArrayList<String> imgs;
	/**
	 * 声音
	 */
	private String music;
	/**
	 * 声音时长
	 */
	private int timecount;
	/**
	 * 老师名字
	 */
	private String teaname;
	/**
	 * 老师头像
	 */
	private String teathumb;
	/**
	 * 存储视频本地文件路径
	 */
	private String move;
	/**
	 * 存储视频图片
	 */
	private String move_img;
	/**
	 * 视频时间
	 */
	private int movie_length;
	/**
	 * 消息状态
	 */
	private int status;
	/**
	 * sql数据库id
	 */
	private long _id;
	/**发送开始的id*/
	private int startId;
	/**
	 * 已經添加保存进入表jsonCenterMsg列表的个数
	 */
	private int checkedSize;
	/**标识消息来自那个表<p>
	 * EnumMsgType.MODE_S_S ss来自就发消息保存表<p>
	 * EnumMsgType.MODE_MSG advance_msg保存表
	 */
	private int mode;
	/**当上面mode == MODE_MSG 时候，checkedIds ，getCheckedSize()个id拼接成的字符串.*/
	private String checkedIds;

	private String babyIds;
	private String parids;

	/**
	 * 接收人
	 */
	private String babyNames;
	
	public String getCheckedIds() {
		return checkedIds;
	}

	public void setCheckedIds(String checkedIds) {
		this.checkedIds = checkedIds;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getCheckedSize() {
		return checkedSize;
	}

	public void setCheckedSize(int checkedSize) {
		this.checkedSize = checkedSize;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}
	
	public int getStartId() {
		return startId;
	}

	public void setStartId(int startId) {
		this.startId = startId;
	}

	public String getBabyNames() {
		return babyNames;
	}

	public void setBabyNames(String babyNames) {
		this.babyNames = babyNames;
	}


    public String getBabyIds() {
        return babyIds;
    }

    public void setBabyIds(String babyIds) {
        this.babyIds = babyIds;
    }

	public String getParids() {
    	return parids;
    }

	public void setParids(String parids) {
    	this.parids = parids;
    }



    public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getInputtime() {
		return inputtime;
	}
	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public String getTeaid() {
		return teaid;
	}
	public void setTeaid(String teaid) {
		this.teaid = teaid;
	}
	public ArrayList<String> getImgs() {
		return imgs;
	}
	/**
	 * Stores the caller's list reference as is, and getImgs returns that same list, so changes
	 * made through either side show up in this object.
	 */
	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}
	public String getMusic() {
		return music;
	}
	public void setMusic(String music) {
		this.music = music;
	}
	public int getTimecount() {
		return timecount;
	}
	public void setTimecount(int timecount) {
		this.timecount = timecount;
	}

	public String getTeaname() {
		return teaname;
	}

	public void setTeaname(String teaname) {
		this.teaname = teaname;
	}

	public String getTeathumb() {
		return teathumb;
	}

	public void setTeathumb(String teathumb) {
		this.teathumb = teathumb;
	}

	public String getMove() {
		return move;
	}

	/**
	 * Stores the path first, then tries to build and save a cover image. If move_img was set
	 * before this call and a thumbnail is produced, it is overwritten. If no thumbnail is
	 * produced, move_img keeps its old value.
	 */
	public void setMove(String move) {

		this.move = move;
		// 生成视频缩略图并保存，作为视频封面

		if (move == null) {
			return;
		}

		// ThumbnailUtils.createVideoThumbnail returns null when the file cannot be read or
		// decoded, which is why the save step is guarded.
		Bitmap thumnail = ThumbnailUtils.createVideoThumbnail(move, MediaStore.Video.Thumbnails.MINI_KIND);
		if (null != thumnail) {
			// Naming the file after the MD5 of the video path means the same path always maps to
			// the same thumbnail file, so calling setMove again with an unchanged path writes to
			// that same file instead of adding a new one.
			File videoThumbnailFile = new File(Constants.VideoSaveDir, MD5Utils.md5(move));
			ImageUtils.saveBitmap(thumnail,videoThumbnailFile);
			// move_img becomes the absolute path of the generated file only on this branch.
			setMove_img(videoThumbnailFile.getAbsolutePath());
		}

	}

	public String getMove_img() {
		return move_img;
	}

	public void setMove_img(String move_img) {

		this.move_img = move_img;
	}

	public int getMovie_length() {
		return movie_length;
	}

	public void setMovie_length(int movie_length) {
		this.movie_length = movie_length;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	@Override
	public String toString() {
		return "SendBabyNews [description=" + description + ", inputtime="
				+ inputtime + ", teaid=" + teaid + ", imgs=" + imgs + ", music="
				+ music + ", timecount=" + timecount + ", teaname=" + teaname
				+ ", teathumb=" + teathumb + ", move=" + move + ", move_img="
				+ move_img + ", movie_length=" + movie_length + ", status="
				+ status + ", babyNames=" + babyNames + ", babyIds=" + babyIds
				+ ", parids=" + parids + ", startId=" + startId + ", _id=" + _id
				+ ", checkedSize=" + checkedSize + ", mode=" + mode
				+ ", checkedIds=" + checkedIds + "]";
	}

}
