/*
 * Saves a class-timetable JSON string in the kebiao table, keyed by classid and starttime.
 * updateData performs an insert-or-update through a connection from getConnection, which it closes
 * afterwards. The class is reached through its synchronized singleton.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.util.LogUtils;

public class KebiaoDAO {

	private static final String TAG="<KebiaoDAO>";
	
	private static KebiaoDAO dao=null;
	
	private KebiaoDAO() {
		super();
	}

	public static synchronized KebiaoDAO getInstance()
	{
		if (dao==null) {
			dao=new KebiaoDAO();
		}
		return dao;
	}
	
	/**
	 * Returns null if opening fails. The caller then does nothing.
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
	 * @param classid
	 * @param starttime
	 * @param endtime
	 * @param json
	 */
	public synchronized void updateData(String classid,String starttime,String endtime,String json)
	{
		SQLiteDatabase db = getConnection();
		if (db != null && db.isOpen()) {
			
			ContentValues values = new ContentValues();
			values.put("classid", classid);
			values.put("starttime", starttime);
			values.put("endtime", endtime);
			values.put("json", json);
			
			// The update also rewrites classid and starttime, but with the same values used in the
			// match, so the key stays unchanged.
			int id = db.update("kebiao", values, "classid=? AND starttime=?", new String[]{classid,starttime});
			
			if (id>0) {
				LogUtils.d(TAG, "更新课表=====>"+id);
				
			}
			else {
				long id2 = db.insert("kebiao", null, values);
				LogUtils.d(TAG, "插入课表=====>"+id2);
			}
			
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	

}
