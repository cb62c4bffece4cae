/*
 * Stores teachers' daily evaluations of babies in the v1_babys_state table, through a lazily
 * created singleton whose synchronized methods each open a connection with getConnection and close
 * it before returning. update(DayCommentLocal) inserts a new record or updates one matched by _id
 * and inputtime, while update(long, int) changes only its send flag. The list query returns the
 * current teacher's records, identified by AppContext.userid, filtered by send state and time.
 * query(String, long, int) finds one record covering a baby on a given formatTime, and the delete
 * methods prune by send state and formatTime, remove one unsent row by _id, or clear the table.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.bean.DayComment;
import cc.ixvaVia.childTeacher.bean.DayCommentLocal;
import cc.ixvaVia.childTeacher.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * 老师日评上传数据库操作
 * 
 */

public class DayCommentDAO {
	// 日志标签
	private static final String TAG = "<DayCommentDAO>";
	// 实例
	private static DayCommentDAO dao = null;

	// 私有化构造器 防止外部创建
	private DayCommentDAO() {
	}

	/**
	 * 实例化
	 * 
	 * @return 实例
	 */
	public static synchronized DayCommentDAO getInstance() {
		// The instance is created on first use, and synchronization prevents a second instance
		// from being made.
		if (null == dao) {
			dao = new DayCommentDAO();
		}
		return dao;
	}

	/**
	 * 连接数据库
	 * 
	 * @return 可操作数据库
	 */
	public synchronized SQLiteDatabase getConnection() {
		SQLiteDatabase sqliteDatabase = null;
		try {
			// Exceptions while opening are swallowed and null is returned, so every caller checks
			// for null and for an open database.
			sqliteDatabase = new DatabaseHelper(AppContext.getInstance().getApplicationContext())
					.getWritableDatabase();
		} catch (Exception e) {
		}
		return sqliteDatabase;
	}

	/**
	 * 更新发送状态
	 * 
	 * @param _id
	 *            字段_id
	 * @param send
	 *            发送状态
	 */
	public synchronized void update(long _id, int send) {
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			ContentValues values = new ContentValues();
			// Only send is put into the values, so all other columns of the row keep their
			// contents.
			values.put("send", send);
			// 更新
			int result = dataBase.update("v1_babys_state", values, "_id = ?",
					new String[] { Long.toString(_id) });
			LogUtils.d(TAG, "更新发送状态=====>" + result);
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
	}

	/**
	 * 更新批量回复数据
	 * 
	 * @param comment
	 *            数据类
	 */
	public synchronized void update(DayCommentLocal comment) {
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			// 插入数据库
			ContentValues values = new ContentValues();
			// 老师id
			if (AppContext.userid != null) {
				// When userid is null, tid is left out: inserted rows get a NULL tid and never
				// show up in the list query, which filters on tid, while updated rows keep their
				// old tid.
				values.put("tid", AppContext.userid);
			}
			values.put("dietetic", comment.getDinner());
			values.put("drink", comment.getWater());
			values.put("seleep", comment.getSleep());
			values.put("shit", comment.getShit());
			values.put("temp", comment.getTw());
			values.put("mood", comment.getMood());
			// The boolean is stored as 1 or 0, matching the send values used by the queries and
			// deletes.
			values.put("send", comment.isSend() ? 1 : 0);
			values.put("tea_info", comment.getTea_info());
			// query(String, long, int) matches this string with LIKE "%,id,%", so a baby is found
			// only if its id has a comma on each side, e.g. ",12,15," for id 12.
			values.put("babyID", comment.getBabyids());
			values.put("babyName", comment.getBabynames());
			values.put("class_id", comment.getClass_id());
			values.put("inputtime", comment.getInputtime());
			values.put("formatTime", comment.getFormatTime());
			values.put("updatetime", comment.getUpdatetime());
			// 更新或插入
			if (comment.get_id() == -1) {
				dataBase.insert("v1_babys_state", null, values);
				LogUtils.d(TAG, "插入数据=====>" + comment.getBabyids() + "===" + comment.getFormatTime());
			} else {
				// Both _id and inputtime must match; if the stored inputtime differs or the row is
				// gone, 0 rows change and a new row is inserted, and any old row stays.
				int result = dataBase.update("v1_babys_state", values,
						"_id = ? AND inputtime = ?", new String[] { Long.toString(comment.get_id()),
								Long.toString(comment.getInputtime()) });
				if (result <= 0) {
					dataBase.insert("v1_babys_state", null, values);
					LogUtils.d(TAG, "插入数据=====>" + comment.getBabyids() + "===" + comment.getFormatTime()
							+ "=" + result);
				} else {
					LogUtils.d(TAG, "更新数据=====>" + comment.getBabyids() + "===" + comment.getFormatTime()
							+ "=" + result);
				}
			}
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
	}

