package cc.ixvaVia.childTeacher.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cc.ixvaVia.childTeacher.AppTestRunner;

/** The contacts screen jumps its list to the letter the finger is on in the index bar. */
@RunWith(AppTestRunner.class)
public class SideBarTest {

    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }

    @Test
    public void reportsTheLetterUnderTheFingerOncePerChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideBar bar = new SideBar(activity);
        // 27 rows (A to Z, then "#") of 10 px each.
        bar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 30, 270);
        final List<String> letters = new ArrayList<String>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });

        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 8));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 25));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 265));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 265));

        assertEquals(3, letters.size());
        assertEquals("A", letters.get(0));
        assertEquals("C", letters.get(1));
        assertEquals("#", letters.get(2));
    }
}
