package cc.ixvaVia.childTeacher.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.ui.ActivityKeBiao;
import cc.ixvaVia.childTeacher.view.ClassItemView;

/** The weekly timetable of the teacher's class. */
@RunWith(AppTestRunner.class)
public class KeBiaoTest {

    private ActivityKeBiao a;
    private LinearLayout classes;
    private TextView week;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        a = Robolectric.buildActivity(ActivityKeBiao.class).setup().get();
        classes = (LinearLayout) a.findViewById(R.id.activity_kebiao_classes);
        week = (TextView) a.findViewById(R.id.kebiao_tv_week);
        // Next week is always editable: a blank lesson waits on its first day.
        a.findViewById(R.id.kebiao_ib_right).performClick();
        TestSession.idleUntil(() -> "下周".equals(week.getText().toString()));
    }

    private ClassItemView item(int i) {
        ClassItemView v = (ClassItemView) classes.getChildAt(i);
        v.measure(0, 0);
        return v;
    }

    /** Adds a lesson to next Monday, edits it, finds it again after paging, and deletes it. */
    @Test
    public void addEditReloadAndDeleteLesson() {
        assertEquals("大一班", ((TextView) a.findViewById(R.id.activity_kebiao_classes_textView)).getText().toString());
        ClassItemView blank = item(0);
        Ui.type((EditText) blank.timeEditText, "09:00");
        Ui.type((EditText) blank.contentEditText, "折纸小船");
        blank.save.performClick();
        TestSession.idleUntil(() -> blank.nomalView.getVisibility() == View.VISIBLE);
        assertEquals("折纸小船", blank.contentTextView.getText().toString());
        assertTrue(blank.contentTextView.isShown());
        assertFalse(blank.save.isShown());
        assertTrue(Backend.dump().contains("折纸小船"));

        // A second lesson opens below it; the lessons scroll, the day list, class and week stay on the screen.
        assertSame(a.findViewById(R.id.view_class_footer_add_linear), a.findViewById(R.id.view_class_footer_add_button).getParent());
        a.findViewById(R.id.view_class_footer_add_button).performClick();
        assertTrue(item(1).save.isShown());
        shadowOf(Looper.getMainLooper()).idle();
        Ui.onScreen(a, R.id.activity_kebiao_day_listview, R.id.activity_kebiao_classes_textView, R.id.kebiao_ib_left,
                R.id.kebiao_ib_right, R.id.kebiao_tv_week);

        // Edit it: select, edit, change the content, save.
        blank.performClick();
        blank.edit.performClick();
        blank.contentEditText.setText("折纸飞机");
        blank.save.performClick();
        TestSession.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.dump().contains("折纸飞机"));
        assertFalse(Backend.dump().contains("折纸小船"));

        // Back to this week and forward again: the lesson comes from the server on Monday.
        a.findViewById(R.id.kebiao_ib_left).performClick();
        TestSession.idleUntil(() -> "本周".equals(week.getText().toString()));
        a.findViewById(R.id.kebiao_ib_right).performClick();
        TestSession.idleUntil(() -> "下周".equals(week.getText().toString()));
        ClassItemView saved = item(0);
        assertEquals("09:00", saved.timeTextView.getText().toString());
        assertEquals("折纸飞机", saved.contentTextView.getText().toString());

        // Delete it through the confirm dialog.
        saved.performClick();
        saved.delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSession.idleUntil(() -> classes.indexOfChild(saved) < 0);
        assertFalse(Backend.dump().contains("折纸飞机"));
    }

    /** In this week, today takes a new lesson; a day before today is read-only. */
    @Test
    public void thisWeekEditableFromToday() {
        a.findViewById(R.id.kebiao_ib_left).performClick();
        TestSession.idleUntil(() -> "本周".equals(week.getText().toString()));
        ListView days = (ListView) a.findViewById(R.id.activity_kebiao_day_listview);
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday is 0
        days.performItemClick(null, today, 0);
        assertEquals(2, item(0).getmClassBean2().mode);
        if (today > 0) {
            days.performItemClick(null, today - 1, 0);
            assertEquals(0, classes.getChildCount());
        }
    }

    /** A lesson without a title is refused before anything is sent. */
    @Test
    public void lessonWithoutTitleIsRefused() {
        ClassItemView blank = item(0);
        blank.contentEditText.setText("折纸小船");
        blank.save.performClick();
        assertEquals("请输入课程标题", ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.dump().contains("折纸小船"));
    }
}
