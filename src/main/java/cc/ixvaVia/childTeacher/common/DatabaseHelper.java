/*
 * Creates and versions the app's single SQLite file through SQLiteOpenHelper, and the DAOs build a
 * new helper on each call to get a writable database. onCreate issues CREATE TABLE IF NOT EXISTS
 * for every table, so it is safe to run against a file that already has some of them. onUpgrade
 * relies on this to add missing tables on a version change without dropping data, although
 * existing tables keep their old columns because no ALTER TABLE is run.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类 用于管理数据库版本
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// 数据库名称
	private static final String DB_NAME = "data.db";
	// 只有当版本更新才会导致数据库更新
	private final static int version = 11;

	/**
	 * Every helper uses the same file name and version, so whichever DAO opens the database first
	 * triggers its creation or upgrade.
	 */
	public DatabaseHelper(Context context) {
		// The null factory argument makes SQLite use its default cursor factory.
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql3 = "CREATE TABLE IF NOT EXISTS im_msg"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, bid VARCHAR(20), id INTEGER, text TEXT, voice VARCHAR(200), voice_time INTEGER, impact INTEGER, appType VARCHAR(50), inputtime VARCHAR(13), name VARCHAR(50), thumb VARCHAR(200), msgStatus INTEGER, msgStatusFlag VARCHAR(20))";
		db.execSQL(sql3);
		String sql5 = "CREATE TABLE IF NOT EXISTS send_babynews"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, inputtime VARCHAR(13), teaid VARCHAR(10), imgs TEXT, music VARCHAR(150), timecount INTEGER, teaname VARCHAR(15), teathumb VARCHAR(150), move VARCHAR(150), move_img VARCHAR(150), movie_length INTEGER, status INTEGER, babyNames TEXT, babyIds TEXT, parids TEXT, checkedSize INTEGER, checkedIds TEXT, extra1 TEXT, extra2 INTEGER,extra3 TEXT, extra4 INTEGER )";
		db.execSQL(sql5);
		String sql6 = "CREATE TABLE IF NOT EXISTS babys_state"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "babyID INTEGER,dietetic INTEGER,drink INTEGER,seleep INTEGER,"
				+ "shit INTEGER,temp INTEGER,mood INTEGER," + "inputtime VARCHAR(15),"
				+ "tea_info TEXT," + "send INTEGER DEFAULT 0" + ")";
		db.execSQL(sql6);
		String sql7 = "CREATE TABLE IF NOT EXISTS kebiao"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "classid VARCHAR(10),"
				+ "starttime VARCHAR(13), " + "endtime VARCHAR(13),json TEXT" + ")";
		db.execSQL(sql7);
		String sql8 = "CREATE TABLE IF NOT EXISTS classdata_msg"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "classid VARCHAR(10),json TEXT,"
				+ "inputtime INTEGER)";
		// classdata_msg, classdata_daycomment and classdata_signin share one shape: a class id, a
		// JSON blob and an INTEGER inputtime used for exact lookup and for pruning older rows.
		db.execSQL(sql8);
		String sql9 = "CREATE TABLE IF NOT EXISTS classdata_daycomment"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,classid VARCHAR(10),json TEXT,"
				+ "inputtime INTEGER)";
		db.execSQL(sql9);
		String sql10 = "CREATE TABLE IF NOT EXISTS classdata_signin"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,classid VARCHAR(10),json TEXT,"
				+ "inputtime INTEGER)";
		db.execSQL(sql10);
		// This table names its key id rather than _id, unlike the other tables here.
		String sql13 = "CREATE TABLE IF NOT EXISTS video_download"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, hashcode INTEGER,"
				+ "length BIGINT,progress BIGINT, status INTEGER,playlength VARCHAR(15)"
				+ ")";
		db.execSQL(sql13);
		String sql14 = "CREATE TABLE IF NOT EXISTS teacher_contacts"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,classid VARCHAR(10),json TEXT,"
				+ "inputtime INTEGER)";
		db.execSQL(sql14);
		String sql15 = "CREATE TABLE IF NOT EXISTS teacher_info"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,tid VARCHAR(10),json TEXT,"
				+ "updatetime INTEGER)";
		db.execSQL(sql15);
		// 多媒体文件表sql语句
		String sql16 = "CREATE TABLE IF NOT EXISTS multimedia"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,tid VARCHAR(10),localPath VARCHAR(200),"
				+ "upyunPath VARCHAR(200),extra1 TEXT,extra2 INTEGER,extra3 TEXT,extra4 INTEGER)";
		db.execSQL(sql16);

		// 主表 老师日评上传
		String sql17 = "CREATE TABLE IF NOT EXISTS "
				+ "v1_babys_state"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,babyID TEXT,babyName TEXT,tid VARCHAR(20),class_id VARCHAR(20),dietetic INTEGER,drink INTEGER,seleep INTEGER,shit INTEGER,temp INTEGER,mood INTEGER,inputtime VARCHAR(15),formatTime VARCHAR(15), updatetime VARCHAR(15),"
				+ "tea_info TEXT,send INTEGER DEFAULT 0, content TEXT, extra1 INTEGER, extra2 TEXT)";
		// v1_babys_state is the table DayCommentDAO reads and writes; its babyID is text matched
		// with LIKE against comma-wrapped ids, send defaults to 0, and its time columns are
		// declared VARCHAR(15).
		db.execSQL(sql17);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because onCreate only adds tables that are missing, rerunning it here brings an older
		// file up to the current set of tables, after which every row of the older babys_state
		// table is deleted.
		onCreate(db);
		// 清空旧版宝贝状态表
		db.delete("babys_state", null, null);
	}
}
