/*
 * Shows the reservations for one course in a list, with a header describing the course and a
 * bottom bar for accepting or refusing all pending reservations at once. The host must call
 * setCourse before the view is built, because the header, the end-time check and the query all
 * read course. fillData registers the fragment on the event bus and asks ReserveModel to load the
 * list. ReserveModel replies with ReserveEvent posts, which dispatchEvent routes to
 * handleSuccessed, handleFailed and handleFinished. Single and bulk accept or refuse actions pass
 * through checkDateTime, then switchReserveStatus, and their results update row status and notify
 * reserveChangeListener.
 */
package cc.ixvaVia.childTeacher.business.course.reserve;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.business.course.Course;
import cc.ixvaVia.childTeacher.business.course.CourseDetailActivity;
import cc.ixvaVia.childTeacher.business.course.signin.CourseSigninChangeListener;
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
 * 预约列表
 */
public class ReserveFragment extends BaseFragment implements View.OnClickListener,IEventHandler<ReserveEvent>,CourseSigninChangeListener{
	private ListView mListView;
	private ReserveAdapter adapter;
	private ReserveModel reserveModel;
    /**
     * Guards the event bus registration, so that fillData registers only once and onDestroyView
     * unregisters only what was registered.
     */
    private boolean isRegistered;
	/**
	 * Told about reservations that are added, accepted or refused. It is cleared in onDestroyView,
	 * so the host must set it again after the view is recreated.
	 */
	public ReserveChangeListener reserveChangeListener;
	private Course course;
	private View view_bottom;
	private View headerView;
	private RadioButton tv1,tv2,tv3;
	/**
	 * Holds the row button of a single accept or refuse, so handleSuccessed can read its position
	 * tag. It is set to null before a bulk switch, so the success handler updates every eligible
	 * row instead.
	 */
	private View clickView; //当前点击的view
	/**
	 * Starts false, so without a course or an end time the bottom bar stays hidden and
	 * checkDateTime rejects every action.
	 */
	private boolean isbeforeDateTime = false; //是否在课程结束时间之前
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reserve, null);
	}
	
	@Override
	protected void findViewById() {
		view_bottom = getView().findViewById(R.id.course_detail_view_bottom);
		if(course != null && course.classend > 0L){
			// classend is in seconds, so it is scaled to milliseconds for the comparison; for
			// example, 1700000000 becomes 1700000000000.
			isbeforeDateTime = DateTimeUtil.beforeDateTime(course.classend * 1000L);
			if(isbeforeDateTime)
				view_bottom.setVisibility(View.VISIBLE);
		}
		mListView = (ListView)getView().findViewById(R.id.common_view_lv);
		// The header is built once and kept when the view is recreated. It is detached from any
		// old parent first, because Android refuses to add a view that already has a parent.
		if(headerView == null)
			initHeader();
		if(headerView.getParent() != null)
			((ViewGroup)headerView.getParent()).removeView(headerView);
		mListView.addHeaderView(headerView);
	}

	/**
	 * 初始化listview的headerview
	 */
	private void initHeader(){
		headerView = View.inflate(activity, R.layout.activity_course_header, null);
		tv1 = (RadioButton)headerView.findViewById(R.id.course_header_tv1);
		// tv1 starts styled as the selected tab, with white text on the app color.
		tv1.setTextColor(activity.getResources().getColor(R.color.white));
		tv1.setBackgroundResource(R.color.app_color);
		tv2 = (RadioButton)headerView.findViewById(R.id.course_header_tv2);
		tv3 = (RadioButton)headerView.findViewById(R.id.course_header_tv3);
		if(course != null){
			TextView tv_title = (TextView)headerView.findViewById(R.id.course_header_tv_title);
			TextView tv_name = (TextView)headerView.findViewById(R.id.course_header_tv_name);
			TextView tv_date = (TextView)headerView.findViewById(R.id.course_header_tv_date);
			TextView tv_class = (TextView)headerView.findViewById(R.id.course_header_tv_class);
			tv_title.setText(course.title);
			tv_name.setText(course.teacher_name);
			// dateTime is passed raw to parseTimestampToDateTime but scaled by 1000 for getWeek.
			String date = DateTimeUtil.parseTimestampToDateTime(course.dateTime);
			String week = DateTimeUtil.getWeek(course.dateTime * 1000L);
			String classNo = String.format(activity.getString(R.string.t_course_ui_7),course.classno);
			tv_date.setText(String.format("%s %s%s", date,week,classNo));
			// Formatted begin and end times are cached on the shared Course object, so rebuilding
			// the header reuses them.
			if(course.formatterClassbegin == null)
				course.formatterClassbegin = DateTimeUtil.formatToHHmm(course.classbegin * 1000L);
			if(course.formatterClassend == null)
				course.formatterClassend = DateTimeUtil.formatToHHmm(course.classend * 1000L);
			tv_class.setText(String.format("%s-%s,%s",course.formatterClassbegin,course.formatterClassend,course.class_name));
		}
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		// tv1 to tv3 and mListView are only assigned in findViewById and initHeader, so this must
		// run after them.
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		getView().findViewById(R.id.course_detail_tv_left).setOnClickListener(this);
		getView().findViewById(R.id.course_detail_tv_right).setOnClickListener(this);
		mListView.setOnScrollListener(AppContext.mPauseOnScrollListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Header tabs are handled by the host activity, which must be a CourseDetailActivity or
		// the cast fails.
		case R.id.course_header_tv1:
		case R.id.course_header_tv2:
		case R.id.course_header_tv3:
			((CourseDetailActivity)activity).onClick(v);
			break;
		case R.id.course_detail_tv_left:
			// Type 0 takes the accept-all path and type 1 the refuse-all path.
			showConfirmDialog(0);
			break;
		case R.id.course_detail_tv_right:
			showConfirmDialog(1);
			break;
		case R.id.reserve_item_tv_accept:
			acceptReserve(v);
			break;
		case R.id.reserve_item_tv_refuse:
			refuseReserve(v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置课程实体
	 * 
	 * @param course
	 */
	public void setCourse(Course course){
		this.course = course;
	}
	
	/**
	 * 新增预约记录
	 * 
	 * @param addReserves
	 */
	@SuppressWarnings("unchecked")
	public void addReserves(HashSet<ReserveInfo> addReserves){
		// Ignored until the fragment is attached and the adapter exists. New entries go to the top
		// of the list in the set's iteration order, and the listener is told with isAccept true.
		if(isAdded() && adapter != null){
			List<ReserveInfo> infos = adapter.getReserveInfos();
			if(infos == null){
				infos = new ArrayList<ReserveInfo>();
				adapter.setReserveInfos(infos);
			}
			infos.addAll(0,addReserves);
			adapter.notifyDataSetChanged();
			if(reserveChangeListener != null)
				reserveChangeListener.onReserveChanged(new ArrayList<ReserveInfo>(addReserves), true);
		}
	}

	@Override
	protected void fillData() {
		super.fillData();
		if(!isRegistered){
			isRegistered = true;
			EventBus.getDefault().register(this);
		}
		if(adapter == null){
			// The adapter starts with no rows and receives the end-time flag already computed in
			// findViewById.
			adapter = new ReserveAdapter(null, this, isbeforeDateTime);
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		if(course != null){
			if(reserveModel == null)
				reserveModel = new ReserveModel();
			// The loading dialog stays open until the model's final event reaches handleFinished.
			showLoadDialog();
			reserveModel.query(course.id);
		}
	}
	
	public void onEventMainThread(ReserveEvent event){
		// Every ReserveEvent from ReserveModel is handled through dispatchEvent.
		dispatchEvent(event);
	}
	
	@Override
	public void dispatchEvent(ReserveEvent event) {
		if(event != null){
			if(LogUtils.DEBUG){
				LogUtils.d(event.getClass().getName(),event.toString());
			}
			// A final event only closes the dialog, after showing any non-empty error. A switch
			// event succeeds or fails by isSuccessful. Any other event is query data: a non-empty
			// list succeeds, while a null or empty list goes to handleFailed, which clears the
			// list and shows no toast.
			if(event.isFinished){
				if(!TextUtils.isEmpty(event.errorMsg)){
					handleFailed(event);
					handleFinished(event,true);
				}else{
					handleFinished(event,false);
				}
			}else if(event.isSwitchStatus){
				if(event.isSuccessful){
					handleSuccessed(event);
				}else{
					handleFailed(event);
				}
			}else if(event.result != null && event.result.size() > 0){
				handleSuccessed(event);
			}else{
				handleFailed(event);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleSuccessed(ReserveEvent event) {
		// A switch event carries no ids, so the affected rows are found from the fragment's own
		// state.
		if(event.isSwitchStatus){
			// Single switch: the clicked button's tag gives the row position.
			if(clickView != null){
				Object tag = clickView.getTag();
				if(tag != null && tag instanceof Integer){
					int position = (Integer)tag;
					if(adapter != null){
						ReserveInfo info = adapter.getDataAtPosition(position);
						if(info != null){
							// pass maps to status 2 (accepted) and anything else to 3 (refused).
							// For example, refusing row 4 sets it to 3 and reports it with
							// isAccept false.
							info.status = ("pass".equals(event.reserveType)) ? 2 : 3;
							adapter.notifyDataSetChanged();
							List<ReserveInfo> tempList = new ArrayList<ReserveInfo>();
							tempList.add(info);
							if(reserveChangeListener != null)
								reserveChangeListener.onReserveChanged(tempList, info.status == 2);
						}
					}
				}
			}else{
				// Bulk switch: every type 0 row takes the new status, matching the rows whose ids
				// acceptAllReserve or refuseAllReserve collected, and the whole list is then
				// reported.
				int status = ("pass".equals(event.reserveType)) ? 2 : 3;
				if(adapter != null){
					List<ReserveInfo> reserveInfos = adapter.getReserveInfos();
					if(reserveInfos != null && reserveInfos.size() > 0){
						for (ReserveInfo reserveInfo : reserveInfos) {
							if(reserveInfo.type == 0)
								reserveInfo.status = status;
						}
						adapter.notifyDataSetChanged();
						if(reserveChangeListener != null)
							reserveChangeListener.onReserveChanged(reserveInfos, status == 2);
					}
				}
			}		
		}else
			if(adapter != null)
				adapter.resetData(event.result);
	}

	@Override
	public void handleFailed(ReserveEvent event) {
		// Only a failed query clears the list. A failed switch keeps the rows as they were and
		// only shows the message.
		if(!event.isSwitchStatus && adapter != null)
			adapter.resetData(null);
		if(!StringUtils.isEmpty(event.errorMsg))
			ToastUtils.showShortToast(activity, event.errorMsg);
	}

	@Override
	public void handleFinished(ReserveEvent event, boolean hasError) {
		// Closes the dialog opened before each query or switch.
		closeLoadDialog();
	}
	
	public void setReserveChangeListener(ReserveChangeListener reserveChangeListener) {
		this.reserveChangeListener = reserveChangeListener;
	}

	/**
	 * 点击键响应对话框
	 * 
	 * @param type
	 * 			0 一键开启，1 一键关闭
	 */
	private void showConfirmDialog(final int type){
		String s = null;
		int contentRes = 0;
		// The ids are gathered before the dialog opens, so checkDateTime runs now. A null or empty
		// result means the course has ended or no row qualifies, and then no dialog is shown.
		if(type == 0){
			s = acceptAllReserve();
			contentRes = R.string.t_course_ui_16;
		}else{
			s = refuseAllReserve();
			contentRes  = R.string.t_course_ui_17;
		}
		if(!StringUtils.isEmpty(s)){
			final String finalS = s;
			MyDialog dialog = new MyDialog(activity, activity.getString(R.string.t_general_ui_1),
					activity.getString(contentRes), null,
					activity.getString(R.string.t_general_ui_2),
					activity.getString(R.string.t_general_ui_5),
					new MyDialog.ClickListener() {
						@Override
						public void rightClick() {
							if(reserveModel != null){
								// Clearing clickView makes handleSuccessed treat the result as a
								// bulk switch.
								clickView = null;
								showLoadDialog();
								if(type == 0){
									reserveModel.switchReserveStatus("pass", finalS);
								}else{
									reserveModel.switchReserveStatus("refuse", finalS);
								}
							}
						}
						
						@Override
						public void leftClick() {
							
						}
					});
			// Skips showing the dialog on an activity that is finishing.
			if(!activity.isFinishing())
				dialog.show();
		}
	}
	
	/**
	 * 检查当前时间与课程结束时间
	 * 
	 * @return
	 */
	private boolean checkDateTime(){
		boolean result = true;
		// Once the end has passed, the flag stays false and later calls only show the message.
		// While the course is still running, the time is compared again on each call. A screen
		// left open past the end then hides the bottom bar and passes the new flag to the adapter.
		if(!isbeforeDateTime){
			ToastUtils.showShortToast(activity, R.string.t_course_msg_5);
			result = false;
		}else{
			//实时判断时间
			isbeforeDateTime = DateTimeUtil.beforeDateTime(course.classend * 1000L);
			if(!isbeforeDateTime){
				ToastUtils.showShortToast(activity, R.string.t_course_msg_5);
				view_bottom.setVisibility(View.GONE);
				if(adapter != null){
					adapter.updateBeforeDateTime(isbeforeDateTime);
					adapter.notifyDataSetChanged();
				}
			}
			result = isbeforeDateTime;
		}
		return result;
	}
	/**
	 * 接受预约
	 * 
	 * @param v
	 */
	private void acceptReserve(View v){
		// Needs the row position as an Integer tag. Rows already accepted (status 2) are skipped.
		// Rows whose type is not 0 get a message instead of a request; onSigninChanged sets type.
		if(checkDateTime() && (v.getTag() instanceof Integer)){
			int position = (Integer)v.getTag();
			if(adapter != null){
				ReserveInfo info = adapter.getDataAtPosition(position);
				if(info != null && info.status != 2){
					if(info.type != 0){
						ToastUtils.showShortToast(activity, R.string.t_course_msg_4);
					}else{
						if(reserveModel != null){
							// Kept so that the success event can find this row.
							clickView = v;
							showLoadDialog();
							reserveModel.switchReserveStatus("pass", info.id);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 拒绝预约
	 * 
	 * @param v
	 */
	private void refuseReserve(View v){
		if(checkDateTime() && (v.getTag() instanceof Integer)){
			int position = (Integer)v.getTag();
			if(adapter != null){
				ReserveInfo info = adapter.getDataAtPosition(position);
				// Same flow as acceptReserve, except that rows already refused (status 3) are
				// skipped.
				if(info != null && info.status != 3){
					if(info.type != 0){
						ToastUtils.showShortToast(activity, R.string.t_course_msg_4);
					}else{
						if(reserveModel != null){
							clickView = v;
							showLoadDialog();
							reserveModel.switchReserveStatus("refuse", info.id);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 一键开启，获取当前列表中可开启的预约id，并以逗号分割
	 * 
	 * @return
	 */
	public String acceptAllReserve(){
		// Each type 0 row not yet accepted adds a comma and its id, and the first comma is then
		// dropped. For example, ids a, b and c, with b accepted, give "a,c". Returns null when no
		// row qualifies, the course has ended or there is no adapter.
		String alyids = null;
		if(checkDateTime() && adapter != null){
			List<ReserveInfo> reserveInfos = adapter.getReserveInfos();
			if(reserveInfos != null && reserveInfos.size() > 0){
				StringBuilder sb = new StringBuilder();
				for (ReserveInfo reserveInfo : reserveInfos) {
					if(reserveInfo.type == 0 && reserveInfo.status != 2)
						sb.append(",").append(reserveInfo.id);
				}
				if(sb.length() > 0){
					alyids = sb.substring(1);
					sb.setLength(0);
				}
			}
		}
		return alyids;
	}
	
	/**
	 * 一健关闭, 获取当前列表中可拒绝的预约id,并以逗号分割
	 * 
	 * @return
	 */
	public String refuseAllReserve(){
		// Same as acceptAllReserve, but collects rows that are not yet refused (status 3).
		String alyids = null;
		if(checkDateTime() && adapter != null){
			List<ReserveInfo> reserveInfos = adapter.getReserveInfos();
			if(reserveInfos != null && reserveInfos.size() > 0){
				StringBuilder sb = new StringBuilder();
				for (ReserveInfo reserveInfo : reserveInfos) {
					if(reserveInfo.type == 0 && reserveInfo.status != 3)
						sb.append(",").append(reserveInfo.id);
				}
				if(sb.length() > 0){
					alyids = sb.substring(1);
					sb.setLength(0);
				}
			}
		}
		return alyids;
	}

	@Override
	public void onDestroyView() {
		// The model and adapter are released with the view, and fillData creates them again. The
		// header view survives and is re-attached in findViewById.
		reserveChangeListener = null;
        if(isRegistered){
            EventBus.getDefault().unregister(this);
            isRegistered = false;
        }
        if(reserveModel != null){
            reserveModel.onDestroy();
            reserveModel = null;
        }
        if(adapter != null){
			adapter.onDestroy();
			adapter = null;
		}
		super.onDestroyView();
	}

    /**
     * Host callback. isAccept is true for added or accepted infos and false for refused ones.
     */
    public interface ReserveChangeListener{
        /**
         * 当预约发生改变时回调
         *
         * @param infos
         * @param isAccept
         * 		是否接受
         */
        public void onReserveChanged(List<ReserveInfo> infos, boolean isAccept);
    }

	@Override
	public void onSigninChanged(List<String> babyids, int signinStatus) {
		// Copies the sign-in status into type for each reservation whose babyid is in babyids.
		// Only rows with type 0 can then be accepted or refused.
		if(babyids == null || adapter == null)
			return;
		List<ReserveInfo> reserveInfos = adapter.getReserveInfos();
		if(reserveInfos != null){
			for (ReserveInfo reserveInfo : reserveInfos) {
				if(babyids.contains(reserveInfo.babyid)){
					reserveInfo.type = signinStatus;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取预约已确认的人数
	 * 
	 * @return
	 */
	public int getReserveCount(){
		// Counts the accepted rows (status 2) in the adapter's current list, or returns 0 when
		// there is no adapter or list.
		int count = 0;
		if(adapter != null){
			List<ReserveInfo> reserveInfos = adapter.getReserveInfos();
			if(reserveInfos != null && reserveInfos.size() > 0){
				for (ReserveInfo reserveInfo : reserveInfos) {
					if(reserveInfo.status == 2)
						count ++;
				}
			}
		}
		return count;
	}
}
