/*
 * Tests the event composer and the publishing of school news against the test backend. The helpers
 * fill in an event through its fields, date pickers and class dialog, open the single row of an
 * information-centre tab, and go from an event's page to its editor. onlyAdvice asserts that the
 * advices array holds exactly one entry and returns it, so each check after a publish or an edit
 * also proves that no duplicate was stored. setUp does not log in; each test picks the teacher or
 * principal account itself. Edits are verified by the stored title and thumb and by the bean the
 * editor hands back.
 */
package cc.ixvaVia.childTeacher.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cc.ixvaVia.childTeacher.info.InfoCenterTest.idle;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.bean.EventRegistration;
import cc.ixvaVia.childTeacher.ui.InformationCenterActivity;
import cc.ixvaVia.childTeacher.ui.NewEventActivity;
import cc.ixvaVia.childTeacher.ui.NewNewsActivity;
import cc.ixvaVia.childTeacher.ui.ViewEventActivity;

/** Publishing and editing a parent-child event; a principal publishing school news. */
@RunWith(AppTestRunner.class)
public class EventNewsTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    static JSONObject onlyAdvice() {
        JSONArray advices = JSON.parseObject(Backend.dump()).getJSONArray("advices");
        // Exactly one entry: an edit must update the stored advice rather than add a second one.
        assertEquals(1, advices.size());
        return advices.getJSONObject(0);
    }

    /**
     * month is zero-based, as DatePickerDialog.updateDate takes it, so 4 means May.
     */
    static void pickDate(NewEventActivity a, int button, int year, int month, int day) {
        a.findViewById(button).performClick();
        idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills title, contact, phone and content, picks 2027-05-01 to 2027-05-endDay and the first class. */
    static void fillEvent(NewEventActivity a, int endDay) {
        ((EditText) a.findViewById(R.id.activity_new_event_title_edittext_)).setText("亲子运动会");
        ((EditText) a.findViewById(R.id.activity_new_event_contact_edittext)).setText("李老师");
        ((EditText) a.findViewById(R.id.activity_new_event_tel_edittext)).setText("13800000002");
        ((EditText) a.findViewById(R.id.activity_new_event_content_edittext)).setText("操场集合");
        // The start is 2027-05-01 and the end is day endDay of May; with endDay 2 the stored apply
        // times are one day apart.
        pickDate(a, R.id.activity_new_event_start_time_button, 2027, 4, 1);
        pickDate(a, R.id.activity_new_event_end_time_button, 2027, 4, endDay);
        a.findViewById(R.id.activity_new_event_classs_textview).performClick();
        idle();
        AlertDialog classes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks the first class, and the positive button then applies it.
        shadowOf(classes).clickOnItem(0);
        classes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the information centre's tab, waits for its one row and returns the intent that opening it starts. */
    static Intent openOnlyRow(int tab) {
        InformationCenterActivity center = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        center.findViewById(tab).performClick();
        idle();
        final android.widget.ListView list = (android.widget.ListView) center.findViewById(R.id.screens_info_listview);
        TestSession.idleUntil(() -> InfoCenterTest.rows(list) == 1);
        // Position 1 is the first row after the list's header.
        list.performItemClick(null, 1, 0);
        return shadowOf(center).getNextStartedActivity();
    }

    /** The event tab lists the one event; its publisher opens it and its page opens the editor. */
    static NewEventActivity openEditor() {
        // menus_4 is the event tab.
        Intent open = openOnlyRow(R.id.activity_information_center_menus_4_radiobutton);
        ViewEventActivity view = Robolectric.buildActivity(ViewEventActivity.class, open).setup().get();
        // The event page's title-bar button starts the editor, which is built from that intent.
        view.findViewById(R.id.view_title_bar_right_button).performClick();
        Intent edit = shadowOf(view).getNextStartedActivity();
        return Robolectric.buildActivity(NewEventActivity.class, edit).setup().get();
    }

    /** The class picker comes back with its ticks when the screen is recreated, and still sets the class. */
    @Test
    public void classPickerSurvivesRecreation() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        ActivityController<NewEventActivity> c = Robolectric.buildActivity(NewEventActivity.class).setup();
        c.get().findViewById(R.id.activity_new_event_classs_textview).performClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Recreation replaces the activity; the picker must come back with its tick for the
        // confirm below to set the class.
        NewEventActivity a = c.recreate().get();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("大一班", ((TextView) a.findViewById(R.id.activity_new_event_classs_textview)).getText().toString());
    }

    /** An event with dates, a class and sign-up counting is published, then edited from its page. */
    @Test
    public void publishesAndEditsEventWithSignUpCounting() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        final NewEventActivity a = Robolectric.buildActivity(NewEventActivity.class).setup().get();
        assertEquals("联系人", ((EditText) a.findViewById(R.id.activity_new_event_contact_edittext)).getHint().toString());
        // Each date button and the title field sit in their own containers, checked by identity.
        assertSame(a.findViewById(R.id.activity_new_event_start_time_Relative), a.findViewById(R.id.activity_new_event_start_time_button).getParent());
        assertSame(a.findViewById(R.id.activity_new_event_end_time_Relative), a.findViewById(R.id.activity_new_event_end_time_button).getParent());
        assertSame(a.findViewById(R.id.activity_new_event_title_container), a.findViewById(R.id.activity_new_event_title_edittext_).getParent());
        fillEvent(a, 2);
        ((CheckBox) a.findViewById(R.id.activity_new_event_need_count_checkbox)).setChecked(true);

        a.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> a.isFinishing());
        assertEquals(403, shadowOf(a).getResultCode());
        JSONObject e = onlyAdvice();
        assertEquals("sport", e.getString("type"));
        assertEquals("亲子运动会", e.getString("title"));
        // With the count box ticked, signup is stored as "3", and the returned bean's type reads
        // the same.
        assertEquals("3", e.getString("signup"));
        assertEquals("[\"101\"]", e.getJSONArray("classes").toJSONString());
        // The start is May 1 and the end May 2; the stored times are in seconds, so they differ by
        // 24 × 3600 = 86400.
        assertTrue(e.getLongValue("applymtime") - e.getLongValue("applystime") == 24 * 3600);

        // The publisher edits the title.
        final NewEventActivity editor = openEditor();
        // The editor is filled in from the stored event: the count box is ticked and the start
        // shows zero-padded as 2027-05-01.
        assertTrue(((CheckBox) editor.findViewById(R.id.activity_new_event_need_count_checkbox)).isChecked());
        assertEquals("2027-05-01", ((TextView) editor.findViewById(R.id.activity_new_event_start_time_button)).getText().toString());
        ((EditText) editor.findViewById(R.id.activity_new_event_title_edittext_)).setText("亲子运动会（改期）");
        editor.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> editor.isFinishing());
        assertEquals("亲子运动会（改期）", onlyAdvice().getString("title"));

        // The bean handed back to the event page carries the values that were sent.
        EventRegistration back = (EventRegistration) shadowOf(editor).getResultIntent().getSerializableExtra("bean");
        assertEquals("亲子运动会（改期）", back.getTitle());
        assertEquals("操场集合", back.getDescription());
        assertEquals("李老师", back.getLinkman());
        assertEquals("13800000002", back.getTel());
        assertEquals("3", back.getType());
        // Class names come back joined, each followed by a comma, so one class ends in a trailing
        // comma.
        assertEquals("大一班,", back.getIds());
    }

    /**
     * A picture picked from the gallery is uploaded first and the event names the stored file; an edit
     * without a new picture keeps it.
     */
    @Test
    public void publishesEventWithPicture() throws Exception {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        // The poster's bytes are not inspected; the file only has to exist so that it can be
        // picked.
        java.io.File pic = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "poster.jpg");
        java.io.FileOutputStream out = new java.io.FileOutputStream(pic);
        out.write(new byte[] { 1, 2, 3, 4 });
        out.close();
        final NewEventActivity a = Robolectric.buildActivity(NewEventActivity.class).setup().get();
        fillEvent(a, 1);
        assertEquals("选择图片", String.valueOf(a.findViewById(R.id.activity_new_notify_content_iv_pic).getContentDescription()));
        assertEquals("选择图片", ((TextView) a.findViewById(R.id.activity_new_notify_content_iv_pic_add)).getText().toString());
        a.findViewById(R.id.activity_new_notify_content_iv_pic).performClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // gallery
        // Only the pick intent is needed to feed the result back, so the plain next started
        // activity is read.
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));

        a.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> a.isFinishing());
        String thumb = onlyAdvice().getString("thumb");
        assertTrue(thumb, thumb != null && thumb.length() > 0);
        // The thumb must also appear in the backend's media list, which shows the picture was
        // uploaded as a stored file.
        assertTrue(JSON.parseObject(Backend.dump()).getJSONArray("media").contains(thumb));

        // An edit that picks no new picture keeps the stored one.
        final NewEventActivity editor = openEditor();
        ((EditText) editor.findViewById(R.id.activity_new_event_title_edittext_)).setText("亲子运动会（改期）");
        editor.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> editor.isFinishing());
        assertEquals("亲子运动会（改期）", onlyAdvice().getString("title"));
        // The thumb after the edit equals the first one, because no new picture was picked.
        assertEquals(thumb, onlyAdvice().getString("thumb"));
    }

    /** A start after the end, and an event without classes, are refused with the code's own toasts. */
    @Test
    public void refusesEventWithoutClass() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        NewEventActivity a = Robolectric.buildActivity(NewEventActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.activity_new_event_title_edittext_)).setText("亲子运动会");
        ((EditText) a.findViewById(R.id.activity_new_event_content_edittext)).setText("操场集合");
        pickDate(a, R.id.activity_new_event_start_time_button, 2027, 4, 1);
        pickDate(a, R.id.activity_new_event_end_time_button, 2027, 4, 2);
        // A start after the end is refused with the message that says so; the start stays.
        pickDate(a, R.id.activity_new_event_start_time_button, 2027, 4, 3);
        assertEquals(a.getString(R.string.t_info_msg_18), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The start still shows the unpadded 2027-5-1 from the first pick, since the later pick of
        // the 3rd was refused.
        assertEquals("2027-5-1", ((TextView) a.findViewById(R.id.activity_new_event_start_time_button)).getText().toString());
        a.findViewById(R.id.view_title_bar_right_button).performClick();
        idle();
        // No class was chosen, so the class check refuses the publish and advices stays empty.
        assertEquals(a.getString(R.string.t_info_msg_16), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, JSON.parseObject(Backend.dump()).getJSONArray("advices").size());
    }

    /** The principal composes school news from the news tab; it is stored as news. */
    @Test
    public void principalPublishesNews() {
        TestSession.login(Backend.BOSS_ACCOUNT);
        InformationCenterActivity center = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        center.findViewById(R.id.activity_information_center_menus_2_radiobutton).performClick();
        idle();
        View compose = center.findViewById(R.id.view_title_bar_right_button);
        // For the principal, the news tab shows the compose button.
        assertEquals(View.VISIBLE, compose.getVisibility());
        compose.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(center).getNextStartedActivityForResult();
        // Composing starts for result with request code 401, and the composer returns the same
        // code as its result code.
        assertEquals(401, next.requestCode);

        final NewNewsActivity a = Robolectric.buildActivity(NewNewsActivity.class, next.intent).setup().get();
        ((EditText) a.findViewById(R.id.screens_compose_title)).setText("六一儿童节");
        ((EditText) a.findViewById(R.id.screens_compose_content)).setText("全园联欢");
        a.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> a.isFinishing());
        assertEquals(401, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("result", false));
        JSONObject n = onlyAdvice();
        assertEquals("news", n.getString("type"));
        assertEquals("六一儿童节", n.getString("title"));
        assertEquals("1", n.getString("teacher"));
    }

    /** The principal opens her news item from the news tab and edits it. */
    @Test
    public void principalEditsNewsFromItsPage() throws Exception {
        TestSession.login(Backend.BOSS_ACCOUNT);
        // InfoCenterTest.publish stores one news item before the centre opens, so the news tab has
        // exactly one row.
        InfoCenterTest.publish("1", "news", "六一儿童节", "");
        cc.ixvaVia.childTeacher.ui.ViewNotifyActivity view = Robolectric.buildActivity(
                cc.ixvaVia.childTeacher.ui.ViewNotifyActivity.class,
                openOnlyRow(R.id.activity_information_center_menus_2_radiobutton)).setup().get();
        view.findViewById(R.id.view_title_bar_right_button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(view).getNextStartedActivityForResult();
        // Editing from the news page uses request code 401, the same code as composing.
        assertEquals(401, edit.requestCode);
        final NewNewsActivity editor = Robolectric.buildActivity(NewNewsActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.screens_compose_title)).setText("六一儿童节联欢会");
        editor.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> editor.isFinishing());
        assertEquals("六一儿童节联欢会", onlyAdvice().getString("title"));
        assertEquals("news", onlyAdvice().getString("type"));
    }
}
