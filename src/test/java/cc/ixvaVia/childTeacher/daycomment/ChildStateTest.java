/*
 * Drives the single-child state screen against the test backend. The activity is built from an
 * intent carrying a BabyBean. It picks a meal choice, types a note and sends. The stored record is
 * then read back from Backend.dump() as JSON, and the layout after sending and the result handed
 * back on finish are checked.
 */
package cc.ixvaVia.childTeacher.daycomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.bean.BabyBean;
import cc.ixvaVia.childTeacher.ui.ChildStateActivity;

@RunWith(AppTestRunner.class)
public class ChildStateTest {

    @Before
    public void setUp() {
        // Starting and then resetting the backend leaves no day comments stored, which the size
        // check of exactly one after sending relies on.
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /** One child's states and a note are sent; the screen then returns 910 with the child for the class list. */
    @Test
    public void sendsChildState() {
        BabyBean baby = new BabyBean();
        baby.setId("1002");
        baby.setName("小红");
        baby.setClassID("101");
        // The bean goes under the key "baby"; its id 1002 is what the stored babyid and the
        // returned bid are later compared with.
        Intent i = new Intent().putExtra("baby", baby); // as ClassActivityT passes it
        ChildStateActivity a = Robolectric.buildActivity(ChildStateActivity.class, i).setup().get();
        // Each choice's word sits beside its picture, whole, and nothing blocks the screen.
        int[][] choices = { { R.id.activity_child_state_state2_imageview, R.id.activity_child_state_state2_textview },
                { R.id.activity_child_state_state3_imageview, R.id.activity_child_state_state3_textview } };
        for (int[] c : choices) {
            android.view.View word = a.findViewById(c[1]);
            // A word whose left edge is at or past its picture's right edge sits to the right of
            // the picture without overlapping it.
            assertTrue(word.getLeft() >= a.findViewById(c[0]).getRight());
            DayCommentWriteTest.wholeOnScreen(word);
        }
        assertTrue(!a.findViewById(R.id.activity_child_state_hide).isShown());
        a.findViewById(R.id.activity_child_state_state3).performClick(); // third choice of the first state (meal)
        ((EditText) a.findViewById(R.id.activity_child_state_state_content_textview)).setText("午睡很安稳");
        a.findViewById(R.id.activity_child_state_state_sent_button).performClick();
        // Sending completes off the click, so the test idles until the store holds exactly one day
        // comment before reading its fields.
        TestSession.idleUntil(() -> JSON.parseObject(Backend.dump()).getJSONArray("dayComments").size() == 1);
        JSONArray sent = JSON.parseObject(Backend.dump()).getJSONArray("dayComments");
        assertEquals("1002", sent.getJSONObject(0).getString("babyid"));
        assertEquals("午睡很安稳", sent.getJSONObject(0).getString("tea_info"));
        // Picking the third choice of the meal state is stored as dinner 3, so the stored value
        // counts choices from 1.
        assertEquals(3, sent.getJSONObject(0).getIntValue("dinner"));

        // After a send, the button is no longer shown and the hide view is GONE, not merely
        // invisible.
        TestSession.idleUntil(() -> !a.findViewById(R.id.activity_child_state_state_sent_button).isShown()
                && a.findViewById(R.id.activity_child_state_hide).getVisibility() == android.view.View.GONE);
        assertTrue(a.findViewById(R.id.activity_child_state_state_listview).getHeight() > 0); // the sent states stay listed
        a.finish();
        // Finishing lets the shadow report what the activity set as its result: code 910, the
        // child's id under bid and isRefresh true.
        assertEquals(910, shadowOf(a).getResultCode());
        assertEquals("1002", shadowOf(a).getResultIntent().getStringExtra("bid"));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isRefresh", false));
    }
}
