/*
 * Checks what a successful login leaves behind: the session fields on AppContext, the push alias
 * and tag, and the account and token saved in the ChildCloudTeacher preferences. It then follows
 * the first-run guide to the home screen. A second login in the same test shows that the guide
 * appears only once, since preferences are not cleared within a test. A third start checks that
 * the remembered password is filled in. A wrong password must give the server's toast, no token
 * and no next screen.
 */
package cc.ixvaVia.childTeacher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.LoginActivity;
import cc.ixvaVia.childTeacher.ui.SplashActivity;

/** Logging in fills the session and opens the guide, then the home screen; a wrong password is refused. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void loginFillsSessionAndOpensGuideThenHome() {
        // TestSession.login has already waited for the token, so every field below is set when it
        // returns.
        LoginActivity login = TestSession.login(Backend.TEACHER_ACCOUNT);

        // These are the seed values for TEACHER_ACCOUNT: teacher and user 2, with one class whose
        // id is 101.
        assertEquals("2", AppContext.teacherid);
        assertEquals("2", AppContext.userid);
        assertEquals("李老师", AppContext.username);
        assertEquals("李老师", AppContext.name);
        assertEquals(1, AppContext.classInfos.size());
        assertEquals("101", AppContext.classInfos.get(0).getId());
        assertEquals("0", AppContext.is_boss);
        // The push alias is the user id, and class 101 gives the tag 班级101.
        assertEquals("2", JPushInterface.alias);
        assertTrue(JPushInterface.tags.contains("班级101"));
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("ChildCloudTeacher",
                Context.MODE_PRIVATE);
        assertEquals(Backend.TEACHER_ACCOUNT, sp.getString("LoginUsername", null));
        // The saved token must equal the session token, so a later start can reuse it.
        assertEquals(AppContext.token, sp.getString("token", null));
        // First login: the guide, whose pictures fill their pages; a tap on the last one leads to the home screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        // On the first login, the guide comes before the home screen.
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity guide = Ui.open(next);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.splash_vp);
        // Jumps to the third page (index 2) with no animation, so the idle that follows lays it
        // out at once.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The page view is found by its Integer tag 2, which matches its position.
        View picture = pager.findViewWithTag(2);
        // A positive height, with the picture equal to the pager in both sizes, shows that the
        // picture fills its page.
        assertTrue(pager.getHeight() > 0);
        assertEquals(pager.getWidth(), picture.getWidth());
        assertEquals(pager.getHeight(), picture.getHeight());
        // checkedPerformClick fails unless the view is shown and enabled; true means a click
        // listener ran.
        assertTrue(shadowOf(picture).checkedPerformClick());
        assertEquals(IndexActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // A later login goes straight to the home screen.
        login = TestSession.login(Backend.TEACHER_ACCOUNT);
        // This time the guide is skipped, because what the first login recorded is still in
        // preferences; reset runs only in setUp.
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // 记住密码 starts ticked, so the password is still filled at the third start.
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This screen is built with no login, so the ticked box and the filled password come only
        // from what the earlier logins saved.
        assertTrue(((CheckBox) third.findViewById(R.id.activity_login_save_password_checkbox)).isChecked());
        assertEquals(Backend.PASSWORD, Ui.text(third, R.id.activity_login_password_edittext));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        // The token is static and may still hold a value from an earlier test, which would break
        // the assertNull below.
        AppContext.token = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_account_edittext)).setText(Backend.TEACHER_ACCOUNT);
        ((EditText) login.findViewById(R.id.activity_login_password_edittext)).setText("wrong1");
        login.findViewById(R.id.activity_login_ok_button).performClick();
        // TestSession.login is not used here because it fails when a login is refused; this waits
        // only for a toast.
        TestSession.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The clear button carries 清空 as its content description.
        assertEquals("清空", String.valueOf(login.findViewById(R.id.new_registactivity_phone_clear2_new_login).getContentDescription()));
        assertNull(AppContext.token);
        // No screen was started, so the user stays on login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
