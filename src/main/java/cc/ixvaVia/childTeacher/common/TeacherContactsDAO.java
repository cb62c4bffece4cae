/*
 * Caches one JSON string of contacts per class id in the SQLite table teacher_contacts. A single
 * instance serialises updateData, queryData and deleteData on its lock. Each call opens a fresh
 * connection through getConnection and closes it before returning. updateData tries an update
 * first and inserts only when no row matched, so a class id keeps a single row as long as all
 * writes go through it.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

/**
 * 存储通讯录数据
 */
public class TeacherContactsDAO {

	private static final String TAG = "<TeacherContactsDAO>";
	private static TeacherContactsDAO dao = null;

	private TeacherContactsDAO() {
		
	}

	public static synchronized TeacherContactsDAO getInstance() {
		if (dao == null) {
			dao = new TeacherContactsDAO();
		}
		return dao;
	}

	public SQLiteDatabase getConnection() {
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = new DatabaseHelper(AppContext.getInstance().getApplicationContext()).getWritableDatabase();
		} catch (Exception e) {
		}
		return sqliteDatabase;
	}
	
	/**
	 * 更新通讯录数据，不存在时插入
	 */
	public synchronized void updateData(String classid, String updateJson) {
		// An empty classid or empty JSON is ignored, so a blank payload never overwrites stored
		// contacts.
		if (StringUtils.isEmpty(classid) || StringUtils.isEmpty(updateJson)) {
			return;
		}
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("classid", classid);
		contentValues.put("json", updateJson);
		int res = db.update("teacher_contacts", contentValues,
				"classid=?",
				new String[] { classid });
		// Zero rows updated means the class has no row yet, so the same values are inserted; a
		// failed insert returns -1 and is only logged.
		if (res > 0) {
			LogUtils.d(TAG, "更新通讯录=====>" + res);
		} else {
			long rowId = db.insert("teacher_contacts", null, contentValues);
			LogUtils.d(TAG, "插入通讯录=====>" + rowId);
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * 查询通讯录数据
	 */
	public synchronized String queryData(String classid) {
		if (StringUtils.isEmpty(classid)) {
			return null;
		}
		String json = null;
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return json;
		}
		// LIMIT 1 returns at most one row. The result is null when the id is empty, the database
		// cannot be opened or no row exists.
		Cursor cursor = db.rawQuery("SELECT * FROM teacher_contacts" + " WHERE classid=? LIMIT 1",
				new String[] {classid});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				json = cursor.getString(cursor.getColumnIndex("json"));
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		return json;
	}
	
	/**
	 * 删除通讯录数据
	 */
	public synchronized void deleteData(String classid) {
		if (StringUtils.isEmpty(classid)) {
			return;
		}
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return;
		}
		// Deletes every row for this class id; the deleted count is only logged.
		int res = db.delete("teacher_contacts",
				"classid = ?",
				new String[] { classid });
		LogUtils.d(TAG, "删除通讯录=====>" + res);
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
}
