package cc.ixvaVia.childTeacher.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.bean.IM;
import cc.ixvaVia.childTeacher.common.IMDAO;
import cc.ixvaVia.childTeacher.ui.ChooseChatActivity;
import cc.ixvaVia.childTeacher.ui.ParentsMessageActivity;

/**
 * CON-5: the older private messages kept on the phone, opened from the chat hub: per-child overview, a conversation,
 * a voice note, resending.
 */
@RunWith(AppTestRunner.class)
public class ParentsMessageTest {

    private static final String VOICE = "http://" + Backend.IMG_HOST + "/public/seed/v1.amr";

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        long now = System.currentTimeMillis() / 1000;
        List<IM> ming = new ArrayList<IM>();
        ming.add(im("parent", "老师好", null, now - 300, 0, "f1"));
        ming.add(im("parent", "", VOICE, now - 200, 0, "f2"));
        ming.add(im("teacher", "明天见", null, now - 100, 2, "f3")); // failed to send
        IMDAO.getInstance().insertData("1001", ming);
        List<IM> hong = new ArrayList<IM>();
        hong.add(im("parent", "收到", null, now - 50, 0, "f4"));
        IMDAO.getInstance().insertData("1002", hong);
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
    }

    private static IM im(String appType, String text, String voice, long time, int status, String flag) {
        IM im = new IM();
        im.setAppType(appType);
        im.setText(text);
        im.setVoice(voice);
        im.setVoice_time(voice == null ? 0 : 3);
        im.setName("parent".equals(appType) ? "小明" : "李");
        im.setImpact(1);
        im.setInputtime(String.valueOf(time));
        im.setMsgStatus(status);
        im.setMsgStatusFlag(flag);
        return im;
    }

    private static void layout(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 20000); // each row holds both sides
    }

    @Test
    public void conversationVoiceAndResend() {
        ChooseChatActivity hub = Robolectric.buildActivity(ChooseChatActivity.class).setup().get();
        hub.findViewById(R.id.screens_choose_chat_parents).performClick();
        ParentsMessageActivity a = Robolectric.buildActivity(ParentsMessageActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.screens_list);
        assertEquals(2, lv.getAdapter().getCount()); // the last message of each child
        int ming = ((IM) lv.getAdapter().getItem(0)).getBid().equals("1001") ? 0 : 1;
        layout(lv);
        lv.performItemClick(lv.getChildAt(ming), ming, 0);
        assertEquals(3, lv.getAdapter().getCount());
        layout(lv);
        assertEquals("小明爸爸: ", ((TextView) lv.getChildAt(0).findViewById(R.id.im_item_left_tv_name)).getText().toString());

        // The parent's voice note plays from the media host.
        final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        lv.getChildAt(1).findViewById(R.id.im_item_left_ll_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());

        // The failed message is sent again and then shown as sent.
        View failed = lv.getAdapter().getView(2, null, lv).findViewById(R.id.im_item_right_iv_status);
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        TestSession.idleUntil(() -> ((IM) lv.getAdapter().getItem(2)).getMsgStatus() == 0);
        assertTrue(Backend.dump().contains("\"bid\":\"1001\",\"text\":\"明天见\""));
        assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.im_item_right_iv_status).getVisibility());
    }
}
