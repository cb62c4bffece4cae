/*
 * Tests the teachers' address book in normal and select mode against the local Backend. rowOf lays
 * the list out and finds a row by its name text, tap clicks that row at its adapter position, and
 * loaded waits until the server's list shows a known colleague. The normal-mode test searches,
 * opens a row's buttons and checks the dial Intent, then signs up a teacher of another school to
 * check that each school sees only its own teachers. The select-mode test ticks a colleague and
 * reads the picked list from the result Intent.
 */
package cc.ixvaVia.childTeacher.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.ProfileTest;
import cc.ixvaVia.childTeacher.bean.TeacherContacts;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.TeacherContactsDAO;
import cc.ixvaVia.childTeacher.ui.TeacherContactsActivity;

/** The teachers' address book. */
@RunWith(AppTestRunner.class)
public class TeacherContactsTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /** The list row showing this name, or null. */
    static View rowOf(ListView lv, String name) {
        // Layout runs on every lookup because rows become children only through layout, and the
        // adapter may have changed since the last call.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.teacher_contact_tv_name);
            // Children without the name view are skipped by the null check.
            if (tv != null && name.equals(tv.getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row showing this name and returns it. */
    static View tap(ListView lv, String name) {
        View v = rowOf(lv, name);
        // performItemClick needs the adapter position, while indexOfChild is relative to the first
        // visible row, hence the sum.
        lv.performItemClick(v, lv.getFirstVisiblePosition() + lv.indexOfChild(v), 0);
        return v;
    }

    private static ListView loaded(TeacherContactsActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.teacher_contacts_lv);
        // Waiting for a known name, not just an adapter, shows that the server's list has been
        // displayed.
        TestSession.idleUntil(() -> lv.getAdapter() != null && rowOf(lv, "赵老师") != null);
        return lv;
    }

    /** Lists colleagues from the server (and caches them), finds one by name, and calls her. */
    @Test
    public void searchAndCallColleague() throws Exception {
        TeacherContactsActivity a = Robolectric.buildActivity(TeacherContactsActivity.class).setup().get();
        ListView lv = loaded(a);
        // The fetched list is also written to the local cache under the logged-in user's id.
        assertNotNull(TeacherContactsDAO.getInstance().queryData(AppContext.userid));
        // The normal mode shows none of the select mode's controls.
        assertFalse(a.findViewById(R.id.teacher_contact_view_checked).isShown());
        assertFalse(a.findViewById(R.id.teacher_contacts_tv_ok).isShown());
        assertFalse(a.findViewById(R.id.teacher_contacts_iv_ok).isShown());

        EditText search = (EditText) a.findViewById(R.id.teacher_contact_edit_search);
        search.requestFocus();
        shadowOf(a).setCurrentFocus(search); // Robolectric does not track the window's focus itself
        search.setText("赵");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search action, sent on as Enter
        // The filter has run once another colleague's row is gone.
        TestSession.idleUntil(() -> rowOf(lv, "王园长") == null);
        // The search box keeps its text after the search.
        assertEquals("赵", search.getText().toString());

        assertFalse(rowOf(lv, "赵老师").findViewById(R.id.teacher_contact_iv_call).isShown()); // folded until opened
        View row = tap(lv, "赵老师"); // opens the row's buttons
        // Tapping a row in normal mode shows its strip of buttons.
        assertEquals(View.VISIBLE, row.findViewById(R.id.teacher_contact_view_btns).getVisibility());
        assertEquals("电话", row.findViewById(R.id.teacher_contact_iv_call).getContentDescription());
        ArrayList<View> words = new ArrayList<View>();
        row.findViewsWithText(words, "电话", View.FIND_VIEWS_WITH_TEXT); // the call control shows its word
        assertTrue(words.get(0).isShown());
        row.findViewById(R.id.teacher_contact_iv_call).performClick();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());

        // A new school's teacher finds only herself, none of the seeded school's teachers.
        ProfileTest.newSchoolTeacher("13900000009", "林晓燕", "向日葵双语幼儿园");
        // A fresh activity built after that sign-up loads the list for the new account.
        ListView mine = (ListView) Robolectric.buildActivity(TeacherContactsActivity.class).setup().get()
                .findViewById(R.id.teacher_contacts_lv);
        TestSession.idleUntil(() -> mine.getAdapter() != null && rowOf(mine, "林晓燕") != null);
        // The seeded school's colleague must not be listed for the other school.
        assertNull(rowOf(mine, "赵老师"));
    }

    /** In select mode the ticked colleagues go back to the caller. */
    @Test
    @SuppressWarnings("unchecked")
    public void pickColleagues() {
        // The "select" extra switches the screen to select mode.
        Intent intent = new Intent(AppContext.getInstance(), TeacherContactsActivity.class).putExtra("select", true);
        TeacherContactsActivity a = Robolectric.buildActivity(TeacherContactsActivity.class, intent).setup().get();
        ListView lv = loaded(a);
        // In select mode the same tap ticks the row.
        tap(lv, "赵老师");
        View tick = rowOf(lv, "赵老师").findViewById(R.id.teacher_contact_checked);
        assertTrue(tick.isShown() && tick.getHeight() > 1); // the tick, not a 1px line
        assertTrue(a.findViewById(R.id.teacher_contact_view_checked).isShown());
        assertTrue(a.findViewById(R.id.teacher_contacts_tv_ok).isShown());
        // The confirm label is the formatted string with the number of ticked colleagues, 1 here.
        assertEquals(a.getString(R.string.t_general_ui_31, "1"),
                ((TextView) a.findViewById(R.id.teacher_contacts_tv_ok)).getText().toString());
        a.findViewById(R.id.teacher_contacts_iv_ok).performClick();

        assertEquals(914, shadowOf(a).getResultCode());
        // The picked colleagues come back as a serializable list under "teacher"; the one ticked
        // has id "3".
        ArrayList<TeacherContacts> picked = (ArrayList<TeacherContacts>) shadowOf(a).getResultIntent()
                .getSerializableExtra("teacher");
        assertEquals(1, picked.size());
        assertEquals("3", picked.get(0).getId());
    }
}
