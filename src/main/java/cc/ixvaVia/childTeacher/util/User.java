package cc.ixvaVia.childTeacher.util;

/**
 * A chat (Easemob) contact, the value type of AppContext's contact list; no code reads a member
 * of it.
 */
public class User {
}
