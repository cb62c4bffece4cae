package cc.kind.child.view.crouton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cc.ixvaVia.childTeacher.AppTestRunner;

/**
 * Screens show a text notice in one of their containers (ToastUtils.showCrouton), or keep a
 * "sending" bar up while a request runs and cancel it when it ends.
 */
@RunWith(AppTestRunner.class)
public class CroutonTest {

    private Activity activity;
    private FrameLayout container;
    private int containerId;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        containerId = View.generateViewId();
        container.setId(containerId);
        activity.setContentView(container);
    }

    @Test
    public void textNoticeShowsInTheContainerAndLeavesByItself() {
        Crouton.showText(activity, "网络错误", Style.INFO, containerId);

        assertEquals(1, container.getChildCount());
        assertEquals("网络错误", ((TextView) container.getChildAt(0)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void barShownWithoutAutoHideStaysUntilCancelled() {
        View bar = new TextView(activity);
        Crouton crouton = Crouton.show(activity, bar, containerId, false);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertSame(container, bar.getParent());

        crouton.cancel(true);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void cancelAllTakesEveryNoticeAway() {
        Crouton.showText(activity, "a", Style.INFO, containerId);
        Crouton.show(activity, new TextView(activity), containerId, false);
        assertTrue(container.getChildCount() == 2);

        Crouton.cancelAllCroutons();
        assertEquals(0, container.getChildCount());
    }
}
