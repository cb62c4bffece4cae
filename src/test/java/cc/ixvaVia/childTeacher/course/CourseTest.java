/*
 * Tests the course screens against the seeded Backend: CourseListActivity shows one day's courses
 * and moves between days with arrow buttons, and CourseDetailActivity has reservation, sign-in and
 * details tabs. pickCourse waits out the loading dialog after each day change, taps the first
 * course and returns the detail Intent, which openCourse launches. Tabs are found by their word
 * with tab(), dialogs are confirmed with confirm(), and server state is read back from
 * Backend.dump() with stored(). Each outcome is checked on screen and in the dumped store, so a
 * test waits for the screen to change before reading the store.
 */
package cc.ixvaVia.childTeacher.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.business.course.Course;
import cc.ixvaVia.childTeacher.business.course.CourseDetailActivity;
import cc.ixvaVia.childTeacher.business.course.CourseListActivity;
import cc.ixvaVia.childTeacher.business.course.reserve.ReserveInfo;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;

/** The teacher's courses day by day, their reservations and attendance (seed: 504 yesterday, 501 today, 502 tomorrow). */
@RunWith(AppTestRunner.class)
public class CourseTest {

    @Before
    public void setUp() {
        // Start then reset, so reservation statuses and sign-ins begin at their seeded values in
        // every test.
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /**
     * Lays the list out, so its children exist, then turns an adapter position into a child index
     * by subtracting the first visible position; a position that is not laid out gives null.
     */
    private static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the course list, moves days (negative: back), and taps the first course: the detail screen's Intent. */
    private static Intent pickCourse(CourseListActivity list, int days) {
        AbsListView lv = (AbsListView) list.findViewById(R.id.common_view_lv);
        // The latest dialog right after creation is the list's loading dialog; the waits below
        // rely on this same dialog showing again for each day's request.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSession.idleUntil(() -> !loading.isShowing()); // today's reply is in
        // The absolute value is the number of taps and the sign picks the arrow: for example -1
        // taps the left arrow once, to yesterday's course 504.
        for (int i = 0; i < Math.abs(days); i++) {
            list.findViewById(days > 0 ? R.id.course_iv_right : R.id.course_iv_left).performClick();
            TestSession.idleUntil(() -> !loading.isShowing());
        }
        // After the last day's reply, wait for at least one row before tapping position 0.
        TestSession.idleUntil(() -> lv.getAdapter().getCount() > 0);
        lv.performItemClick(row(lv, 0), 0, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    private static CourseDetailActivity openCourse(int days) {
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        return Robolectric.buildActivity(CourseDetailActivity.class, pickCourse(list, days)).setup().get();
    }

    /**
     * Returns the stored object of this kind whose id matches as a string, or null when none does.
     */
    private static JSONObject stored(String kind, String id) {
        JSONArray arr = JSON.parseObject(Backend.dump()).getJSONArray(kind);
        for (int i = 0; i < arr.size(); i++) {
            if (id.equals(arr.getJSONObject(i).getString("id"))) {
                return arr.getJSONObject(i);
            }
        }
        return null;
    }

    /** The course screen's tab that reads this word, as the teacher finds it. */
    private static View tab(Activity a, String word) {
        // Tabs are matched by the word they show, not by their place; the AssertionError names a
        // word no tab shows.
        for (int id : new int[] { R.id.course_header_tv1, R.id.course_header_tv2, R.id.course_header_tv3 }) {
            if (word.equals(Ui.text(a, id))) {
                return a.findViewById(id);
            }
        }
        throw new AssertionError("no tab " + word);
    }

    private static void confirm() {
        // Presses the right button of the latest dialog, which these screens use to confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_right).performClick();
    }

    /** Today's course with its accepted count; tomorrow's course opens with its details page. */
    @Test
    public void browseDaysAndOpenCourse() {
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        AbsListView lv = (AbsListView) list.findViewById(R.id.common_view_lv);
        // Today holds only course 501 in the seed.
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("美术兴趣课", text(row(lv, 0), R.id.course_list_item_tv_course));
        // The count text holds the single accepted reservation among other words, hence contains
        // rather than equals.
        assertTrue(text(row(lv, 0), R.id.course_list_item_tv_count).contains("1"));

        // From the same list one tap on the right arrow moves to tomorrow, whose first course is
        // 502.
        Intent intent = pickCourse(list, 1);
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        Course course = (Course) intent.getSerializableExtra(Constants.INTENTKEY_DATA);
        assertEquals("音乐律动", course.title);

        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        // Waits until the detail header with its three tabs has been inflated.
        TestSession.idleUntil(() -> detail.findViewById(R.id.course_header_tv3) != null);
        tab(detail, "详情").performClick();
        // Runs the tab switch's posted work before the web view is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = (WebView) detail.findViewById(R.id.course_detail_webview);
        // The details page's own header names its tabs in the order they open.
        View page = (View) web.getParent();
        assertEquals("预约 签到 详情", ((TextView) page.findViewById(R.id.course_header_tv1)).getText() + " "
                + ((TextView) page.findViewById(R.id.course_header_tv2)).getText() + " "
                + ((TextView) page.findViewById(R.id.course_header_tv3)).getText());
        // The web view loads the course's content URL unchanged.
        assertEquals(course.content_Url, shadowOf(web).getLastLoadedUrl());
        assertTrue(course.content_Url.contains("courseDetail&id=502"));
    }

    /** Accept one parent's reservation, then refuse all; the count goes back to the list. */
    @Test
    public void acceptOneThenRefuseAll() {
        CourseDetailActivity detail = openCourse(1);
        AbsListView lv = (AbsListView) detail.findViewById(R.id.common_view_lv);
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 3); // header + two reservations
        View first = row(lv, 1);
        String name = text(first, R.id.reserve_item_tv_name);
        // The two reservations can come in either order, so the reservation id is chosen by the
        // name on the first row.
        String id = "小红".equals(name) ? "603" : "604";
        first.findViewById(R.id.reserve_item_tv_accept).performClick();
        String accepted = detail.getString(R.string.t_course_ui_13);
        TestSession.idleUntil(() -> accepted.equals(text(row(lv, 1), R.id.reserve_item_tv_accept)));
        // The store records an accepted reservation as status 2; a refused one is 3, checked
        // below.
        assertEquals(2, stored("reservations", id).getIntValue("status"));

        assertEquals("全部接受", Ui.text(detail, R.id.course_detail_tv_left));
        assertEquals("全部拒绝", Ui.text(detail, R.id.course_detail_tv_right));
        // Refusing all asks for confirmation first, answered by confirm().
        detail.findViewById(R.id.course_detail_tv_right).performClick();
        confirm();
        String refused = detail.getString(R.string.t_course_ui_15);
        TestSession.idleUntil(() -> refused.equals(text(row(lv, 1), R.id.reserve_item_tv_refuse))
                && refused.equals(text(row(lv, 2), R.id.reserve_item_tv_refuse)));
        // Refusing all also overrides the earlier accept, so both reservations end at 3.
        assertEquals(3, stored("reservations", "603").getIntValue("status"));
        assertEquals(3, stored("reservations", "604").getIntValue("status"));

        detail.finish();
        // finish sets the result for the list: an accepted count of 0 after refusing all, with
        // RESULT_OK.
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("count", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    /** A course that has ended takes no decision; nothing is sent. */
    @Test
    public void endedCourseRefusesDecision() {
        // Yesterday's course 504 has already ended.
        CourseDetailActivity detail = openCourse(-1);
        AbsListView lv = (AbsListView) detail.findViewById(R.id.common_view_lv);
        // The header plus its single reservation, 605.
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 2);
        // The add-child button is INVISIBLE, keeping its space, and the two bulk buttons are not
        // shown.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.view_title_bar_right_button).getVisibility());
        assertFalse(detail.findViewById(R.id.course_detail_tv_left).isShown());
        assertFalse(detail.findViewById(R.id.course_detail_tv_right).isShown());
        // Tapping accept anyway only shows a toast; status 1 in the store shows the reservation
        // was not changed.
        row(lv, 1).findViewById(R.id.reserve_item_tv_accept).performClick();
        assertEquals("课程已开始，不能再添加预约", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored("reservations", "605").getIntValue("status"));
    }

    /** The teacher adds the class's remaining child to tomorrow's course; the reservation tab shows it. */
    @Test
    public void addChildToCourse() {
        CourseDetailActivity detail = openCourse(1);
        AbsListView reserves = (AbsListView) detail.findViewById(R.id.common_view_lv);
        TestSession.idleUntil(() -> reserves.getAdapter().getCount() == 3);
        // The title bar's right button opens the add-child page within the same activity.
        detail.findViewById(R.id.view_title_bar_right_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AbsListView lv = (AbsListView) detail.findViewById(R.id.add_reserve_lv);
        // One child of the class has no reservation for this course yet, so the list has one row.
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("小明", text(row(lv, 0), R.id.reserve_item_tv_name));
        assertTrue(detail.findViewById(R.id.add_reserve_view_ok).isShown());
        // getCurrent gives the drawable for the background's present state, so a different one
        // after the tap shows the tick changed.
        Drawable unticked = row(lv, 0).findViewById(R.id.reserve_item_view_status).getBackground().getCurrent();
        lv.performItemClick(row(lv, 0), 0, 0);
        assertNotSame(unticked, row(lv, 0).findViewById(R.id.reserve_item_view_status).getBackground().getCurrent()); // the tick looks ticked
        detail.findViewById(R.id.add_reserve_view_ok).performClick();
        confirm();
        // Confirmed children leave the add list, so it empties once the server has taken the
        // reservation.
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 0);
        assertTrue(Backend.dump().contains("\"course\":\"502\",\"baby\":\"1001\""));

        detail.findViewById(R.id.view_title_bar_left_button).performClick(); // back to the reservations
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The header plus three reservations, with the added child first after the header.
        assertEquals(4, reserves.getAdapter().getCount());
        assertEquals("小明", ((ReserveInfo) reserves.getAdapter().getItem(1)).babyname);
    }

    /** On the day of the course the teacher marks a reserved child as signed in. */
    @Test
    public void signInChildOnCourseDay() {
        // Today's course 501, the only day sign-in is allowed.
        CourseDetailActivity detail = openCourse(0);
        tab(detail, "签到").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AbsListView grid = (AbsListView) detail.findViewById(R.id.common_view_gv);
        assertNotNull(grid);
        TestSession.idleUntil(() -> grid.getAdapter().getCount() > 5); // the header takes a row of 5 cells
        assertTrue(grid.findViewById(R.id.course_header_tv1).isShown()); // the page opens with its header
        assertTrue(detail.findViewById(R.id.course_signin_tv_left).isShown());
        // The header fills the grid's first row of five cells, positions 0 to 4, so the first
        // child is at 5.
        int first = 5;
        View child = row(grid, first);
        assertEquals("小明", text(child, R.id.course_signin_item_tv_name));
        grid.performItemClick(child, first, 0);
        // The left bottom button signs in the selected children once the dialog is confirmed.
        detail.findViewById(R.id.course_signin_tv_left).performClick();
        confirm();
        // The store keys sign-ins as course|child; a value of 1 marks the child signed in.
        TestSession.idleUntil(() -> JSON.parseObject(Backend.dump()).getJSONObject("courseSignins")
                .getIntValue("501|1001") == 1);
        View status = row(grid, first).findViewById(R.id.course_signin_item_view_status);
        assertTrue(status.getHeight() > 2 && status.getBackground() != null); // the child's status strip can be seen
    }

    /** A child selected for sign-in stays the one signed in after an accepted reservation adds a row. */
    @Test
    public void selectionFollowsChildWhenReservationAccepted() {
        Intent intent = pickCourse(Robolectric.buildActivity(CourseListActivity.class).setup().get(), 0);
        Course course = (Course) intent.getSerializableExtra(Constants.INTENTKEY_DATA);
        // classend is in seconds and getDayTime takes milliseconds, hence the multiply and divide
        // by 1000; adding 86399, one second short of a day, moves the end later that day so
        // reservations can still be accepted.
        course.classend = DateTimeUtil.getDayTime(course.classend * 1000L) / 1000 + 86399; // not over yet today: reservations can change
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class,
                intent.putExtra(Constants.INTENTKEY_DATA, course)).setup().get();
        AbsListView reserves = (AbsListView) detail.findViewById(R.id.common_view_lv);
        TestSession.idleUntil(() -> reserves.getAdapter().getCount() == 3);
        tab(detail, "签到").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AbsListView grid = (AbsListView) detail.findViewById(R.id.common_view_gv);
        TestSession.idleUntil(() -> grid.getAdapter().getCount() > 5);
        assertEquals("小明", text(row(grid, 5), R.id.course_signin_item_tv_name));
        // The child is selected before the reservation list changes.
        grid.performItemClick(row(grid, 5), 5, 0);

        tab(detail, "预约").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Finds the other child's row among the two reservations, whichever order they came in.
        int hong = "小红".equals(text(row(reserves, 1), R.id.reserve_item_tv_name)) ? 1 : 2;
        row(reserves, hong).findViewById(R.id.reserve_item_tv_accept).performClick();
        String accepted = detail.getString(R.string.t_course_ui_13);
        TestSession.idleUntil(() -> accepted.equals(text(row(reserves, hong), R.id.reserve_item_tv_accept)));
        tab(detail, "签到").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        detail.findViewById(R.id.course_signin_tv_left).performClick();
        confirm();
        TestSession.idleUntil(() -> !JSON.parseObject(Backend.dump()).getJSONObject("courseSignins").isEmpty());
        // The whole sign-in map must hold only this child for course 501: the selection stays on
        // the child rather than on the grid cell after the accepted reservation adds a cell.
        assertEquals("{\"501|1001\":1}", JSON.parseObject(Backend.dump()).getJSONObject("courseSignins").toJSONString());
    }

    /** A day without courses shows the prompt instead of a list. */
    @Test
    public void dayWithoutCoursesShowsPrompt() {
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        AbsListView lv = (AbsListView) list.findViewById(R.id.common_view_lv);
        TextView prompt = (TextView) list.findViewById(R.id.common_view_tv_prompt);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits for today's single course and for its loading to end before moving on.
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 1 && !loading.isShowing());
        list.findViewById(R.id.course_iv_right).performClick();
        TestSession.idleUntil(() -> !loading.isShowing()); // tomorrow's reply is in
        list.findViewById(R.id.course_iv_right).performClick(); // the day after tomorrow
        // An empty day shows the prompt and leaves the adapter with no rows.
        TestSession.idleUntil(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals("当天没有课程", prompt.getText().toString());
        assertEquals(0, lv.getAdapter().getCount());
    }

    /** Attendance is refused on any day but the course's. */
    @Test
    public void signInRefusedBeforeCourseDay() {
        CourseDetailActivity detail = openCourse(1);
        tab(detail, "签到").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Before the course day the bottom bar is not shown, though its button can still be
        // clicked.
        assertFalse(detail.findViewById(R.id.course_signin_view_bottom).isShown());
        // Clears earlier toasts so the check reads only this click's message.
        ShadowToast.reset();
        detail.findViewById(R.id.course_signin_tv_left).performClick();
        assertEquals("不在上课时间，不能签到", ShadowToast.getTextOfLatestToast());
        // The sign-in store stays empty: the refusal happens before any request.
        assertEquals("{}", JSON.parseObject(Backend.dump()).getJSONObject("courseSignins").toJSONString());
    }
}
