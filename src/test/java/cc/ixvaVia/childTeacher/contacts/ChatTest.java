/*
 * Drives the teacher's chat screens against the local Backend. Each test logs in, waits for the
 * chat service login, zeroes every unread count and then feeds one parent message into a child's
 * group, so the hub's counts start from a known value. hub() walks from the home screen's chat
 * button to ChooseChatActivity and lays out its two-row list. hubToClass() taps the class row and
 * returns the started Intent, which tests either inspect or launch. Screens are chained by reading
 * the next started Intent from one activity's shadow and building the next activity from it, so
 * clicks and idle waits must come in that order.
 */
package cc.ixvaVia.childTeacher.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.ui.ChatActivity;
import cc.ixvaVia.childTeacher.ui.ChooseChatActivity;
import cc.ixvaVia.childTeacher.ui.Contact2Activity;
import cc.ixvaVia.childTeacher.ui.IndexActivity;

/** The chat hub with unread counts, and the group chat with a child's parents. */
@RunWith(AppTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        // Start then reset, so each test begins from the seeded data whatever earlier tests
        // changed on the server.
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        // The hub reads conversations from the chat client, which is only usable once its login
        // has finished; waiting here avoids racing that login.
        TestSession.idleUntil(() -> AppContext.ISloginHX);
        // Unread counts carry over between tests in one process; zeroing them makes the message
        // below the only unread one, so the rows show exactly one.
        for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
            c.resetUnreadMsgCount();
        }
        // A parent of 小刚 (1003) writes in the child's group.
        EMChatManager.getInstance().receiveMessage(
                new EMMessage("p2004", "g1003", EMConversation.EMConversationType.GroupChat, "老师好"));
    }

    /**
     * Rows exist as children only after measure and layout; an exact 480 by 4000 box is tall
     * enough for every row to be created, so getChildAt returns no null.
     */
    private static void layout(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
    }

    /** From the home screen's chat button to the hub: the school group, then the class group. */
    private static ChooseChatActivity hub() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The button gets its listener only after the account data has arrived; clicking earlier
        // would start nothing.
        TestSession.idleUntil(() -> AppContext.bean != null && index.findViewById(R.id.action).hasOnClickListeners());
        // Drops activities started during setup, so the next started activity is the one the click
        // opens.
        shadowOf(index).clearNextStartedActivities();
        index.findViewById(R.id.action).performClick();
        Intent hub = shadowOf(index).getNextStartedActivity();
        assertEquals(ChooseChatActivity.class.getName(), hub.getComponent().getClassName());

        ChooseChatActivity choose = Robolectric.buildActivity(ChooseChatActivity.class, hub).setup().get();
        ListView lv = (ListView) choose.findViewById(R.id.screens_list);
        // Two rows: position 0 is the school group and position 1 the class group.
        assertEquals(2, lv.getAdapter().getCount());
        layout(lv);
        return choose;
    }

    /** The hub's class row opens the class's parent list. */
    private static Intent hubToClass() {
        ChooseChatActivity choose = hub();
        ListView lv = (ListView) choose.findViewById(R.id.screens_list);
        // The row text folds in the unread count, which is 1 from the message sent in setUp.
        assertEquals("班级群组 大一班  1条未读", lv.getAdapter().getItem(1));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        return shadowOf(choose).getNextStartedActivity();
    }

    /** The hub lists the teacher's class group with its unread count and opens its parent list. */
    @Test
    public void hubShowsUnreadAndOpensClass() {
        Intent next = hubToClass();
        assertEquals(Contact2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("class_id"));
        assertEquals("大一班", next.getStringExtra("class_name"));
    }

    /** The school group shows its unread count and opens its chat with the group's members. */
    @Test
    public void hubOpensSchoolGroup() throws Exception {
        // A second message, this time in the school group, so that row also shows one unread.
        EMChatManager.getInstance().receiveMessage(
                new EMMessage("t3", "s2", EMConversation.EMConversationType.GroupChat, "开会了"));
        ChooseChatActivity choose = hub();
        ListView lv = (ListView) choose.findViewById(R.id.screens_list);
        assertEquals("园内群组 教师  1条未读", lv.getAdapter().getItem(0));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // The chat Intent is started only after the group's members have been fetched, so wait
        // until something has been started.
        TestSession.idleUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
        Intent chat = shadowOf(choose).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("s2", chat.getStringExtra("groupid"));
        assertEquals("教师", chat.getStringExtra("name"));
        JSONArray users = new JSONArray(chat.getStringExtra("all_users"));
        // The members arrive as a JSON string extra; the seeded school group has two of them, in
        // this order.
        assertEquals(2, users.length());
        assertEquals("t2 李老师", users.getJSONObject(0).getString("username") + " " + users.getJSONObject(0).getString("nickname"));
        assertEquals("t3 赵老师", users.getJSONObject(1).getString("username") + " " + users.getJSONObject(1).getString("nickname"));
    }

    /** A child's row shows the unread count; the chat shows the parent's message and sends the teacher's. */
    @Test
    public void chatWithChildsParents() {
        Contact2Activity contacts = Robolectric.buildActivity(Contact2Activity.class, hubToClass()).setup().get();
        ListView lv = (ListView) contacts.findViewById(R.id.sortlist_country_lvcountry);
        assertEquals(3, lv.getAdapter().getCount());
        Ui.onScreen(contacts, R.id.title, R.id.back, R.id.sortlist_country_lvcountry, R.id.sidrbar); // the index bar at the side
        View gang = null;
        layout(lv);
        // Scans the laid-out rows for the child's name instead of assuming a position, since the
        // row order comes from the list's sorting.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if ("小刚".equals(((TextView) lv.getChildAt(i).findViewById(R.id.sortlist_title)).getText().toString())) {
                gang = lv.getChildAt(i);
            }
        }
        TextView count = (TextView) gang.findViewById(R.id.sortlist_count);
        // The count is filled in asynchronously from the chat client; "(1)" is the single message
        // from setUp.
        TestSession.idleUntil(() -> "(1)".equals(count.getText().toString()));

        assertSame(gang.findViewById(R.id.chat_layout_baby), count.getParent()); // name and count sit on the tapped strip
        gang.findViewById(R.id.chat_layout_baby).performClick();
        TestSession.idleUntil(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1003", chat.getStringExtra("groupid"));

        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ListView rows = (ListView) a.findViewById(R.id.screens_chat_list);
        int n = rows.getAdapter().getCount(); // the chat stand-in keeps earlier tests' messages
        // The newest message is the last adapter item, so n - 1 is the parent's message from
        // setUp.
        String parent = (String) rows.getAdapter().getItem(n - 1);
        assertTrue(parent, parent.startsWith("小刚") && parent.endsWith(": 老师好"));
        // Opening the chat marks the conversation as read.
        assertEquals(0, EMChatManager.getInstance().getConversation("g1003").getUnreadMsgCount());

        ((EditText) a.findViewById(R.id.screens_chat_input)).setText("明天见");
        a.findViewById(R.id.screens_chat_send).performClick();
        // Sending adds one row asynchronously; the new item sits at position n, right after the
        // parent's message.
        TestSession.idleUntil(() -> rows.getAdapter().getCount() == n + 1);
        assertEquals("李老师: 明天见", rows.getAdapter().getItem(n));
        // The conversation holds its messages in the same order as the list, so the sent text is
        // also at index n.
        assertEquals("明天见", EMChatManager.getInstance().getConversation("g1003").getAllMessages().get(n).getText());

        // A new message arrives while the chat is open.
        EMChatManager.getInstance().receiveMessage(
                new EMMessage("p2004", "g1003", EMConversation.EMConversationType.GroupChat, "好的"));
        // The incoming message must reach the open chat's list without reopening it, giving n + 2
        // rows.
        TestSession.idleUntil(() -> rows.getAdapter().getCount() == n + 2);
        // Runs the main looper's remaining tasks so nothing queued by the incoming message spills
        // into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
