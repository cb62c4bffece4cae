/*
 * Singleton data access that caches one JSON string per class id and numeric server time in the
 * classdata_daycomment table. updateData updates or inserts the row for the given class and time,
 * then deletes every row with an older time. queryData reads the JSON back for an exact class and
 * time match. Like the other DAO, each synchronized call opens its own connection and closes it
 * when done.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.util.LogUtils;

/**
 * 日评班级数据库
 */
public class ClassData_DayCommentDAO {

	private static ClassData_DayCommentDAO dao = null;

	private final static String TAG = "<ClassData_DayCommentDAO>";

	private ClassData_DayCommentDAO() {

	}

	public static synchronized ClassData_DayCommentDAO getInstance() {
		if (dao == null) {
			dao = new ClassData_DayCommentDAO();
		}
		return dao;
	}

	/**
	 * Returns null if opening fails or if AppContext has not been created yet, and both callers
	 * then do nothing.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase sqliteDatabase = null;
		try {
			DatabaseHelper databaseHelper = new DatabaseHelper(AppContext.getInstance().getApplicationContext());
			sqliteDatabase = databaseHelper.getWritableDatabase();

		} catch (Exception e) {
		}
		return sqliteDatabase;
	}

	/**
	 * 存储保存数据
	 * @param classid 班级id
	 * @param json json全数据
	 * @param inputtime 服务器时间
	 */
	public synchronized void updateData(String classid, String json, String inputtime) {

		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("classid", classid);
			values.put("json", json);
			// inputtime must be a decimal long; a non-numeric value throws NumberFormatException
			// here, before anything is written.
			values.put("inputtime", Long.parseLong(inputtime));
			// 通过id更新上次的记录
			int updateResult = dataBase.update("classdata_daycomment", values,
					"classid=? AND inputtime=?", new String[] { classid, inputtime });

			if (updateResult > 0) {
				LogUtils.d(TAG, "更新日评班级=====>" + updateResult);
			} else {
				long insertResult = dataBase.insert("classdata_daycomment", null, values);
				LogUtils.d(TAG, "插入日评班级=====>" + insertResult);
			}
			//删除早于当前时间的旧数据
			int delete = dataBase.delete("classdata_daycomment",
					"inputtime < ?", new String[] { inputtime });
				LogUtils.d(TAG, "删除日评班级=====>" + delete);

			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
	}

	/**
	 * 查询日评班级json串
	 * @return String json或null
	 */
	public synchronized String queryData(String classid, String inputtime) {
		// Returns null when the database is unavailable or no row matches both the class id and
		// the time.
		String json = null;
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			Cursor c = dataBase.rawQuery("SELECT * FROM classdata_daycomment " +
					"WHERE classid=? AND inputtime=?"+"LIMIT 1", new String[] {classid,inputtime });

			if (c!=null && c.moveToNext()) {
				json = c.getString(c.getColumnIndex("json"));
			}

			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
		return json;
	}
}
