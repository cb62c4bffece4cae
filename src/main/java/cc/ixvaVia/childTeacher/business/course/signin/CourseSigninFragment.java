/*
 * Shows a course header and a five-column grid of children's sign-in rows, and lets the teacher
 * select rows and submit a status for them on class day. fillData registers on the EventBus,
 * builds or reuses the adapter, and asks CourseSigninModel to query. Results return through
 * onEventMainThread and dispatchEvent to handleSuccessed, handleFailed and handleFinished.
 * selectedArray is shared with the adapter and keyed by list position, so anything that reorders
 * the list, such as onReserveChanged, must rebuild it. setCourse must be called before the view is
 * built, and setListener relies on the radio buttons that findViewById creates through initHeader.
 */
package cc.ixvaVia.childTeacher.business.course.signin;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.business.course.Course;
import cc.ixvaVia.childTeacher.business.course.CourseDetailActivity;
import cc.ixvaVia.childTeacher.business.course.reserve.ReserveFragment;
import cc.ixvaVia.childTeacher.business.course.reserve.ReserveInfo;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.help.DeviceHelper;
import cc.ixvaVia.childTeacher.ui.BaseFragment;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.GridViewWithHeaderAndFooter;
import cc.ixvaVia.childTeacher.view.MyDialog;

import com.dorvivio.sdk.bus.event.EventBus;
import com.dorvivio.sdk.event.IEventHandler;

import java.util.ArrayList;
import java.util.List;

