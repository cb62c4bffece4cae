package cc.ixvaVia.childTeacher.bean;

/**
 * 宝宝动态: one baby-news item as JSONUtil reads it with Gson. It holds what BabyNews holds,
 * whose field names are the JSON keys.
 */
public class BabyDynamic extends BabyNews {
	private static final long serialVersionUID = 1L;
}
