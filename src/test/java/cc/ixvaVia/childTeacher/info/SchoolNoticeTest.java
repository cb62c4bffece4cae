/*
 * Robolectric tests of school-affairs notices: a teacher reading and paging the list, and the
 * principal adding, deleting, viewing and editing notices from the manage screen's notices tab.
 * setUp only restarts and resets the backend, and each test logs in as the teacher or the
 * principal itself. Row access reuses InfoCenterTest's header-aware helpers. Backend state is
 * checked through the schoolNotices array of the dump.
 */
package cc.ixvaVia.childTeacher.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.ProfileTest;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.ui.NewNurseryNotificationActivity;
import cc.ixvaVia.childTeacher.ui.NurseryManageActivity;
import cc.ixvaVia.childTeacher.ui.NurseryNotificationActivity;
import cc.ixvaVia.childTeacher.ui.ViewNotifyActivity;
import cc.ixvaVia.childTeacher.ui.WebNotifiActivity;

/** School-affairs notices, read by a teacher and managed by the principal. */
@RunWith(AppTestRunner.class)
public class SchoolNoticeTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    static JSONArray notices() {
        // Parses a fresh dump on every call, so each assertion sees the backend's current notices.
        return JSON.parseObject(Backend.dump()).getJSONArray("schoolNotices");
    }

    static String titleAt(ListView list, int row) {
        View v = InfoCenterTest.item(list, row);
        // Notice rows use the homework item layout's title id, not the information centre's.
        return ((TextView) v.findViewById(R.id.list_home_work_item_title)).getText().toString();
    }

    /** The teacher sees the staff notice, it is cached, and a tap opens its web page. */
    @Test
    public void teacherReadsNoticeAsWebPage() throws Exception {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        NurseryNotificationActivity a = Robolectric.buildActivity(NurseryNotificationActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.fragment_list_listview);
        TestSession.idleUntil(() -> InfoCenterTest.rows(list) == 1);
        assertEquals("教职工会议通知", titleAt(list, 1));
        // A teacher gets no add button. After loading, the list is written to a per-user JSON
        // cache file named from the username.
        assertEquals(View.GONE, a.findViewById(R.id.yuanwu_addrelative).getVisibility());
        assertTrue(new File(AppContext.PATH_Nursery_Noti + AppContext.username + ".json").exists());

        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebNotifiActivity.class.getName(), next.getComponent().getClassName());
        // A tap opens the notice in WebNotifiActivity, with the page address passed in the
        // "weburl" extra.
        assertEquals(URLs.Detailsshare + "2/message/701", next.getStringExtra("weburl"));

        // A new school's teacher finds none of the seeded school's notices.
        ProfileTest.newSchoolTeacher("13900000009", "林晓燕", "向日葵双语幼儿园");
        NurseryNotificationActivity mine = Robolectric.buildActivity(NurseryNotificationActivity.class).setup().get();
        final TextView none = (TextView) mine.findViewById(R.id.prompt_tv);
        // For the new school, the wait is on the prompt's no-notice text rather than its
        // visibility, and the list must then hold 0 rows.
        TestSession.idleUntil(() -> mine.getString(R.string.t_info_msg_7).equals(none.getText().toString()));
        assertEquals(0, InfoCenterTest.rows((ListView) mine.findViewById(R.id.fragment_list_listview)));
    }

    /** A full page of 30 turns on loading more; binding the last row fetches the older notices. */
    @Test
    public void teacherPagesThroughNotices() throws Exception {
        for (int i = 0; i < 30; i++) {
            // Seeds 30 notices from user 1 as form posts straight to the backend. Each post must
            // answer 200, and reading the response closes the exchange. With the seeded notice
            // there are 31 in all.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(URLs.upyuanMessageUrl).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(("userid=1&title=n" + i + "&content=c" + i).getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
        }
        // Login comes after seeding, so the first load already sees every notice.
        TestSession.login(Backend.TEACHER_ACCOUNT);
        NurseryNotificationActivity a = Robolectric.buildActivity(NurseryNotificationActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.fragment_list_listview);
        // The first page holds 30 rows and the seeded notice is left out. Binding row 30, the last
        // one, triggers the next fetch, which adds the seeded notice as row 31.
        TestSession.idleUntil(() -> InfoCenterTest.rows(list) == 30);
        InfoCenterTest.item(list, 30);
        TestSession.idleUntil(() -> InfoCenterTest.rows(list) == 31);
        assertEquals("教职工会议通知", titleAt(list, 31));
    }

    /** The principal's manage screen on its notices tab, once the seeded notice is listed. */
    private static NurseryManageActivity noticesTab() {
        // Logs in as the principal and opens the notices tab. It waits until the one seeded notice
        // is listed, so callers can long-press row 1 at once.
        TestSession.login(Backend.BOSS_ACCOUNT);
        NurseryManageActivity a = Robolectric.buildActivity(NurseryManageActivity.class).setup().get();
        a.findViewById(R.id.screens_nursery_manage_tab_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) a.findViewById(R.id.fragment_list_listview);
        TestSession.idleUntil(() -> InfoCenterTest.rows(list) == 1);
        return a;
    }

    /** The principal adds a notice from the notices tab, then deletes the old one by long press. */
    @Test
    public void principalAddsAndDeletesNotice() {
        NurseryManageActivity a = noticesTab();
        final ListView list = (ListView) a.findViewById(R.id.fragment_list_listview);
        ViewGroup notice = (ViewGroup) InfoCenterTest.item(list, 1); // its title above its text
        // Within a row, the title view must come before the content view.
        assertTrue(notice.indexOfChild(notice.findViewById(R.id.list_home_work_item_title))
                < notice.indexOfChild(notice.findViewById(R.id.list_home_work_item_content)));
        // The list's title bar reads 校务通知 on a whole line; the host's 添加 button shows over it.
        TextView title = (TextView) a.findViewById(R.id.title);
        assertEquals("校务通知", title.getText().toString());
        // A title shorter than one line height would be clipped, so this checks it gets at least a
        // whole line.
        assertTrue(title.getHeight() >= title.getLineHeight());
        View add = a.findViewById(R.id.yuanwu_addrelative);
        assertTrue(add.isShown());
        // The add button's first child is its label, which must read the add string.
        assertEquals(a.getString(R.string.screens_add), ((TextView) ((ViewGroup) add).getChildAt(0)).getText().toString());
        add.performClick();
        Intent compose = shadowOf(a).getNextStartedActivity();
        assertEquals(NewNurseryNotificationActivity.class.getName(), compose.getComponent().getClassName());

        final NewNurseryNotificationActivity c = Robolectric.buildActivity(NewNurseryNotificationActivity.class, compose).setup().get();
        ((EditText) c.findViewById(R.id.screens_compose_title)).setText("消防演练");
        ((EditText) c.findViewById(R.id.screens_compose_content)).setText("周三上午十点");
        c.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> c.isFinishing());
        // A saved notice finishes the composer with result code 406, and the backend then holds
        // two notices.
        assertEquals(406, shadowOf(c).getResultCode());
        assertEquals(2, notices().size());
        assertTrue(notices().toJSONString().contains("消防演练"));

        // Long press on the seeded notice: menu item 1 (delete), then the confirm dialog's left button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ListView) menu.findViewById(R.id.view_listdialog_ll_bottomBtns)).performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_left).performClick();
        // Only the new notice should remain in the backend. The list is then expected to fall to 0
        // rows, so the added notice does not appear in it.
        TestSession.idleUntil(() -> notices().size() == 1);
        assertTrue(notices().toJSONString().contains("消防演练"));
        TestSession.idleUntil(() -> InfoCenterTest.rows(list) == 0);

        // Back reads 返回 and closes the manage screen.
        TextView back = (TextView) a.findViewById(R.id.back);
        assertEquals(a.getString(R.string.screens_back), back.getText().toString());
        // Pressing back finishes the manage screen.
        back.performClick();
        assertTrue(a.isFinishing());
    }

    /** "view/edit" opens the notice page with an edit button; the edit is saved. */
    @Test
    public void principalViewsAndEditsNotice() {
        NurseryManageActivity a = noticesTab();
        final ListView list = (ListView) a.findViewById(R.id.fragment_list_listview);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_listdialog_ll_bottomBtns)).performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("v9_yp_message_teacher", open.getStringExtra("table"));

        ViewNotifyActivity view = Robolectric.buildActivity(ViewNotifyActivity.class, open).setup().get();
        // The page URL carries id=701 and the principal's userid=1, and the viewer offers an edit
        // button.
        assertEquals(URLs.webviewUrl + "v9_yp_message_teacher&id=701&userid=1&status=teacher&device=android",
                shadowOf((WebView) view.findViewById(R.id.activity_view_event_eventWebView)).getLastLoadedUrl());
        view.findViewById(R.id.view_title_bar_right_button).performClick();
        final NewNurseryNotificationActivity editor = Robolectric.buildActivity(NewNurseryNotificationActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        EditText title = (EditText) editor.findViewById(R.id.screens_compose_title);
        assertEquals("教职工会议通知", title.getText().toString());
        title.setText("教职工会议改期");
        editor.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> editor.isFinishing());
        // Saving an edit replaces the notice in place: the count stays 1 and only the title
        // changes.
        assertEquals(1, notices().size());
        assertEquals("教职工会议改期", notices().getJSONObject(0).getString("title"));
    }
}
