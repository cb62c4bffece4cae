/*
 * Tests the parents' message screen against the local Backend: the list loads two seeded messages,
 * newest first. Answering one message by its tag, answering the rest from the title bar and
 * tapping a recycled row are each checked through the server's stored "workshop" flag, read back
 * by workshop() from Backend.dump() rather than from the screen.
 */
package cc.ixvaVia.childTeacher.contacts;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.ui.MessageHistoryActivity;

/** Parents' messages, answered one by one or all at once. */
@RunWith(AppTestRunner.class)
public class MessageHistoryTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /**
     * Returns the workshop field of the stored parent message with this id, or null when no
     * message has that id; the tests expect "0" before an answer and "1" after.
     */
    private static String workshop(String id) {
        JSONArray arr = JSON.parseObject(Backend.dump()).getJSONArray("parentMessages");
        for (int i = 0; i < arr.size(); i++) {
            if (id.equals(arr.getJSONObject(i).getString("id"))) {
                return arr.getJSONObject(i).getString("workshop");
            }
        }
        return null;
    }

    /** Marks the older message answered by its tag, then answers the rest with "reply all"; a second "reply all" has nothing left. */
    @Test
    public void answerOneThenAll() {
        MessageHistoryActivity a = Robolectric.buildActivity(MessageHistoryActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.message_history_content_list);
        // The adapter is set only after the server reply, so wait for both the adapter and its two
        // rows.
        TestSession.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        View older = lv.getChildAt(1); // newest first
        assertEquals("老师您好，明天小明请假一天。",
                ((TextView) older.findViewById(R.id.msg_history_listitem_content)).getText().toString());
        assertEquals("小明\n爸爸", ((TextView) older.findViewById(R.id.msg_history_listitem_name)).getText().toString());

        older.findViewById(R.id.msg_history_listitem_tag).performClick();
        // The toast shows only after the server has replied, so the store can be read right after
        // this wait.
        TestSession.idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", workshop("801"));
        // The other message is still unanswered, so a tap on one tag answers only that row's
        // message.
        assertEquals("0", workshop("802"));

        // Clears the toast, so the next wait cannot match the one left by the first answer.
        ShadowToast.reset();
        a.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", workshop("802"));

        // Everything is answered by now, so the same button gives the already-answered toast
        // instead.
        a.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> "已经回复过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A row shown again for an already answered message does not answer the message it showed before. */
    @Test
    public void reusedRowOfAnsweredMessageAnswersNothing() throws Exception {
        // Answers 801 on the server before the screen loads, so the list shows it as already
        // answered.
        TestSession.post(URLs.replyMessageUrl, "id=801");
        MessageHistoryActivity a = Robolectric.buildActivity(MessageHistoryActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.message_history_content_list);
        TestSession.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        View row = lv.getAdapter().getView(0, null, lv); // 802, not answered yet
        // Passing the row built for 802 as convertView rebinds it to 801, the way a ListView
        // reuses a row on scroll; the tap must act on 801 alone.
        lv.getAdapter().getView(1, row, lv).findViewById(R.id.msg_history_listitem_tag).performClick(); // now 801
        long end = System.currentTimeMillis() + 2000;
        // No toast is expected here, so it idles two seconds to give a stray request time to reach
        // the server.
        TestSession.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals("802 was answered", "0", workshop("802"));
    }
}
