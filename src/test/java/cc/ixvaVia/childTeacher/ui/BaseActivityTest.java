package cc.ixvaVia.childTeacher.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.widget.FrameLayout;

import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.util.ActivityManager;

/** Logout and the message receiver close every open screen through the stack BaseActivity keeps. */
@RunWith(AppTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        FrameLayout content;
        boolean viewFirst;

        @Override
        protected void initView() {
            content = new FrameLayout(this);
            setContentView(content);
        }

        @Override
        protected void setListener() {
        }

        @Override
        protected void fillData() {
            viewFirst = content != null;
            showLoadDialog();
        }
    }

    @Test
    public void screensAreTrackedUntilClosed() {
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = first.get();
        assertTrue(screen.viewFirst);
        assertTrue(screen.mLoadingDialog.isShowing());
        screen.closeProgressLoadingDialog();
        assertFalse(screen.mLoadingDialog.isShowing());
        assertSame(screen, ActivityManager.getScreenManager().currentActivity());
        assertTrue(ActivityManager.getScreenManager().findActivity(Screen.class));

        ActivityManager.getScreenManager().popAllActivity();
        assertTrue(screen.isFinishing());
        first.pause().stop().destroy();
        assertFalse(ActivityManager.getScreenManager().findActivity(Screen.class));
    }
}
