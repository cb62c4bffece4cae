/*
 * Exercises the homework detail screen, where a teacher comments on and scores submissions.
 * openDetail and scoresSubmission move from the list to the detail activity by building it from
 * the intent that the list started. They then wait until the detail list holds more items than
 * header views. Results are read back from submission 451 in Backend.dump(), so each check is on
 * stored data rather than on the screen. onScreen scrolls a row into view and checks that the
 * comment bar is still hidden, and commentsOf builds a fresh row view to read its comment
 * container.
 */
package cc.ixvaVia.childTeacher.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.business.homework.HomeworkDetailActivity;
import cc.ixvaVia.childTeacher.ui.HomeWorkActivity;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView;

@RunWith(AppTestRunner.class)
public class HomeworkReviewTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    private static JSONObject submission(String id) {
        // Walks the dump's submissions array and returns the entry whose id matches. It returns
        // null when no entry has that id.
        for (Object o : JSON.parseObject(Backend.dump()).getJSONArray("submissions")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private HomeworkDetailActivity openDetail() {
        HomeWorkActivity list = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
        PullToUpdateListView lv = (PullToUpdateListView) list.findViewById(R.id.fragment_list_listview);
        // Waits for the one seeded homework, then clicks list position 1, the row under the pull
        // header.
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 1);
        lv.getOnItemClickListener().onItemClick(lv, null, 1, 0);
        // Robolectric only records the intent the list started, so the detail activity is built
        // from that intent here.
        HomeworkDetailActivity d = Robolectric.buildActivity(HomeworkDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView items = (ListView) d.findViewById(R.id.homework_detail_lv);
        // More items than header views means at least one submission row has loaded.
        TestSession.idleUntil(() -> items.getAdapter().getCount() > items.getHeaderViewsCount());
        return d;
    }

    /** The row as the screen shows it, scrolled to: the comment bar stays hidden until asked for and leaves the list its room. */
    public static View onScreen(android.app.Activity d, ListView items, int pos) {
        assertEquals(View.GONE, d.findViewById(R.id.homework_detail_sendview).getVisibility());
        items.setSelection(pos); // scrolled to, below the homework itself
        // setSelection takes effect only after the main looper runs its queued work, so the looper
        // is idled before children are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible position, so the adapter position is
        // shifted by getFirstVisiblePosition.
        View row = items.getChildAt(pos - items.getFirstVisiblePosition());
        assertTrue("row " + pos + " is not on screen", row != null && row.getHeight() > 0);
        return row;
    }

    private static android.view.ViewGroup commentsOf(ListView items, int pos) {
        // getView with a null convertView inflates a new row from the adapter's current data, so
        // each call sees the latest comments rather than a stale on-screen row.
        return (android.view.ViewGroup) items.getAdapter().getView(pos, null, items).findViewById(R.id.homework_detail_item_ll_comment);
    }

    /** The teacher comments on a submission, then deletes her own comment with a long press. */
    @Test
    public void commentsAndDeletesOwnComment() {
        HomeworkDetailActivity d = openDetail();
        ListView items = (ListView) d.findViewById(R.id.homework_detail_lv);
        // The first submission comes right after the header views.
        int pos = items.getHeaderViewsCount();
        TextView comment = (TextView) onScreen(d, items, pos).findViewById(R.id.homework_detail_item_tv_comment);
        assertEquals("写评论", comment.getText().toString());
        // Tapping 写评论 opens the input bar: the text box shows, the emoji panel stays hidden and
        // the toggle icon has a drawable.
        comment.performClick();
        assertTrue(d.findViewById(R.id.chat_et_content).isShown());
        assertFalse(d.findViewById(R.id.face_ll).isShown()); // the emoji keyboard waits for its button
        assertTrue(((android.widget.ImageView) d.findViewById(R.id.chat_iv_change)).getDrawable() != null);
        ((android.widget.EditText) d.findViewById(R.id.chat_et_content)).setText("做得真漂亮");
        d.findViewById(R.id.chat_btn_send).performClick();
        // Sending is asynchronous, so the backend is polled until submission 451 holds one comment
        // before its text is checked.
        TestSession.idleUntil(() -> submission("451").getJSONArray("comments").size() == 1);
        assertEquals("做得真漂亮", submission("451").getJSONArray("comments").getJSONObject(0).getString("info"));

        TestSession.idleUntil(() -> commentsOf(items, pos).getChildCount() == 1); // the reply has reached the list
        android.view.ViewGroup comments = commentsOf(items, pos);
        // A long press on the comment opens a dialog whose first button confirms the delete, and
        // the stored comments then go empty.
        comments.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_nifty_button1).performClick();
        TestSession.idleUntil(() -> submission("451").getJSONArray("comments").isEmpty());
    }

    /** From the homework list to its detail; the teacher gives a child's submission three flowers. */
    @Test
    public void scoresSubmission() {
        HomeWorkActivity list = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
        PullToUpdateListView lv = (PullToUpdateListView) list.findViewById(R.id.fragment_list_listview);
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 1);
        lv.getOnItemClickListener().onItemClick(lv, null, 1, 0); // row 1: the first homework below the pull header
        Intent open = shadowOf(list).getNextStartedActivity();
        // Confirms that the click started the detail screen before building it from the same
        // intent.
        assertEquals(HomeworkDetailActivity.class.getName(), open.getComponent().getClassName());

        HomeworkDetailActivity d = Robolectric.buildActivity(HomeworkDetailActivity.class, open).setup().get();
        ListView items = (ListView) d.findViewById(R.id.homework_detail_lv);
        TestSession.idleUntil(() -> items.getAdapter().getCount() > items.getHeaderViewsCount());
        assertEquals(0, d.findViewById(R.id.babynews_item_gl).getHeight()); // a homework without pictures shows none
        int pos = items.getHeaderViewsCount();
        View row = onScreen(d, items, pos);
        assertEquals("写点评", ((TextView) row.findViewById(R.id.homework_detail_item_tv_sendRemark)).getText().toString());
        // Taps the third flower and confirms in the dialog, so the stored score should become 3.
        row.findViewById(R.id.homework_detail_item_iv_score3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_nifty_button1).performClick();
        TestSession.idleUntil(() -> submission("451").getIntValue("score") == 3);
    }
}
