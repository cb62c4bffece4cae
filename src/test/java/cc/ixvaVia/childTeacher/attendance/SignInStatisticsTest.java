/*
 * Checks the monthly sign-in statistics screen for a teacher's class of three, with one child
 * signed in today. The first test reaches the screen from the sign-in screen's history control. It
 * checks the first row and the detail Intent that a row click starts. The second test opens the
 * screen directly and picks the previous month from the menu that the same control opens. Rows are
 * read by asking the adapter for fresh views, so they need not be laid out on screen.
 */
package cc.ixvaVia.childTeacher.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.bean.Statistics;
import cc.ixvaVia.childTeacher.ui.BabySignInActivity;
import cc.ixvaVia.childTeacher.ui.BabySignInStatisticsActivity;
import cc.ixvaVia.childTeacher.ui.BabySignInStatisticsDetailActivity;

@RunWith(AppTestRunner.class)
public class SignInStatisticsTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        // This sign-in is the only attendance this month, so the child signed in here is listed
        // first with one day.
        Sign.in("1003");
    }

    /** From the sign-in screen's history, the month's figures per child, the one who came first; a row opens her detail. */
    @Test
    public void showsMonthAndOpensChild() throws Exception {
        BabySignInActivity signIn = Robolectric.buildActivity(BabySignInActivity.class).setup().get();
        signIn.findViewById(R.id.activity_baby_sign_in_ll_history).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        BabySignInStatisticsActivity a = Robolectric.buildActivity(BabySignInStatisticsActivity.class, next).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.view_class_layout_babys_lv);
        // Three rows, one per child in the class, whether or not the child has records.
        TestSession.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);

        TextView name = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.baby_signin_statistics_item_tv_name);
        TextView sum = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.baby_signin_statistics_item_tv_sum);
        assertEquals("小刚", name.getText().toString());
        assertEquals("本月出勤 1 天", sum.getText().toString());
        // Row 1 has no sign-ins, so its sum shows the no-record text rather than 0 days.
        assertEquals("本月无记录", ((TextView) lv.getAdapter().getView(1, null, lv)
                .findViewById(R.id.baby_signin_statistics_item_tv_sum)).getText().toString());

        // No view is passed, so the list's click must be resolved from position 0 alone.
        lv.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BabySignInStatisticsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the row's Statistics bean as a Serializable extra under
        // "bean", and its title is the child's name.
        assertEquals("小刚", ((Statistics) detail.getSerializableExtra("bean")).getTitle());
    }

    /** Picking last month from the month menu loads that month: nobody came then. */
    @Test
    public void picksPreviousMonth() throws Exception {
        BabySignInStatisticsActivity a = Robolectric.buildActivity(BabySignInStatisticsActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.view_class_layout_babys_lv);
        TestSession.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        a.findViewById(R.id.activity_baby_sign_in_ll_history).performClick();
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, 1, 1); // entry 0 is this month, entry 1 the one before
        java.util.Calendar last = java.util.Calendar.getInstance();
        last.add(java.util.Calendar.MONTH, -1);
        // Calendar months run 0 to 11, so adding 1 gives the month number, padded to two digits as
        // the screen shows it. For example, a run in January steps back to month 11, which is
        // shown as "12".
        String month = String.format("%02d", last.get(java.util.Calendar.MONTH) + 1);
        TextView tvMonth = (TextView) a.findViewById(R.id.activity_baby_sign_in_tv_month);
        assertEquals(a.findViewById(R.id.activity_baby_sign_in_ll_history), tvMonth.getParent()); // the month is the tap target
        // The month label changes once the chosen month is applied; only then are the rows read.
        TestSession.idleUntil(() -> month.equals(tvMonth.getText().toString()));
        // The backend holds no sign-ins before today, so every row must show the no-record text
        // for last month.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            assertEquals("本月无记录", ((TextView) lv.getAdapter().getView(i, null, lv)
                    .findViewById(R.id.baby_signin_statistics_item_tv_sum)).getText().toString());
        }
    }
}
