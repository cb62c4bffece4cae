/*
 * Exercises what runs beside the home screen: the push alias and tags set at login, the
 * notification-opened broadcast, the group-chat unread badge, and the chat disconnect that ends
 * the session. The screen stack, unread counts and backend live in the same process across tests,
 * so setUp resets them. Each test then starts logged in, with the chat login finished. An opened
 * notification is simulated by sending the push library's broadcast to the app and reading the
 * Activity it starts.
 */
package cc.ixvaVia.childTeacher.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.LoginActivity;
import cc.ixvaVia.childTeacher.ui.WelcomeActivity;
import cc.ixvaVia.childTeacher.util.ActivityManager;
import cn.jpush.android.api.JPushInterface;

/** Push notifications, and the chat connection and unread counts, around the home screen. */
@RunWith(AppTestRunner.class)
public class PushAndChatTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        // Screens and unread messages that earlier tests left in this process
        ActivityManager.getScreenManager().popAllActivity();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            conversation.resetUnreadMsgCount();
        }
        TestSession.login(Backend.TEACHER_ACCOUNT);
        // The chat login completes asynchronously; both the badge and the disconnect checks need
        // it done first.
        TestSession.idleUntil(() -> AppContext.ISloginHX);
        app = RuntimeEnvironment.getApplication();
        // Drops Activities started during login, so later getNextStartedActivity calls see only
        // what each test causes.
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent openNotification() {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // The category and package address the broadcast to this app's own receiver.
        push.addCategory(app.getPackageName());
        push.setPackage(app.getPackageName());
        app.sendBroadcast(push);
        // The receiver's work is posted to the main looper; idling it lets the screen start before
        // the Intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Pushes target the teacher; opening one brings the home screen forward, or restarts the app. */
    @Test
    public void openingNotificationBringsAppForward() {
        // Login registered the teacher's user id as the push alias and the first class as a tag of
        // the form 班级<id>.
        assertEquals(AppContext.userid, JPushInterface.alias);
        assertTrue(JPushInterface.tags.contains("班级" + AppContext.classInfos.get(0).getId()));

        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        // The home screen's own start is cleared, so the next Intent read is the notification's.
        shadowOf(app).clearNextStartedActivities();
        Intent next = openNotification();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        // The start comes from a broadcast, outside any Activity, which on Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With the home screen destroyed, opening the notification starts the app from its welcome
        // screen instead.
        index.pause().stop().destroy();
        next = openNotification();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A group message raises the home screen's chat badge; "logged in elsewhere" ends the session. */
    @Test
    public void chatBadgeAndLoggedInElsewhere() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TextView badge = (TextView) index.findViewById(R.id.index_message_number);
        TestSession.idleUntil(() -> AppContext.bean != null);
        // The badge is updated from posted work after the home data loads, so the looper is idled
        // before reading it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No unread messages yet, because setUp reset every conversation's count.
        assertEquals(View.GONE, badge.getVisibility());

        // Two messages in two different groups must add up to a badge of 2, so the count spans
        // conversations.
        EMChatManager.getInstance().receiveMessage(
                new EMMessage("p2001", "g1001", EMConversation.EMConversationType.GroupChat, "老师好"));
        EMChatManager.getInstance().receiveMessage(
                new EMMessage("p2003", "g1002", EMConversation.EMConversationType.GroupChat, "收到"));
        TestSession.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        // A disconnect with code -1023 must not show any dialog, unlike -1014 below.
        EMChatManager.getInstance().disconnect(-1023);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        EMChatManager.getInstance().disconnect(-1014);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的帐号在其他设备登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(AppContext.token);
        assertTrue(JPushInterface.stopped);
        // The login screen's start is read from the application's recorded starts.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("account_removed", false));
    }
}
