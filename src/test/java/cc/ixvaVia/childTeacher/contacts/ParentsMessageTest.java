package cc.ixvaVia.childTeacher.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.bean.IM;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.IMDAO;
import cc.ixvaVia.childTeacher.ui.ChooseChatActivity;
import cc.ixvaVia.childTeacher.ui.ParentsMessageActivity;

/**
 * The older private messages, opened from the chat hub: the parents' messages fetched from the server, per
 * child, then a child's conversation with a voice note, a message written there and a failed one sent again.
 */
@RunWith(AppTestRunner.class)
public class ParentsMessageTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
    }

    private static void layout(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
    }

    private static IM row(ListView lv, int i) {
        return (IM) lv.getAdapter().getItem(i);
    }

    /** The row with this text, -1 if none. */
    private static int indexOf(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (text.equals(row(lv, i).getText())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void seededMessagesVoiceSendAndResend() {
        ChooseChatActivity hub = Robolectric.buildActivity(ChooseChatActivity.class).setup().get();
        hub.findViewById(R.id.screens_choose_chat_parents).performClick();
        ParentsMessageActivity a = Robolectric.buildActivity(ParentsMessageActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.screens_list);
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 2); // the last message of each child
        Set<String> last = new HashSet<String>();
        last.add(row(lv, 0).getBid() + row(lv, 0).getText());
        last.add(row(lv, 1).getBid() + row(lv, 1).getText());
        assertTrue(last.contains("1001老师您好，明天小明请假一天。"));
        assertTrue(last.contains("1002小红最近咳嗽，请多给她喝水。"));
        assertEquals(View.GONE, a.findViewById(R.id.screens_parents_message_input_bar).getVisibility());

        int ming = "1001".equals(row(lv, 0).getBid()) ? 0 : 1;
        layout(lv);
        lv.performItemClick(lv.getChildAt(ming), ming, 0);
        assertEquals(1, lv.getAdapter().getCount());
        layout(lv);
        assertEquals("小明爸爸: ", ((TextView) lv.getChildAt(0).findViewById(R.id.im_item_left_tv_name)).getText().toString());
        assertTrue(lv.getChildAt(0).findViewById(R.id.im_item_left_tv_content).isShown());
        assertFalse(lv.getChildAt(0).findViewById(R.id.im_item_right_tv_content).isShown()); // a parent's message on its side only

        // The parent's voice note plays from the media host.
        final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        lv.getChildAt(0).findViewById(R.id.im_item_left_ll_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());

        // A message written here reaches the server and shows as sent.
        Ui.type(a, R.id.screens_chat_input, "明天见");
        Ui.click(a, R.id.screens_chat_send);
        TestSession.idleUntil(() -> indexOf(lv, "明天见") >= 0 && row(lv, indexOf(lv, "明天见")).getMsgStatus() == 0);
        assertTrue(Backend.dump().contains("\"bid\":\"1001\",\"text\":\"明天见\""));
        layout(lv);
        View mine = lv.getChildAt(indexOf(lv, "明天见"));
        assertTrue(mine.findViewById(R.id.im_item_right_tv_content).isShown());
        assertFalse(mine.findViewById(R.id.im_item_left_tv_name).isShown()); // no parent's name above the teacher's message

        // With the session gone the send fails, without a re-login dialog on this screen, and is sent again on a tap.
        String token = AppContext.token;
        AppContext.token = "expired";
        Ui.type(a, R.id.screens_chat_input, "收到");
        Ui.click(a, R.id.screens_chat_send);
        Ui.toast("登录失效,请重新登录~");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        int failed = indexOf(lv, "收到");
        assertEquals(2, row(lv, failed).getMsgStatus());
        AppContext.token = token;
        View resend = lv.getAdapter().getView(failed, null, lv).findViewById(R.id.im_item_right_iv_status);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertNotNull(((ImageView) resend).getDrawable()); // the failure icon, not a bare square
        resend.performClick();
        TestSession.idleUntil(() -> row(lv, indexOf(lv, "收到")).getMsgStatus() == 0);
        assertTrue(Backend.dump().contains("\"bid\":\"1001\",\"text\":\"收到\""));
        assertEquals(View.GONE, lv.getAdapter().getView(indexOf(lv, "收到"), null, lv)
                .findViewById(R.id.im_item_right_iv_status).getVisibility());
    }

    /** A child whose older message shares its time with another child's last one is listed once. */
    @Test
    public void childListedOnceWhenMessageTimesMeet() {
        ListView lv = (ListView) Robolectric.buildActivity(ParentsMessageActivity.class).setup().get().findViewById(R.id.screens_list);
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 2);
        IM hong = new IM();
        hong.setAppType("parent");
        hong.setText("明天我来接小红。");
        hong.setInputtime(row(lv, "1001".equals(row(lv, 0).getBid()) ? 0 : 1).getInputtime()); // 小明's last message time
        IMDAO.getInstance().insertData("1002", Collections.singletonList(hong));

        ListView again = (ListView) Robolectric.buildActivity(ParentsMessageActivity.class).setup().get().findViewById(R.id.screens_list);
        TestSession.idleUntil(() -> again.getAdapter().getCount() >= 2);
        assertEquals(2, again.getAdapter().getCount());
    }
}
