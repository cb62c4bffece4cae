/*
 * Checks the principal's attendance page on the nursery-management screen against a backend where
 * two of five children were signed in today. The first test reads the day's counts and chart. It
 * then follows the detail screen into the list screen twice: once for children not signed in, once
 * for those not signed out. The second test steps back one day and checks that the counts and
 * chart empty and the forward arrow appears. Each screen is built by hand from the Intent the
 * previous one started, because Robolectric records started Activities rather than launching them.
 */
package cc.ixvaVia.childTeacher.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshStickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.ui.AttendanceDetailActivity;
import cc.ixvaVia.childTeacher.ui.LookSignInActivity;
import cc.ixvaVia.childTeacher.ui.NurseryManageActivity;

/**
 * The fixed 360x640 dp screen is what Ui.onScreen measures against; a view pushed below it fails
 * the check.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SchoolAttendanceTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.BOSS_ACCOUNT);
        // Signs in children 1001 and 1004 through the backend as the principal, which gives the
        // page 2 signed in out of 5.
        Sign.in("1001,1004");
    }

    /** The principal sees today's school-wide counts and chart, then the children not signed in and not signed out. */
    @Test
    public void showsDayAndWhoIsMissing() {
        NurseryManageActivity m = Robolectric.buildActivity(NurseryManageActivity.class).setup().get();
        m.findViewById(R.id.screens_nursery_manage_tab_attendance).performClick();
        // The page's views exist only after the tab has inflated it, hence the null check before
        // reading the count.
        TestSession.idleUntil(() -> m.findViewById(R.id.attendance_manage_tv_signin) != null
                && "2人".equals(((TextView) m.findViewById(R.id.attendance_manage_tv_signin)).getText().toString()));
        assertEquals("5人", ((TextView) m.findViewById(R.id.attendance_manage_tv_total)).getText().toString());
        // The chart holder has one child view when the day has sign-ins; the previous day, with
        // none, has zero.
        assertEquals(1, ((LinearLayout) m.findViewById(R.id.attendance_manage_ll_achart)).getChildCount());
        // The page's unused 发布 control stays hidden.
        View page = (View) m.findViewById(R.id.attendance_manage_tv_total).getParent();
        assertEquals(View.GONE, page.findViewById(R.id.action).getVisibility());

        Ui.onScreen(m, R.id.attendance_manage_ll_achart, R.id.attendance_manage_tv_date, R.id.attendance_manage_btn_left,
                R.id.attendance_manage_btn_right, R.id.attendance_manage_tv_detail);

        m.findViewById(R.id.attendance_manage_tv_detail).performClick();
        Intent detail = shadowOf(m).getNextStartedActivity();
        AttendanceDetailActivity d = Robolectric.buildActivity(AttendanceDetailActivity.class, detail).setup().get();
        d.findViewById(R.id.screens_attendance_detail_no_sign_in).performClick();
        // Not signed in: the three children outside the signed-in pair must be listed, and the two
        // signed in must not.
        String shown = shownNames(shadowOf(d).getNextStartedActivity());
        assertTrue(shown, shown.contains("小红") && shown.contains("小刚") && shown.contains("天天"));
        assertTrue(shown, !shown.contains("小明") && !shown.contains("丽丽"));

        // Not signed out: signed in and not yet out.
        d.findViewById(R.id.screens_attendance_detail_no_sign_out).performClick();
        // Each name is followed by one space, so this exact string fixes both the order and that
        // only these two are listed.
        assertEquals("小明 丽丽 ", shownNames(shadowOf(d).getNextStartedActivity()));
    }

    /** Opens the list of children that the detail screen started and gives their names in order. */
    private String shownNames(Intent look) {
        // Fails early if the detail screen started something other than the list screen.
        assertEquals(LookSignInActivity.class.getName(), look.getComponent().getClassName());
        LookSignInActivity l = Robolectric.buildActivity(LookSignInActivity.class, look).setup().get();
        GridView grid = ((PullToRefreshStickyGridHeadersGridView) l.findViewById(R.id.looksignin_gv)).getRefreshableView();
        // The list loads over the network; waiting for a non-empty adapter assumes every list
        // asked for here has at least one child.
        TestSession.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView name = (TextView) cell.findViewById(R.id.view_baby_sign_in_baby_item_name_textview);
            // Cells without the name view are skipped, so only children's names end up in the
            // string.
            if (name != null) {
                names.append(name.getText()).append(' ');
            }
        }
        return names.toString();
    }

    /** Today cannot step forward; the previous day loads its own counts and offers the way back. */
    @Test
    public void stepsToPreviousDay() {
        NurseryManageActivity m = Robolectric.buildActivity(NurseryManageActivity.class).setup().get();
        m.findViewById(R.id.screens_nursery_manage_tab_attendance).performClick();
        TestSession.idleUntil(() -> m.findViewById(R.id.attendance_manage_tv_signin) != null
                && "2人".equals(((TextView) m.findViewById(R.id.attendance_manage_tv_signin)).getText().toString()));
        // On today the forward arrow is INVISIBLE rather than GONE, so it still keeps its place in
        // the row.
        assertEquals(View.INVISIBLE, m.findViewById(R.id.attendance_manage_btn_right).getVisibility());

        m.findViewById(R.id.attendance_manage_btn_left).performClick();
        // Waits for the previous day's reply: nobody was signed in that day, so the count drops to
        // 0人.
        TestSession.idleUntil(() -> "0人".equals(((TextView) m.findViewById(R.id.attendance_manage_tv_signin)).getText().toString()));
        assertEquals(View.VISIBLE, m.findViewById(R.id.attendance_manage_btn_right).getVisibility());
        assertEquals(0, ((LinearLayout) m.findViewById(R.id.attendance_manage_ll_achart)).getChildCount());
    }
}
