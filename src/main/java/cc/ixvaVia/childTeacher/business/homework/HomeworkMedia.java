/*
 * One media entry. HomeworkAdapter shows it as an image if img is set, otherwise as a video when
 * move and move_img are both set, otherwise as audio.
 */
package cc.ixvaVia.childTeacher.business.homework;

public class HomeworkMedia {

public String img;
public String move_img;
public String move;
public String music;
public int timecount;
public String id;
public long inputtime;

@Override
public String toString() {
	return "HomeworkMedia [img=" + img + ", move_img=" + move_img + ", move="
			+ move + ", music=" + music + ", timecount=" + timecount + ", id="
			+ id + ", inputtime=" + inputtime + "]";
}
	
}
