/*
 * Shows one day's course list and lets the user step a day back or forward, each step re-querying
 * through CourseListModel. currentDateTime holds the shown day in Unix seconds; queryData updates
 * it, redraws the date header and starts a load, and the model answers over the event bus with
 * CourseListEvents that dispatchEvent routes to the handle methods. Tapping a row opens
 * CourseDetailActivity for that course, and a returned count is written back onto the same Course
 * before the list is redrawn. Bus registration happens in fillData and is undone in onDestroyView.
 */
package cc.ixvaVia.childTeacher.business.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.ui.BaseFragment;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;

import com.dorvivio.sdk.bus.event.EventBus;
import com.dorvivio.sdk.event.IEventHandler;

/**
 * 课程列表
 */
public class CourseListFragment extends BaseFragment implements View.OnClickListener,
        IEventHandler<CourseListEvent> {
    private CourseListModel courseListModel;

    /**
     * Keeps fillData from registering twice when it runs again, and lets onDestroyView unregister
     * only when registered.
     */
    private boolean isRegistered;

    private TextView tv_date;
    private TextView tv_prompt;
    private ListView mListView;
    private CourseListAdapter adapter; // 课程列表适配器

    /**
     * Unix seconds, not milliseconds; day stepping adds or subtracts 86400 from it.
     */
    private long currentDateTime;// 当前日期秒
    /**
     * The row last opened; onActivityResult writes the returned count into it and redraws the
     * list.
     */
    private Course clickCourse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course, null);
    }

    @Override
    protected void findViewById() {
        mListView = (ListView) getView().findViewById(R.id.common_view_lv);
        tv_date = (TextView) getView().findViewById(R.id.course_tv_date);
        tv_prompt = (TextView) getView().findViewById(R.id.common_view_tv_prompt);
    }

    @Override
    protected void setListener() {
        super.setListener();
        getView().findViewById(R.id.course_iv_left).setOnClickListener(this);
        getView().findViewById(R.id.course_iv_right).setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (adapter != null) {
                    clickCourse = adapter.getDataAtPosition(position);
                    if (clickCourse != null) {
                        Intent intent = new Intent(activity, CourseDetailActivity.class);
                        // Stamp the shown day on the course before passing it, so the detail
                        // screen receives the day being browsed.
                        clickCourse.dateTime = currentDateTime;
                        intent.putExtra(Constants.INTENTKEY_DATA, clickCourse);
                        // The same request code is matched in onActivityResult to recognise this
                        // result.
                        startActivityForResult(intent, 916);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 916 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // -1 stands for a missing count extra, in which case the row is left unchanged.
                int count = data.getIntExtra("count", -1);
                if (count != -1) {
                    if (clickCourse != null) {
                        clickCourse.applypass = Integer.toString(count);
                        // formatterApplypass is nulled together with the new applypass so it no
                        // longer goes with the old value.
                        clickCourse.formatterApplypass = null;
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_iv_left:
                // One day is 86400 seconds; from 1700000000 the left arrow queries 1699913600 and
                // the right arrow 1700086400.
                queryData(currentDateTime - 86400L);
                break;
            case R.id.course_iv_right:
                queryData(currentDateTime + 86400L);
                break;
            default:
                break;
        }
    }

    @Override
    protected void fillData() {
        super.fillData();
        if (!isRegistered) {
            isRegistered = true;
            EventBus.getDefault().register(this);
        }
        if (adapter == null) {
            adapter = new CourseListAdapter(null);
            mListView.setAdapter(adapter);
        }
        if (courseListModel == null) courseListModel = new CourseListModel();
        // Milliseconds divided by 1000 gives the seconds unit the rest of the class uses.
        queryData(System.currentTimeMillis() / 1000); //请求当天的排课信息
    }

    private void queryData(long dateTime) {
        // Does nothing until fillData has created the model.
        if (courseListModel == null) return;
        currentDateTime = dateTime;
        setDate();
        // Closed again by handleFinished when the model posts its finished event.
        showLoadDialog();
        courseListModel.query(currentDateTime);
    }

    private void setDate() {
        // parseTimestampToDateTime is given seconds, while getWeek is given the same instant
        // converted to milliseconds.
        String date = DateTimeUtil.parseTimestampToDateTime(currentDateTime);//年月日
        String week = DateTimeUtil.getWeek(currentDateTime * 1000);//周几
        tv_date.setText(String.format("%s %s", date, week));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CourseListEvent event) {
        dispatchEvent(event);
    }

    @Override
    public void dispatchEvent(CourseListEvent event) {
        if (event != null) {
            if (LogUtils.DEBUG) LogUtils.d(event.getClass().getName(), event.toString());
            // Finished events only close the loading dialog; a data event with a non-empty result
            // fills the list, and one with a null or empty result, with or without an error, goes
            // to handleFailed.
            if (event.isFinished) {
                if (!TextUtils.isEmpty(event.errorMsg)) {
                    handleFinished(event, true);
                } else {
                    handleFinished(event, false);
                }
            } else if (event.result != null && event.result.size() > 0) {
                handleSuccessed(event);
            } else {
                handleFailed(event);
            }
        }
    }

    @Override
    public void handleSuccessed(CourseListEvent event) {
        if (tv_prompt.getVisibility() == View.VISIBLE) tv_prompt.setVisibility(View.GONE);
        if (adapter != null) adapter.resetData(event.result);
    }

    @Override
    public void handleFailed(CourseListEvent event) {
        // The previous day's rows are cleared even when there is no message to show.
        if (adapter != null) adapter.resetData(null);
        // An empty result without an error clears the list but leaves the prompt as it was.
        if (!TextUtils.isEmpty(event.errorMsg)) {
            tv_prompt.setText(event.errorMsg);
            tv_prompt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleFinished(CourseListEvent event, boolean hasError) {
        closeLoadDialog();
    }

    @Override
    public void onDestroyView() {
        // Unregister so the bus holds no reference to a destroyed view; the flag is reset so a
        // later fillData registers again.
        if (isRegistered) {
            EventBus.getDefault().unregister(this);
            isRegistered = false;
        }
        super.onDestroyView();
    }

}
