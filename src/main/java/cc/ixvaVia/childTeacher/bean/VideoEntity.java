/*
 * Plain public fields for one video: id, size, duration, title and file path.
 */
package cc.ixvaVia.childTeacher.bean;

/**
 * 数据库实体
 */
public class VideoEntity {
	public int ID;
	public int size;
	public int duration;
	public String title;
	public String filePath;

}
