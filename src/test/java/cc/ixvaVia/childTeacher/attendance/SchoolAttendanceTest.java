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

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.ui.AttendanceDetailActivity;
import cc.ixvaVia.childTeacher.ui.LookSignInActivity;
import cc.ixvaVia.childTeacher.ui.NurseryManageActivity;

@RunWith(AppTestRunner.class)
public class SchoolAttendanceTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.BOSS_ACCOUNT);
        Sign.in("1001,1004");
    }

    /** ATT-3: the principal sees today's school-wide counts and chart, then the children not signed in. */
    @Test
    public void showsDayAndWhoIsMissing() {
        NurseryManageActivity m = Robolectric.buildActivity(NurseryManageActivity.class).setup().get();
        m.findViewById(R.id.screens_nursery_manage_tab_attendance).performClick();
        TestSession.idleUntil(() -> m.findViewById(R.id.attendance_manage_tv_signin) != null
                && "2人".equals(((TextView) m.findViewById(R.id.attendance_manage_tv_signin)).getText().toString()));
        assertEquals("5人", ((TextView) m.findViewById(R.id.attendance_manage_tv_total)).getText().toString());
        assertEquals(1, ((LinearLayout) m.findViewById(R.id.attendance_manage_ll_achart)).getChildCount());

        m.findViewById(R.id.attendance_manage_tv_detail).performClick();
        Intent detail = shadowOf(m).getNextStartedActivity();
        AttendanceDetailActivity d = Robolectric.buildActivity(AttendanceDetailActivity.class, detail).setup().get();
        d.findViewById(R.id.screens_attendance_detail_no_sign_in).performClick();
        Intent look = shadowOf(d).getNextStartedActivity();
        assertEquals(LookSignInActivity.class.getName(), look.getComponent().getClassName());

        LookSignInActivity l = Robolectric.buildActivity(LookSignInActivity.class, look).setup().get();
        GridView grid = ((PullToRefreshStickyGridHeadersGridView) l.findViewById(R.id.looksignin_gv)).getRefreshableView();
        TestSession.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView name = (TextView) cell.findViewById(R.id.view_baby_sign_in_baby_item_name_textview);
            if (name != null) {
                names.append(name.getText()).append(' ');
            }
        }
        String shown = names.toString();
        assertTrue(shown, shown.contains("小红") && shown.contains("小刚") && shown.contains("天天"));
        assertTrue(shown, !shown.contains("小明") && !shown.contains("丽丽"));
    }

    /** Today cannot step forward; the previous day loads its own counts and offers the way back. */
    @Test
    public void stepsToPreviousDay() {
        NurseryManageActivity m = Robolectric.buildActivity(NurseryManageActivity.class).setup().get();
        m.findViewById(R.id.screens_nursery_manage_tab_attendance).performClick();
        TestSession.idleUntil(() -> m.findViewById(R.id.attendance_manage_tv_signin) != null
                && "2人".equals(((TextView) m.findViewById(R.id.attendance_manage_tv_signin)).getText().toString()));
        assertEquals(View.INVISIBLE, m.findViewById(R.id.attendance_manage_btn_right).getVisibility());

        m.findViewById(R.id.attendance_manage_btn_left).performClick();
        TestSession.idleUntil(() -> "0人".equals(((TextView) m.findViewById(R.id.attendance_manage_tv_signin)).getText().toString()));
        assertEquals(View.VISIBLE, m.findViewById(R.id.attendance_manage_btn_right).getVisibility());
        assertEquals(0, ((LinearLayout) m.findViewById(R.id.attendance_manage_ll_achart)).getChildCount());
    }
}
