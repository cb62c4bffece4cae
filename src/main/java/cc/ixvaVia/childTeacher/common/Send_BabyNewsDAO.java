/*
 * Stores outgoing posts in the SQLite table send_babynews and reads them back as SendBabyNews
 * objects. One shared instance comes from getInstance, and every public data method is
 * synchronized on it. Each method opens its own connection through getConnection and closes it
 * before returning, so no handle is held between calls. deleteData, updateStatus and updateData
 * match rows by teaid together with inputtime, while the counts and queries filter by teaid and
 * status. The imgs list is kept as a JSON array string and parsed back on read. SendBabyNewsUtils
 * moves rows between numeric statuses with updateAllStatus and reads them back by status.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class Send_BabyNewsDAO {

	private static final String TAG = "<Send_BabyNewsDAO>";
	/**
	 * Created lazily; getInstance is synchronized, so two threads cannot build two instances.
	 */
	private static Send_BabyNewsDAO dao = null;

	private Send_BabyNewsDAO() {
		
	}

	public static synchronized Send_BabyNewsDAO getInstance() {
		if (dao == null) {
			dao = new Send_BabyNewsDAO();
		}
		return dao;
	}

	/**
	 * Builds a new DatabaseHelper on every call and returns a writable database, or null if
	 * opening throws; every caller then checks for null or a closed handle and returns 0, null or
	 * nothing without touching data.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase sqliteDatabase = null;
		try {
			sqliteDatabase = new DatabaseHelper(AppContext.getInstance().getApplicationContext()).getWritableDatabase();
		} catch (Exception e) {
		}
		return sqliteDatabase;
	}

	/**
	 * 插入给家长发送的动态信息
	 * 
	 * @param vo
	 */
	public synchronized void insertData(SendBabyNews vo) {
		// A null post is ignored rather than stored as an empty row.
		if (vo == null) {
			return;
		} 
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", vo.getStatus());
		contentValues.put("description", vo.getDescription());
		contentValues.put("inputtime", vo.getInputtime());
		contentValues.put("teaid", vo.getTeaid());
		// imgs is written only for a non-empty list, as a JSON array such as ["a.jpg","b.jpg"];
		// with no images, this insert gives the column no value. If serialisation throws, the row
		// is still inserted, just without imgs.
		if (vo.getImgs() != null && vo.getImgs().size() > 0) {
			try {
				String imgsJson = JSON.toJSONString(vo.getImgs());
				contentValues.put("imgs", imgsJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		contentValues.put("music", vo.getMusic());
		contentValues.put("timecount", vo.getTimecount());
		contentValues.put("teaname", vo.getTeaname());
		contentValues.put("teathumb", vo.getTeathumb());
		contentValues.put("move", vo.getMove());
		contentValues.put("move_img", vo.getMove_img());
		contentValues.put("movie_length", vo.getMovie_length());
		contentValues.put("babyNames", vo.getBabyNames());
		contentValues.put("babyIds", vo.getBabyIds());
		contentValues.put("parids", vo.getParids());
		contentValues.put("checkedSize", vo.getCheckedSize());
		contentValues.put("checkedIds", vo.getCheckedIds());
		// insert returns -1 on failure instead of throwing, so both outcomes are only logged and
		// the caller is never told.
		long rowId = db.insert("send_babynews", null, contentValues);
		if (rowId >= 0) {
			LogUtils.d(TAG, "发送动态插入成功----->" + rowId);
		} else {
			LogUtils.d(TAG, "发送动态插入失败----->" + rowId);
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 查询给家长发送动态状态大于1的条数
	 * 
	 * @param srcTeaid
	 */
	public synchronized int countsData(String srcTeaid) {
		// Counts the teacher's rows whose status is greater than 1; for stored statuses 1, 6 and 8
		// the result is 2. An empty id returns 0 without opening the database.
		if (StringUtils.isEmpty(srcTeaid)) {
			LogUtils.d(TAG, "teaid=====>" + srcTeaid);
			return 0;
		}
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return 0;
		}
		int counts = 0;
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM send_babynews WHERE teaid=? AND status>?", new String[] { srcTeaid, "1" });
		if (cursor != null) {
			// COUNT yields a single row, so the loop runs once and counts ends with that value.
			while (cursor.moveToNext()) {
				counts = cursor.getInt(0);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		return counts;
	}
	
	/**
	 * 查询给家长发送动态除开未发送和发送成功的条数
	 * 
	 * @param srcTeaid
	 */
	public synchronized int countsDataExcludeNoSendAndSuccess(String srcTeaid) {
		// Counts the teacher's rows whose status is neither 9 nor 1; for stored statuses 1, 6, 7
		// and 9 the result is 2.
		if (StringUtils.isEmpty(srcTeaid)) {
			LogUtils.d(TAG, "teaid=====>" + srcTeaid);
			return 0;
		}
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return 0;
		}
		int counts = 0;
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM send_babynews WHERE teaid=?"
				+ " AND status NOT IN (9,1)", new String[] { srcTeaid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				counts = cursor.getInt(0);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		return counts;
	}

	/**
	 * 按状态查询给家长发送的动态数据
	 * 
	 * @param srcTeaid
	 */
	public synchronized List<SendBabyNews> queryAllDataByStatus(String srcTeaid, int status) {
		// Returns null, not an empty list, for an empty teacher id or an unavailable database, so
		// callers must check for both null and empty.
		if (StringUtils.isEmpty(srcTeaid)) {
			LogUtils.d(TAG, "teaid=====>" + srcTeaid);
			return null;
		}
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return null;
		}
		// Sorted by inputtime descending; status is bound as its decimal string, so 6 becomes "6".
		Cursor cursor = db.rawQuery("SELECT * FROM send_babynews WHERE teaid=? AND status=? ORDER BY inputtime DESC", 
				new String[] { srcTeaid, String.valueOf(status) });
		List<SendBabyNews> list = new ArrayList<SendBabyNews>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SendBabyNews vo = new SendBabyNews();
				vo.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				vo.setInputtime(cursor.getString(cursor
						.getColumnIndex("inputtime")));
				vo.setMove(cursor.getString(cursor.getColumnIndex("move")));
				vo.setMove_img(cursor.getString(cursor
						.getColumnIndex("move_img")));
				vo.setMovie_length(cursor.getInt(cursor
						.getColumnIndex("movie_length")));
				vo.setMusic(cursor.getString(cursor.getColumnIndex("music")));
				vo.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				vo.setTeaid(cursor.getString(cursor.getColumnIndex("teaid")));
				vo.setTeaname(cursor.getString(cursor.getColumnIndex("teaname")));
				vo.setTeathumb(cursor.getString(cursor
						.getColumnIndex("teathumb")));
				vo.setTimecount(cursor.getInt(cursor
						.getColumnIndex("timecount")));
				vo.setBabyNames(cursor.getString(cursor
						.getColumnIndex("babyNames")));
				vo.setBabyIds(cursor.getString(cursor.getColumnIndex("babyIds")));
				vo.setParids(cursor.getString(cursor.getColumnIndex("parids")));
				// _id is copied as well, although deletes and updates in this class match on teaid
				// and inputtime, not _id.
				vo.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
				vo.setCheckedSize(cursor.getInt(cursor.getColumnIndex("checkedSize")));
				vo.setCheckedIds(cursor.getString(cursor.getColumnIndex("checkedIds")));
				String imgsJson = cursor.getString(cursor
						.getColumnIndex("imgs"));
				// A null or empty imgs column leaves imgs unset. A value that fails to parse gives
				// an empty list instead of an exception, so one bad row does not abort the whole
				// read.
				if (!StringUtils.isEmpty(imgsJson)) {
					List<String> imgs = null;
					try {
						imgs = JSON.parseArray(imgsJson, String.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ArrayList<String> realImgs = new ArrayList<String>();
					if (imgs != null) {
						realImgs.addAll(imgs);
					}
					vo.setImgs(realImgs);
				}
				list.add(vo);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		return list;
	}

	/**
	 * 按状态统计给家长发送动态的条数
	 * 
	 * @param srcTeaid
	 */
	public synchronized int countsData(String srcTeaid, int status) {
		// Like countsData(String), but requires an exact status match: status 6 counts only rows
		// stored with status 6. The result is logged.
		if (StringUtils.isEmpty(srcTeaid)) {
			LogUtils.d(TAG, "teaid=====>" + srcTeaid);
			return 0;
		}
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return 0;
		}
		int counts = 0;
		Cursor cursor = db.rawQuery("SELECT COUNT(_id) FROM send_babynews WHERE teaid=? AND status=?", new String[] { srcTeaid, String.valueOf(status) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				counts = cursor.getInt(0);
				LogUtils.d(TAG, "统计动态数据=====>" + counts);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		return counts;
	}
	
	/**
	 * 查询给家长发除开所有未发送，发送成功的动态
	 * 
	 * @param srcTeaid
	 */
	public synchronized List<SendBabyNews> queryAllDataExcludeNoSendAndSuccess(String srcTeaid) {
		// Returns the rows that countsDataExcludeNoSendAndSuccess counts, with the highest
		// inputtime first. The column mapping below duplicates queryAllDataByStatus, so any change
		// to it must be made in both places.
		if (StringUtils.isEmpty(srcTeaid)) {
			LogUtils.d(TAG, "teaid=====>" + srcTeaid);
			return null;
		}
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return null;
		}
		Cursor cursor = db.rawQuery("SELECT * FROM send_babynews WHERE teaid=?"
				+ " AND status NOT IN (9,1)" + " ORDER BY inputtime DESC", new String[] { srcTeaid });
		List<SendBabyNews> list = new ArrayList<SendBabyNews>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SendBabyNews vo = new SendBabyNews();
				vo.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				vo.setInputtime(cursor.getString(cursor
						.getColumnIndex("inputtime")));
				vo.setMove(cursor.getString(cursor.getColumnIndex("move")));
				vo.setMove_img(cursor.getString(cursor
						.getColumnIndex("move_img")));
				vo.setMovie_length(cursor.getInt(cursor
						.getColumnIndex("movie_length")));
				vo.setMusic(cursor.getString(cursor.getColumnIndex("music")));
				vo.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				vo.setTeaid(cursor.getString(cursor.getColumnIndex("teaid")));
				vo.setTeaname(cursor.getString(cursor.getColumnIndex("teaname")));
				vo.setTeathumb(cursor.getString(cursor
						.getColumnIndex("teathumb")));
				vo.setTimecount(cursor.getInt(cursor
						.getColumnIndex("timecount")));
				vo.setBabyNames(cursor.getString(cursor
						.getColumnIndex("babyNames")));
				vo.setBabyIds(cursor.getString(cursor.getColumnIndex("babyIds")));
				vo.setParids(cursor.getString(cursor.getColumnIndex("parids")));
				vo.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
				vo.setCheckedSize(cursor.getInt(cursor.getColumnIndex("checkedSize")));
				vo.setCheckedIds(cursor.getString(cursor.getColumnIndex("checkedIds")));
				String imgsJson = cursor.getString(cursor
						.getColumnIndex("imgs"));
				if (!StringUtils.isEmpty(imgsJson)) {
					List<String> imgs = null;
					try {
						imgs = JSON.parseArray(imgsJson, String.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ArrayList<String> realImgs = new ArrayList<String>();
					if (imgs != null) {
						realImgs.addAll(imgs);
					}
					vo.setImgs(realImgs);
				}
				list.add(vo);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		return list;
	}

	/**
	 * 删除发送动态
	 * 
	 * @param vo
	 */
	public synchronized void deleteData(SendBabyNews vo) {
		// Removes every row of this teacher that has the same inputtime; if nothing matches,
		// nothing is deleted and 0 is logged.
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return;
		}
		int res = db.delete("send_babynews", "teaid=? AND inputtime=?",
				new String[] { vo.getTeaid(), String.valueOf(vo.getInputtime()) });
		LogUtils.d(TAG, "删除发送动态----->" + res);
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 更新发送动态的状态
	 * 
	 * @param vo
	 */
	public synchronized void updateStatus(SendBabyNews vo) {
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return;
		}
		// Only the status column changes. The row is found by teaid and inputtime, so if no row
		// matches, nothing is updated and nothing is inserted.
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", vo.getStatus());
		int res = db.update("send_babynews", contentValues,
				"teaid=? AND inputtime=?",
				new String[] { vo.getTeaid(), String.valueOf(vo.getInputtime()) });
		LogUtils.d(TAG, "更新结果----->" + res);
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * 更新发送数据，如果更新不成功则插入
	 * 
	 * @param vo
	 */
	public synchronized void updateData(SendBabyNews vo) {
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return;
		}
		// Rewrites every column of the matching row from the object, including teaid and inputtime
		// themselves.
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", vo.getStatus());
		contentValues.put("description", vo.getDescription());
		contentValues.put("inputtime", vo.getInputtime());
		contentValues.put("teaid", vo.getTeaid());
		if (vo.getImgs() != null && vo.getImgs().size() > 0) {
			try {
				String imgsJson = JSON.toJSONString(vo.getImgs());
				contentValues.put("imgs", imgsJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 没有图片时清空imgs字段
			contentValues.put("imgs", "");
		}
		contentValues.put("music", vo.getMusic());
		contentValues.put("timecount", vo.getTimecount());
		contentValues.put("teaname", vo.getTeaname());
		contentValues.put("teathumb", vo.getTeathumb());
		contentValues.put("move", vo.getMove());
		contentValues.put("move_img", vo.getMove_img());
		contentValues.put("movie_length", vo.getMovie_length());
		contentValues.put("babyNames", vo.getBabyNames());
		contentValues.put("babyIds", vo.getBabyIds());
		contentValues.put("parids", vo.getParids());
		contentValues.put("checkedSize", vo.getCheckedSize());
		contentValues.put("checkedIds", vo.getCheckedIds());
		int res = db.update("send_babynews", contentValues,
				"teaid=? AND inputtime=?",
				new String[] { vo.getTeaid(), String.valueOf(vo.getInputtime()) });
		LogUtils.d(TAG, "更新结果----->" + res);
		// The connection is closed before the fallback insert, because insertData opens and closes
		// its own. The nested synchronized call is allowed because Java monitors are re-entrant
		// for the thread that already holds this lock.
		if (db != null && db.isOpen()) {
			db.close();
		}
		// When no row matched, the post is inserted as new with inputtime reset to the current
		// time in milliseconds. The caller's object is changed too, so later lookups by the old
		// inputtime will not find it.
		if (res <= 0) {
			LogUtils.d(TAG, "更新失败后改为插入，并修改数据时间=====>");
			vo.setInputtime(String.valueOf(System.currentTimeMillis()));
			insertData(vo);
		}
	}
	
	
	/**
	 * 更新所有状态
	 * 
	 * @param srcStatus
	 * @param targetStatus
	 */
	public synchronized void updateAllStatus(int srcStatus, int targetStatus) {
		SQLiteDatabase db = getConnection();
		if (db == null || !db.isOpen()) {
			return;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", targetStatus);
		// Applies to the rows of all teachers, not just the signed-in one; for example,
		// updateAllStatus(7, 6) turns every status-7 row into status 6 and logs how many rows
		// changed.
		int res = db.update("send_babynews", contentValues, "status=?", new String[] {String.valueOf(srcStatus)});
		LogUtils.d(TAG, "更新结果----->" + res);
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
