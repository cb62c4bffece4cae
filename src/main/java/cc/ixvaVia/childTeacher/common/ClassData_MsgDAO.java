/*
 * Keeps one JSON string per class and timestamp in the classdata_msg table, through a singleton
 * that is created on first use. Each data call opens its own writable connection with
 * getConnection and closes it before it returns, so calls share no connection. updateData upserts
 * the row for a class and timestamp and then prunes older rows, while queryData reads back the
 * JSON for an exact class and timestamp pair.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.util.LogUtils;

/**
 * 主要用于班级留言浏览
 * 
 */
public class ClassData_MsgDAO {

	// 日志标签
	private static final String TAG = "<ClassData_MsgDAO>";

	// 实例
	private static ClassData_MsgDAO dao = null;

	// 私有化构造器 防止外部创建
	private ClassData_MsgDAO() {
	}

	/**
	 * 实例化
	 * 
	 * @return 班级留言数据管理类
	 */
	public static synchronized ClassData_MsgDAO getInstance() {
		// The instance is made on the first request, and because the method is synchronized two
		// threads cannot each create one.
		if (null == dao) {
			dao = new ClassData_MsgDAO();
		}
		return dao;
	}

	/**
	 * 连接数据库
	 * 
	 * @return 可操作数据库
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase sqliteDatabase = null;
		try {
			// Any exception while opening is swallowed and null is returned, which is why both
			// data methods check for null and for an open database.
			sqliteDatabase = new DatabaseHelper(AppContext.getInstance().getApplicationContext())
					.getWritableDatabase();
		} catch (Exception e) {
		}
		return sqliteDatabase;
	}

	/**
	 * 更新班级相关信息，并删除更早的数据
	 * 
	 * @param classid
	 *            班级ID
	 * @param json
	 *            json字符串
	 * @param inputtime
	 *            时间戳
	 */
	public synchronized void updateData(String classid, String json, String inputtime) {
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			// 插入数据库
			ContentValues values = new ContentValues();
			values.put("classid", classid);
			values.put("json", json);
			// Long.parseLong throws NumberFormatException for a non-numeric inputtime before
			// anything is written.
			values.put("inputtime", Long.parseLong(inputtime));

			// 更新班级信息
			int result = dataBase
					.update("classdata_msg", values, "classid=? AND inputtime=?",
							new String[] { classid, inputtime });
			// Zero rows updated means no row yet exists for this class and timestamp, so one is
			// inserted; e.g. classid "3" with inputtime "1000" and no match adds a row.
			if (result > 0) {
				LogUtils.d(TAG, "更新留言班级=====>" + result);
			} else {
				// 更新失败则插入
				long id = dataBase.insert("classdata_msg", null, values);
				LogUtils.d(TAG, "插入留言班级=====>" + id);
			}
			// The delete is not limited to classid, so rows of every class older than inputtime
			// go; with rows at 900 and 1000, saving at 1000 leaves only 1000.
			int delNum = dataBase.delete("classdata_msg", "inputtime < ?",
					new String[] { inputtime });
			LogUtils.d(TAG, "删除插入留言班级=====>" + delNum);
			// 关闭数据库连接
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
	}

	/**
	 * 获取班级数据
	 * 
	 * @param classid
	 *            班级ID
	 * @param inputtime
	 *            时间戳
	 * @return 班级json字符串
	 */
	public synchronized String queryData(String classid, String inputtime) {
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			// 查询数据库中是否有最新班级数据
			String sql = "SELECT * FROM classdata_msg WHERE classid="
					+ "? AND inputtime=?" + "LIMIT 1";
			Cursor cursor = dataBase.rawQuery(sql, new String[] { classid, inputtime });
			// 存在班级数据
			String json = null;
			// Only the first matching row is read, and json stays null when nothing matches.
			if (cursor != null && cursor.moveToNext()) {
				json = cursor.getString(cursor.getColumnIndex("json"));
			}
			// 关闭游标
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// 关闭数据库连接
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
			return json;
		} else
			return null;
	}
}
