/*
 * Covers composing and sending a dynamic from NewMsgActivity against the fake backend. The send
 * test builds the composer with a photo and a child id and records a voice note through the
 * recorder dialog. Its send button queues a status-8 row and a SendBabyNewsService intent, the
 * test writes bytes into the voice file that row names, then runs the service and reads the
 * backend dump as JSON. The picker test follows the class-picker round trip through
 * startActivityForResult and receiveResult. The last test checks the two refusal toasts and the
 * offline path that stores a draft instead of starting a service.
 */
package cc.ixvaVia.childTeacher.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.ui.ClassActivityT;
import cc.ixvaVia.childTeacher.ui.NewMsgActivity;

/** A dynamic with a photo and a recorded voice note, composed for one child, is uploaded and published; the outbox row ends as sent. */
@RunWith(AppTestRunner.class)
public class PublishDynamicTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /**
     * Writes a small fixed byte sequence under the given name in the app's cache directory and
     * returns its absolute path. FileOutputStream overwrites any existing file of that name.
     * OutboxTest calls this to make its late photo appear at the path it composed with.
     */
    static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
        out.close();
        return f.getAbsolutePath();
    }

    @Test
    public void sendUploadsPhotoAndPublishes() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewMsgActivity.class);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo("p1.jpg"));
        start.putStringArrayListExtra("photos", photos);
        // The babys extra preselects child 1003 as the only recipient; the backend later lists
        // exactly that id as the dynamic's babies.
        start.putExtra("babys", "1003");
        NewMsgActivity a = Robolectric.buildActivity(NewMsgActivity.class, start).setup().get();
        ((EditText) a.findViewById(R.id.activity_new_msg_content_edittext)).setText("小刚今天画了一幅画");

        assertEquals("拍照", ((TextView) a.findViewById(R.id.activity_new_msg_camera_button)).getText().toString());
        // The picked photo shows in the strip; a dynamic without video offers no 播放.
        ViewGroup strip = (ViewGroup) a.findViewById(R.id.activity_new_msg_photos_horizontallistview);
        // isShown together with a non-zero height shows the strip is laid out and visible, not
        // merely present; one child view means one photo cell.
        assertTrue(strip.isShown() && strip.getHeight() > 0 && strip.getChildCount() == 1);
        assertFalse(a.findViewById(R.id.activity_new_msg_video_picture_play_button).isShown());
        assertEquals("视频", ((TextView) a.findViewById(R.id.new_msg_btn_selectvideo)).getText().toString());
        // A voice note: the recorder's pad starts recording on a tap and stops on the next, three seconds later.
        View voice = a.findViewById(R.id.activity_new_msg_camera_iv_voice);
        assertEquals(View.GONE, voice.getVisibility());
        // The record button opens an AlertDialog, and getLatestAlertDialog returns the one just
        // shown.
        a.findViewById(R.id.activity_new_msg_record_button).performClick();
        AlertDialog recorder = ShadowAlertDialog.getLatestAlertDialog();
        // The tap target is the parent of the recording image, not the image itself.
        View pad = (View) recorder.findViewById(R.id.common_recording_ib).getParent();
        pad.performClick();
        // Advances the main looper's clock by three seconds, so the recorder measures a
        // three-second note. The note later shows as 3'' and reaches the backend as voice_length
        // 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        pad.performClick();
        assertFalse(recorder.isShowing());
        assertEquals(View.VISIBLE, voice.getVisibility());
        assertEquals("3''", ((TextView) a.findViewById(R.id.activity_new_msg_camera_tv_voice)).getText().toString());
        a.findViewById(R.id.activity_new_msg_send_button).performClick();

        // Sending finishes the composer and hands the work to a started service instead of
        // uploading in place.
        assertTrue(a.isFinishing());
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(SendBabyNewsService.class.getName(), service.getComponent().getClassName());
        // The queued dynamic is stored with status 8 before the service runs, and exactly one such
        // row must exist.
        List<SendBabyNews> waiting = Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 8);
        assertEquals(1, waiting.size());
        // The microphone's bytes, which the host's recorder does not write.
        FileOutputStream amr = new FileOutputStream(waiting.get(0).getMusic());
        amr.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
        amr.close();

        Robolectric.buildService(SendBabyNewsService.class, service).create().startCommand(0, 1);
        // Waits until the service has moved the row to status 1.
        TestSession.idleUntil(() -> Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 1).size() == 1);

        JSONObject state = JSON.parseObject(Backend.dump());
        JSONObject sent = null;
        // Finds the published dynamic by its text. If none matches, sent stays null and the next
        // assertion throws a NullPointerException instead of an assertion failure.
        for (Object o : state.getJSONArray("dynamics")) {
            if ("小刚今天画了一幅画".equals(((JSONObject) o).getString("content"))) {
                sent = (JSONObject) o;
            }
        }
        assertEquals("[\"1003\"]", sent.getJSONArray("babies").toJSONString());
        // The photo went to the upload host first, and the dynamic names the stored file.
        String img = sent.getJSONArray("imgs").getString(0);
        // The media array lists the files the upload host stored. The image name in the dynamic
        // must be one of them, which shows the upload came before publishing; the name doubles as
        // the failure message.
        assertTrue(img, state.getJSONArray("media").contains(img));
        assertTrue(state.getJSONArray("media").contains(sent.getString("voice")));
        assertEquals("3", sent.getString("voice_length"));
    }

    @Test
    public void recipientsComeFromTheClassPicker() {
        NewMsgActivity a = Robolectric.buildActivity(NewMsgActivity.class,
                new Intent().putExtra("babys", "1002")).setup().get();
        a.findViewById(R.id.activity_new_msg_preson_button).performClick();
        // The person button starts ClassActivityT for a result, passing mode 1 as an extra.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ClassActivityT.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.intent.getIntExtra("mode", 0));

        // The picker is built from the exact intent the composer sent, so it sees the same extras.
        final ClassActivityT classes = Robolectric.buildActivity(ClassActivityT.class, pick.intent).setup().get();
        // The picker fills its list after setup; the hidden progress view marks the list as ready.
        TestSession.idleUntil(() -> classes.findViewById(R.id.view_class_layout_progress_view).getVisibility() != View.VISIBLE);
        assertTrue(classes.findViewById(R.id.activity_baby_list_select_all).isShown());
        View tick = classes.findViewById(R.id.view_baby_sign_in_baby_item_name_call);
        assertTrue(tick.isShown() && tick.getHeight() > 1); // the tick, not a 1px line
        classes.findViewById(R.id.activity_baby_list_select_all).performClick();
        classes.findViewById(R.id.view_title_bar_right_button).performClick();
        // The data extra carries the chosen children's ids; select-all over the seeded class
        // yields three.
        ArrayList<String> chosen = shadowOf(classes).getResultIntent().getStringArrayListExtra("data");
        assertEquals(3, chosen.size());
        assertTrue(chosen.containsAll(Arrays.asList("1001", "1002", "1003")));

        // Feeds the picker's result back to the composer as if the system delivered it. It passes
        // the original request intent so the matching request code is found.
        shadowOf(a).receiveResult(pick.intent, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        // The count label shows the three chosen children, replacing the single preselected one.
        assertEquals("3", ((TextView) a.findViewById(R.id.activity_new_msg_preson_count_textview)).getText().toString());
    }

    @Test
    public void refusedOrKeptAsDraft() {
        NewMsgActivity a = Robolectric.buildActivity(NewMsgActivity.class, new Intent()).setup().get();
        // An empty composer is refused first; with text but no child, the second toast follows.
        // Each check reads only the latest toast.
        a.findViewById(R.id.activity_new_msg_send_button).performClick();
        assertEquals("请输入文字或添加图片、语音、视频", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.activity_new_msg_content_edittext)).setText("没有选宝宝");
        a.findViewById(R.id.activity_new_msg_send_button).performClick();
        assertEquals("请先选择宝宝", ShadowToast.getTextOfLatestToast());

        // Without a network the dynamic is kept as a draft and no sending starts.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connectivity, and this setting stays in force
        // for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A fresh composer with a child preselected passes both earlier checks, so only the
        // missing network decides the outcome.
        a = Robolectric.buildActivity(NewMsgActivity.class, new Intent().putExtra("babys", "1001")).setup().get();
        ((EditText) a.findViewById(R.id.activity_new_msg_content_edittext)).setText("离线写的");
        a.findViewById(R.id.activity_new_msg_send_button).performClick();
        assertEquals("网络不可用，已保存到草稿箱", ShadowToast.getTextOfLatestToast());
        // No service intent was queued, so no upload starts.
        assertNull(shadowOf(a).getNextStartedService());
        // The draft is stored with status 9 under the logged-in user, holding the typed text as
        // its description.
        List<SendBabyNews> drafts = Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 9);
        assertEquals(1, drafts.size());
        assertEquals("离线写的", drafts.get(0).getDescription());
    }
}
