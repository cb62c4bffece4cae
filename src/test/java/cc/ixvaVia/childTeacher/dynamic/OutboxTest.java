/*
 * Drives one dynamic through a failed send and a resend from the outbox, checking the fake backend
 * at each stage. The test composes with a photo path whose file does not exist yet and runs the
 * send service by hand. It then waits until the DAO holds one status-6 row while the backend dump
 * still lacks the text. Next it opens DraftsTActivity with isDrafts false, reads the first row's
 * state label, creates the photo, taps the row's resend button and runs the service the outbox
 * started. The file must be written before the resend, and each service intent must be taken from
 * the activity that started it.
 */
package cc.ixvaVia.childTeacher.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.ui.DraftsTActivity;
import cc.ixvaVia.childTeacher.ui.NewMsgActivity;

/** A dynamic whose upload fails shows as failed in the outbox; resent, it waits, is published and drops out. */
@RunWith(AppTestRunner.class)
public class OutboxTest {

    /**
     * Runs before each test: the backend is started and reset, and only then is the teacher logged
     * in, so the login talks to the freshly reset backend.
     */
    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    @Test
    public void failedDynamicIsResentFromOutbox() throws Exception {
        // The photo file is not there yet, so its upload fails.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "late.jpg").getAbsolutePath();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewMsgActivity.class);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(path);
        start.putStringArrayListExtra("photos", photos);
        start.putExtra("babys", "1001");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the text is typed into them.
        NewMsgActivity composer = Robolectric.buildActivity(NewMsgActivity.class, start).setup().get();
        ((EditText) composer.findViewById(R.id.activity_new_msg_content_edittext)).setText("小明的新作品");
        composer.findViewById(R.id.activity_new_msg_send_button).performClick();
        // Robolectric does not run started services by itself, so the intent the send click queued
        // is replayed into a built SendBabyNewsService; startCommand(0, 1) passes flags 0 and
        // start id 1.
        Robolectric.buildService(SendBabyNewsService.class, shadowOf(composer).getNextStartedService()).create().startCommand(0, 1);
        // Polls until exactly one row of this user has status 6, the state the outbox below
        // reports as failed; the backend dump must not yet hold the text.
        TestSession.idleUntil(() -> Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 6).size() == 1);
        assertTrue(!Backend.dump().contains("小明的新作品"));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), DraftsTActivity.class);
        // With isDrafts false, the activity is opened as the outbox this test checks.
        open.putExtra("isDrafts", false);
        final DraftsTActivity outbox = Robolectric.buildActivity(DraftsTActivity.class, open).setup().get();
        ListView list = (ListView) outbox.findViewById(R.id.activity_drafts_list);
        // A null convertView makes the adapter build a fresh row from its current data, so the row
        // shows the state at this moment; that is why the row is built again after the resend.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("发送失败", ((TextView) row.findViewById(R.id.view_drafts_item_state)).getText().toString());
        assertEquals(((View) list.getParent()).getHeight(), list.getBottom()); // the list ends the screen

        // Writes the missing file at the very cache path the dynamic recorded, so the resend's
        // upload finds it.
        PublishDynamicTest.photo("late.jpg");
        row.findViewById(R.id.view_drafts_item_sent_button).performClick();
        row = list.getAdapter().getView(0, null, list); // handed to the send service, not sent yet
        assertEquals("等待发送", ((TextView) row.findViewById(R.id.view_drafts_item_state)).getText().toString());
        // The resend was started by the outbox activity, so its service intent is taken from that
        // shadow, not from the composer's.
        Robolectric.buildService(SendBabyNewsService.class, shadowOf(outbox).getNextStartedService()).create().startCommand(0, 1);
        // The empty-list view turning visible marks the sent row leaving the outbox; the adapter
        // count and the backend dump then confirm it.
        TestSession.idleUntil(() -> outbox.findViewById(R.id.nodate_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Backend.dump().contains("小明的新作品"));
    }
}
