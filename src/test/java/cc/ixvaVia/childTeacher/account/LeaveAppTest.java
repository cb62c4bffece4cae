/*
 * Checks how the home screen handles back after a real login. With Constants.isSending false, a
 * first back only warns, and a second finishes the screen, clears the token and stops push. With
 * it true, the second back raises a dialog whose negative button starts the launcher while the
 * screen stays open. tearDown clears the static flag so that it does not leak into later tests.
 */
package cc.ixvaVia.childTeacher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.ui.IndexActivity;

import cn.jpush.android.api.JPushInterface;

/** Back twice on the home screen quits and ends the session; while sending, the user may go home instead. */
@RunWith(AppTestRunner.class)
public class LeaveAppTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Constants.isSending = false;
    }

    /**
     * Both halves are sent because the framework tracks a back press from its down event and acts
     * on the up event.
     */
    private static void back(IndexActivity index) {
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceQuitsAndLogsOut() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();

        back(index);
        // The first back only shows the warning toast; the activity must still be running.
        Ui.toast(index.getString(R.string.t_general_msg_6));
        assertFalse(index.isFinishing());
        back(index);
        assertTrue(index.isFinishing());
        // Quitting also ends the session: the static token is cleared.
        assertNull(AppContext.token);
        assertTrue(JPushInterface.stopped);
    }

    @Test
    public void whileSendingTheUserCanGoToTheLauncher() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The flag is set after setup, so only the exit path sees it.
        Constants.isSending = true;

        back(index);
        // These are the same two presses as in the quit test, but now the second one raises a
        // dialog instead of finishing the screen.
        back(index);
        AlertDialog dialog = Ui.dialog(null);
        assertEquals("动态正在发送中，确定退出幼师助手吗？", shadowOf(dialog).getMessage().toString());
        assertEquals("返回桌面", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Ui.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // 返回桌面 leaves the activity alive and only starts an ACTION_MAIN intent with CATEGORY_HOME.
        assertFalse(index.isFinishing());
        Intent home = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
