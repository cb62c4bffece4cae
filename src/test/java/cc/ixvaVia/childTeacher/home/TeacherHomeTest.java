/*
 * Walks a teacher through their own homepage and then a colleague's. Each tap queues an intent,
 * and Ui.open builds the child activity from it. Ui.giveResult passes a finished child's result
 * back to the homepage, so the homepage shows edits only after that hand-off. Edits are confirmed
 * twice: on screen, and in the backend dump, whose JSON text is searched for the saved fields and
 * the chosen cover. The last part opens TeacherHomeActivity for uid 1 and checks that its
 * title-bar edit button is not visible.
 */
package cc.ixvaVia.childTeacher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.TeacherHomeActivity;

/** The avatar opens my homepage; I edit my details and pick a cover; a colleague's page is read-only. */
@RunWith(AppTestRunner.class)
public class TeacherHomeTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void openEditAndRecoverMyHomepage() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.activity_main_menu_teacher_head).performClick();
        final TeacherHomeActivity home = Ui.open(shadowOf(index).getNextStartedActivity());
        // The name arrives from the backend after setup, so the test polls for it rather than
        // reading it once.
        TestSession.idleUntil(() -> "李老师".equals(Ui.text(home, R.id.screens_teacher_home_name)));

        home.findViewById(R.id.view_title_bar_right_button).performClick();
        Activity edit = Ui.open(shadowOf(home).peekNextStartedActivity());
        assertEquals("邮箱", ((EditText) edit.findViewById(R.id.teacher_info_edit_et3)).getHint().toString());
        assertEquals("毕业院校", ((EditText) edit.findViewById(R.id.teacher_info_edit_et4)).getHint().toString());
        assertEquals("附加信息", ((EditText) edit.findViewById(R.id.teacher_info_edit_et5)).getHint().toString());
        Ui.type(edit, R.id.teacher_info_edit_et3, "li@school.example");
        Ui.type(edit, R.id.teacher_info_edit_et4, "师范学院");
        Ui.type(edit, R.id.teacher_info_edit_et5, "喜欢画画");
        edit.findViewById(R.id.view_title_bar_right_button).performClick();
        // Saving finishes the edit screen once its work is done; only after that does giveResult
        // carry the result to the homepage.
        TestSession.idleUntil(edit::isFinishing);
        Ui.giveResult(home, edit);
        assertEquals("喜欢画画", Ui.text(home, R.id.screens_teacher_home_content));
        assertTrue(Ui.text(home, R.id.screens_teacher_home_email).contains("li@school.example"));

        home.findViewById(R.id.screens_teacher_home_change_bkg).performClick();
        Activity covers = Ui.open(shadowOf(home).peekNextStartedActivity());
        GridView grid = (GridView) covers.findViewById(R.id.selectpicture_gv);
        // Taps the third cover, at position 2; the backend then stores bg as 3, one above the
        // position.
        grid.getAdapter().getView(2, null, grid).performClick();
        Ui.giveResult(home, covers);
        // The cover choice is saved after the result is handed over, so the dump is polled until
        // it holds the new value.
        TestSession.idleUntil(() -> Backend.dump().contains("\"bg\":\"3\""));

        String me = Backend.dump();
        assertTrue(me.contains("\"email\":\"li@school.example\""));
        assertTrue(me.contains("\"content\":\"喜欢画画\""));

        // A colleague's page (from the contacts list) shows their name and cannot be edited.
        Intent colleague = new Intent(home, TeacherHomeActivity.class).putExtra("uid", "1");
        final TeacherHomeActivity other = Robolectric.buildActivity(TeacherHomeActivity.class, colleague).setup().get();
        TestSession.idleUntil(() -> Ui.text(other, R.id.screens_teacher_home_name).length() > 0);
        assertEquals("王园长", Ui.text(other, R.id.screens_teacher_home_name));
        // Not VISIBLE covers both GONE and INVISIBLE, so either way of hiding the edit button
        // passes.
        assertTrue(other.findViewById(R.id.view_title_bar_right_button).getVisibility() != View.VISIBLE);
    }
}
