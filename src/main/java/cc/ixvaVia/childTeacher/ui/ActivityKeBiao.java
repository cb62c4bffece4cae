/*
 * Shows a school class's weekly timetable one weekday at a time, and lets the teacher add, edit
 * and delete entries for the current or next week. GetClassSchedult loads a week from the server
 * into classMap, keyed by day index 0–6. It then updates settime, endtime, tag and currentType and
 * redraws through fillDataByDay and addClassesToView. Taps on ClassItemView rows move a single
 * selection held in currentSelectClassItemView, and each row's bean mode is 0 when shown, 1 while
 * an existing entry is edited and 2 for a new unsaved entry. SendClassSchedule and
 * DeleteClassSchedule post changes and, on success, patch the current day's list and views in
 * place, so classes must already point at that day's list inside classMap.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.ClassBean2;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.util.WeekUtil;
import cc.ixvaVia.childTeacher.view.ClassItemView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as listener for view clicks (overriding BaseActivity's onClick), for day list taps, for the
 * class picker dialog and for each ClassItemView's save button.
 */
public class ActivityKeBiao extends BaseActivity implements AdapterView.OnItemClickListener,
		DialogInterface.OnClickListener, ClassItemView.OnSaveClickListener {

	private ListView daysListView;
	private DaysAdapter adapter;
	private ImageButton ib_left, ib_right;// 左右两个箭头按钮
	private TextView tv_week;// 显示日期或周几的文字控件
	/**
	 * Seven day labels; the length sets the day list's item count, and an index into it is the
	 * same day index used as a classMap key and in currentSelectWeek.
	 */
	private String[] week;// 代表周几的数据
	/**
	 * Classes the teacher may view, taken from AppContext; currentClassIndex picks the one whose
	 * id is sent in every request.
	 */
	private List<ClassBean> classInfors;

	private LinearLayout classesView;
	private ScrollView sv;
	private TextView classesTextView;
	/**
	 * The one row currently selected or being edited, or null; clearCurrentSelect ends it, and
	 * newly inserted rows take it at once.
	 */
	private ClassItemView currentSelectClassItemView;
	/**
	 * Position of the selected day in the day list, 0 first; it is the key into classMap and, plus
	 * one, the weekDay sent when adding an entry.
	 */
	private int currentSelectWeek = 0;
	private View footer;
	private Activity activity = this;
	/**
	 * Set by fillDataByDay to the list stored in classMap for the selected day; the save and
	 * delete tasks change this list so the cached map stays in step with the rows.
	 */
	private List<ClassBean2> classes;// 当前周的课程表
	public static final String TAG = ActivityKeBiao.class.getSimpleName();
	/**
	 * Day index to that day's entries for the loaded week; each successful load replaces it whole.
	 */
	private HashMap<Integer, List<ClassBean2>> classMap = new HashMap<Integer, List<ClassBean2>>();

	private int tag;// 判断下一周，上一周的标记
	private static final int TYPE_PRE = 1;// 上一周
	private static final int TYPE_NEXT = 2;// 下一周
	private static final int TYPE_THIS = 3;// 这一周
	/**
	 * Chosen from tag after each load. TYPE_NEXT, or TYPE_THIS when the selected day is not before
	 * DateTimeUtil.getWeekNum of now, makes the day editable.
	 */
	private int currentType;// 当前的状态 下一周，上一周还是这一周
	/**
	 * Counted in seconds: the arrow handlers step it by 604800 (7 × 86400), and endtime is set six
	 * days of seconds after it.
	 */
	private long settime;// 一周的开始时间
	private long endtime;// 这一周的结束时间(周日)

	@Override
	protected void initView() {
		// Index 0..6 of this array matches the day computed as today - 1 from the server and the
		// value of currentSelectWeek.
		week = new String[] { getString(R.string.t_general_ui_42), getString(R.string.t_general_ui_43),
				getString(R.string.t_general_ui_44), getString(R.string.t_general_ui_45),
				getString(R.string.t_general_ui_46), getString(R.string.t_general_ui_47),
				getString(R.string.t_general_ui_48) };
		classInfors = AppContext.classInfos;
		// With no class to show the activity is closed; fillData also skips the load in that case.
		if (classInfors == null || classInfors.size() == 0) {
			finish();
		}
		setContentView(R.layout.activity_kebiao);
		daysListView = (ListView) findViewById(R.id.activity_kebiao_day_listview);
		adapter = new DaysAdapter();
		daysListView.setAdapter(adapter);
		// The footer holds the add controls; only addClassesToView attaches it, always as the last
		// child, which the add handler relies on when inserting just before it.
		footer = getLayoutInflater().inflate(R.layout.view_class_footer, null);
		footer.findViewById(R.id.view_class_footer_add_linear).setOnClickListener(this);
		footer.findViewById(R.id.view_class_footer_add_button).setOnClickListener(this);
		classesView = (LinearLayout) findViewById(R.id.activity_kebiao_classes);
		sv = (ScrollView) findViewById(R.id.activity_kebiao_classes_scroolview);
		classesTextView = (TextView) findViewById(R.id.activity_kebiao_classes_textView);

		findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.t_main_ui_7);
		ib_left = (ImageButton) findViewById(R.id.kebiao_ib_left);
		ib_right = (ImageButton) findViewById(R.id.kebiao_ib_right);
		tv_week = (TextView) findViewById(R.id.kebiao_tv_week);
		// The label starts on the current-week text, matching tag 0 and the TYPE_THIS load that
		// fillData starts.
		tv_week.setText(R.string.t_general_ui_55);
	}

	/**
	 * Rebuilds the selected day's rows from scratch. An editable day (next week, or this week not
	 * before today as DateTimeUtil.getWeekNum reports) gets the footer; any other day shows its
	 * rows only.
	 */
	private void addClassesToView(List<ClassBean2> classes, int type) {
		classesView.removeAllViews();
		if (classes == null || classes.size() == 0) {
			// An empty editable day opens straight into a blank new-entry editor and keeps the add
			// footer hidden until that row is saved or cancelled.
			if (type == TYPE_NEXT || (type == TYPE_THIS && currentSelectWeek >= DateTimeUtil.getWeekNum(new Date(System.currentTimeMillis())))) {
			// mode 2: a new, not yet saved entry
			ClassBean2 cb2 = new ClassBean2("", "", "", 2, currentSelectWeek);
			ClassItemView civ = (ClassItemView) getLayoutInflater().inflate(R.layout.view_class_item, null);
			currentSelectClassItemView = civ;
			// The container was just emptied, so getChildCount() - 1 is -1, and addView with index
			// -1 appends the row.
			civ.setPoisition(classesView.getChildCount() - 1);
			classesView.addView(civ, classesView.getChildCount() - 1);
			civ.setmClassBean2(cb2);
			civ.measure(0, 0);
			civ.setOnClickListener(this);
			civ.setmSaveListener(this);
			classesView.addView(footer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			enableOrDisableAddClass(false);
			}
		} else {
			int i = 0;
			ClassBean2 lastClassBean = null;
			for (ClassBean2 classBean2 : classes) {
				lastClassBean = classBean2;
				ClassItemView civ = (ClassItemView) getLayoutInflater().inflate(R.layout.view_class_item, null);
				civ.setmSaveListener(this);
				civ.setmClassBean2(classBean2);
				civ.setPoisition(i);
				civ.setOnClickListener(this);
				classesView.addView(civ, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				i++;
			}
			// The add footer is shown only when the last row is in display mode 0; lastClassBean
			// is non-null here because the list is non-empty.
			if (type == TYPE_NEXT || (type == TYPE_THIS && currentSelectWeek >= DateTimeUtil.getWeekNum(new Date(System.currentTimeMillis())))) {
				classesView.addView(footer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				enableOrDisableAddClass(lastClassBean == null || lastClassBean.mode == 0 ? true : false);
			} else {
				enableOrDisableAddClass(false);
			}
		}
	}

	/**
	 * GONE is used so the hidden footer takes no space in the column.
	 */
	private void enableOrDisableAddClass(boolean eOrD) {
		if (eOrD) {
			footer.setVisibility(View.VISIBLE);
		} else {
			footer.setVisibility(View.GONE);
		}
	}

	/**
	 * Titles are listed in classInfors order, so the dialog's which index is directly usable as
	 * currentClassIndex.
	 */
	private void showSelectClassDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.t_general_ui_49);
		String[] items = new String[classInfors.size()];
		for (int i = 0; i < classInfors.size(); i++) {
			items[i] = classInfors.get(i).getTitle();
		}
		builder.setItems(items, this);
		builder.show();
	}

	@Override
	protected void setListener() {
		ib_left.setOnClickListener(this);
		ib_right.setOnClickListener(this);
		daysListView.setOnItemClickListener(this);
		classesTextView.setOnClickListener(this);
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
	}

	/**
	 * Rows in mode 0 or 1 are unselected and set back to mode 0, dropping edit mode, while a
	 * mode-2 new row keeps its mode and stays in the layout. update() redraws the row in both
	 * cases, and the field is always nulled.
	 */
	public void clearCurrentSelect() {
		if (currentSelectClassItemView != null) {
			if (currentSelectClassItemView.getmClassBean2().mode != 2) {
				currentSelectClassItemView.setSelected(false);
				currentSelectClassItemView.getmClassBean2().mode = 0;
			}
			currentSelectClassItemView.update();
		}
		currentSelectClassItemView = null;
	}

	@Override
	protected void fillData() {
		super.fillData();
		if (classInfors != null && classInfors.size() > 0) {
			settime = Long.parseLong(WeekUtil.getNowWeekBegin());
			Log.e("初始化时周一时间", settime+"");
			new GetClassSchedult(classInfors.get(currentClassIndex).getId(), settime, endtime, TYPE_THIS).start();
		}
	}

	/**
	 * clearCurrentSelect runs first so no selection points at a row about to be removed. A day
	 * with no entries gets an empty list stored in classMap, so later adds append to the cached
	 * list; type decides editability in addClassesToView.
	 */
	private void fillDataByDay(int type) {
		clearCurrentSelect();
		if (classMap != null) {
			classes = classMap.get(currentSelectWeek);
			if (classes == null) {
				classes = new ArrayList<ClassBean2>();
				classMap.put(currentSelectWeek, classes);
			}
			classesTextView.setText(classInfors.get(currentClassIndex).getTitle());
			addClassesToView(classes, type);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		case R.id.kebiao_ib_left:// 上一周
			// From one week ahead, a step back reaches the current week, so it loads as TYPE_THIS,
			// which sets tag to 0 instead of decrementing. 604800 seconds is seven days: a settime
			// of 1,000,000 requests 395,200.
			if (tag == 1) {
				long reqSettime = settime - (604800);
				new GetClassSchedult(classInfors.get(currentClassIndex).getId(), reqSettime, endtime, TYPE_THIS).start();
			} else {
				long reqSettime = settime - (604800);
				long reqEndtime = endtime - 604800;
				new GetClassSchedult(classInfors.get(currentClassIndex).getId(), reqSettime, reqEndtime, TYPE_PRE).start();
			}
			break;
		case R.id.kebiao_ib_right:// 下一周
			// Mirror of the left arrow: from one week back, a forward step loads as TYPE_THIS. The
			// right arrow is hidden whenever tag > 0, so at most one week ahead can be reached.
			if (tag == -1) {
				long reqSettime = settime + (604800);
				new GetClassSchedult(classInfors.get(currentClassIndex).getId(), reqSettime, endtime, TYPE_THIS).start();
			} else {
				long reqSettime = settime + (604800);
				long reqEndtime = endtime + 604800;
				new GetClassSchedult(classInfors.get(currentClassIndex).getId(), reqSettime, reqEndtime, TYPE_NEXT).start();
			}
			break;
		case R.id.activity_kebiao_classes_textView:
			showSelectClassDialog();
			break;
		// Inserts a blank mode-2 row just before the footer and selects it; the footer hides until
		// that row is saved or cancelled.
		case R.id.view_class_footer_add_linear:
		case R.id.view_class_footer_add_button:
				clearCurrentSelect();
				ClassBean2 cb2 = new ClassBean2("", "", "", 2, currentSelectWeek);
				ClassItemView civ = (ClassItemView) getLayoutInflater().inflate(R.layout.view_class_item, null);
				currentSelectClassItemView = civ;
				civ.setPoisition(classesView.getChildCount() - 1);
				classesView.addView(civ, classesView.getChildCount() - 1);
				civ.setmClassBean2(cb2);
				civ.measure(0, 0);
				civ.setOnClickListener(this);
				civ.setmSaveListener(this);
				enableOrDisableAddClass(false);
			
			break;
		case R.id.view_class_item:
			// Selection works only on editable days. Tapping the selected row again does nothing;
			// leaving an unsaved new row discards it, and otherwise the old selection is reset.
			if (currentType == TYPE_NEXT || (currentType == TYPE_THIS && currentSelectWeek >= DateTimeUtil.getWeekNum(new Date(System.currentTimeMillis())))) {

				if (currentSelectClassItemView != null) {
					if (currentSelectClassItemView.equals(v)) {
						return;
					}
					if (currentSelectClassItemView.getmClassBean2().mode == 2) {
						// A mode-2 bean was never added to classes, so removing its view is all
						// that is needed.
						classesView.removeView(currentSelectClassItemView);
					} else {
						clearCurrentSelect();
					}
				}
				currentSelectClassItemView = (ClassItemView) v;
				currentSelectClassItemView.setSelected(true);
				enableOrDisableAddClass(true);
			}
			break;
		case R.id.view_class_item_cancle_button:
			// Row buttons carry their ClassItemView as the tag, which these cases cast back.
			ClassItemView civi = (ClassItemView) v.getTag();
			ClassBean2 cb22 = civi.getmClassBean2();
			// Cancelling an edit (mode 1) restores display mode, and cancelling a new row (mode 2)
			// drops it.
			if (cb22.mode == 1) {
				clearCurrentSelect();
			} else if (cb22.mode == 2) {
				classesView.removeView(civi);
			}
			enableOrDisableAddClass(true);
			break;
		case R.id.view_class_item_cut_button:
			final ClassItemView itemView = (ClassItemView) v.getTag();

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getString(R.string.t_general_ui_1));
			builder.setMessage(getString(R.string.t_general_ui_50));
			// Only the negative button, labelled with t_general_ui_16, sends the delete; the
			// positive button has no listener and just closes the dialog.
			builder.setNegativeButton(getString(R.string.t_general_ui_16), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					HashMap<String, String> params = new HashMap<String, String>();
					// The entry's server id is sent as course_id, and the row is removed only
					// after the server reports success.
					params.put("course_id", itemView.getmClassBean2().id + "");
					new DeleteClassSchedule(itemView).start(params);
				}
			});
			builder.setPositiveButton(getString(R.string.t_general_ui_2), null);
			builder.show();
			break;
		case R.id.view_class_item_edit_button:
			// Ends any other selection, then switches the tapped row into edit mode 1 and hides
			// the footer while it is being edited.
			clearCurrentSelect();
			currentSelectClassItemView = (ClassItemView) v.getTag();
			currentSelectClassItemView.setSelected(false);
			currentSelectClassItemView.setMode(1);
			currentSelectClassItemView.requestLayout();
			enableOrDisableAddClass(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Day taps redraw with the loaded week's type and rebind the list so only the new day is
		// highlighted.
		if (parent.equals(daysListView)) {
			currentSelectWeek = position;
			fillDataByDay(currentType);
			adapter.notifyDataSetChanged();
		}
	}

	private int currentClassIndex = 0;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		currentClassIndex = which;
		settime = Long.parseLong(WeekUtil.getNowWeekBegin());
		new GetClassSchedult(classInfors.get(currentClassIndex).getId(), settime, endtime, TYPE_THIS).start();
	}

	/**
	 * Mode of the row being saved, kept for SendClassSchedule, which reads it both in the
	 * background and when the result arrives. A value of 2 means add, and any other value means
	 * update.
	 */
	int modetype = 1;

	@Override
	public void onSaveClick(ClassItemView civ, ClassBean2 cb2, int mode, String amOpm, String time, String content) {
		HashMap<String, String> params = new HashMap<String, String>();

		modetype = mode;
		params.put("content", content);
		params.put("title", time);
		params.put("course_id", cb2.id);
		
		Log.e("课表ID", cb2.id+"");
		new SendClassSchedule(civ).start(params);
	}

	/**
	 * One row per label in week; getItem and getItemId carry no data because taps are handled by
	 * position.
	 */
	private class DaysAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return week.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_week_item, null);
				vh.mButton = (TextView) convertView.findViewById(R.id.view_week_item_button);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.mButton.setText(week[position]);
			// The selected day gets the green border and every other day the gray background, so
			// recycled rows are reset either way.
			if (currentSelectWeek == position) {
				vh.mButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_border_green));
			} else {
				vh.mButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_background));
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView mButton;
		}
	}

	/**
	 * Loads one week for a class. The result is null when the request or parsing fails, or when
	 * the server returns an error other than 1001; an empty map means a week with no entries.
	 */
	private class GetClassSchedult extends BaseTask<Void, Void, HashMap<Integer, List<ClassBean2>>> {
		private String class_id;
		private int type;
		private long reqSettime;
		private long reqEndtime;

		public GetClassSchedult(String class_id, long reqSettime, long reqEndtime, int type) {
			this.class_id = class_id;
			this.type = type;
			this.reqSettime = reqSettime;
			this.reqEndtime = reqEndtime;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected HashMap<Integer, List<ClassBean2>> doInBackground(Void... params) {
			HashMap<String, String> netParams = new HashMap<String, String>();
			netParams.put("classid", this.class_id);
			netParams.put("school_id", AppContext.school_id);
			Log.e("周一时间========", settime + "");
			// Every type sends the requested week's start; the activity's settime takes it only
			// after a successful load.
			switch (type) {
			case TYPE_PRE:
				netParams.put("settime", reqSettime + "");// 课表查询的起始时间
				break;
			case TYPE_NEXT:
				netParams.put("settime", reqSettime + "");// 课表查询的起始时间
				break;

			case TYPE_THIS:
				netParams.put("settime", reqSettime + "");// 课表查询的起始时间
				break;
			}
			String[] results = NetUtils.post(activity, URLs.courseList, netParams, null, false);
			HashMap<Integer, List<ClassBean2>> classMap = null;
			// On success, data[0] holds counts plus one object per entry, keyed "0", "1" and so on
			// up to counts - 1.
			if ("IM_000".equals(results[0])) {
				try {
					JSONObject jObject = JSON.parseObject(results[1]).getJSONArray("data").getJSONObject(0);
					int count = jObject.getIntValue("counts");
					classMap = new HashMap<Integer, List<ClassBean2>>();
					for (int i = 0; i < count; i++) {
						JSONObject classObject = jObject.getJSONObject(i + "");
						ClassBean2 cb2 = new ClassBean2();
						// today is 1-based on the server: today 1 becomes day 0, the first label
						// in week.
						cb2.day = classObject.getIntValue("today") - 1;
						cb2.classID = classObject.getLongValue("classno");
						cb2.content = classObject.getString("content");
						cb2.title = classObject.getString("title");
						cb2.id = classObject.getString("id");
						String classBegin = classObject.getString("classbegin");
						cb2.bTime = classBegin;
						cb2.mode = 0;
						// Entries are grouped by day and keep server order within a day.
						List<ClassBean2> classes = classMap.get(cb2.day);
						if (classes == null) {
							classes = new ArrayList<ClassBean2>();
							classMap.put(cb2.day, classes);
						}
						classes.add(cb2);
					}
					return classMap;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject jsonObject = JSON.parseObject(results[2]).getJSONObject("data");
					int responseStatus = jsonObject.getIntValue("responseStatus");
					// Status 1001 is taken as an empty week rather than an error, so the view
					// still moves to the requested week.
					if (responseStatus == 1001) {
						classMap = new HashMap<Integer, List<ClassBean2>>();
					} else {
						String responseMsg = jsonObject.getString("responseMsg");
						// Other error statuses show their message and leave classMap null, so
						// onPostExecute keeps the previous week.
						ToastUtils.showShortToastOnUI(activity, responseMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return classMap;
		}

		@Override
		protected void onPostExecute(HashMap<Integer, List<ClassBean2>> result) {
			super.onPostExecute(result);
			closeLoadDialog();
			if (result != null) {
				classMap = result;
				settime = reqSettime;
				// endtime is six days of seconds after the start: a start of 1,000,000 gives
				// 1,518,400.
				endtime = reqSettime + 6 * 86400;
				switch (type) {
				case TYPE_PRE:
					// tag counts weeks away from the current one (e.g. -2 is two weeks back). It
					// changes only here, after a non-null result, as do settime and endtime.
					tag = tag - 1;
					break;
				case TYPE_NEXT:
					tag = tag + 1;
					break;
				case TYPE_THIS:
					tag = 0;
					break;
				}
				LogUtils.e(TAG, "tag----->"+tag+"=====type====="+type);

				// tag -2 and below shows the loaded week's date range; -1, 0 and positive values
				// use fixed labels, and a positive tag also hides the right arrow.
				if (tag < -1) {
					currentType = TYPE_PRE;// 上一周的状态
					if (settime > 0 && endtime > 0) {
						tv_week.setText(DateTimeUtil.parseTimestampToDate(settime + "") + "\n"
								+ DateTimeUtil.parseTimestampToDate(endtime + ""));
					} else {
						tv_week.setText(R.string.t_general_ui_53);
					}
					ib_left.setVisibility(View.VISIBLE);
					ib_right.setVisibility(View.VISIBLE);
				} else if (tag == -1) {
					currentType = TYPE_PRE;// 上一周的状态
					tv_week.setText(R.string.t_general_ui_54);
					ib_left.setVisibility(View.VISIBLE);
					ib_right.setVisibility(View.VISIBLE);
				} else if (tag == 0) {
					currentType = TYPE_THIS;// This week 的状态
					tv_week.setText(R.string.t_general_ui_55);
					ib_left.setVisibility(View.VISIBLE);
					ib_right.setVisibility(View.VISIBLE);
				} else {
					currentType = TYPE_NEXT;// 下一周的状态
					tv_week.setText(R.string.t_general_ui_56);
					ib_left.setVisibility(View.VISIBLE);
					ib_right.setVisibility(View.INVISIBLE);
				}
				// An empty result for a past or current week hides the left arrow, so browsing
				// back stops at the first empty week.
				if(classMap ==null ||classMap.size()<=0){
					LogUtils.e(TAG, "查询的没有数据type=====>"+currentType);
					if(currentType==TYPE_PRE || currentType==TYPE_THIS){
						ib_left.setVisibility(View.INVISIBLE);
					}
				}
				// Each load reselects the first day.
				currentSelectWeek = 0;
				fillDataByDay(currentType);
				adapter.notifyDataSetChanged();
			} else {
				// A failed load keeps the previous week, tag and settime but hides the left arrow.
				ib_left.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Posts either an add (modetype 2) or an update of one entry, and on success writes the
	 * entered values into the row's bean.
	 */
	private class SendClassSchedule extends BaseTask<Map<String, String>, Void, String[]> {
		private ClassItemView mClassItemView;
		private String title;
		private String content;
		private String amOrPm;
		private Map<String, String> param;

		public SendClassSchedule(ClassItemView mClassItemView) {
			this.mClassItemView = mClassItemView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the soft keyboard and clears focus so the keyboard closes before the request
			// starts.
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View currentFocus = activity.getWindow().getCurrentFocus();
			if (currentFocus != null) {
				inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
				currentFocus.clearFocus();
			}
			showLoadDialog();
		}

		@Override
		protected String[] doInBackground(Map<String, String>... params) {
			param = params[0];
			title = param.get("title");
			content = param.get("content");
			amOrPm = param.get("ampm");
			Log.e("modetype", modetype+"");
			String[] result;
			// A new entry is tied to the shown week, class and day: weektime is the loaded week's
			// settime, and weekDay is the 1-based day. For example, currentSelectWeek 2 is sent as
			// 3, the inverse of today - 1 on load.
			if (modetype == 2) {
				param.put("school_id", AppContext.school_id);
				param.put("weektime", settime + "");
				param.put("classid", classInfors.get(currentClassIndex).getId());
				param.put("weekDay", (currentSelectWeek + 1) + "");
				param.put("teacherid", AppContext.teacherid);
				result = NetUtils.postRequest(activity, null, null, URLs.addCourse, null, param, null, true);
			} else {
				result = NetUtils.postRequest(activity, null, null, URLs.saveSchoolCourse, null, param, null,
						true);
			}
			Log.e("ClassBean2.MODE_MODIFY", "==2");
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			closeLoadDialog();

			Log.e("param.get()", param.get("type") + "");
			// An add succeeds only with code IM_000 and responseStatus 1001 in data[0], which also
			// supplies the new entry's id.
			if (modetype == 2) {
				if ("IM_000".equals(result[0])) {
					JSONObject jObject = JSON.parseObject(result[1]).getJSONArray("data").getJSONObject(0);
					 int responseStatus = jObject.getIntValue("responseStatus");
					 if(responseStatus==1001){
					ClassBean2 cb2 = mClassItemView.getmClassBean2();
					cb2.bTime = title;
					cb2.content = content;
					cb2.title = title;
					cb2.mode = 0;
					cb2.classID = jObject.getLongValue("id");
					cb2.id = jObject.getString("id");
					mClassItemView.update();
					enableOrDisableAddClass(true);
					// The saved bean is appended to the day's list in classMap so the cache
					// matches the rows; clearCurrentSelect then sees mode 0 and unselects the row.
					classes.add(mClassItemView.getmClassBean2());
					clearCurrentSelect();
					 }else{
					Toast.makeText(activity, R.string.t_general_msg_10, Toast.LENGTH_SHORT).show();
					 }
				} else if (result != null && result.length > 1 && !StringUtils.isEmpty(result[1])) {
					Toast.makeText(activity, result[1], Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.t_general_msg_10, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Updates are judged by the message text in result[1]: text containing 成功 counts
				// as success, and any other text is shown as it is.
				if (result != null && result.length > 1 && !StringUtils.isEmpty(result[1])) {
					if (result[1].contains("成功")) {
						Toast.makeText(activity, R.string.t_general_msg_11, Toast.LENGTH_SHORT).show();
						ClassBean2 cb2 = mClassItemView.getmClassBean2();
						if (cb2 != null) {
							cb2.bTime = title;
							cb2.content = content;
							cb2.title = title;
							cb2.mode = 0;
							clearCurrentSelect();
						}
					} else {
						Toast.makeText(activity, result[1], Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, R.string.t_general_msg_12, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Deletes one entry and, on success, removes its bean from the day's list and its row from the
	 * layout.
	 */
	private class DeleteClassSchedule extends BaseTask<Map<String, String>, Void, String[]> {
		private ClassItemView mClassItemView;

		public DeleteClassSchedule(ClassItemView mClassItemView) {
			this.mClassItemView = mClassItemView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected String[] doInBackground(Map<String, String>... params) {
			Map<String, String> param = params[0];
			String[] result = NetUtils.postRequest(activity, null, null, URLs.delSchoolCourse, null, param, null, true);
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			closeLoadDialog();
			if (result != null && result.length > 1 && !StringUtils.isEmpty(result[1])) {
				if (result[1].contains("成功")) {
						classes.remove(mClassItemView.getmClassBean2());
						classesView.removeView(mClassItemView);
						clearCurrentSelect();
				} else {
					Toast.makeText(activity, result[1], Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, R.string.t_general_msg_9, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
