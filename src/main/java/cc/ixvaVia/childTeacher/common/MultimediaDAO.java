/*
 * Maps a local file path to its upyunPath for the current user, using the multimedia table of the
 * DatabaseHelper database. updateData saves or replaces the mapping, queryData reads it and
 * deleteData removes it. All three scope their rows by AppContext.userid in the tid column and by
 * localPath. Each returns early on empty input without opening the database. Each opens and closes
 * its own connection.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

public class MultimediaDAO {
	private static final String TAG="<MultimediaDAO>";
	
	private static MultimediaDAO dao=null;
	
	private MultimediaDAO() {
		super();
	}

	public static synchronized MultimediaDAO getInstance()
	{
		if (dao==null) {
			dao=new MultimediaDAO();
		}
		return dao;
	}
	
	/**
	 * Any failure to open yields null, and every method then skips its database work.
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
	 * 
	 *若存在 , 则更新
	 *若不存在,则添加
	 * @param localPath
	 * @param upyunPath
	 */
	public synchronized void updateData(String localPath,String upyunPath)
	{
		if (StringUtils.isEmpty(localPath)||StringUtils.isEmpty(upyunPath)) {
			return;
		}
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			
			ContentValues values = new ContentValues();
			values.put("tid", AppContext.userid);
			values.put("localPath", localPath);
			values.put("upyunPath", upyunPath);
	
			// The match uses AppContext.userid as it is when this runs, so a mapping saved under
			// one user cannot be found or changed under another.
			int id = db.update("multimedia", values, "tid=? AND localPath=?", new String[]{AppContext.userid,localPath});
			
			if (id>0) {
				LogUtils.d(TAG, "更新路径=====>"+id);
				
			}
			else {
				long id2 = db.insert("multimedia", null, values);
				LogUtils.d(TAG, "插入路径=====>"+id2);
			}
			
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * Returns null for an empty path, for an unavailable database or when no mapping exists for
	 * the current user. LIMIT 1 returns a single row even if duplicates exist.
	 */
	public synchronized String queryData(String localPath){
		String upyunPath=null;
		if (StringUtils.isEmpty(localPath)) {
			return upyunPath;
		}
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"SELECT upyunPath FROM multimedia WHERE tid=? AND localPath=? LIMIT 1",
					new String[] { AppContext.userid,localPath });
			if (cursor != null && cursor.moveToNext()) {
				upyunPath = cursor.getString(cursor.getColumnIndex("upyunPath"));
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return upyunPath;
	}
	
	/**
	 * 删除图像绝对路径
	 * @param localPath
	 */
	public synchronized void deleteData(String localPath){
		if (StringUtils.isEmpty(localPath)) {
			return;
		}
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			int id = db.delete("multimedia", "tid =? AND localPath=?", new String[]{AppContext.userid,localPath});
			LogUtils.d(TAG, "删除路径=====>"+id);
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		
		
	}
}
