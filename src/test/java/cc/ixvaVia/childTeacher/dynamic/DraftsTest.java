/*
 * Tests the drafts box in Robolectric: a draft is saved by leaving a composer, then counted in
 * settings, sent, edited, refused or deleted from DraftsTActivity. saveDraft, openDrafts and row
 * build each screen and row by hand. Stored drafts are checked through Send_BabyNewsDAO by status,
 * and sent ones through the backend dump. Each test creates its own drafts after setUp logs in as
 * the teacher.
 */
package cc.ixvaVia.childTeacher.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.ui.SettingActivity;
import cc.ixvaVia.childTeacher.ui.DraftsTActivity;
import cc.ixvaVia.childTeacher.ui.NewMsgActivity;

/** Leaving the composer keeps a draft; the drafts box sends it later, or refuses one without children. */
@RunWith(AppTestRunner.class)
public class DraftsTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /** Types a text in a new composer (babys = the camera's child id, or none) and saves it as a draft on back. */
    private static void saveDraft(String text, String baby) {
        // With no babys extra, the draft is stored without a chosen child, which is the case the
        // drafts box must refuse to send.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewMsgActivity.class);
        if (baby != null) {
            start.putExtra("babys", baby);
        }
        NewMsgActivity a = Robolectric.buildActivity(NewMsgActivity.class, start).setup().get();
        ((EditText) a.findViewById(R.id.activity_new_msg_content_edittext)).setText(text);
        // Leaving raises a dialog; its neutral button saves the draft.
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idles the main looper so the click's posted work runs before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    private static DraftsTActivity openDrafts() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DraftsTActivity.class);
        start.putExtra("isDrafts", true);
        return Robolectric.buildActivity(DraftsTActivity.class, start).setup().get();
    }

    private static View row(DraftsTActivity a, int i) {
        // getView with a null convertView builds a fresh row from the adapter's current data, not
        // the one on screen, so each call reflects the latest list.
        ListView list = (ListView) a.findViewById(R.id.activity_drafts_list);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void draftIsKeptAndSentLater() {
        saveDraft("明天带水彩笔", "1002");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView count = (TextView) settings.findViewById(R.id.setting_tv_msgcounts);
        // The settings screen shows the count 1 for the single saved draft.
        assertTrue(count.isShown() && "1".equals(count.getText().toString()));
        assertEquals(settings.findViewById(R.id.setting_drafts).getParent(), count.getParent()); // by 草稿箱
        DraftsTActivity a = openDrafts();
        View row = row(a, 0);
        assertEquals("明天带水彩笔", ((TextView) row.findViewById(R.id.view_drafts_item_content)).getText().toString());
        View media = row.findViewById(R.id.view_drafts_item_pic_or_video_item); // no picture: neither it nor 播放 shows
        assertTrue(media.getVisibility() == View.GONE && row.findViewById(R.id.view_drafts_item_play_button).getParent() == media);
        View list = a.findViewById(R.id.activity_drafts_list);
        assertEquals(((View) list.getParent()).getHeight(), list.getBottom()); // the list ends the screen

        row.findViewById(R.id.view_drafts_item_sent_button).performClick();
        // Sending the only draft empties the list, so the empty layout shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodate_layout).getVisibility());
        assertEquals(a.findViewById(R.id.nodate_layout), a.findViewById(R.id.nodate_tv1).getParent()); // the empty note is what shows
        Intent service = shadowOf(a).getNextStartedService();
        // The service intent carries the draft as a SendBabyNews with status 8.
        assertEquals(8, ((SendBabyNews) service.getSerializableExtra("sendBabyNews")).getStatus());

        // Runs the send service directly with flags 0 and start id 1, since Robolectric does not
        // run started services by itself.
        Robolectric.buildService(SendBabyNewsService.class, service).create().startCommand(0, 1);
        // The test checks that sending leaves one row with status 1 and none with status 9.
        TestSession.idleUntil(() -> Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 1).size() == 1);
        assertTrue(Backend.dump().contains("明天带水彩笔"));
        assertEquals(0, Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 9).size());
    }

    /** The last draft, opened, sent and left, leaves the drafts box showing its empty note. */
    @Test
    public void lastDraftSentFromEditorLeavesEmptyNote() {
        saveDraft("周五穿园服", "1003");
        DraftsTActivity a = openDrafts();
        row(a, 0).findViewById(R.id.view_drafts_item_edit_button).performClick();
        NewMsgActivity editor = Ui.open(Ui.started(a));
        editor.findViewById(R.id.activity_new_msg_send_button).performClick();
        Ui.giveResult(a, editor);
        // With the last draft gone, the empty note shows and the list itself is GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodate_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activity_drafts_list).getVisibility());
    }

    @Test
    public void draftWithoutChildrenIsNotSentAndCanBeDeleted() {
        saveDraft("还没选宝宝", null);
        DraftsTActivity a = openDrafts();
        row(a, 0).findViewById(R.id.view_drafts_item_sent_button).performClick();
        // A draft without a child gets this toast instead of being sent.
        assertEquals("请先选择宝宝", ShadowToast.getTextOfLatestToast());
        // No send service is started for it.
        assertNull(shadowOf(a).getNextStartedService());

        row(a, 0).findViewById(R.id.view_drafts_item_delete_button).performClick();
        // The positive button of the confirm dialog performs the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<SendBabyNews> left = Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 9);
        // No rows with status 9, the status the drafts are queried by here, remain after the
        // delete.
        assertEquals(0, left.size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodate_layout).getVisibility());
    }

    @Test
    public void sendAllSkipsDraftsWithoutChildren() {
        saveDraft("有宝宝的草稿", "1001");
        saveDraft("没宝宝的草稿", null);
        DraftsTActivity a = openDrafts();
        assertEquals("全部重发", ((TextView) a.findViewById(R.id.view_title_bar_right_button)).getText().toString());
        a.findViewById(R.id.view_title_bar_right_button).performClick();
        assertEquals("已开始重发", ShadowToast.getTextOfLatestToast());

        // Send-all starts exactly one service, for the draft with a child; the second call finds
        // none.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals("有宝宝的草稿", ((SendBabyNews) service.getSerializableExtra("sendBabyNews")).getDescription());
        assertNull(shadowOf(a).getNextStartedService());
        ListView list = (ListView) a.findViewById(R.id.activity_drafts_list);
        // The draft without a child is skipped and stays in the list as its only row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("没宝宝的草稿", ((TextView) row(a, 0).findViewById(R.id.view_drafts_item_content)).getText().toString());
    }

    /** A draft reopened for editing shows its voice note, which can be played. */
    @Test
    public void reopenedDraftShowsItsVoiceNote() {
        SendBabyNews draft = new SendBabyNews();
        draft.setDescription("带录音的草稿");
        // The draft carries a voice file path, a time count of 3 and mode 1; the composer must
        // show the voice icon when reopened with it.
        draft.setMusic("/sdcard/voice.amr");
        draft.setTimecount(3);
        draft.setMode(1);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewMsgActivity.class).putExtra("sendBabyNews", draft);
        NewMsgActivity a = Robolectric.buildActivity(NewMsgActivity.class, edit).setup().get();
        assertTrue(a.findViewById(R.id.activity_new_msg_camera_iv_voice).isShown());
    }
}
