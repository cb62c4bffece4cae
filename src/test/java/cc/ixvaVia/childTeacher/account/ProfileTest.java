/*
 * Covers an account that is registered but has no school. setUp creates it by posting the two
 * registration calls straight to the backend. The test then logs in, is sent to the profile
 * screen, fills three rows through their editor screens and submits, then checks the stored
 * profile through the backend dump. A second login checks the names on the home screen, the empty
 * 园务通知 badge and a chat hub that holds only the new school's staff group. newSchoolTeacher repeats
 * the backend calls with perfectSchoolInfo added, for use by other tests; teacher and post are the
 * shared helpers.
 */
package cc.ixvaVia.childTeacher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.ui.ChatActivity;
import cc.ixvaVia.childTeacher.ui.ChooseChatActivity;
import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.LoginActivity;
import cc.ixvaVia.childTeacher.ui.Regis_PerfectInformation_Activity;

/** Login answers "incomplete" for a new account; the school profile is filled in and submitted. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    /**
     * This number differs from RegisterTest's 13900000009.
     */
    private static final String MOBILE = "13900000008";
    private static final String PASSWORD = "abc2468";

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // reset comes before the registration posts, so the new account is the only change from
        // the seed.
        Backend.reset();
        // A registered account without a school (RegisterTest covers the screens that do this).
        post("sendVerification", "mobile=" + MOBILE + "&status=send");
        // A code must be requested first; register sends the code the backend issued for this
        // number, read back through smsCode.
        post("register", "mobile=" + MOBILE + "&password=" + PASSWORD + "&verify=" + Backend.smsCode(MOBILE));
    }

    @Test
    public void incompleteLoginLeadsToProfileWhichIsSubmitted() {
        // The token is cleared, since it is static and may still be set by an earlier test.
        AppContext.token = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(login, R.id.activity_login_account_edittext, MOBILE);
        Ui.type(login, R.id.activity_login_password_edittext, PASSWORD);
        login.findViewById(R.id.activity_login_ok_button).performClick();
        // This login does not open home; it starts the profile screen and passes the number in
        // phonenumber.
        Intent toProfile = Ui.started(login);
        assertEquals(MOBILE, toProfile.getStringExtra("phonenumber"));
        Regis_PerfectInformation_Activity profile = Ui.open(toProfile);

        // Nothing filled in: refused.
        profile.findViewById(R.id.view_title_bar_right_button).performClick();
        // Submitting with no fields filled in is refused with the school-name message.
        Ui.toast(profile.getString(R.string.screens_fill_school_name));

        ListView rows = (ListView) profile.findViewById(R.id.screens_list);
        // Rows used: 0 is the school name, 1 the school type and 4 the contact person, as the
        // screens opened below show.
        rows.performItemClick(null, 0, 0);
        // peekNextStartedActivity reads the started intent without taking it from the queue.
        Activity name = Ui.open(shadowOf(profile).peekNextStartedActivity());
        Ui.type(name, R.id.perfection_edit, "阳光二园");
        assertEquals("保存", Ui.text(name, R.id.perfection_save));
        name.findViewById(R.id.perfection_save).performClick();
        // Each editor's result is handed back to the profile before the next row is opened.
        Ui.giveResult(profile, name);

        rows.performItemClick(null, 1, 1);
        Activity type = Ui.open(shadowOf(profile).peekNextStartedActivity());
        // 民办 is the second choice and is stored as schooltype "1", which is checked after submit.
        assertEquals("民办", Ui.text(type, R.id.SchoolTypeChoice2));
        type.findViewById(R.id.SchoolTypeChoice2).performClick();
        Ui.giveResult(profile, type);

        rows.performItemClick(null, 4, 4);
        Activity person = Ui.open(shadowOf(profile).peekNextStartedActivity());
        Ui.type(person, R.id.perfection_edit, "赵老师");
        person.findViewById(R.id.perfection_save).performClick();
        Ui.giveResult(profile, person);

        // With name, type and contact person set, the same submit now succeeds and returns to
        // login.
        profile.findViewById(R.id.view_title_bar_right_button).performClick();
        Ui.toast(profile.getString(R.string.screens_submit_ok));
        assertEquals(LoginActivity.class.getName(), Ui.started(profile).getComponent().getClassName());

        // What the app sent is read back from the backend's state, not from the screen.
        JSONObject sent = teacher(MOBILE).getJSONObject("school_profile");
        assertEquals("阳光二园", sent.getString("schoolname"));
        assertEquals("1", sent.getString("schooltype"));
        // The account can now log in; its home greets it by the contact person's name, under the new school.
        TestSession.login(MOBILE, PASSWORD);
        assertNotNull(AppContext.token);
        // AppContext fields are static, so the count is zeroed before home is built.
        AppContext.dynamic_count = 0;
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals("赵老师", Ui.text(index, R.id.activity_main_menu_teacher_name));
        assertEquals("阳光二园", Ui.text(index, R.id.activity_main_menu_school_name));

        // The new school has none of the seeded school's pending dynamics: 园务通知 shows no count.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the chat button has its listener and the AsyncTask pool has no active task,
        // so home's background loads are done before the badge is read.
        TestSession.idleUntil(() -> index.findViewById(R.id.action).hasOnClickListeners()
                && pool.getActiveCount() == 0);
        GridView grid = (GridView) index.findViewById(R.id.index_listview);
        // Position 10 is the eleventh cell; getView builds it straight from the adapter without
        // scrolling.
        View notices = grid.getAdapter().getView(10, null, grid); // module 11
        // A GONE badge means no pending count for the new school.
        assertEquals(View.GONE, notices.findViewById(R.id.indexitem_message_number).getVisibility());
        // The account has chat credentials: 聊天 opens the hub with her own school's staff group, her alone in it.
        index.findViewById(R.id.action).performClick();
        ChooseChatActivity hub = Ui.open(Ui.started(index));
        ListView groups = (ListView) hub.findViewById(R.id.screens_list);
        // Exactly one group is listed: the new school's staff group.
        assertEquals(1, groups.getAdapter().getCount());
        groups.performItemClick(null, 0, 0);
        Intent chat = Ui.started(hub);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group id passed to chat is the backend's group_id with an s in front.
        assertEquals("s" + teacher(MOBILE).getString("group_id"), chat.getStringExtra("groupid"));
        JSONArray users = JSON.parseArray(chat.getStringExtra("all_users"));
        assertEquals(1, users.size());
        // The only member is the contact person entered on the profile, listed by nickname.
        assertEquals("赵老师", users.getJSONObject(0).getString("nickname"));
    }

    /** Registers mobile, completes its profile for a new school and logs in as its contact person (setup only). */
    public static void newSchoolTeacher(String mobile, String person, String school) throws Exception {
        // There is no reset here, so callers keep whatever state they set up before; the password
        // is this class's PASSWORD.
        Backend.start();
        post("sendVerification", "mobile=" + mobile + "&status=send");
        post("register", "mobile=" + mobile + "&password=" + PASSWORD + "&verify=" + Backend.smsCode(mobile));
        // The Chinese names go into a form body, so they are URL-encoded as UTF-8; the mobile
        // number is digits and goes in raw.
        post("perfectSchoolInfo", "mobile=" + mobile + "&contactperson=" + URLEncoder.encode(person, "UTF-8")
                + "&schoolname=" + URLEncoder.encode(school, "UTF-8"));
        // The login must succeed, because TestSession.login fails otherwise.
        TestSession.login(mobile, PASSWORD);
    }

    static JSONObject teacher(String account) {
        // The whole dump is parsed on every call and the teachers are scanned in order; the first
        // entry with a matching account wins.
        for (Object o : JSON.parseObject(Backend.dump()).getJSONArray("teachers")) {
            if (account.equals(((JSONObject) o).getString("account"))) {
                return (JSONObject) o;
            }
        }
        // Returns null when no teacher has that account.
        return null;
    }

    static void post(String route, String form) throws Exception {
        TestSession.post("http://" + Backend.API_HOST + "/teacher/" + route + "?name=android", form);
    }
}
