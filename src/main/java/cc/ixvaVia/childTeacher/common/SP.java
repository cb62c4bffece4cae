/*
 * Wraps one named SharedPreferences file with a single editor made in the constructor; reads go
 * straight to the preferences, while put only stages an int until a commit call writes it.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装：commit(key, value) 写入并立即提交；put 只暂存，commit() 一并提交
 */
public class SP {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SP(Context context, String name, int mode) {
		sp = context.getSharedPreferences(name, mode);
		editor = sp.edit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void put(String key, int value) {
		editor.putInt(key, value);
	}

	public void commit() {
		editor.commit();
	}

	/** value 为 null 时删除该项 */
	public void commit(String key, String value) {
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// Commits through the shared editor, so any int staged earlier by put is written as well.
		editor.commit();
	}

	public void commit(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
}
