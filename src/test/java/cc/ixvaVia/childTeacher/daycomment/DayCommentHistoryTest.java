/*
 * Tests the history tab of day comments. Setup stores one comment for child 1001 by posting a form
 * straight to the add-info URL. The first test checks that the history list shows that child once.
 * A tap on the row starts DayCommentListActivity with the child's id, and the test builds that
 * activity from the recorded intent to read the comment. The second test logs in as an account
 * with no comments and expects the no-data prompt.
 */
package cc.ixvaVia.childTeacher.daycomment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.ui.DayCommentFirstActivity;
import cc.ixvaVia.childTeacher.ui.DayCommentListActivity;

@RunWith(AppTestRunner.class)
public class DayCommentHistoryTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        // an earlier comment for 小明, as another device sent it
        HttpURLConnection c = (HttpURLConnection) new URL(URLs.addTodayInfoUrl).openConnection();
        c.setDoOutput(true);
        // The body is a UTF-8 form with babyid, content and info fields. Its percent-encoded
        // values are the texts later shown in the comment row.
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write("babyid=1001&content=%E5%BF%83%E6%83%85%E5%BE%88%E5%A5%BD&info=%E7%88%B1%E5%B8%AE%E5%8A%A9%E5%B0%8F%E6%9C%8B%E5%8F%8B".getBytes("UTF-8"));
        out.close();
        // Reading the response code sends the request. A code of 200 is required before any test
        // runs.
        assertEquals(200, c.getResponseCode());
        // The response body is not read; the stream is only closed to end the exchange.
        c.getInputStream().close();
    }

    /** The history tab lists each commented child once; a row opens that child's comments. */
    @Test
    public void listsCommentedChildAndOpensHerComments() {
        DayCommentFirstActivity first = Robolectric.buildActivity(DayCommentFirstActivity.class).setup().get();
        // This button opens the history tab. The tab's list may not exist yet, so the wait below
        // first checks it for null.
        first.findViewById(R.id.daycomment_first_rb2).performClick();
        TestSession.idleUntil(() -> first.findViewById(R.id.common_view_lv) != null
                && ((ListView) first.findViewById(R.id.common_view_lv)).getAdapter() != null
                && ((ListView) first.findViewById(R.id.common_view_lv)).getAdapter().getCount() > 0);
        ListView lv = (ListView) first.findViewById(R.id.common_view_lv);
        // Exactly one row is expected for the one comment posted in setup.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("小明", ((TextView) lv.getAdapter().getView(0, null, lv)
                .findViewById(R.id.daycomment_history_item_tv_name)).getText().toString());

        lv.performItemClick(null, 0, 0);
        // Robolectric records the started intent without launching it, so the list screen is built
        // by hand from that intent.
        Intent open = shadowOf(first).getNextStartedActivity();
        assertEquals("1001", open.getStringExtra("babyid"));
        DayCommentListActivity l = Robolectric.buildActivity(DayCommentListActivity.class, open).setup().get();
        ListView comments = (ListView) l.findViewById(R.id.daycomment_list_lv);
        // The comments list fills after start, so the test waits for at least one row before
        // reading the first.
        TestSession.idleUntil(() -> comments.getAdapter().getCount() > 0);
        assertEquals("爱帮助小朋友", ((TextView) comments.getAdapter().getView(0, null, comments)
                .findViewById(R.id.daycomment_list_item_tv_msg)).getText().toString());
        assertEquals("心情很好", ((TextView) comments.getAdapter().getView(0, null, comments)
                .findViewById(R.id.daycomment_list_item_tv_content)).getText().toString());
    }

    /** For a class with no day comments yet, the history tab shows the no-data prompt instead of a blank list. */
    @Test
    public void classWithoutCommentsShowsPrompt() {
        // A second login replaces the teacher's session from setUp. Setup's comment for child 1001
        // is therefore not in this account's list.
        TestSession.login("13800000003"); // 赵老师, class 102 only
        DayCommentFirstActivity first = Robolectric.buildActivity(DayCommentFirstActivity.class).setup().get();
        first.findViewById(R.id.daycomment_first_rb2).performClick();
        TestSession.idleUntil(() -> first.findViewById(R.id.common_view_lv) != null
                && ((ListView) first.findViewById(R.id.common_view_lv)).getAdapter() != null);
        // The prompt is looked up inside the list's parent, the page that holds both the list and
        // the prompt.
        View page = (View) first.findViewById(R.id.common_view_lv).getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_prompt).getVisibility());
    }
}
