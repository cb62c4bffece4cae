/*
 * Keeps one row per video url in the video_download table, holding its url hash, length and a
 * status code. Every method opens a fresh connection through getConnection, works only when that
 * connection is open, and closes it again. The reading and writing methods are synchronized on the
 * single instance, so their calls run one at a time.
 */
package cc.ixvaVia.childTeacher.common;

import java.util.Map;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.util.LogUtils;

/**
 * Singleton over video_download in data.db. Status: 1 waiting, 2 downloading, 3 done, 4 failed.
 * Each call opens and closes its own connection.
 */
public class VideoDownloadDAO {

	private static final String TAG = "<VideoDownloadDAO>";

	private static VideoDownloadDAO dao = null;

	private VideoDownloadDAO() {
	}

	public static synchronized VideoDownloadDAO getInstance() {
		if (dao == null) {
			dao = new VideoDownloadDAO();
		}
		return dao;
	}

	/**
	 * Returns null when the helper cannot open the database, and callers then do nothing.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase db = null;
		try {
			DatabaseHelper helper = new DatabaseHelper(AppContext
					.getInstance().getApplicationContext());
			db = helper.getWritableDatabase();
		} catch (Exception e) {
		}
		return db;
	}

	/** 新建该视频的记录（已有则替换） */
	public synchronized void insertData(String url, int status) {
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			// Removes any earlier row for this url, so inserting it again resets its length to 0
			// instead of adding a second row.
			db.delete("video_download", "url=?", new String[] { url });
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("hashcode", url.hashCode());
			values.put("length", 0L);
			values.put("status", status);
			long id = db.insert("video_download", null, values);
			LogUtils.d(TAG, "插入数据----->" + id + " " + url);
			db.close();
		}
	}

	/** 更新状态和文件大小 */
	public synchronized void updateData(String url, int status, long length) {
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("status", status);
			values.put("length", length);
			int n = db.update("video_download", values, "url=?", new String[] { url });
			LogUtils.d(TAG, "更新数据----->" + n + " " + url);
			db.close();
		}
	}

	/** 把状态为 fromStatus 的记录都改为 toStatus */
	public synchronized void updateAllStatus(int fromStatus, int toStatus) {
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("status", toStatus);
			// For example, updateAllStatus(2, 1) turns every row still in state 2 back to 1 in one
			// statement.
			db.update("video_download", values, "status=?",
					new String[] { String.valueOf(fromStatus) });
			db.close();
		}
	}

	/** 读出全部记录，填入 url→状态 与 url→文件大小 两个表 */
	public synchronized void queryAllData(Map<String, Integer> statusMap, Map<String, Long> lengthMap) {
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery("SELECT url,status,length FROM video_download", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String url = cursor.getString(0);
					// Both maps are filled in place and keyed by url; entries already in them for
					// other urls are kept.
					statusMap.put(url, cursor.getInt(1));
					lengthMap.put(url, cursor.getLong(2));
				}
				cursor.close();
			}
			db.close();
		}
	}
}
