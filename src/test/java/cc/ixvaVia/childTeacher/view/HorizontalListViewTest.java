package cc.ixvaVia.childTeacher.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cc.ixvaVia.childTeacher.AppTestRunner;

/** Photo strips and the picked-teacher strip open the item that was tapped, also once scrolled. */
@RunWith(AppTestRunner.class)
public class HorizontalListViewTest {

    private long time = 1000;

    private void layout(HorizontalListView hlv) {
        hlv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        hlv.layout(0, 0, 300, 100);
    }

    private void touch(HorizontalListView hlv, long down, int action, float x) {
        hlv.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, 50, 0));
    }

    private void tap(HorizontalListView hlv, float x) {
        long down = time;
        touch(hlv, down, MotionEvent.ACTION_DOWN, x);
        time += 50;
        touch(hlv, down, MotionEvent.ACTION_UP, x);
        time += 500;
    }

    @Test
    public void deliversTheTappedItemsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView hlv = new HorizontalListView(activity);
        hlv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 6;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
                return v;
            }
        });
        final List<Integer> clicked = new ArrayList<Integer>();
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        layout(hlv);

        tap(hlv, 150);

        // Drag 120 px to the left, then hold still so that the release does not fling.
        long down = time;
        touch(hlv, down, MotionEvent.ACTION_DOWN, 250);
        for (int x = 230; x >= 130; x -= 20) {
            time += 20;
            touch(hlv, down, MotionEvent.ACTION_MOVE, x);
            layout(hlv);
        }
        time += 300;
        touch(hlv, down, MotionEvent.ACTION_MOVE, 130);
        touch(hlv, down, MotionEvent.ACTION_UP, 130);
        layout(hlv);
        time += 500;

        // 150 px in view is 270 px into the strip: the third item.
        tap(hlv, 150);
        // The first item is now partly hidden; 10 px in view is 130 px in: the second item.
        tap(hlv, 10);

        assertEquals(3, clicked.size());
        assertEquals(1, (int) clicked.get(0));
        assertEquals(2, (int) clicked.get(1));
        assertEquals(1, (int) clicked.get(2));
    }
}
