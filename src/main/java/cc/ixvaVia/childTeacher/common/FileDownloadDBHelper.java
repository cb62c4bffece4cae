/*
 * Creates and upgrades file_download.db, which holds the single data_download table that
 * FileDownloadDAO reads and writes.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDownloadDBHelper extends SQLiteOpenHelper{
	// 版本号
	private static final int version = 1;
	// 数据库名称
private static final String DB_NAME = "file_download.db";

public FileDownloadDBHelper(Context context) {
	super(context, DB_NAME, null, version);
}

@Override
public void onCreate(SQLiteDatabase db) {
	// The id is assigned by SQLite. Nothing here makes url unique; FileDownloadDAO keeps one row
	// per url by deleting before it inserts.
	String sql = "CREATE TABLE data_download(id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, hashcode INTEGER,totalsize DOUBLE, status INTEGER)";
	db.execSQL(sql);
}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// An upgrade drops the table and recreates it empty, so all stored download records are lost
	// rather than migrated.
	db.execSQL("DROP TABLE IF EXISTS data_download");
	onCreate(db);
}

}
