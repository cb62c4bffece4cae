/*
 * Starts the app as the launcher would, from the package's launch intent, lets the welcome
 * screen's delay pass and follows it to LoginActivity. There an empty account is submitted with a
 * filled password, and the test checks that the refusal happens on the screen itself: only the
 * account container gets an animation and no activity is started.
 */
package cc.ixvaVia.childTeacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;

@RunWith(AppTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherLeadsToLoginAndAnEmptyAccountIsRefused() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The welcome class is taken from the launch intent's component, so the test follows
        // whatever the manifest declares as the launcher.
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Advances the main looper three seconds of virtual time so the welcome screen's delayed
        // move to login runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText password = (EditText) login.findViewById(R.id.activity_login_password_edittext);
        ((EditText) login.findViewById(R.id.activity_login_account_edittext)).setText("");
        // A non-empty password makes the empty account the only reason for the refusal.
        password.setText("123456");
        login.findViewById(R.id.activity_login_ok_button).performClick();

        // refused on the spot: the account field shakes, the password field doesn't, nothing is sent or opened
        assertNotNull(login.findViewById(R.id.activity_login_account_container).getAnimation());
        assertNull(login.findViewById(R.id.activity_login_password_container).getAnimation());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
