/*
 * Tests the published-dynamics list seen by a teacher and by the principal in Robolectric.
 * openAsTeacher logs in, opens NurseryNotificationActivity, switches to the dynamics tab and waits
 * for the one published dynamic, 301. The reply tests act on a row's comment area and compare it
 * with the comments of 301 in the backend dump, read through DynamicManageTest.dynamic. The flower
 * test logs in as the principal instead and opens the other tab of the manage screen.
 */
package cc.ixvaVia.childTeacher.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.info.ClassesTest;
import cc.ixvaVia.childTeacher.ui.NurseryManageActivity;
import cc.ixvaVia.childTeacher.ui.NurseryNotificationActivity;

/**
 * A teacher browses the school's published dynamics (LookDynamicFragment, the dynamics tab of the teacher's
 * NurseryNotificationActivity). Under a dynamic the teacher replies to a parent, deletes that reply, and sees
 * who sent flowers.
 */
@RunWith(AppTestRunner.class)
public class LookDynamicTest {

    private ListView list;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    private void openAsTeacher() {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        NurseryNotificationActivity host = Robolectric.buildActivity(NurseryNotificationActivity.class).setup().get();
        host.findViewById(R.id.screens_nursery_manage_tab_dynamic).performClick();
        // Fragment transactions commit asynchronously; executing them now puts the fragment's list
        // view in the hierarchy before findViewById.
        host.getSupportFragmentManager().executePendingTransactions();
        list = (ListView) host.findViewById(R.id.fragment_dynamic_manage_listview);
        // Only 301 is published; 302 still waits for review.
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 1);
    }

    private View row() {
        // Builds a fresh view for the first row from current adapter data each call.
        return list.getAdapter().getView(0, null, list);
    }

    private static JSONArray comments() {
        return DynamicManageTest.dynamic("301").getJSONArray("comments");
    }

    @Test
    public void teacherSeesPublishedDynamics() {
        openAsTeacher();
        View row = row();
        assertEquals("今天我们一起去春游啦", ((TextView) row.findViewById(R.id.view_babyhome_item_title)).getText().toString());
        assertEquals("李老师",
                ((TextView) row.findViewById(R.id.view_babyhome_item_tv_teaname)).getText().toString());
        // The principal's edit, delete and send controls fold away with their bar.
        assertEquals(View.GONE, ((View) row.findViewById(R.id.view_babyhome_item_iv_edit).getParent()).getVisibility());
        // Its one photo is shown whole.
        String[] pics = (String[]) row.findViewById(R.id.view_babyhome_item_pictur_0).getTag(R.id.tag_first);
        // The path is the failure message; the picture's tag holds exactly one URL ending in the
        // seed image path.
        assertTrue(pics[0], pics.length == 1 && pics[0].startsWith("http://") && pics[0].endsWith("/public/seed/d301.png"));
        ClassesTest.playsVoice(row);
    }

    @Test
    public void replyToParentThenDeleteOwnReply() {
        openAsTeacher();
        View row = row();
        Button dianping = (Button) row.findViewById(R.id.view_babyhome_item_dianping);
        // The comment button opens the row's comment area, which already holds one parent comment.
        dianping.performClick();
        LinearLayout comments = (LinearLayout) row.findViewById(R.id.babynews_item_ll_comment);
        assertEquals(1, comments.getChildCount());
        assertTrue(((TextView) comments.getChildAt(0)).getText().toString().endsWith("孩子们真开心"));

        // A parent's comment: the dialog offers delete (left) and reply (right).
        comments.getChildAt(0).performClick();
        // The right text of the dialog picks reply, which targets the clicked comment.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_right).performClick();
        EditText input = (EditText) row.findViewById(R.id.babynews_item_et_comment);
        input.setText("谢谢家长支持");
        row.findViewById(R.id.babynews_item_btn_send).performClick();
        TestSession.idleUntil(() -> comments().size() == 2);
        // The reply is addressed to the parent who wrote the first comment: its to_name equals
        // that comment's comment_name.
        assertEquals(comments().getJSONObject(0).getString("comment_name"), comments().getJSONObject(1).getString("to_name"));
        TestSession.idleUntil(() -> comments.getChildCount() == 2);
        // Replies are drawn with " 回复 " between the two names.
        assertTrue(((TextView) comments.getChildAt(1)).getText().toString().contains(" 回复 "));

        // One's own comment can only be deleted.
        comments.getChildAt(1).performClick();
        // For the teacher's own comment the dialog's left text deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_left).performClick();
        TestSession.idleUntil(() -> comments.getChildCount() == 1);
        assertEquals(1, comments().size());
        // The button's text shows the count of remaining comments, here 1.
        assertEquals("快乐点评（1）", dianping.getText().toString());
    }

    /** After a reply is sent and the row is drawn again, the next comment typed goes out as a plain one. */
    @Test
    public void commentAfterReplyIsPlain() {
        openAsTeacher();
        View row = row();
        row.findViewById(R.id.view_babyhome_item_dianping).performClick();
        ((LinearLayout) row.findViewById(R.id.babynews_item_ll_comment)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_right).performClick();
        ((EditText) row.findViewById(R.id.babynews_item_et_comment)).setText("谢谢家长支持");
        row.findViewById(R.id.babynews_item_btn_send).performClick();
        TestSession.idleUntil(() -> comments().size() == 2);

        // Draws the row again from the adapter after the reply is stored.
        View again = row();
        ((EditText) again.findViewById(R.id.babynews_item_et_comment)).setText("周末愉快");
        again.findViewById(R.id.babynews_item_btn_send).performClick();
        TestSession.idleUntil(() -> comments().size() == 3);
        // The third comment carries no addressee in to_name, so no reply target is left over after
        // the redraw.
        assertEquals("", comments().getJSONObject(2).getString("to_name"));
    }

    @Test
    public void flowersShowWhoSentThem() {
        TestSession.login(Backend.BOSS_ACCOUNT);
        NurseryManageActivity host = Robolectric.buildActivity(NurseryManageActivity.class).setup().get();
        list = (ListView) host.findViewById(R.id.fragment_dynamic_manage_listview);
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 1);
        // Switches the principal's screen to the second tab and waits until its single row is
        // dynamic 301.
        host.findViewById(R.id.fragment_dynamic_manage_rb2).performClick();
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 1
                && "今天我们一起去春游啦".equals(((TextView) row().findViewById(R.id.view_babyhome_item_title)).getText().toString()));
        View row = row();
        // Tapping the flower strip loads the sender names into a text view that becomes visible.
        row.findViewById(R.id.view_babyhome_item_ll_flower).performClick();
        final TextView names = (TextView) row.findViewById(R.id.babynews_item_tv_flowerlist);
        TestSession.idleUntil(() -> names.getVisibility() == View.VISIBLE);
        // Names are comma separated; the seed has two senders for 301.
        assertEquals(2, names.getText().toString().split(",").length);
    }
}
