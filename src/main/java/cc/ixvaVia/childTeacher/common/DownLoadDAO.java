/*
 * Stores and reads video download records in the download_video table of the database opened by
 * DatabaseHelper. Callers get the single instance from getInstance and then call insertData_video
 * or queryTotalsize_video. Each of these calls opens its own connection through getConnection and
 * closes it before returning. The methods are synchronized on this instance only, so they do not
 * lock against the other DAOs that use the same helper.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownLoadDAO {
	private static DownLoadDAO dao = null;
	
	private DownLoadDAO() {

	}

	/**
	 * Synchronized, so that concurrent first calls cannot create two instances.
	 */
	public static synchronized DownLoadDAO getInstance(){
		if(dao == null){
			dao = new DownLoadDAO();
		}
		return dao;
	}
	

	/**
	 * Builds a new helper on each call and returns its writable database. If anything throws, the
	 * exception is swallowed and null is returned, which is why every caller checks for null and
	 * for an open database.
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


	/**
	 * 插入数据(视频)
	 * 
	 * @return 插入的行id,失败为-1
	 */
	public synchronized long insertData_video(String url, double totalsize) {
		SQLiteDatabase db = getConnection();
		long id = -1;
		if (db != null && db.isOpen()) {
			ContentValues v = new ContentValues();
			v.put("url", url);
			v.put("totalsize", totalsize);
			v.put("inputtime",
					System.currentTimeMillis() + "");
			Cursor cursor = db.rawQuery(
					"SELECT id FROM download_video WHERE url=?",
					new String[] { url });
			if (cursor != null && cursor.moveToNext()) {
				db.execSQL("DELETE FROM download_video WHERE url=?",
						new Object[] { url });
			}
			id = db.insert("download_video", null, v);

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen())
				db.close();
		}

		return id;
	}

	
	/**
	 * 查询某条记录的已经下载文件大小(视频)
	 * 
	 * @param url
	 * @return 视频文件大小
	 */
	public synchronized double queryTotalsize_video(String url) {
		SQLiteDatabase db = getConnection();
		double totalsize = -1;
		if (db != null && db.isOpen()) {

			Cursor cursor = db.rawQuery(
					"SELECT totalsize FROM download_video WHERE url=?",
					new String[] { url });
			if (cursor != null && cursor.moveToNext()) {
				totalsize = cursor.getDouble(cursor
						.getColumnIndex("totalsize"));
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen())
				db.close();
		}

		return totalsize;

	}



}
