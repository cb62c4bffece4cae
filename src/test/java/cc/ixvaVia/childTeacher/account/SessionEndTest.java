/*
 * Drives two ways a session ends, each through a real screen and the shared Ui helpers. In one,
 * the backend drops every session, so the app's next authorised request is refused. In the other,
 * the chat connection reports a login from another device. Each test waits for the app's
 * AlertDialog, presses its positive button, and checks that the screen finishes and starts the
 * login screen next. setUp starts the backend and wipes its state, so each test begins with no
 * sessions.
 */
package cc.ixvaVia.childTeacher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.LoginActivity;
import cc.ixvaVia.childTeacher.ui.TeacherHomeActivity;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;

/** An expired token or a chat login elsewhere closes the screens and returns to login. */
@RunWith(AppTestRunner.class)
public class SessionEndTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void expiredTokenAsksToLogInAgain() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        Backend.reset(); // the server forgets every session
        // The screen is built only after the reset, so its first requests carry a token the server
        // no longer knows; the wrongAuth prompt follows from that refusal.
        TeacherHomeActivity screen = Robolectric.buildActivity(TeacherHomeActivity.class).setup().get();

        // A null argument accepts any dialog, so this waits for the first AlertDialog the screen
        // shows.
        AlertDialog prompt = Ui.dialog(null);
        assertEquals(screen.getString(R.string.wrongAuth), shadowOf(prompt).getMessage().toString());
        Ui.press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatLoginElsewhereLogsOut() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Code -1014 is the disconnect that makes the app show the logged-in-elsewhere dialog;
        // PushAndChatTest shows that -1023 brings none.
        EMChatManager.getInstance().disconnect(-1014);

        AlertDialog told = Ui.dialog(null);
        assertEquals("您的帐号在其他设备登录", shadowOf(told).getMessage().toString());
        Ui.press(told, DialogInterface.BUTTON_POSITIVE);
        // Pressing OK must clear the token and stop push before the login screen starts, and the
        // login Intent must carry account_removed=true.
        assertNull(AppContext.token);
        assertTrue(JPushInterface.stopped);
        assertTrue(index.isFinishing());
        Intent login = shadowOf(index).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("account_removed", false));
    }
}
