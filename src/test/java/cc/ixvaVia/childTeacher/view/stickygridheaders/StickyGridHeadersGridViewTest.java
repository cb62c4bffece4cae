package cc.ixvaVia.childTeacher.view.stickygridheaders;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cc.ixvaVia.childTeacher.AppTestRunner;

/**
 * The sign-in overview shows each class's children under the class name: a group starts on a new
 * row under its header row, whatever the column count.
 */
@RunWith(AppTestRunner.class)
public class StickyGridHeadersGridViewTest {

    private static final String[] NAMES = { "a", "b", "c", "d", "e" };
    private static final long[] CLASSES = { 1, 1, 1, 2, 2 };

    private static class Adapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        @Override
        public int getCount() {
            return NAMES.length;
        }

        @Override
        public Object getItem(int position) {
            return NAMES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            tv.setText(NAMES[position]);
            return tv;
        }

        @Override
        public long getHeaderId(int position) {
            return CLASSES[position];
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            tv.setText("class " + CLASSES[position]);
            return tv;
        }
    }

    private static String headerText(ListAdapter adapter, int position, ViewGroup parent) {
        ViewGroup cell = (ViewGroup) adapter.getView(position, null, parent);
        return ((TextView) cell.getChildAt(0)).getText().toString();
    }

    @Test
    public void groupsItemsUnderTheHeaderOfTheirHeaderId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new Adapter());
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 800);

        ListAdapter rows = grid.getAdapter();
        // header 1 | (header) / a | b / c | (pad) / header 2 | (header) / d | e
        Object[] expected = { null, null, "a", "b", "c", null, null, null, "d", "e" };
        assertEquals(expected.length, rows.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("grid position " + i, expected[i], rows.getItem(i));
            assertEquals("grid position " + i, expected[i] != null, rows.isEnabled(i));
        }
        assertEquals("class 1", headerText(rows, 0, grid));
        assertEquals("class 2", headerText(rows, 6, grid));
        assertEquals(View.VISIBLE, rows.getView(6, null, grid).getVisibility());
        assertEquals(View.INVISIBLE, rows.getView(7, null, grid).getVisibility());
        assertEquals(View.INVISIBLE, rows.getView(5, null, grid).getVisibility());
    }
}
