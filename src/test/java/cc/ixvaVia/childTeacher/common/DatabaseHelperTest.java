/*
 * Opens the app's SQLite helper on the test application, reads every table name from
 * sqlite_master, and checks that each table the data-access classes use exists once the database
 * has been created.
 */
package cc.ixvaVia.childTeacher.common;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import cc.ixvaVia.childTeacher.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsTheTablesTheDaosUse() {
        // getWritableDatabase runs the helper's creation step on a fresh database, so the tables
        // exist before the query below reads them.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new HashSet<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String t : new String[] {"im_msg", "send_babynews", "kebiao", "video_download", "teacher_contacts", "teacher_info"}) {
            assertTrue(t, tables.contains(t));
        }
    }
}
