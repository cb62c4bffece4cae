/*
 * Launches the app once under Robolectric, starting from the launcher activity that the package
 * manager reports for the app's own package. It then keeps building each activity the current
 * screen has started until none is pending. The decor view of the last screen is printed as an
 * indented tree and drawn into a PNG. print walks the tree and uses safeName for resource ids.
 */
package cc.ixvaVia.childTeacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the Application from the manifest, then the launcher activity, follows the start
 * to the login screen, prints that screen's view tree and writes target/screenshots/launch.png.
 * Run it with {@code mvn -q test -Dtest=LaunchApp}.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The backend is started before the first activity is built, so any request made during
        // the start chain has a server to reach.
        backend.Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("launcher activity: " + launch.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // idleFor advances the main looper's clock by five seconds, so delayed posts such as a
        // splash timer run before the started-activity queue is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next;
        // getNextStartedActivity removes the intent it returns, so the loop ends once the newest
        // screen has started nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + next.getComponent().getClassName());
            // Each screen is built with the intent that started it, so its extras reach it as they
            // would on a device.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("screen: " + activity.getClass().getName());
        print(root, "");
        // The size comes from the layout done by setup(); at w360dp-h640dp-xhdpi (2x density) that
        // is about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/launch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(View v, String indent) {
        // Ids of 0 or below, such as View.NO_ID (-1), get no name.
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Hidden views are not printed, but their children are still visited, so a visible child
        // of a gone parent still shows up.
        if (v.getVisibility() == View.VISIBLE) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View v) {
        try {
            // getResourceEntryName throws for ids that have no resource entry, for example ids
            // generated at run time; an empty name keeps the dump going.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
