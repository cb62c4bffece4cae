/*
 * Follows failed dynamics through the background resend. Two rows with status 6 are stored in the
 * local table. A connectivity broadcast, and then the retry alarm, each make the app ask for
 * SendBabyNewsService, and the test runs each requested start by hand. The first run fails again
 * because the photo file is missing, which schedules the alarm. Once the file exists, firing the
 * alarm's PendingIntent sends the post that has children. Constants.isSending is a static flag
 * shared with the service, so it is cleared before each test and polled to tell when a run has
 * ended.
 */
package cc.ixvaVia.childTeacher.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;

/** Failed dynamics are resent in the background when Wi-Fi comes back and by the 30-minute alarm. */
@RunWith(AppTestRunner.class)
public class SendRetryTest {

    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives a test, so it is cleared here for runStartedService's
        // wait to work from a known state.
        Constants.isSending = false;
    }

    /**
     * Stores a row with status 6 for the logged-in teacher, with one image path; babyIds may be
     * empty.
     */
    private SendBabyNews failed(String text, String babyIds, String img, String time) {
        SendBabyNews n = new SendBabyNews();
        n.setTeaid(AppContext.userid);
        n.setDescription(text);
        n.setInputtime(time);
        n.setBabyIds(babyIds);
        n.setParids("");
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add(img);
        n.setImgs(imgs);
        n.setStatus(6);
        Send_BabyNewsDAO.getInstance().insertData(n);
        return n;
    }

    /** Runs the service start the app asked for, and waits until the post has ended. */
    private void runStartedService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        // Robolectric records startService rather than running it, so the recorded Intent is
        // replayed here with start id 1.
        Robolectric.buildService(SendBabyNewsService.class, start).create().startCommand(0, 1);
        // The run is done when the flag is down and no row for the teacher has status 7.
        TestSession.idleUntil(() -> !Constants.isSending
                && Send_BabyNewsDAO.getInstance().countsData(AppContext.userid, 7) == 0);
    }

    @Test
    public void failedDynamicIsRetriedOnWifiAndByAlarm() throws IOException {
        File photo = new File(Constants.ImageSaveDir, "retry.jpg"); // not there yet: the upload fails
        failed("周末去公园", "1001", photo.getAbsolutePath(), "1700000000000");
        // A post with no children; the resend must leave it, and it still has status 6 at the end.
        failed("没有选孩子", "", photo.getAbsolutePath(), "1700000000001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi network when the broadcast below arrives.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Wi-Fi comes back: the failed post with children is resent (and fails again); the other is left.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedService();
        // No second service start was requested after the one just run.
        assertEquals(null, shadowOf(app).getNextStartedService());
        // Both rows still have status 6: the resent one failed again, and the other was not
        // touched.
        assertEquals(2, Send_BabyNewsDAO.getInstance().countsData(AppContext.userid, 6));

        // The failure set the retry alarm for 30 minutes later.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 30 minutes is 1,800,000 ms; the lower bound allows 10 s for the time between scheduling
        // and this check.
        assertTrue(alarm.triggerAtTime >= SystemClock.elapsedRealtime() + 1790000L);
        // Deliverable under the app's target SDK: addressed to the app, with a mutability flag.
        assertEquals(app.getPackageName(), shadowOf(alarm.operation).getSavedIntent().getPackage());
        assertTrue((shadowOf(alarm.operation).getFlags() & android.app.PendingIntent.FLAG_IMMUTABLE) != 0);

        // The photo is there now; the alarm fires and the post goes out.
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        out.write("photo".getBytes());
        out.close();
        try {
            // Sending the alarm's PendingIntent delivers what the app scheduled, which again asks
            // for the service.
            alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedService();
        // The post with children reached the backend; the one without children did not.
        assertTrue(Backend.dump().contains("周末去公园"));
        assertFalse(Backend.dump().contains("没有选孩子"));
        // After the successful send, one row has status 1 and the other still has status 6.
        assertEquals(1, Send_BabyNewsDAO.getInstance().countsData(AppContext.userid, 1));
        assertEquals(1, Send_BabyNewsDAO.getInstance().countsData(AppContext.userid, 6));
    }
}
