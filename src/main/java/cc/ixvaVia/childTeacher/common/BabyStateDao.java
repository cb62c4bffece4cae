/*
 * Singleton data access for the babys_state table, where each row keeps six state values, a send
 * flag and a teacher note for one baby on one date. Each method opens a fresh writable database
 * through getConnection, does one operation, and closes it again. Every public operation is
 * synchronized on the single instance, so reads and writes never overlap. update writes a row
 * keyed by babyID plus inputtime, queryState lists the sent rows for a date, and query fetches a
 * single baby's row.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.ixvaVia.childTeacher.bean.BabyState;
import cc.ixvaVia.childTeacher.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝状态记录数据库
 */
public class BabyStateDao {
	private static BabyStateDao dao = null;
	private final static String TAG = "<BabyStateDao>";

	private BabyStateDao() {

	}

	/**
	 * Creates the instance lazily; synchronized so that two threads calling first at the same time
	 * still get one object.
	 */
	public static synchronized BabyStateDao getInstance() {
		if (dao == null) {
			dao = new BabyStateDao();
		}
		return dao;
	}

	/**
	 * Makes a new DatabaseHelper on each call and returns null if anything throws, including when
	 * AppContext.getInstance is still null. Callers then skip all work.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase sqliteDatabase = null;
		try {
			DatabaseHelper databaseHelper = new DatabaseHelper(AppContext
					.getInstance().getApplicationContext());
			sqliteDatabase = databaseHelper.getWritableDatabase();

		} catch (Exception e) {
		}
		return sqliteDatabase;
	}
	/**
	 * 存储保存数据
	 * @param babyID
	 * @param bs
	 * @param time
	 */
	public synchronized void update(String babyID, BabyState bs, String time) {
		// Tries an update matching both babyID and time first. Only when no row changes does it
		// insert, and the insert supplies babyID and inputtime, which the ContentValues lack.
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			ContentValues values = new ContentValues();
			// State indexes 0 to 5 map to dietetic, drink, seleep, shit, temp and mood; the
			// readers below pass the same order to the BabyState constructor.
			values.put("dietetic", bs.getState(0));
			values.put("drink", bs.getState(1));
			values.put("seleep", bs.getState(2));
			values.put("shit", bs.getState(3));
			values.put("temp", bs.getState(4));
			values.put("mood", bs.getState(5));
			values.put("send", bs.getSend());
			values.put("tea_info", bs.getTea_info());
			// 通过id更新上次的记录
			int updateResult = dataBase
					.update("babys_state", values, "babyID=? and inputtime=?",
							new String[] { babyID, time });
			// Example: a first save for baby 12 on a given date matches 0 rows and falls through
			// to this insert, while a second save for the same date updates that row in place.
			if (updateResult <= 0) {
				LogUtils.d(TAG, "插入数据=====>" + babyID);
				dataBase.execSQL(
						"insert into babys_state (babyID,dietetic,drink,seleep,shit,temp,mood,inputtime,send,tea_info)"
								+ " values (?,?,?,?,?,?,?,?,?,?)",
						new String[] { babyID, bs.getState(0) + "",
								bs.getState(1) + "", bs.getState(2) + "",
								bs.getState(3) + "", bs.getState(4) + "",
								bs.getState(5) + "", time, bs.getSend() + "",
								bs.getTea_info() });
			} else {
				LogUtils.d(TAG, "更新数据=====>" + babyID);
			}
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
	}

	/**
	 * 查询指定日期中send为1的宝宝状态
	 * @param time
	 * @return 数据库不可用时为null
	 */
	public synchronized List<BabyState> queryState(String time){
		// Stays null when the database cannot be opened; becomes an empty list when it opens but
		// no row matches.
		List<BabyState> babys = null;
		SQLiteDatabase dataBase = getConnection();
		//1.判断数据库是否打开
		if (dataBase != null && dataBase.isOpen()) {//数据库已打开
			//2.读取数据
			Cursor c = dataBase.rawQuery("select * from babys_state where inputtime=? and send=1", new String[] { time });
			babys = new ArrayList<BabyState>();
			
			while (c.moveToNext()) {
				int dietetic = c.getInt(c.getColumnIndex("dietetic"));
				int drink = c.getInt(c.getColumnIndex("drink"));
				int seleep = c.getInt(c.getColumnIndex("seleep"));
				int shit = c.getInt(c.getColumnIndex("shit"));
				int temp = c.getInt(c.getColumnIndex("temp"));
				int mood = c.getInt(c.getColumnIndex("mood"));
				BabyState bs = new BabyState(dietetic, drink, seleep, shit, temp, mood);
				bs.setTea_info(c.getString(c.getColumnIndex("tea_info")));
				bs.setBabyID(c.getString(c.getColumnIndex("babyID")));
				bs.setSend(c.getInt(c.getColumnIndex("send")));
				babys.add(bs);
			}
			
			//3.关闭资源
			if (c != null && !c.isClosed()) {
				c.close();
			}
			
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
		return babys;
	}
	
	/**
	 * 查询指定宝宝在指定日期的状态
	 * @return
	 */
	public synchronized BabyState query(String babyID, String time) {
		// Returns null when the database is unavailable or no row matches. If several rows match,
		// only the first is read.
		BabyState bs = null;
		SQLiteDatabase dataBase = getConnection();
		if (dataBase != null && dataBase.isOpen()) {
			Cursor c = dataBase
					.rawQuery(
							"select * from babys_state where babyID=? and inputtime=?",
							new String[] { babyID, time });
			if (c.moveToFirst()) {
				int dietetic = c.getInt(c.getColumnIndex("dietetic"));
				int drink = c.getInt(c.getColumnIndex("drink"));
				int seleep = c.getInt(c.getColumnIndex("seleep"));
				int shit = c.getInt(c.getColumnIndex("shit"));
				int temp = c.getInt(c.getColumnIndex("temp"));
				int mood = c.getInt(c.getColumnIndex("mood"));
				bs = new BabyState(dietetic, drink, seleep, shit, temp, mood);
				bs.setTea_info(c.getString(c.getColumnIndex("tea_info")));
				bs.setBabyID(c.getString(c.getColumnIndex("babyID")));
				bs.setSend(c.getInt(c.getColumnIndex("send")));

				c.close();
			}

			// Covers the no-row case; when a row was read, the cursor is already closed and this
			// is skipped.
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (dataBase != null && dataBase.isOpen()) {
				dataBase.close();
			}
		}
		return bs;
	}
}
