/*
 * Network event typed on Homework. It carries boolean flags and payload fields: lists of homeworks
 * and media, one homework, media entry or comment, a click position and a send count.
 */
package cc.ixvaVia.childTeacher.business.homework;

import com.dorvivio.sdk.event.base.BaseNetEvent;

import java.util.List;

public class HomeworkEvent extends BaseNetEvent<Homework> {

	public boolean isQuery;
	public List<Homework> homeworks;
	public boolean isAddComment;
	public boolean isNull;
	public boolean isScore;
	public List<HomeworkMedia> medias;
	public int clickPosition;
	public int sendCount;
	public HomeworkComment comment;
	public boolean isDeleteComment;
	public HomeworkMedia media;
	public boolean isSuccessed;
	public Homework homework;
	
}
