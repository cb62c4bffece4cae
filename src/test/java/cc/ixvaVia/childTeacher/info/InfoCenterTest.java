/*
 * Robolectric tests of the information centre's tabs, the class-notification composer and the
 * notification viewer. Each test first restarts and resets a local backend and logs in as the
 * teacher account. The static helpers seed items by posting straight to the backend, and they read
 * rows through the list's own adapter so the pull header and loading footer are never counted.
 * Lists load asynchronously, so each test builds an activity and then polls the main looper with
 * TestSession.idleUntil until an expected row count or prompt appears. The tests then assert on
 * the screen and on the JSON from Backend.dump().
 */
package cc.ixvaVia.childTeacher.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.ProfileTest;
import cc.ixvaVia.childTeacher.bean.ClassNotification;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.ui.InformationCenterActivity;
import cc.ixvaVia.childTeacher.ui.NewNotifyActivity;
import cc.ixvaVia.childTeacher.ui.ViewNotifyActivity;

/** The information centre's lists, publishing a class notification, reading one. */
@RunWith(AppTestRunner.class)
public class InfoCenterTest {

    @Before
    public void setUp() {
        // The backend is reset after starting, so items published by an earlier test never reach
        // counts such as rows(home) == 2. Logging in comes last, so the session belongs to the
        // freshly reset data.
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /** Publishes an item as the given teacher straight to the backend (setup only). */
    static void publish(String userid, String type, String title, String classId) throws Exception {
        // The title and content carry Chinese text, so both are URL-encoded as UTF-8, and the
        // content is the title plus "。". The userid, type and class id go in raw. An empty classId
        // sends "class_id=" with no value, which is how the news item in the first test is
        // published.
        String body = "userid=" + userid + "&publish_type=" + type + "&title=" + URLEncoder.encode(title, "UTF-8")
                + "&content=" + URLEncoder.encode(title + "。", "UTF-8") + "&class_id=" + classId;
        TestSession.post(URLs.PUBLISHADVICES, body);
    }

    /** The screen's own adapter, without the pull header and the loading footer. */
    static ListAdapter mine(ListView list) {
        ListAdapter a = list.getAdapter();
        // When a ListView has header or footer views, it wraps the screen's adapter in a
        // HeaderViewListAdapter. Unwrapping it makes getCount and getView ignore those extra rows.
        // A list without extras returns its adapter unchanged.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row at a list position (position 0 is the pull header). */
    static View item(ListView list, int position) {
        // List positions count the pull header as 0, so position 1 maps to adapter index 0.
        // Passing a null convertView makes the adapter bind a fresh row. Any side effect of
        // binding, such as loading more in SchoolNoticeTest, also happens here.
        return mine(list).getView(position - 1, null, list);
    }

    static String titleAt(ListView list, int row) {
        View v = item(list, row);
        return ((TextView) v.findViewById(R.id.screens_info_item_title)).getText().toString();
    }

    /** Rows the list shows, without the pull header and the loading footer. */
    static int rows(ListView list) {
        // Returns -1 while no adapter is set yet. A wait for rows == 0 therefore only succeeds
        // once a load has actually installed an empty adapter.
        return mine(list) == null ? -1 : mine(list).getCount();
    }

    static void idle() {
        // Runs the main looper's pending tasks once. It is used after a click that posts work,
        // while idleUntil keeps idling until a condition holds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overview blends everything; the "notify" tab lists class notifications and composes with 402. */
    @Test
    public void tabsListItemsAndComposeOpensTheTabsEditor() throws Exception {
        // The teacher should see the school-wide news and the class 101 message but not the class
        // 102 one, so the overview expects exactly 2 rows.
        publish("1", "news", "园所新闻", "");
        publish("2", "message", "明天春游", "101");
        publish("3", "message", "中一班通知", "102"); // another class: not this teacher's
        InformationCenterActivity a = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        final ListView home = (ListView) a.findViewById(R.id.screens_info_listview);
        TestSession.idleUntil(() -> rows(home) == 2);
        // The overview's order is not asserted, so the two titles are compared as sets.
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("明天春游", "园所新闻")),
                new java.util.HashSet<String>(java.util.Arrays.asList(titleAt(home, 1), titleAt(home, 2))));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.view_title_bar_right_button).getVisibility());