public class CourseSigninFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, IEventHandler<CourseSigninEvent>,
        ReserveFragment.ReserveChangeListener {
    /**
     * Keeps EventBus registration and unregistration paired across view recreations, so neither
     * happens twice.
     */
    private boolean isRegistered;

    /**
     * Set from DateTimeUtil.containDay on the class end time. Every select and submit action is
     * gated on it through checkDateTime.
     */
    private boolean isContainDay;

    private CourseSigninModel courseSigninModel;
    private GridViewWithHeaderAndFooter mGridView;
    private View view_bottom;
    private RadioButton tv1;
    private RadioButton tv2;
    private RadioButton tv3;

    private Course course;
    private CourseSigninAdapter adapter;
    private View headerView;
    /**
     * Current state of the select-all toggle; it is reset after a successful submission.
     */
    private boolean selectAll;
    /**
     * Key is the data index (header cells excluded) and value true means selected. Keys may remain
     * with the value false, so code checks values rather than size alone.
     */
    private SparseBooleanArray selectedArray = new SparseBooleanArray();
    /**
     * Used both to size the avatars and to turn a grid position into a data index.
     */
    private final int numColumns = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_signin, null);
    }

    @Override
    protected void findViewById() {

        view_bottom = getView().findViewById(R.id.course_signin_view_bottom);
        // classend is in seconds; the 1000L literal makes the multiplication long, so it cannot
        // overflow int. Only this branch makes the bottom action bar visible.
        if (course != null && course.classend > 0) {
            isContainDay = DateTimeUtil.containDay(course.classend * 1000L);
            if (isContainDay) {
                view_bottom.setVisibility(View.VISIBLE);
            }
        }

        mGridView = (GridViewWithHeaderAndFooter) getView().findViewById(R.id.common_view_gv);
        mGridView.setVerticalScrollBarEnabled(false);
        mGridView.setBackgroundResource(R.color.white);
        mGridView.setSelector(R.color.transparent);

        // The header view survives view recreation. It is detached from its old grid first because
        // a view can have only one parent, and adding it again would throw.
        if (headerView == null) {
            initHeader();
        }
        if (headerView.getParent() != null) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        mGridView.addHeaderView(headerView);
    }

    /**
     * tv2 is styled as the active tab. The title, teacher, date and class texts are filled only
     * when a course is set.
     */
    private void initHeader() {
        headerView = View.inflate(activity, R.layout.activity_course_header, null);
        tv1 = (RadioButton) headerView.findViewById(R.id.course_header_tv1);

        tv2 = (RadioButton) headerView.findViewById(R.id.course_header_tv2);
        tv2.setTextColor(activity.getResources().getColor(R.color.white));
        tv2.setBackgroundResource(R.color.app_color);

        tv3 = (RadioButton) headerView.findViewById(R.id.course_header_tv3);

        if (course != null) {
            TextView tv_title = (TextView) headerView.findViewById(R.id.course_header_tv_title);
            TextView tv_name = (TextView) headerView.findViewById(R.id.course_header_tv_name);
            TextView tv_date = (TextView) headerView.findViewById(R.id.course_header_tv_date);
            TextView tv_class = (TextView) headerView.findViewById(R.id.course_header_tv_class);

            tv_title.setText(course.title);
            tv_name.setText(course.teacher_name);

            String data = DateTimeUtil.parseTimestampToDateTime(course.dateTime);
            String week = DateTimeUtil.getWeek(course.dateTime * 1000L);
            String classno = String.format(activity.getString(R.string.t_course_ui_7), course.classno);
            tv_date.setText(String.format("%s %s%s", data, week, classno));

            // The formatted begin and end times are cached on the Course object, so later header
            // builds reuse them.
            if (course.formatterClassbegin == null) {
                course.formatterClassbegin = DateTimeUtil.formatToHHmm(course.classbegin * 1000L);
            }

            if (course.formatterClassend == null) {
                course.formatterClassend = DateTimeUtil.formatToHHmm(course.classend * 1000L);
            }

            tv_class.setText(String.format("%s-%s,%s", course.formatterClassbegin, course.formatterClassend, course.class_name));
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);

        mGridView.setOnItemClickListener(this);
        getView().findViewById(R.id.course_signin_view_all).setOnClickListener(this);
        getView().findViewById(R.id.course_signin_tv_left).setOnClickListener(this);
        getView().findViewById(R.id.course_signin_tv_center).setOnClickListener(this);
        getView().findViewById(R.id.course_signin_tv_right).setOnClickListener(this);

        mGridView.setOnScrollListener(AppContext.mPauseOnScrollListener);
    }

    public CourseSigninChangeListener courseSigninChangeListener;

    /**
     * Returns whether sign-in actions are allowed right now; toast only controls the message. A
     * false flag returns at once without rechecking. A true flag is rechecked because the day can
     * pass while the screen stays open; on that change the bottom bar is hidden and the adapter
     * redraws every border as unselected.
     */
    private boolean checkDateTime(boolean toast) {
        if (!isContainDay) {
            if (toast) {
                ToastUtils.showShortToast(activity, R.string.t_course_msg_6);
            }
            return false;
        } else {
            // course is non-null here, because isContainDay can become true only when findViewById
            // saw a course.
            isContainDay = DateTimeUtil.containDay(course.classend * 1000L);
            if (!isContainDay) {
                if (toast) {
                    ToastUtils.showShortToast(activity, R.string.t_course_msg_6);
                }

                view_bottom.setVisibility(View.GONE);

                if (adapter != null) {
                    adapter.updateContainDay(isContainDay);
                    adapter.notifyDataSetChanged();
                }
            }
            return isContainDay;
        }
    }

    /**
     * When the toggle is on, it clears every flag and counts how many were true. When it is off,
     * it selects every row with status 0. The toggle and button state flip only if something
     * changed: if all rows already have a status, checkCount stays 0 and nothing flips.
     */
    private void selectAll(View v) {
        if (checkDateTime(true)) {
            int checkCount = 0;

            if (selectAll) {
                int size = selectedArray.size();
                int key;
                for (int i = 0; i < size; i++) {
                    key = selectedArray.keyAt(i);
                    if (selectedArray.get(key)) {
                        checkCount++;
                    }
                    // Entries are set to false rather than removed, so selectedArray.size() can
                    // stay above zero; later loops check each value.
                    selectedArray.put(key, false);
                }
            } else {
                if (adapter != null) {
                    List<CourseSignin> dataList = adapter.getCourseSignins();
                    if (dataList != null) {
                        CourseSignin courseSignin;
                        int size = dataList.size();
                        for (int i = 0; i < size; i++) {
                            courseSignin = dataList.get(i);
                            if (courseSignin.status == 0) {
                                checkCount++;
                                selectedArray.put(i, true);
                            }
                        }
                    }
                }
            }

            if (checkCount != 0) {
                selectAll = !selectAll;
                v.setSelected(selectAll);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (checkDateTime(true)) {
            if (adapter != null) {
                // Grid positions count the header row as numColumns cells. With one header and
                // five columns, grid position 7 becomes data index 2.
                adapter.updateSelectedStatus(view, position - mGridView.getHeaderViewCount() * numColumns);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_header_tv1:
            case R.id.course_header_tv2:
            case R.id.course_header_tv3:
                ((CourseDetailActivity) activity).onClick(v);
                break;

            case R.id.course_signin_view_all:
                selectAll(v);
                break;
            case R.id.course_signin_tv_left:
                // The left, centre and right buttons pass signinType 0, 1 and 2, which
                // showConfirmDialog maps to status values.
                showConfirmDialog(0);
                break;
            case R.id.course_signin_tv_center:
                showConfirmDialog(1);
                break;
            case R.id.course_signin_tv_right:
                showConfirmDialog(2);
                break;
        }
    }

    /**
     * The header and the class-day check both read course, so this is needed before the view is
     * created.
     */
    public void setCourse(Course course) {
        this.course = course;
    }

    @Override
    protected void fillData() {
        super.fillData();
        if (!isRegistered) {
            isRegistered = true;
            EventBus.getDefault().register(this);
        }

        int screenWidth = DeviceHelper.getScreenResolution(activity).widthPixels;

        int dp20 = DeviceHelper.dip2px(activity, 20);
        // For example, a 1080 px wide screen at density 3 gives dp20 = 60, so each avatar is (1080
        // - 60) / 5 = 204 px.
        int imageSize = (screenWidth - dp20) / numColumns;

        // The adapter is kept across view recreation, so its data and selections survive; it
        // starts with a null list until a query result arrives.
        if (adapter == null) {
            adapter = new CourseSigninAdapter(null, imageSize, selectedArray, isContainDay);
        }
        mGridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (course != null) {
            if (courseSigninModel == null) {
                courseSigninModel = new CourseSigninModel();
            }
            showLoadDialog();
            // The outcome comes back as a CourseSigninEvent on the bus registered above.
            courseSigninModel.query(course.id);
        }
    }

    /**
     * Receives posted CourseSigninEvents and forwards them to dispatchEvent.
     */
    public void onEventMainThread(CourseSigninEvent event) {
        dispatchEvent(event);
    }

    @Override
    public void dispatchEvent(CourseSigninEvent event) {
        // A finished event closes the loading dialog, first showing the error if errorMsg is set.
        // An unfinished submission event branches on isSuccessful. An unfinished query event
        // branches on whether result is non-empty, so an empty list goes to handleFailed and
        // clears the grid.
        if (event != null) {
            if (LogUtils.DEBUG) {
                LogUtils.d(event.getClass().getName(), event.toString());
            }
            if (event.isFinished) {
                if (!TextUtils.isEmpty(event.errorMsg)) {
                    handleFailed(event);
                    handleFinished(event, true);
                } else {
                    handleFinished(event, false);
                }
            } else {
                if (event.isAdd) {

                    if (event.isSuccessful) {
                        handleSuccessed(event);
                    } else {
                        handleFailed(event);
                    }
                } else {
                    if (event.result != null && event.result.size() > 0) {
                        handleSuccessed(event);
                    } else {
                        handleFailed(event);
                    }
                }
            }
        }
    }

    @Override
    public void handleSuccessed(CourseSigninEvent event) {
        // For a submission, every selected in-range row gets submitStatus and its babyid is
        // collected. Selection, the select-all toggle and its button are then reset, the grid
        // redraws, and the listener receives the ids with the status. For a query, the adapter
        // data is replaced with the result.
        if (event.isAdd) {
            // size() also counts entries set to false, so the loop below checks each value.
            if (selectedArray.size() > 0) {
                if (adapter != null) {
                    List<CourseSignin> dataList = adapter.getCourseSignins();
                    if (dataList == null || dataList.size() == 0) {
                        return;
                    }

                    int size = selectedArray.size();
                    int dataSize = dataList.size();

                    int key;

                    List<String> list = new ArrayList<>();

                    CourseSignin courseSignin;
                    for (int i = 0; i < size; i++) {
                        key = selectedArray.keyAt(i);
                        if (selectedArray.get(key) && key >= 0 && key < dataSize) {
                            courseSignin = dataList.get(key);
                            courseSignin.status = event.submitStatus;
                            list.add(courseSignin.babyid);
                        }

                    }

                    selectedArray.clear();
                    selectAll = false;
                    getView().findViewById(R.id.course_signin_view_all).setSelected(false);
                    adapter.notifyDataSetChanged();

                    if (courseSigninChangeListener != null) {
                        courseSigninChangeListener.onSigninChanged(list, event.submitStatus);
                    }
                }
            }
        } else {
            if (adapter != null) {
                adapter.resetData(event.result);
            }
        }
    }

    @Override
    public void handleFailed(CourseSigninEvent event) {
        if (!StringUtils.isEmpty(event.errorMsg)) {
            ToastUtils.showShortToast(activity, event.errorMsg);
        }

        // A failed query empties the grid. A failed submission keeps the current selection, so the
        // user can submit again.
        if (!event.isAdd) {
            if (adapter != null) {
                adapter.resetData(null);
            }
        }
    }

    @Override
    public void handleFinished(CourseSigninEvent event, boolean isError) {
        closeLoadDialog();
    }

    /**
     * Collects selected in-range rows into comma-joined titles and babyids; each item is prefixed
     * with a comma and the first character is dropped later, so ",A,B" becomes "A,B". signinType 0
     * maps to status 1, 1 to status 3, and anything else to status 2, matching the adapter's
     * btn_course_ok, btn_qingjia and btn_kuangke badges.
     */
    private void showConfirmDialog(int signinType) {
        if (checkDateTime(true)) {
            if (selectedArray.size() == 0) {
                return;
            }

            if (adapter == null) {
                return;
            }

            if (adapter.getCourseSignins() == null) {
                return;
            }

            int size = selectedArray.size();

            int key;

            List<CourseSignin> dataList = adapter.getCourseSignins();
            int dataSize = dataList.size();
            CourseSignin courseSignin;

            StringBuilder sb_titles = new StringBuilder();
            StringBuilder sb_ids = new StringBuilder();

            int sign_count = 0;

            for (int i = 0; i < size; i++) {
                key = selectedArray.keyAt(i);
                if (selectedArray.get(key)) {
                    if (key >= 0 && key < dataSize) {
                        sign_count++;
                        courseSignin = dataList.get(key);
                        sb_titles.append(",").append(courseSignin.title);
                        sb_ids.append(",").append(courseSignin.babyid);
                    }
                }
            }

            // When no flag is true, no ids are collected and no dialog appears.
            if (sb_ids.length() > 0) {
                final String babyids = sb_ids.substring(1);
                sb_ids.setLength(0);

                String tips = null;
                if (sb_titles.length() > 0) {
                    tips = sb_titles.substring(1);
                    sb_titles.setLength(0);
                }

                String content;
                final int status;
                switch (signinType) {
                    case 0:
                        status = 1;
                        content = String.format(activity.getString(R.string.t_course_ui_26), activity.getString(R.string.t_course_ui_19), sign_count);
                        break;
                    case 1:
                        status = 3;
                        content = String.format(activity.getString(R.string.t_course_ui_26), activity.getString(R.string.t_course_ui_23), sign_count);
                        break;
                    default:
                        status = 2;
                        content = String.format(activity.getString(R.string.t_course_ui_26), activity.getString(R.string.t_course_ui_24), sign_count);
                        break;
                }

                MyDialog dialog = new MyDialog(activity, activity.getString(R.string.t_general_ui_1), content, tips,
                        activity.getString(R.string.t_general_ui_2), activity.getString(R.string.t_general_ui_5),
                        new MyDialog.ClickListener() {

                            @Override
                            public void rightClick() {
                                // babyids and status are captured as finals for the callback. The
                                // submission result returns as a CourseSigninEvent, and
                                // handleSuccessed then applies status to the rows that are
                                // selected at that moment.
                                if (courseSigninModel != null && course != null && babyids != null) {
                                    showLoadDialog();
                                    courseSigninModel.submitSignin(course.id, babyids, status);
                                }
                            }

                            @Override
                            public void leftClick() {
                            }
                        });

                // Showing a dialog on a finishing activity would fail because its window is going
                // away.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {

        // Pairs with the registration done in fillData.
        if (isRegistered) {
            isRegistered = false;
            EventBus.getDefault().unregister(this);
        }

        // The model is released and nulled, so the next fillData creates a new one. The adapter is
        // kept but told to release its resources.
        if (courseSigninModel != null) {
            courseSigninModel.onDestroy();
            courseSigninModel = null;
        }

        if (adapter != null) {
            adapter.onDestroy();
        }

        // Selections are cleared even though the adapter is kept, so a recreated view starts with
        // nothing selected.
        selectedArray.clear();
        super.onDestroyView();

    }

    @Override
    public void onReserveChanged(List<ReserveInfo> reserveInfos, boolean isAdd) {
        if (reserveInfos != null && adapter != null) {
            // 非上课当天不更新签到列表
            if (!checkDateTime(false)) {
                return;
            }

            List<CourseSignin> courseSignins = adapter.getCourseSignins();
            // If the adapter has no list yet, a new one is installed so that added children have
            // somewhere to go.
            if (courseSignins == null) {
                courseSignins = new ArrayList<>();
                adapter.setCourseSignins(courseSignins);
            }

            List<CourseSignin> selectedSignins = new ArrayList<>();
            for (int i = 0; i < selectedArray.size(); i++) {
                int key = selectedArray.keyAt(i);
                if (selectedArray.get(key) && key >= 0 && key < courseSignins.size()) {
                    selectedSignins.add(courseSignins.get(key));
                }
            }

            List<CourseSignin> tempList = null;

            if (isAdd) {
                tempList = new ArrayList<>();
            }

            CourseSignin courseSignin;

            for (ReserveInfo reserveInfo : reserveInfos) {
                courseSignin = new CourseSignin(reserveInfo.babyid);

                if (isAdd) {
                    if (!courseSignins.contains(courseSignin)) {
                        courseSignin.babyid = reserveInfo.babyid;
                        // Only rows not yet present get the thumb and name from the reservation;
                        // their status stays 0, so they can be selected.
                        courseSignin.thumb = reserveInfo.thumb;
                        courseSignin.title = reserveInfo.babyname;

                        tempList.add(courseSignin);
                    }
                } else {
                    courseSignins.remove(courseSignin);
                }
            }

            if (isAdd) {
                // New rows go to the front in reservation order.
                courseSignins.addAll(0, tempList);
                tempList.clear();
            }

            // The old keys refer to positions from before the change, so the map is rebuilt from
            // the captured objects; rows that were removed get no entry.
            selectedArray.clear();
            for (CourseSignin selected : selectedSignins) {
                int index = courseSignins.indexOf(selected);
                if (index >= 0) {
                    selectedArray.put(index, true);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener receives the submitted babyids and status after each successful submission.
     */
    public void setCourseSigninChangeListener(CourseSigninChangeListener courseSigninChangeListener) {
        this.courseSigninChangeListener = courseSigninChangeListener;
    }
}
