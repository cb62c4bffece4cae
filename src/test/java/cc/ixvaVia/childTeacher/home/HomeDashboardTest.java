/*
 * Checks the principal's home screen against seeded data. The test inserts two status-3 rows for
 * the principal, injects two group messages into EMChatManager, then builds IndexActivity and
 * reads the header texts, the module grid and the badges. The message badge and the review count
 * arrive after setup, so both are polled with idleUntil. AppContext.dynamic_count is static, so it
 * is zeroed before each test and the wait cannot pass on a value left by an earlier test. item()
 * builds a grid cell straight from the adapter, and PortalWebTest reuses it.
 */
package cc.ixvaVia.childTeacher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.ui.IndexActivity;

/** The home screen shows the teacher, the school, the enabled modules and the badges (drafts, chat, review). */
@RunWith(AppTestRunner.class)
public class HomeDashboardTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        AppContext.dynamic_count = 0;
    }

    /** The grid cell of a module (the seeded school enables all 13, so module n sits at n-1). */
    static View item(GridView grid, int module) {
        // A null convertView makes the adapter inflate a new cell, so the result does not depend
        // on which cells the grid has laid out.
        return grid.getAdapter().getView(module - 1, null, grid);
    }

    @Test
    public void principalSeesModulesDraftsAndPendingDynamics() {
        // The rows below take their owner from AppContext.userid, so login must come before the
        // inserts.
        TestSession.login(Backend.BOSS_ACCOUNT);
        for (int i = 0; i < 2; i++) {
            SendBabyNews failed = new SendBabyNews();
            failed.setTeaid(AppContext.userid);
            failed.setStatus(3);
            failed.setDescription("未发出的动态");
            Send_BabyNewsDAO.getInstance().insertData(failed);
        }
        // Two unread messages in a baby's parent group.
        for (int i = 0; i < 2; i++) {
            // The messages reach the chat manager before the activity exists, so the unread count
            // is there when the home screen asks for it.
            EMChatManager.getInstance().receiveMessage(
                    new EMMessage("p1001", "g1001", EMConversation.EMConversationType.GroupChat, "老师好"));
        }
        final IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();

        assertEquals(AppContext.username, Ui.text(index, R.id.activity_main_menu_teacher_name));
        assertEquals("阳光幼儿园", Ui.text(index, R.id.activity_main_menu_school_name));
        GridView grid = (GridView) index.findViewById(R.id.index_listview);
        // The grid lists all 13 modules the seeded school enables.
        assertEquals(13, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, index.findViewById(R.id.index_draft_number).getVisibility());
        assertEquals("2", Ui.text(index, R.id.index_draft_number));

        TestSession.idleUntil(() -> index.findViewById(R.id.index_message_number).getVisibility() == View.VISIBLE);
        // The check is a lower bound: the two injected messages must at least be counted.
        assertTrue(Integer.parseInt(Ui.text(index, R.id.index_message_number)) >= 2);

        // One dynamic waits for the principal's review: the review module shows it.
        TestSession.idleUntil(() -> AppContext.dynamic_count == 1);
        // Module 11's cell is checked against string index_viewname_12; here the label's resource
        // number is one above the module number.
        View review = item(grid, 11);
        assertEquals(index.getString(R.string.index_viewname_12),
                ((TextView) review.findViewById(R.id.index_item_text)).getText().toString());
        TextView badge = (TextView) review.findViewById(R.id.indexitem_message_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, item(grid, 13).findViewById(R.id.index_item_Btn).getVisibility());
        ImageView icon12 = (ImageView) item(grid, 12).findViewById(R.id.index_item_image);
        // Robolectric records the resource a drawable was created from, and its entry name
        // identifies the icon without comparing bitmaps.
        assertEquals("index_view_12",
                index.getResources().getResourceEntryName(shadowOf(icon12.getDrawable()).getCreatedFromResId()));
    }
}
