package cc.ixvaVia.childTeacher.util;

/**
 * A chat (Easemob) contact, the value type of AppContext's contact list. Nothing reads a member
 * of it yet; the chat helper that fills the list decides what it holds.
 */
public class User {
}
