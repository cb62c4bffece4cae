/*
 * Drives the homework list screen under Robolectric against the test backend. Each test resets the
 * backend's data and logs in before building the activity, then waits on the list adapter or the
 * prompt view instead of a fixed delay. One test checks a row's title and walks the long-press
 * menu through to deletion, then confirms the deletion in Backend.dump(). The other logs in with
 * an account that has no homework and expects the empty prompt.
 */
package cc.ixvaVia.childTeacher.homework;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.ui.HomeWorkActivity;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView;

@RunWith(AppTestRunner.class)
public class HomeWorkListTest {

    @Before
    public void setUp() {
        Backend.start();
        // The data is reset before every test because the delete test removes the seeded homework
        // while the other tests count rows.
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /** The teacher sees the class's homework and deletes her own through the long-press menu. */
    @Test
    public void listsHomeworkAndDeletesOwn() {
        HomeWorkActivity a = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
        assertEquals("发布", ((TextView) a.findViewById(R.id.view_title_bar_right_button)).getHint().toString());
        PullToUpdateListView list = (PullToUpdateListView) a.findViewById(R.id.fragment_list_listview);
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 1);
        // The list has no size until it is measured and laid out, and only then does getChildAt
        // return rows to inspect.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View row = list.getChildAt(1); // row 0 is the pull header
        assertEquals("亲子手工", ((TextView) row.findViewById(R.id.list_home_work_item_title)).getText().toString());

        // The listener is called directly with position 1, the same row fetched above, so the menu
        // is built for that homework.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_listdialog_ll_bottomBtns);
        assertEquals(3, items.getAdapter().getCount()); // details, delete, cancel: she is the author
        // Item 1 of the three is the delete entry, and the confirm dialog's left button accepts
        // it.
        items.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_left).performClick();
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 0);
        // An index of -1 means the title appears nowhere in the backend dump, so the delete
        // reached the stored data and not only the adapter.
        assertEquals(-1, Backend.dump().indexOf("亲子手工"));
    }

    /** A teacher whose classes have no homework gets the empty prompt, not an error. */
    @Test
    public void emptyListShowsPrompt() {
        TestSession.login("13800000003"); // 赵老师, class 102 only
        HomeWorkActivity a = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
        TestSession.idleUntil(() -> a.findViewById(R.id.fl_prompt).getVisibility() == View.VISIBLE);
        assertEquals("暂无作业", ((TextView) a.findViewById(R.id.tv_prompt)).getText().toString());
    }
}
