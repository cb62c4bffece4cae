/*
 * Opens VideoActivity with INTENTTYPE "1" and presses the shoot button with synthetic touches. An
 * immediate release gets the too-short toast and leaves the send action invisible. Holding for
 * about 4.3 seconds of real time reveals send, and sending finishes the screen with RESULT_OK and
 * a "uri" extra.
 */
package cc.ixvaVia.childTeacher.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.ui.VideoActivity;

/** Holding the shoot button records a short video; a take under 4 seconds is refused. */
@RunWith(AppTestRunner.class)
public class RecordVideoTest {

    private static void touch(View v, int action) {
        // A single touch at (10, 10) with zero down and event times; the event is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // Idling after each touch runs whatever the touch posted before the test checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void holdToRecordThenSend() throws InterruptedException {
        Intent start = new Intent().putExtra(VideoActivity.INTENTTYPE, "1");
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, start).setup().get();
        View shoot = a.findViewById(R.id.shoot_button);
        View send = a.findViewById(R.id.action);
        assertEquals("拍摄视频", ((TextView) shoot).getText().toString());
        assertEquals("返回", ((TextView) a.findViewById(R.id.back)).getText().toString());

        touch(shoot, MotionEvent.ACTION_DOWN);
        touch(shoot, MotionEvent.ACTION_UP);
        assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, send.getVisibility());

        touch(shoot, MotionEvent.ACTION_DOWN);
        // The wait uses real sleeps, and 4300 ms rather than 4000 leaves a margin for the count of
        // whole seconds to reach 4.
        long end = System.currentTimeMillis() + 4300; // the take counts whole seconds
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            // Idling inside the loop lets the screen's posted work run while the button is held.
            shadowOf(Looper.getMainLooper()).idle();
        }
        touch(shoot, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, send.getVisibility());

        send.performClick();
        TestSession.idleUntil(() -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().hasExtra("uri"));
    }
}
