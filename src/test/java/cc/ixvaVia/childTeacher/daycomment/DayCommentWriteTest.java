/*
 * Tests the day-comment writer. It also offers static helpers that DayCommentDraftsTest and
 * ChildStateTest reuse. openWriter starts from the drafts screen, follows the intent that screen
 * starts for a result, builds DayCommentActivity from it and waits for the class's three children.
 * tick finds a child by the name shown in her cell and invokes the item listener. wholeOnScreen
 * asserts that a view is shown and vertically unclipped. The tests send one comment for two
 * children, open a child already commented on today in read-only form, and switch class as a
 * principal.
 */
package cc.ixvaVia.childTeacher.daycomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.ui.DayCommentActivity;
import cc.ixvaVia.childTeacher.ui.DayCommentFirstActivity;
import cc.ixvaVia.childTeacher.view.HorizontalListView;

@RunWith(AppTestRunner.class)
public class DayCommentWriteTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /** Opens the writing screen the way the drafts tab does, and waits for the class's children. */
    static DayCommentActivity openWriter() {
        DayCommentFirstActivity first = Robolectric.buildActivity(DayCommentFirstActivity.class).setup().get();
        first.findViewById(R.id.view_title_bar_right_button).performClick();
        ShadowActivity.IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
        // The writer must be started for a result with request code 407; any other launch fails
        // here.
        assertEquals(407, next.requestCode);
        DayCommentActivity a = Robolectric.buildActivity(DayCommentActivity.class, next.intent).setup().get();
        // The form is built 100 ms after the activity starts, so the clock is advanced that far
        // before the list is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the form is built 100 ms after start
        HorizontalListView hlv = (HorizontalListView) a.findViewById(R.id.day_comment_hlv);
        // The teacher's class holds three children, so a count of three means the whole list has
        // loaded.
        TestSession.idleUntil(() -> hlv.getAdapter() != null && hlv.getAdapter().getCount() == 3);
        return a;
    }

    /** Ticks the child by the name shown under her picture. */
    static void tick(DayCommentActivity a, String name) {
        HorizontalListView hlv = (HorizontalListView) a.findViewById(R.id.day_comment_hlv);
        ListAdapter ad = hlv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each cell is built fresh from the adapter, so the name read is what the adapter
            // would show at position i, whether or not that cell is on screen.
            View cell = ad.getView(i, null, hlv);
            if (name.equals(((TextView) cell.findViewById(R.id.view_baby_sign_in_baby_item_name_textview)).getText().toString())) {
                // The listener is called directly with the built cell, so the tick happens even
                // for a child scrolled out of view.
                hlv.getOnItemClickListener().onItemClick(hlv, cell, i, 0);
                return;
            }
        }
        // An unknown name fails the test instead of silently ticking no one.
        throw new AssertionError("no child " + name);
    }

    /** The view is on the screen whole: not hidden, clipped or of no size. */
    static void wholeOnScreen(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when no part is visible. A visible height equal to
        // the full height means nothing is clipped vertically; horizontal clipping is not checked.
        org.junit.Assert.assertTrue(v.isShown() && v.getGlobalVisibleRect(r) && r.height() == v.getHeight() && r.height() > 0);
    }

    /** Two children ticked, a text written, sent; the server stores one comment for each. */
    @Test
    public void sendsCommentForTwoChildren() {
        DayCommentActivity a = openWriter();
        View child = ((HorizontalListView) a.findViewById(R.id.day_comment_hlv)).getChildAt(0); // each child with name and tick
        wholeOnScreen(child.findViewById(R.id.view_baby_sign_in_baby_item_name_textview));
        wholeOnScreen(child.findViewById(R.id.view_baby_sign_in_baby_item_iv_bkg));
        View choice = ((android.widget.Gallery) a.findViewById(R.id.day_comment_fcf1)).getSelectedView(); // the chosen state's word
        // A line count of 1 means the chosen state's word fits without wrapping.
        assertEquals(1, ((TextView) choice.findViewById(R.id.day_comment_item_tv)).getLineCount());
        wholeOnScreen(choice.findViewById(R.id.day_comment_item_tv));
        tick(a, "小明");
        tick(a, "小刚");
        ((EditText) a.findViewById(R.id.day_comment_et_content)).setText("午饭吃得很香");
        a.findViewById(R.id.day_comment_btn_send).performClick();
        // The confirm dialog lists the ticked names in list order, joined with a full-width comma.
        // Ticking 小明 then 小刚 therefore shows "小刚，小明".
        assertEquals("小刚，小明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_detail)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_right).performClick();
        // Sending after the right button is tapped completes later, so the test waits until both
        // comments are stored.
        TestSession.idleUntil(() -> JSON.parseObject(Backend.dump()).getJSONArray("dayComments").size() == 2);
        JSONArray sent = JSON.parseObject(Backend.dump()).getJSONArray("dayComments");
        StringBuilder ids = new StringBuilder();
        for (Object o : sent) {
            ids.append(((JSONObject) o).getString("babyid")).append(' ');
            assertEquals("午饭吃得很香", ((JSONObject) o).getString("tea_info"));
            assertEquals("101", ((JSONObject) o).getString("class_id"));
        }
        // Ids are appended with a trailing space in stored order, giving "1003 1001 ". That is the
        // list order, not the tick order.
        assertEquals("1003 1001 ", ids.toString()); // in the list order (by pinyin)
    }

    /** A child already commented today counts as sent; picking her shows her comment read-only instead of a new one. */
    @Test
    public void commentedChildOpensReadOnly() throws Exception {
        // This pre-stores today's comment for child 1001 with every state field set, as if sent
        // from elsewhere. The writer then counts her as sent.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                cc.ixvaVia.childTeacher.constant.URLs.addTodayInfoUrl).openConnection();
        c.setDoOutput(true);
        java.io.OutputStream out = c.getOutputStream();
        out.write(("babyid=1001&class_id=101&dinner=1&water=2&sleep=1&shit=1&tw=1&mood=1&info="
                + java.net.URLEncoder.encode("喝水很主动", "UTF-8")).getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();

        DayCommentActivity a = openWriter();
        // With one of the three children already commented, the counters read 1 sent and 2 unsent.
        assertEquals("已发 1 人", ((TextView) a.findViewById(R.id.day_comment_tv_send)).getText().toString());
        assertEquals("未发 2 人", ((TextView) a.findViewById(R.id.day_comment_tv_nosend)).getText().toString());
        tick(a, "小明");
        EditText text = (EditText) a.findViewById(R.id.day_comment_et_content);
        // The stored text is loaded into the field after the tick, so the test waits for it
        // instead of reading at once.
        TestSession.idleUntil(() -> "喝水很主动".equals(text.getText().toString()));
        assertEquals(false, text.isEnabled());
        // The send button becomes INVISIBLE, not GONE, so it still takes its place in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.day_comment_btn_send).getVisibility());
    }

    /** A principal with two classes picks the other class from the picker that slides in; its children are listed. */
    @Test
    public void principalSwitchesClass() {
        // Logging in again as the principal replaces the teacher's session before the writer
        // opens.
        TestSession.login(Backend.BOSS_ACCOUNT);
        DayCommentActivity a = openWriter();
        a.findViewById(R.id.view_title_bar_right_button).performClick();
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.view_listdialog_rl_root); // the part that slides
        // Despite its id, this view is the ListView of classes inside the sliding picker.
        ListView classes = (ListView) picker.findViewById(R.id.view_listdialog_ll_bottomBtns);
        assertTrue(classes.isShown());
        // Position 1 picks the second class. Its list of two children replaces the first class's
        // three, and the wait ends there.
        classes.performItemClick(classes.getChildAt(1), 1, 1);
        TestSession.idleUntil(() -> ((HorizontalListView) a.findViewById(R.id.day_comment_hlv)).getAdapter().getCount() == 2);
        tick(a, "丽丽");
    }
}
