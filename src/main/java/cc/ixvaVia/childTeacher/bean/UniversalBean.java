/*
 * Holds only one public String field, id, with no accessors.
 */
package cc.ixvaVia.childTeacher.bean;

/**
 * 用于解析活动是否有效的文字，针对外部文件方面的
 * 
 * UniversalBean
 */
public class UniversalBean {

	public String id;
}