        // Switches to the notify tab. The list is looked up again afterwards, and only the class
        // 101 message should remain.
        a.findViewById(R.id.activity_information_center_menus_3_radiobutton).performClick();
        idle();
        final ListView notes = (ListView) a.findViewById(R.id.screens_info_listview);
        TestSession.idleUntil(() -> rows(notes) == 1);
        assertEquals("明天春游", titleAt(notes, 1));
        // Its time slot shows when it was published.
        long published = 0;
        // Looks up the notification's inputtime in the backend's advices array. The value is in
        // seconds, so it is multiplied by 1000 for Date and formatted in the default time zone to
        // match the row's time text.
        for (Object o : com.alibaba.fastjson.JSON.parseObject(Backend.dump()).getJSONArray("advices")) {
            if ("明天春游".equals(((com.alibaba.fastjson.JSONObject) o).getString("title"))) {
                published = ((com.alibaba.fastjson.JSONObject) o).getLongValue("inputtime");
            }
        }
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(published * 1000)),
                ((TextView) item(notes, 1).findViewById(R.id.screens_info_item_time)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_title_bar_right_button).getVisibility());
        assertEquals("发布", ((TextView) a.findViewById(R.id.view_title_bar_right_button)).getText().toString());

        a.findViewById(R.id.view_title_bar_right_button).performClick();
        // The compose button uses startActivityForResult, so the shadow records the intent
        // together with request code 402.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NewNotifyActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(402, next.requestCode);

        // The news tab offers no compose button to an ordinary teacher.
        a.findViewById(R.id.activity_information_center_menus_2_radiobutton).performClick();
        idle();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.view_title_bar_right_button).getVisibility());
    }

    /** An empty list shows the prompt instead of rows. */
    @Test
    public void emptyTabShowsPrompt() throws Exception {
        InformationCenterActivity a = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        // The fourth tab has nothing seeded, so after loading the screen shows the no-data prompt
        // instead of rows.
        a.findViewById(R.id.activity_information_center_menus_4_radiobutton).performClick();
        idle();
        final TextView prompt = (TextView) a.findViewById(R.id.screens_info_prompt);
        TestSession.idleUntil(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.screens_no_data), prompt.getText().toString());

        // A new school's teacher sees none of the seeded school's news: her overview is empty.
        publish("1", "news", "园所新闻", "");
        // The news item belongs to the seeded school and is published before switching teachers.
        // The new teacher's overview must report 0 rows, not -1, meaning a load finished with
        // nothing to show.
        ProfileTest.newSchoolTeacher("13900000009", "林晓燕", "向日葵双语幼儿园");
        InformationCenterActivity mine = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        final TextView none = (TextView) mine.findViewById(R.id.screens_info_prompt);
        TestSession.idleUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, rows((ListView) mine.findViewById(R.id.screens_info_listview)));
    }

    /** Title, text and a ticked class are published and the screen returns 402 with result. */
    @Test
    public void publishesClassNotification() {
        final NewNotifyActivity a = Robolectric.buildActivity(NewNotifyActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.activity_new_notify_title_edittext)).setText("家长会");
        ((EditText) a.findViewById(R.id.activity_new_notify_content_edittext)).setText("周五下午三点开家长会");
        // Tapping the class field opens a dialog. clickOnItem(0) ticks the first class and the
        // positive button writes its name into the field.
        a.findViewById(R.id.activity_new_notify_class_textview).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d).clickOnItem(0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("大一班", ((TextView) a.findViewById(R.id.activity_new_notify_class_textview)).getText().toString());

        // Submitting posts asynchronously, so the test waits for the screen to finish. It then
        // expects result code 402, a true "result" extra and both texts in the backend.
        a.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> a.isFinishing());
        assertEquals(402, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("result", false));
        String dump = Backend.dump();
        assertTrue(dump, dump.contains("家长会") && dump.contains("周五下午三点开家长会"));
    }

    /** The class picker comes back with its ticks when the screen is recreated, and still sets the class. */
    @Test
    public void classPickerSurvivesRecreation() {
        ActivityController<NewNotifyActivity> c = Robolectric.buildActivity(NewNotifyActivity.class).setup();
        c.get().findViewById(R.id.activity_new_notify_class_textview).performClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The activity is recreated while the dialog is open with a tick. The latest dialog
        // afterwards is the restored picker, and confirming it must still fill the recreated
        // screen's class field.
        NewNotifyActivity a = c.recreate().get();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("大一班", ((TextView) a.findViewById(R.id.activity_new_notify_class_textview)).getText().toString());
    }

    /** An empty title shakes its field; without a class the code's own toast refuses; nothing is sent. */
    @Test
    public void refusesNotificationWithoutTitleOrClass() {
        NewNotifyActivity a = Robolectric.buildActivity(NewNotifyActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.activity_new_notify_content_edittext)).setText("家长会");
        // Submits with text in the content but an empty title and no class.
        a.findViewById(R.id.view_title_bar_right_button).performClick();
        View title = a.findViewById(R.id.activity_new_notify_title_container);
        assertTrue(title.getAnimation() != null);
        // The shake animation sits on the title's container, which this checks is the EditText's
        // direct parent. The filled content container gets no animation.
        assertEquals(title, a.findViewById(R.id.activity_new_notify_title_edittext).getParent());
        assertNull(a.findViewById(R.id.activity_new_notify_content_container).getAnimation());
        // The toast is read after idling. The screen must stay open and the backend must never
        // receive the content.
        idle();
        assertEquals(a.getString(R.string.t_general_ui_41), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(Backend.dump().contains("家长会"));
    }

    /** The publisher reads the page, edits it, and the page reloads. */
    @Test
    public void publisherReadsAndEditsNotification() throws Exception {
        // The notification is published as user 2 for class 101, the class this teacher sees.
        publish("2", "message", "明天春游", "101");
        InformationCenterActivity center = Robolectric.buildActivity(InformationCenterActivity.class).setup().get();
        center.findViewById(R.id.activity_information_center_menus_3_radiobutton).performClick();
        idle();
        final ListView notes = (ListView) center.findViewById(R.id.screens_info_listview);
        TestSession.idleUntil(() -> rows(notes) == 1);
        // Position 1 is the first row after the pull header. The row click starts
        // ViewNotifyActivity with the bean as a Serializable extra.
        notes.performItemClick(null, 1, 0);
        Intent open = shadowOf(center).getNextStartedActivity();
        ClassNotification cn = (ClassNotification) open.getSerializableExtra(ViewNotifyActivity.INTENTKEY_NOTIFY);
        assertEquals("明天春游", cn.getTitle());

        ViewNotifyActivity view = Robolectric.buildActivity(ViewNotifyActivity.class, open).setup().get();
        WebView web = (WebView) view.findViewById(R.id.activity_view_event_eventWebView);
        // The page URL is webviewUrl followed by the table, id, userid, status and device
        // parameters, with the id taken from the bean.
        assertEquals(URLs.webviewUrl + "v9_yp_message&id=" + cn.getId() + "&userid=2&status=teacher&device=android",
                shadowOf(web).getLastLoadedUrl());
        View edit = view.findViewById(R.id.view_title_bar_right_button);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Intent editIntent = shadowOf(view).getNextStartedActivity();

        final NewNotifyActivity editor = Robolectric.buildActivity(NewNotifyActivity.class, editIntent).setup().get();
        // The editor opens prefilled with the notification's class. The text keeps a trailing
        // comma after the class name.
        assertEquals("大一班,", ((TextView) editor.findViewById(R.id.activity_new_notify_class_textview)).getText().toString());
        ((EditText) editor.findViewById(R.id.activity_new_notify_title_edittext)).setText("后天春游");
        editor.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> editor.isFinishing());
        assertTrue(Backend.dump().contains("后天春游"));
        // After saving, the edited bean comes back in the result intent under "bean" with the new
        // title.
        ClassNotification edited = (ClassNotification) shadowOf(editor).getResultIntent().getSerializableExtra("bean");
        assertEquals("后天春游", edited.getTitle());
    }

    /** Somebody else's notification has no edit button. */
    @Test
    public void othersNotificationIsReadOnly() {
        // This bean is built by hand with uid "1" and is never published. The viewer only reads
        // its extras, and with the table given explicitly it shows no edit button.
        ClassNotification cn = new ClassNotification();
        cn.setId("9");
        cn.setUid("1");
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ViewNotifyActivity.class);
        i.putExtra(ViewNotifyActivity.INTENTKEY_NOTIFY, cn);
        i.putExtra(ViewNotifyActivity.INTENTKEY_EVENT_TABLE, "v9_yp_message");
        ViewNotifyActivity view = Robolectric.buildActivity(ViewNotifyActivity.class, i).setup().get();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.view_title_bar_right_button).getVisibility());
    }
}
