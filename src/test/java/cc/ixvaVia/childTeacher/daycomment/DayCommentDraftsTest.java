/*
 * Tests the draft flow for day comments. The writer screen is opened and a child is ticked through
 * DayCommentWriteTest's helpers, then the comment is saved as a draft. A fresh
 * DayCommentFirstActivity loads the draft into its sticky-header list. One test selects every
 * draft and sends it, checking the backend dump afterwards. The other removes a draft through the
 * long-press dialog.
 */
package cc.ixvaVia.childTeacher.daycomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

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
import cc.ixvaVia.childTeacher.ui.DayCommentActivity;
import cc.ixvaVia.childTeacher.ui.DayCommentFirstActivity;
import cc.ixvaVia.childTeacher.view.StickyListHeadersNormalListView;

@RunWith(AppTestRunner.class)
public class DayCommentDraftsTest {

    @Before
    public void setUp() {
        // Each test begins from a reset store, so exactly one draft and one sent comment can be
        // expected.
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /** A comment saved as a draft is listed on the drafts tab, selected and sent; it leaves the list. */
    @Test
    public void savesDraftThenSendsIt() {
        DayCommentActivity w = DayCommentWriteTest.openWriter();
        DayCommentWriteTest.tick(w, "小红");
        ((android.widget.EditText) w.findViewById(R.id.day_comment_et_content)).setText("今天学会了系鞋带");
        w.findViewById(R.id.day_comment_btn_save).performClick();
        // Saving a draft closes the writer at once, before anything is checked on the list screen.
        assertTrue(w.isFinishing());

        DayCommentFirstActivity first = Robolectric.buildActivity(DayCommentFirstActivity.class).setup().get();
        StickyListHeadersNormalListView lv = (StickyListHeadersNormalListView) first.findViewById(R.id.daycomment_drafts_lv);
        // The drafts list fills after the screen starts, so the test waits for both an adapter and
        // a count of exactly one.
        TestSession.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        ListAdapter ad = lv.getAdapter();
        // A new row is built from the adapter instead of being read from the list, so the row
        // reflects the adapter's current data.
        View row = ad.getView(0, null, lv);
        String names = ((TextView) row.findViewById(R.id.daycomment_drafts_item_tv_name)).getText().toString();
        // Only the start of the names text is compared, and the full text becomes the failure
        // message.
        assertTrue(names, names.startsWith("小红"));
        // 全选 selects every draft on the first tap; the send control counts them.
        TextView send = (TextView) first.findViewById(R.id.daycomment_drafts_tv_send);
        assertEquals("发送", send.getText().toString());
        // After one tap on select-all, the send label shows the selected count in brackets: "发送"
        // becomes "发送(1)".
        first.findViewById(R.id.daycomment_isall).performClick();
        assertEquals("发送(1)", send.getText().toString());
        // A row built again after the tap shows a checked box, so the selection is kept by the
        // adapter and not by the old row view.
        assertTrue(((CheckBox) ad.getView(0, null, lv).findViewById(R.id.daycomment_drafts_item_cb)).isChecked());

        send.performClick();
        // A sent draft leaves the list. The wait ends at zero rows, and only then is the server's
        // stored comment checked.
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 0);
        JSONArray sent = JSON.parseObject(Backend.dump()).getJSONArray("dayComments");
        assertEquals(1, sent.size());
        assertEquals("1002", sent.getJSONObject(0).getString("babyid"));
        assertEquals("今天学会了系鞋带", sent.getJSONObject(0).getString("tea_info"));
    }

    /** A long press deletes a draft, and the teacher is told it was deleted. */
    @Test
    public void deletesDraftByLongPress() {
        DayCommentActivity w = DayCommentWriteTest.openWriter();
        DayCommentWriteTest.tick(w, "小红");
        w.findViewById(R.id.day_comment_btn_save).performClick();
        DayCommentFirstActivity first = Robolectric.buildActivity(DayCommentFirstActivity.class).setup().get();
        StickyListHeadersNormalListView lv = (StickyListHeadersNormalListView) first.findViewById(R.id.daycomment_drafts_lv);
        TestSession.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // The long-press listener is called directly with no view for position 0, the only draft.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // The left button of the dialog confirms the delete.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_left).performClick();
        // The count is checked without idling, so confirming removes the draft from the adapter at
        // once.
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals("已删除", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
