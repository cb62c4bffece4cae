package cc.ixvaVia.childTeacher.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cc.ixvaVia.childTeacher.AppTestRunner;

/** The contacts list reloads when pulled down, and asks for more when pushed up at its end. */
@RunWith(AppTestRunner.class)
public class XListViewTest {

    private XListView list;
    private int refreshes;
    private int loads;
    private long time;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "a", "b", "c" }));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** A finger from fromY to toY in steps of 20 px, then lifted. */
    private void drag(float fromY, float toY) {
        long down = time;
        list.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        float step = toY > fromY ? 20 : -20;
        for (float y = fromY + step; Math.abs(y - toY) >= 20 || y == toY; y += step) {
            time += 16;
            list.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, 100, y, 0));
            layout();
            if (y == toY) {
                break;
            }
        }
        time += 16;
        list.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, 100, toY, 0));
        layout();
    }

    @Test
    public void pullDownRefreshesOnceUntilStopped() {
        drag(100, 600);
        assertEquals(1, refreshes);
        drag(100, 600);
        assertEquals(1, refreshes);
        list.stopRefresh();
        drag(100, 600);
        assertEquals(2, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void shortPullDoesNotRefresh() {
        drag(100, 140);
        assertEquals(0, refreshes);
    }

    @Test
    public void pushUpAtTheEndLoadsMoreUnlessTheFooterIsOff() {
        list.setFooterEnable(false);
        drag(600, 100);
        assertEquals(0, loads);
        list.setFooterEnable(true);
        drag(600, 100);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }
}