	/**
	 * 查询数据
	 * 
	 * @param babyID
	 *            宝贝id
	 * @param formatTime
	 *            时间格式
	 * @param send
	 *            服务器发送状态 1表示发送
	 * @return 日评数据，没有则返回null
	 */
	public synchronized DayComment query(String babyID, long formatTime, int send) {
		LogUtils.d(TAG, "查询=====>" + formatTime);
		DayComment record = null;
		// 链接数据库
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			// 查询条件
			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM ").append("v1_babys_state");
			query.append(" WHERE babyID LIKE ?");
			// send and formatTime are numeric parameters appended straight into the SQL, and only
			// the babyID pattern is bound.
			query.append(" AND send = ").append(send);
			query.append(" AND formatTime = ").append(formatTime);
			query.append(" LIMIT 1");
			// 查询语句
			String sql = new String(query);
			// For babyID "7" the pattern is "%,7,%", which matches ",3,7," but not ",17,".
			Cursor cursor = dataBase.rawQuery(sql, new String[] { "%," + babyID + ",%" });
			// Only the first match is used and copied as the six ratings plus tea_info, and record
			// stays null when nothing matches.
			if (null != cursor && cursor.moveToFirst()) {
				int dinner = cursor.getInt(cursor.getColumnIndex("dietetic"));
				int water = cursor.getInt(cursor.getColumnIndex("drink"));
				int sleep = cursor.getInt(cursor.getColumnIndex("seleep"));
				int shit = cursor.getInt(cursor.getColumnIndex("shit"));
				int tw = cursor.getInt(cursor.getColumnIndex("temp"));
				int mood = cursor.getInt(cursor.getColumnIndex("mood"));
				record = new DayComment(dinner, water, sleep, shit, tw, mood);
				record.setTea_info(cursor.getString(cursor.getColumnIndex("tea_info")));
			}
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
			// 关闭数据库连接
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
		return record;
	}

	/**
	 * 查询数据 最新消息_id
	 * 
	 * @return id
	 */
	public synchronized long queryNewId() {
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			long id = -1;
			// Returns the largest _id, which under AUTOINCREMENT belongs to the most recently
			// inserted row, or -1 when the table is empty or the database cannot be opened.
			Cursor cursor = dataBase.rawQuery("SELECT _id FROM v1_babys_state"
					+ " ORDER BY _id DESC" + " LIMIT 1", null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
			// 关闭数据库连接
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
			return id;
		} else {
			return -1;
		}
	}

