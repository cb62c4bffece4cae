package cc.ixvaVia.childTeacher.bean.chat;

/**
 * A school-wide chat group, filled by Gson inside ChatBean. No member of it is read yet; fields
 * added here must be named after the JSON keys.
 */
public class SchoolGroup {
}
