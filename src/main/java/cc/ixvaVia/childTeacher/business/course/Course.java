/*
 * A serializable course record passed between screens; classbegin and classend are multiplied by
 * 1000 before formatting, and the three formatter fields cache display strings filled lazily by
 * the list adapter and detail fragment.
 */
package cc.ixvaVia.childTeacher.business.course;

import java.io.Serializable;

public class Course implements Serializable {
	private static final long serialVersionUID = 1625174199294399470L;

	public String id;// 课程id
	public String title;// 课程标题
	public long dateTime;// 日期
	public String classno;// 第几节课程
	public long classbegin;// 课程开始时间
	public long classend;// 课程结束时间
	public String applypass;// 已报名的人数
	public String class_name;// 班级名称
	public String teacher_name;// 授课老师名称
	public String content;// 课程内容
	public String content_Url;// 课程内容地址

	public String formatterApplypass;
	public String formatterClassbegin;
	public String formatterClassend;

}
