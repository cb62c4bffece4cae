/*
 * Exercises the update prompt shown after login and from Settings. Backend.publishVersion sets the
 * version the server announces, and the home screen then shows a dialog that Ui.dialog finds.
 * Pressing its negative button starts DownloadService with the download URL and a canCancel flag.
 * The preferences under CHILDTEACHERISUPDATA are cleared before each test, so no test starts with
 * the stored version the first test checks. The optional test runs the download service by hand
 * and checks the installer intent, while the forced test checks that the dialog cannot be
 * dismissed and that Settings repeats the same forced prompt.
 */
package cc.ixvaVia.childTeacher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.service.DownloadService;
import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.SettingActivity;

/** A newer version (from login or the Settings check) is offered or forced, downloaded and handed to the installer. */
@RunWith(AppTestRunner.class)
public class UpdateTest {

    /**
     * The Robolectric application, used both for the preference checks and for its queue of
     * started activities.
     */
    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the cleared state is in place before the home screen
        // reads it.
        app.getSharedPreferences(IndexActivity.CHILDTEACHERISUPDATA, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void optionalUpdateDownloadsAndInstalls() {
        Backend.publishVersion(2, "2.0 新的首页");
        TestSession.login(Backend.TEACHER_ACCOUNT);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();

        AlertDialog offer = Ui.dialog(null);
        // The offer's message is exactly the changelog text passed to publishVersion.
        assertEquals("2.0 新的首页", shadowOf(offer).getMessage().toString());
        // The home screen records the offered version, here 2, under CHILDTEACHERUP_DATA.
        assertEquals("2", app.getSharedPreferences(IndexActivity.CHILDTEACHERISUPDATA, Context.MODE_PRIVATE)
                .getString(IndexActivity.CHILDTEACHERUP_DATA, null));
        // Pressing the negative button is what starts the download in both tests.
        Ui.press(offer, DialogInterface.BUTTON_NEGATIVE);

        Intent start = shadowOf(index).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(AppContext.updatePath, start.getStringExtra("url"));
        // An optional update lets the download be cancelled.
        assertTrue(start.getBooleanExtra("canCancel", false));

        // Empties the application's queue of started activities, so the intent awaited below can
        // only come from the download.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the login opened
        }
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // peek waits without consuming the intent, which the next line then takes.
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must exist, with content, at the path the install intent points to.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void importantUpdateIsForcedAndCannotBeCancelled() {
        // Only the changelog text differs from the optional test, so that text alone is what makes
        // this update forced.
        Backend.publishVersion(2, "2.0 重要更新");
        TestSession.login(Backend.TEACHER_ACCOUNT);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();

        AlertDialog forced = Ui.dialog(null);
        assertFalse(shadowOf(forced).isCancelable());
        // The positive button is hidden, which leaves only the negative one, and that one
        // downloads.
        assertEquals(android.view.View.GONE, forced.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        Ui.press(forced, DialogInterface.BUTTON_NEGATIVE);
        Intent start = shadowOf(index).getNextStartedService();
        assertFalse(start.getBooleanExtra("canCancel", true));

        // The manual check in Settings reads the same changelog the same way.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The Settings check asks the backend again, and the version published above is still the
        // one it announces.
        settings.findViewById(R.id.setting_update).performClick();
        AlertDialog again = Ui.dialog(forced);
        assertFalse(shadowOf(again).isCancelable());
        Ui.press(again, DialogInterface.BUTTON_NEGATIVE);
        start = shadowOf(settings).getNextStartedService();
        assertEquals(AppContext.updatePath, start.getStringExtra("url"));
        // Settings starts the same download from AppContext.updatePath, and it still cannot be
        // cancelled.
        assertFalse(start.getBooleanExtra("canCancel", true));
    }
}
