package cc.ixvaVia.childTeacher.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.ui.BabySignInActivity;

@RunWith(AppTestRunner.class)
public class BabySignInTest {

    private BabySignInActivity a;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        ActivityController<BabySignInActivity> c = Robolectric.buildActivity(BabySignInActivity.class).create();
        a = c.get();
        // The class's reply lands before the pager has built that class's page; the page then shows it.
        TestSession.idleUntil(() -> "全班 3 人".equals(text(R.id.activity_baby_sign_in_tv_total)));
        c.start().postCreate(null).resume().visible();
        ViewPager pager = (ViewPager) a.findViewById(R.id.activity_baby_sign_in_class_list_viewpager);
        grid = ((PullToRefreshGridView) pager.findViewById(R.id.view_class_layout_babys_gridview)).getRefreshableView();
        TestSession.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ticks the child whose name is shown in the grid, as the teacher does. */
    private void tick(String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) cell.findViewById(R.id.view_baby_sign_in_baby_item_name_textview)).getText().toString())) {
                grid.performItemClick(cell, i, 0);
                return;
            }
        }
        throw new AssertionError("no child " + name);
    }

    /** The view is on the screen whole: not hidden, clipped or of no size. */
    static void wholeOnScreen(View v) {
        Rect r = new Rect();
        assertTrue(v.isShown() && v.getGlobalVisibleRect(r) && r.height() == v.getHeight() && r.height() > 0);
    }

    /** Confirms the dialog that lists the ticked children and waits for the reply. */
    private void submit(String listed) {
        a.findViewById(R.id.activity_baby_sign_in_btn).performClick();
        assertEquals(listed, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_detail)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_right).performClick();
    }

    private JSONObject signOf(String babyId) {
        JSONObject signs = JSON.parseObject(Backend.dump()).getJSONObject("signs");
        for (String k : signs.keySet()) {
            if (k.endsWith("|" + babyId)) {
                return signs.getJSONObject(k);
            }
        }
        return null;
    }

    /** Signs one child in, then switches to sign-out mode and signs her out; the counts follow. */
    @Test
    public void signsInAndOut() {
        assertEquals("全班 3 人", text(R.id.activity_baby_sign_in_tv_total));
        assertEquals("已签到 0 人", text(R.id.activity_baby_sign_in_tv_send));
        // The class's children share a row, each with its whole name.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        wholeOnScreen(grid.getChildAt(2).findViewById(R.id.view_baby_sign_in_baby_item_name_textview));
        tick("小红");
        TestSession.idleUntil(() -> a.findViewById(R.id.activity_baby_sign_in_btn).isShown());
        wholeOnScreen(a.findViewById(R.id.activity_baby_sign_in_btn)); // the registered button is the one shown
        assertEquals("签到(1)", text(R.id.activity_baby_sign_in_btn));
        submit("小红");
        TestSession.idleUntil(() -> "已签到 1 人".equals(text(R.id.activity_baby_sign_in_tv_send)));
        assertEquals("未签到 2 人", text(R.id.activity_baby_sign_in_tv_nosend));
        assertTrue(signOf("1002").containsKey("in"));

        View mode = a.findViewById(R.id.activity_baby_sign_in_mode_button);
        assertEquals("签到/签退", ((TextView) ((android.view.ViewGroup) mode.getParent()).getChildAt(1)).getText().toString()); // its word
        mode.performClick();
        assertEquals(1, grid.getAdapter().getCount()); // sign-out mode lists the signed-in children
        tick("小红");
        submit("小红");
        TestSession.idleUntil(() -> signOf("1002").containsKey("out"));
    }
}
