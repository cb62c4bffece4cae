/*
 * Lists children that can be booked into one course, lets the teacher select them and adds the
 * selection as reservations after a confirmation dialog. AddReserveModel loads the list with query
 * and submits with addReserve; both answer with AddReserveEvents that dispatchEvent routes by
 * isFinished and isAdd. Selection is a position-keyed SparseBooleanArray shared with
 * AddReserveAdapter. After a successful add, the chosen rows are marked, moved from the list into
 * the addReserves set given by the caller, and the selection is cleared. Select-all and submit are
 * allowed only before the course's classend.
 */
package cc.ixvaVia.childTeacher.business.course.reserve;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.business.course.Course;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.ui.BaseFragment;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.MyDialog;

import com.dorvivio.sdk.bus.event.EventBus;
import com.dorvivio.sdk.event.IEventHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 添加约排孩子列表
 */
public class AddReserveFragment extends BaseFragment implements
        IEventHandler<AddReserveEvent>, View.OnClickListener {
    private boolean isRegistered;
    /**
     * setCourse has to be called before findViewById, which reads classend, and before fillData,
     * which loads the list only when a course is set.
     */
    private Course course;
    private TextView tv_prompt;

    private boolean isbeforeDateTime; //课程结束时间前为true，否则为false
    private View view_bottom; //按钮父容器，课程结束后，隐藏

    /**
     * Shared with the caller through setAddReserves and filled in handleSuccessed; it must be set
     * before an add succeeds, since it is used there without a null check.
     */
    private HashSet<ReserveInfo> addReserves;

    private AddReserveModel addReserveModel;
    private ListView mListView;
    private AddReserveAdapter adapter; // 添加约排孩子列表适配器

    /**
     * True after select-all has selected every row; the next press clears them instead.
     */
    private boolean selectAll;
    /**
     * Keys are list positions; the same instance is handed to the adapter, so both work on one
     * selection.
     */
    private SparseBooleanArray selectedStatus = new SparseBooleanArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_reserve, null);
    }

    @Override
    protected void findViewById() {
        view_bottom = getView().findViewById(R.id.add_reserve_view_bottom);
        mListView = (ListView) getView().findViewById(R.id.add_reserve_lv);
        tv_prompt = (TextView) getView().findViewById(R.id.common_view_tv_prompt);

        if (course != null) {
            // classend is in seconds and multiplied by 1000 for beforeDateTime; with no course or
            // a classend of 0 or less, isbeforeDateTime stays false and the bottom bar is not made
            // visible here.
            if (course.classend > 0) {
                isbeforeDateTime = DateTimeUtil.beforeDateTime(course.classend * 1000);
                if (isbeforeDateTime) {
                    view_bottom.setVisibility(View.VISIBLE);
                }
            }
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
            // Built after findViewById so it receives the computed isbeforeDateTime; the list
            // starts empty until the query answers.
            adapter = new AddReserveAdapter(null, selectedStatus, isbeforeDateTime);
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        if (course != null) {
            if (addReserveModel == null) {
                addReserveModel = new AddReserveModel();
            }

            showLoadDialog();
            // The load dialog is closed in handleFinished when the finished event arrives.
            addReserveModel.query(course.id);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        getView().findViewById(R.id.add_reserve_view_all).setOnClickListener(this);
        getView().findViewById(R.id.add_reserve_view_ok).setOnClickListener(this);
        mListView.setOnScrollListener(AppContext.mPauseOnScrollListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (adapter != null) {
                    // Changes only the tapped row's view and its selection entry, without
                    // redrawing the list.
                    adapter.switchSelectStatus(view, position);
                }
            }
        });
    }

    private boolean checkDateTime() {
        // Once false the flag stays false; while true the clock is checked again, so a screen left
        // open past classend is locked on the next action: the bottom bar hides and the adapter
        // drops the indicators.
        if (!isbeforeDateTime) {
            ToastUtils.showShortToast(activity, R.string.t_course_msg_5);
            return false;
        } else {
            isbeforeDateTime = DateTimeUtil.beforeDateTime(course.classend * 1000);
            if (!isbeforeDateTime) {
                ToastUtils.showShortToast(activity, R.string.t_course_msg_5);
                view_bottom.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.updateBeforeDateTime(isbeforeDateTime);
                    adapter.notifyDataSetChanged();
                }
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_reserve_view_all: {//全选
                if (checkDateTime()) {
                    if (selectAll) {
                        // Clearing keeps the keys and sets them to false, so selectedStatus.size()
                        // stays non-zero after deselecting.
                        int size = selectedStatus.size();
                        for (int i = 0; i < size; i++) {
                            int key = selectedStatus.keyAt(i);
                            selectedStatus.put(key, false);
                        }
                    } else {
                        if (adapter != null) {
                            List<ReserveInfo> infos = adapter.getReserveInfos();
                            if (infos != null) {
                                // Selects positions 0 to size - 1; with three children, keys 0, 1
                                // and 2 become true.
                                int size = infos.size();
                                for (int i = 0; i < size; i++) {
                                    selectedStatus.put(i, true);
                                }
                            }
                        }
                    }
                    selectAll = !selectAll;
                    v.setSelected(selectAll);
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
            break;
            case R.id.add_reserve_view_ok: {//确定
                submit();
            }
            break;
            default:
                break;
        }
    }

    private void submit() {
        if (!checkDateTime()) return;

        // size() also counts keys set to false, so this only returns when no row was ever touched;
        // an all-false selection is caught by the empty builder below.
        if (selectedStatus.size() == 0) {
            return;
        }
        if (adapter == null) return;
        List<ReserveInfo> infos = adapter.getReserveInfos();
        if (infos == null || infos.size() == 0) return;


        int size = selectedStatus.size();
        final String babyids;
        int infoSize = infos.size();
        StringBuilder idBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            int key = selectedStatus.keyAt(i);
            if (selectedStatus.get(key)) {
                if (key >= 0 && key < infoSize) {
                    ReserveInfo reserveInfo = infos.get(key);
                    idBuilder.append(",").append(reserveInfo.babyid);
                }
            }
        }

        if (idBuilder.length() == 0) return;

        // Each id is prefixed with a comma and the first comma is dropped; with rows 0 and 2
        // selected and babyids 5 and 7 the builder holds ",5,7" and babyids becomes "5,7".
        babyids = idBuilder.substring(1);

        MyDialog dialog = new MyDialog(activity, activity.getString(R.string.t_general_ui_1),
                activity.getString(R.string.t_course_ui_25), null,
                activity.getString(R.string.t_general_ui_2),
                activity.getString(R.string.t_general_ui_5), new MyDialog.ClickListener() {

            @Override
            public void rightClick() {
                // The view may have been destroyed while the dialog was open, which nulls
                // addReserveModel.
                if (addReserveModel == null || course == null) return;
                showLoadDialog();
                addReserveModel.addReserve(course.id, babyids);
            }

            @Override
            public void leftClick() {
            }
        });

        if (!activity.isFinishing()) dialog.show();
    }

    public void setAddReserves(HashSet<ReserveInfo> addReserves) {
        this.addReserves = addReserves;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AddReserveEvent event) {
        dispatchEvent(event);
    }

    @Override
    public void dispatchEvent(AddReserveEvent event) {
        if (event == null) return;
        if (LogUtils.DEBUG) LogUtils.d(event.getClass().getName(), event.toString());
        // A finished event with an error also goes to handleFailed, so its message appears through
        // the same toast or prompt as a data event's error before the dialog closes.
        if (event.isFinished) {//通用事件处理结束
            if (!TextUtils.isEmpty(event.errorMsg)) {
                handleFailed(event);
                handleFinished(event, true);
            } else {
                handleFinished(event, false);
            }
        } else {
            if (event.isAdd) { //添加约排学生
                // An add counts as successful only when isSuccessful is set and reserve ids came
                // back; otherwise its message is toasted.
                if (event.isSuccessful && !StringUtils.isEmpty(event.reserveIds)) {
                    handleSuccessed(event);
                } else {
                    handleFailed(event);
                }
            } else { //列表
                if (event.result != null && event.result.size() > 0) {
                    handleSuccessed(event);
                } else {
                    handleFailed(event);
                }
            }
        }
    }

    @Override
    public void handleSuccessed(AddReserveEvent event) {
        if (event.isAdd) { //添加约排学生
            if (adapter != null && selectedStatus.size() > 0) {
                List<ReserveInfo> infos = adapter.getReserveInfos();//数据源
                if (infos != null && infos.size() > 0) {
                    String[] reserveIdsArr;
                    if (event.reserveIds.indexOf(",") != -1) {
                        reserveIdsArr = event.reserveIds.split(",");
                    } else {
                        reserveIdsArr = new String[]{event.reserveIds};
                    }
                    int reserveIdsLength = reserveIdsArr.length;

                    int size = selectedStatus.size();
                    int key;
                    ReserveInfo reserveInfo;
                    int i = 0;
                    int infoSize = infos.size();
                    List<ReserveInfo> removeList = new ArrayList<ReserveInfo>();
                    // SparseBooleanArray keys run in ascending order, so ids are paired with
                    // selected rows from the top down: with rows 0 and 2 selected and reserveIds
                    // "31,32", row 0 gets id 31 and row 2 gets 32. The pairing relies on the ids
                    // arriving in the order the babyids were sent.
                    for (int index = 0; index < size; index++) {
                        key = selectedStatus.keyAt(index);
                        if (selectedStatus.get(key)) {
                            if (key >= 0 && key < infoSize) {
                                reserveInfo = infos.get(key);
                                reserveInfo.status = 2;
                                // If fewer ids came back than rows were selected, the later rows
                                // keep their old id but are still moved.
                                if (i < reserveIdsLength) {
                                    reserveInfo.id = reserveIdsArr[i];
                                }
                                i++;
                                removeList.add(reserveInfo);
                                addReserves.add(reserveInfo);
                            }
                        }
                    }
                    // Removal waits until after the loop because removing earlier would shift
                    // positions and make later keys point at the wrong rows.
                    infos.removeAll(removeList);
                }
            }
            // Positions changed with the removal, so the whole selection and the select-all state
            // are reset.
            selectedStatus.clear();
            selectAll = false;
            getView().findViewById(R.id.add_reserve_view_all).setSelected(false);
            if (adapter != null) adapter.notifyDataSetChanged();
        } else { //列表
            if (tv_prompt.getVisibility() == View.VISIBLE) tv_prompt.setVisibility(View.GONE);
            if (adapter != null) adapter.resetData(event.result);
        }
    }

    @Override
    public void handleFailed(AddReserveEvent event) {
        if (event.isAdd) {
            if (!StringUtils.isEmpty(event.errorMsg)) {
                ToastUtils.showShortToast(activity, event.errorMsg);
            }
        } else {
            // A failed or empty list load clears the rows; the prompt appears only when there is a
            // message.
            if (adapter != null) adapter.resetData(null);
            if (!StringUtils.isEmpty(event.errorMsg)) {
                tv_prompt.setText(event.errorMsg);
                tv_prompt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void handleFinished(AddReserveEvent event, boolean hasError) {
        closeLoadDialog();
    }

    @Override
    public void onDestroyView() {
        if (isRegistered) {
            EventBus.getDefault().unregister(this);
            isRegistered = false;
        }
        // onDestroy is called on the model and adapter and both are nulled so the next fillData
        // builds new ones for the new view; the selection is cleared since its positions referred
        // to the old list.
        if (addReserveModel != null) addReserveModel.onDestroy();
        if (adapter != null) adapter.onDestroy();
        addReserveModel = null;
        adapter = null;
        selectedStatus.clear();
        super.onDestroyView();
    }
}