	/**
	 * 查询数据
	 * 
	 * @param type
	 *            1 全部, 2 晚于inputtime, 3 早于inputtime(最多30条)
	 * @param inputtime
	 *            消息的时间戳，为0时查询全部
	 * @param send
	 *            是否是已发的数据 0表示否 1表示是
	 * @return 查询到的数据集合 没有就返回空
	 */
	public synchronized List<DayCommentLocal> query(int type, long inputtime, int send) {
		// 容错处理
		if (AppContext.userid == null) {
			// With no userid set, the method returns null rather than an empty list.
			return null;
		}
		List<DayCommentLocal> records = null;
		// 链接数据库
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			// 查询语句
			Cursor cursor = null;
			// 查询sql/条件
			String sql = null;
			// 查询到符合条件的游标
			if (inputtime == 0) {
				sql = "SELECT * FROM v1_babys_state" + " WHERE tid = ?"
						+ " AND send = ?" + " ORDER BY inputtime DESC";
				cursor = dataBase.rawQuery(sql, new String[] { AppContext.userid,
						Integer.toString(send) });
			} else {
				switch (type) {
				case 1:
					sql = "SELECT * FROM v1_babys_state" + " WHERE tid = ?"
							+ " AND send = ?" + " ORDER BY inputtime DESC";
					cursor = dataBase.rawQuery(sql,
							new String[] { AppContext.userid, Integer.toString(send) });
					break;
				case 2:
					sql = "SELECT * FROM v1_babys_state" + " WHERE tid = ?"
							+ " AND send = ?" + " AND inputtime > ?" + " ORDER BY inputtime DESC";
					cursor = dataBase.rawQuery(
							sql,
							new String[] { AppContext.userid, Integer.toString(send),
									Long.toString(inputtime) });
					break;
				case 3:
					// Type 3 pages backwards, returning at most 30 rows older than inputtime,
					// newest first; e.g. inputtime 5000 returns rows from 4999 downward.
					sql = "SELECT * FROM v1_babys_state" + " WHERE tid = ?"
							+ " AND send = ?" + " AND inputtime < ?" + " ORDER BY inputtime DESC"
							+ " LIMIT " + 30;
					cursor = dataBase.rawQuery(
							sql,
							new String[] { AppContext.userid, Integer.toString(send),
									Long.toString(inputtime) });
					break;
				// Any other type with a nonzero inputtime leaves cursor null, so the method
				// returns null.
				default:
					break;
				}
			}
			// 获得查询结果
			if (null != cursor && cursor.getCount() > 0) {
				// 初始化查询集合
				records = new ArrayList<DayCommentLocal>();
				// moveToNext starts before the first row, so every row is visited in the ORDER BY
				// order.
				while (cursor.moveToNext()) {
					// 封装数据
					DayCommentLocal dlo = new DayCommentLocal(cursor.getLong(cursor
							.getColumnIndex("_id")), cursor.getString(cursor
							.getColumnIndex("babyID")), cursor.getString(cursor
							.getColumnIndex("class_id")), cursor.getString(cursor
							.getColumnIndex("babyName")), cursor.getString(cursor
							.getColumnIndex("tea_info")), cursor.getInt(cursor
							.getColumnIndex("dietetic")), cursor.getInt(cursor
							.getColumnIndex("drink")), cursor.getInt(cursor
							.getColumnIndex("seleep")), cursor.getInt(cursor
							.getColumnIndex("shit")), cursor.getInt(cursor
							.getColumnIndex("temp")), cursor.getInt(cursor
							.getColumnIndex("mood")), cursor.getLong(cursor
							.getColumnIndex("inputtime")), cursor.getLong(cursor
							.getColumnIndex("formatTime")), cursor.getLong(cursor
							.getColumnIndex("updatetime")));
					// 添加到结果集合
					records.add(dlo);
				}
			}
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
			// 关闭数据库连接
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
		return records;
	}

	/**
	 * 依据发送状态删除特定的日评数据
	 * 
	 * @param send
	 *            发送状态
	 * @param formatTime
	 *            早于该时间的日评被删除
	 */
	public synchronized void deleteData(int send, long formatTime) {
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			// Removes rows of the given send state whose formatTime is below the argument, while
			// rows at exactly that formatTime remain.
			int result = dataBase.delete("v1_babys_state",
					"send = ? AND formatTime < ?",
					new String[] { Integer.toString(send), Long.toString(formatTime) });
			LogUtils.d(TAG, "删除日评=====>" + result);
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
	}

	/**
	 * 依据_id删除特定的未发送日评数据
	 * 
	 * @param _id
	 *            字段_id
	 */
	public synchronized void deleteDataById(long _id) {
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			// The send = 0 condition means a row already marked as sent is kept even when its _id
			// matches.
			int result = dataBase.delete("v1_babys_state", "send = ? AND _id = ?",
					new String[] { Integer.toString(0), Long.toString(_id) });
			LogUtils.d(TAG, "删除日评=====>" + result);
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
	}

	/**
	 * 删除所有宝贝状态日评数据
	 */
	public synchronized void deleteAllData() {
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			// A null where clause deletes every row in the table, whatever its send state or
			// teacher, and result is the number removed.
			int result = dataBase.delete("v1_babys_state", null, null);
			LogUtils.d(TAG, "删除日评=====>" + result);
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
	}
}
