/*
 * Tracks file downloads in the data_download table of file_download.db, keyed in practice by url.
 * insertData replaces any existing row for the url, and updateData rewrites hashcode, totalsize
 * and status in place. queryData reads status back, and deleteData removes the row. Every method
 * opens a fresh connection from FileDownloadDBHelper through getConnection and closes it before
 * returning. The methods are synchronized on the singleton, so calls through it run one at a time.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.util.LogUtils;

public class FileDownloadDAO {

	private static final String TAG = "<FileDownloadDAO>";

	private static FileDownloadDAO dao = null;

	private FileDownloadDAO() {

	}

	/**
	 * Synchronized, so that only one instance is ever created even under concurrent first calls.
	 */
	public static synchronized FileDownloadDAO getInstance() {
		if (dao == null) {
			dao = new FileDownloadDAO();
		}
		return dao;
	}

	/**
	 * Returns null instead of throwing if the helper cannot open the database. Callers must check
	 * for null and for an open database.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase db = null;
		try {
			FileDownloadDBHelper helper = new FileDownloadDBHelper(AppContext
					.getInstance().getApplicationContext());
			db = helper.getWritableDatabase();

		} catch (Exception e) {
		}
		return db;
	}

	/**
	 * 存入数据库
	 * 
	 * @param url
	 * @param totalsize
	 * @param hashcode
	 * @param status
	 */
	public synchronized void insertData(String url, double totalsize,
			int hashcode, int status) {
		SQLiteDatabase db = this.getConnection();
		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"SELECT * FROM data_download WHERE url=?",
					new String[] { url });
			// 检测数据库里面是否已经存在该记录
			if (cursor != null && cursor.moveToNext()) {
				// Deletes every row with this url, not only the one the cursor found.
				int i = db
						.delete("data_download", "url=?", new String[] { url });
			}

			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("hashcode", hashcode);
			values.put("totalsize", totalsize);
			values.put("status", status);
			// 向数据库里面插入记录
			long id = db.insert("data_download", null, values);
			if (id != -1) {
				LogUtils.d(TAG, "插入数据成功----->" + url);
			} else {
				LogUtils.d(TAG, "插入数据失败----->" + url);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param url
	 * @param totalsize
	 * @param hashcode
	 * @param status
	 */
	public synchronized void updateData(String url, double totalsize,
			int hashcode, int status) {

		SQLiteDatabase db = this.getConnection();
		if (db != null && db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("hashcode", hashcode);
			values.put("totalsize", totalsize);
			values.put("status", status);
			// 更新数据库里面的记录
			int id = db.update("data_download", values, "url=?",
					new String[] { url });
		
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (id != -1) {
				LogUtils.d(TAG, "更新成功----->" + url + "---" + totalsize);
			} else {
				LogUtils.d(TAG, "更新失败----->" + url);
			}

		}

	}

	/**
	 * 查询下载状态
	 * 
	 * @param url
	 *            下载的url
	 * @param hashcode
	 * @return 记录的status,没有记录时为0
	 */
	public synchronized int queryData(String url, int hashcode) {

		SQLiteDatabase db = this.getConnection();
		int status = 0;
		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"SELECT * FROM data_download WHERE url=?",
					new String[] { url });
			// 检测数据库里面是否已经存在该记录
			if (cursor != null && cursor.moveToNext()) {
				status = cursor.getInt(cursor.getColumnIndex("status"));
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen())
				db.close();
		}
		return status;
	}

	/**
	 * 删除数据
	 * 
	 * @param url
	 */
	public synchronized void deleteData(String url) {

		SQLiteDatabase db = this.getConnection();
		if (db != null && db.isOpen()) {
			int id = db.delete("data_download", "url=?", new String[] { url });
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (id != -1) {
				LogUtils.d(TAG, "删除成功----->" + url);
			} else {
				LogUtils.d(TAG, "删除失败----->" + url);
			}
		}
	}
}
