/*
 * Shows one day's attendance figures for a school: the expected head count, arrivals and
 * departures as progress bars with gray-styled text, and a pie chart of signed-in versus
 * not-signed-in children. fillData starts on the current time and launches getdayinfo, and the
 * arrows and the date picker launch it for other days. getdayinfo sends the token, the day in
 * seconds, and the user and school ids from shared preferences, then turns the first element of
 * the reply's data array into a DayInfo. Only a non-null result updates dayInfo, timeLong and the
 * views, so a failed load leaves the previous day shown. The detail link hands the loaded day to
 * AttendanceDetailActivity.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.DayInfo;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.SP;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.DemiTools;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @description 签到统计
 */
public class AttendanceManageFragment extends BaseFragment implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/**
	 * Tag under which the date picker dialog is added to the activity's fragment manager.
	 */
	private static final String DATEPICKER_TAG = "datepicker";

	private ProgressBar pb_total, pb_signin, pb_signout;
	private TextView tv_total, tv_signin, tv_signout;
	/**
	 * Stays null until a load succeeds; the detail link checks it before opening the detail
	 * screen.
	 */
	private DayInfo dayInfo;
	private LinearLayout ll_achart;

	private TextView tv_date;
	private ImageView btn_left, btn_right;

	private TextView title, action, back;

	/**
	 * Day currently shown, in milliseconds; set in fillData and then only by a successful load, so
	 * the arrows always step from the last loaded day.
	 */
	private long timeLong;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_attendance_manage, null);
	}

	@Override
	protected void findViewById() {
		// Every lookup goes through getView(), so this needs the layout returned by onCreateView
		// to exist already.
		pb_total = (ProgressBar) getView().findViewById(
				R.id.attendance_manage_pb_total);
		pb_signin = (ProgressBar) getView().findViewById(
				R.id.attendance_manage_pb_signin);
		pb_signout = (ProgressBar) getView().findViewById(
				R.id.attendance_manage_pb_signout);
		tv_total = (TextView) getView().findViewById(
				R.id.attendance_manage_tv_total);
		tv_signin = (TextView) getView().findViewById(
				R.id.attendance_manage_tv_signin);
		tv_signout = (TextView) getView().findViewById(
				R.id.attendance_manage_tv_signout);
		ll_achart = (LinearLayout) getView().findViewById(
				R.id.attendance_manage_ll_achart);

		tv_date = (TextView) getView().findViewById(
				R.id.attendance_manage_tv_date);
		btn_left = (ImageView) getView().findViewById(
				R.id.attendance_manage_btn_left);
		btn_right = (ImageView) getView().findViewById(
				R.id.attendance_manage_btn_right);

		/* head */
		title = (TextView) getView().findViewById(R.id.title);
		back = (TextView) getView().findViewById(R.id.back);
		action = (TextView) getView().findViewById(R.id.action);

		title.setText("签到统计");
		// Back is wired here and the other views in setListener; all of them land in onClick.
		back.setOnClickListener(this);
	}

	@Override
	protected void setListener() {
		super.setListener();

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		getView().findViewById(R.id.attendance_manage_tv_detail)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			// Back closes the whole hosting activity through its static instance, not just this
			// fragment.
			NurseryManageActivity.instance.finish();
			break;

		case R.id.attendance_manage_tv_detail:
			// With no successful load yet, a message is shown in the activity's center frame
			// instead of opening the detail screen.
			if (dayInfo != null) {
				Intent intent = new Intent(activity,
						AttendanceDetailActivity.class);
				intent.putExtra("dayInfo", dayInfo);
				intent.putExtra("timeLong", timeLong);
				intent.putExtra("timeLong", this.timeLong);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.translate_right_in,
						R.anim.translate_left_out);
			} else {
				Crouton.cancelAllCroutons();
				Crouton.showText(activity, R.string.t_nursery_msg_1,
						Style.INFO, R.id.nursery_manage_fl_center);
			}
			break;
		case R.id.attendance_manage_btn_right:
			// Next day: adds 86,400,000 ms to the shown day; onPostExecute hides this arrow once
			// the shown day reaches today.
			new getdayinfo().start(this.timeLong + 24 * 3600 * 1000);
			break;
		case R.id.attendance_manage_tv_date:
			// The picker opens on today's date, not on the day currently shown.
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
					this, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), true);
			datePickerDialog.setVibrate(true);
			// Selectable years run from 2013 to the current year, as returned by
			// DateTimeUtil.parseYear.
			datePickerDialog.setYearRange(2013,
					Integer.parseInt(DateTimeUtil.parseYear(System
							.currentTimeMillis())));
			// The dialog is not shown while the activity is finishing.
			if (!activity.isFinishing()) {
				datePickerDialog.show(activity.getSupportFragmentManager(),
						DATEPICKER_TAG);
			}

			break;
		case R.id.attendance_manage_btn_left:
			// Previous day: subtracts 86,400,000 ms; there is no lower limit here.
			new getdayinfo().start(this.timeLong - 24 * 3600 * 1000);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int y, int m, int d) {
		// The picked day is parsed as local midnight in yyyyMMdd form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
		String month, day;
		// The picker's month is zero-based and both parts are padded to two digits, so m=2, d=5
		// gives "0305" after the year.
		month = new StringBuilder().append(m + 1).toString();
		if (m + 1 < 10)
			month = "0" + month;
		day = new StringBuilder().append(d).toString();
		if (d < 10)
			day = "0" + day;
		String date = new StringBuilder().append(y).append(month).append(day)
				.toString();
		if (!StringUtils.isEmpty(date)) {
			try {
				long time = sdf.parse(date).getTime();

				// Both days go through DateTimeUtil.parseTime and are compared as integers; a
				// picked day above today is rejected with a message instead of being loaded.
				int thisTime = Integer.parseInt(DateTimeUtil.parseTime(time));
				int nowTime = Integer.parseInt(DateTimeUtil
						.parseTime(System.currentTimeMillis()));
				if (thisTime <= nowTime)
					new getdayinfo().start(time);
				else {
					Crouton.cancelAllCroutons();
					Crouton.showText(activity, R.string.t_nursery_msg_2,
							Style.INFO, R.id.nursery_manage_fl_center);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void fillData() {
		super.fillData();
		// Starts from the current instant, not midnight, so arrow steps keep this time of day
		// while picker choices use midnight.
		this.timeLong = System.currentTimeMillis();

		// The label shows today at once; a successful load rewrites it with the loaded day.
		tv_date.setText(new StringBuilder()
				.append(DateTimeUtil.parseTimestampToDate2(timeLong))
				.append(" ").append(DateTimeUtil.getWeek(timeLong)).toString());
		new getdayinfo().start(timeLong);
	}

	/**
	 * Loads one day's figures; the day to load is passed as the single Long argument to start.
	 */
	class getdayinfo extends BaseTask<Long, Void, DayInfo> {

		/**
		 * Requested day, kept apart from the fragment's field so a failed load does not move the
		 * shown day.
		 */
		private long timeLong;

		@Override
		protected void onPreExecute() {
			// The loading dialog opened here is closed at the end of onPostExecute, whether or not
			// data arrived.
			showLoadDialog();
			super.onPreExecute();
		}

		@Override
		protected DayInfo doInBackground(Long... params) {
			// Teacher and school ids come from the ChildCloudTeacher preferences and are null if
			// never stored.
			SP sp = new SP(activity, "ChildCloudTeacher", 0);

			String tid = sp.getString("tid", null);
			String school_id = sp.getString("school_id", null);
			this.timeLong = params[0];
			/* 请求参数 */
			Map<String, String> mapParam = new HashMap<String, String>();

			mapParam.put("token", AppContext.token);
			// The server receives seconds: 1,400,000,000,123 ms is sent as "1400000000".
			mapParam.put("time", params[0] / 1000 + "");
			mapParam.put("userid", tid);
			mapParam.put("school_id", school_id);

			// type[0] carries a status code and type[1] either the reply body (on IM_000) or a
			// message to show.
			final String[] type = NetUtils.postRequest(activity, null, null,
					URLs.getdayinfoUrl, null, mapParam, null, true);

			DayInfo tmpDayInfo = null;
			if ("IM_000".equals(type[0])) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(type[1]);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Only the first day in data is used; any exception while parsing leaves the
					// result null.
					JSONObject tmpObj = jsonArray.optJSONObject(0);
					tmpDayInfo = JSON.parseObject("" + tmpObj, DayInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				try {
					// The server message is posted to the UI thread because it touches views from
					// the background step.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Crouton.cancelAllCroutons();
							Crouton.showText(activity, type[1], Style.INFO,
									R.id.nursery_manage_fl_center);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			return tmpDayInfo;
		}

		@Override
		protected void onPostExecute(DayInfo result) {
			super.onPostExecute(result);
			// If the fragment is no longer attached, no view is touched, but the dialog is still
			// closed below.
			if (isAdded()) {
				if (result != null) {
					dayInfo = result;
					// The requested day becomes the shown day only now, after a non-null result.
					AttendanceManageFragment.this.timeLong = this.timeLong;
					tv_date.setText(new StringBuilder()
							.append(DateTimeUtil
									.parseTimestampToDate2(this.timeLong))
							.append(" ")
							.append(DateTimeUtil.getWeek(this.timeLong))
							.toString());

					int thisTime = Integer.parseInt(DateTimeUtil
							.parseTime(this.timeLong));
					int nowTime = Integer.parseInt(DateTimeUtil
							.parseTime(System.currentTimeMillis()));
					// The next-day arrow stays visible only for days before today.
					if (thisTime < nowTime) {
						btn_right.setVisibility(View.VISIBLE);
					} else
						btn_right.setVisibility(View.INVISIBLE);

					// 应到
					pb_total.setMax(result.getBabycount());
					// The total bar is always full: its max and progress are both the expected
					// count.
					pb_total.setProgress(result.getBabycount());
					String total = String.format(
							getString(R.string.t_general_ui_96),
							result.getBabycount());
					SpannableStringBuilder builder1 = new SpannableStringBuilder(
							total);
					// Gray covers every character of the formatted text except the last one.
					builder1.setSpan(new ForegroundColorSpan(activity
							.getResources().getColor(R.color.app_graytext)), 0,
							total.length() - 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_total.setText(builder1);

					// 进园
					String in;
					// Arrival and departure bars use the expected count as their maximum.
					if (result.getSgin_in() > 0) {
						pb_signin.setMax(result.getBabycount());
						pb_signin.setProgress(result.getSgin_in());
						in = String.format(
								getString(R.string.t_general_ui_96),
								result.getSgin_in());
						SpannableStringBuilder builder = new SpannableStringBuilder(
								in);
						builder.setSpan(
								new ForegroundColorSpan(activity.getResources()
										.getColor(R.color.app_graytext)), 0,
								in.length() - 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_signin.setText(builder);
					} else {
						// With no arrivals only the progress is reset; the max left by an earlier
						// day stays.
						pb_signin.setProgress(0);
						in = String.format(
								getString(R.string.t_general_ui_96), 0);
						SpannableStringBuilder builder = new SpannableStringBuilder(
								in);
						builder.setSpan(
								new ForegroundColorSpan(activity.getResources()
										.getColor(R.color.app_graytext)), 0,
								in.length() - 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_signin.setText(builder);
					}

					// 离园
					String out;
					if (result.getSgin_out() > 0) {
						pb_signout.setMax(result.getBabycount());
						pb_signout.setProgress(result.getSgin_out());
						out = String.format(
								getString(R.string.t_general_ui_96),
								result.getSgin_out());
						SpannableStringBuilder builder = new SpannableStringBuilder(
								out);
						builder.setSpan(
								new ForegroundColorSpan(activity.getResources()
										.getColor(R.color.app_graytext)), 0,
								out.length() - 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_signout.setText(builder);
					} else {
						// Same handling as arrivals: progress goes to zero and the max is left
						// unchanged.
						pb_signout.setProgress(0);
						out = String.format(
								getString(R.string.t_general_ui_96), 0);
						SpannableStringBuilder builder = new SpannableStringBuilder(
								out);
						builder.setSpan(
								new ForegroundColorSpan(activity.getResources()
										.getColor(R.color.app_graytext)), 0,
								out.length() - 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_signout.setText(builder);
					}
					// The chart is drawn only when both counts are positive, so the shares below
					// never divide by zero.
					if (result.getBabycount() > 0 && result.getSgin_in() > 0) {
						int[] colors;

						// One color per slice, applied in the order the slices are added to the
						// series.
						colors = new int[] { 0xFF84C73D, 0xFFF3ED18 };
						DefaultRenderer renderer = new DefaultRenderer();
						renderer.setAntialiasing(true);
						renderer.setDisplayValues(true);

						/* 饼状图标题的大小 */
						renderer.setChartTitleTextSize(DemiTools.dip2px(
								activity, 20));
						/* 饼状图标签名字的大小 */
						renderer.setLabelsTextSize(DemiTools.dip2px(activity,
								15));
						renderer.setLegendTextSize(DemiTools.dip2px(activity,
								15));
						/* 饼状图标签名字的颜色 */
						renderer.setLabelsColor(Color.GRAY);

						renderer.setLegendTextSize(DemiTools.dip2px(activity,
								15));
						/* 图例自适应 */
						renderer.setFitLegend(true);
						/* 图表是否可以通过缩放进行扩展 */
						renderer.setExternalZoomEnabled(false);
						/* 设置是否可以点击 */
						renderer.setClickEnabled(false);
						/* 为每个扇区设置颜色和百分比格式 */
						for (int i = 0; i < colors.length; i++) {
							SimpleSeriesRenderer r = new SimpleSeriesRenderer();
							r.setColor(colors[i]);
							// Slice values are fractions, shown as percentages: 0.8 appears as
							// 80%.
							r.setChartValuesFormat(NumberFormat
									.getPercentInstance());
							renderer.addSeriesRenderer(r);
						}

						CategorySeries series = new CategorySeries("");
						// Slices are shares of the expected count: 20 of 25 signed in gives 0.8
						// and 0.2.
						series.add(getString(R.string.t_signin_ui_1),
								result.getSgin_in() * 1.0
										/ result.getBabycount());
						series.add(
								getString(R.string.t_signin_ui_15),
								(result.getBabycount() - result.getSgin_in())
										* 1.0 / result.getBabycount());

						renderer.setApplyBackgroundColor(true);
						renderer.setBackgroundColor(getResources().getColor(
								R.color.transparent));

						View chart = ChartFactory.getPieChartView(activity,
								series, renderer);

						chart.setEnabled(false);// 设置为不可点击
						// The old chart is removed first so the container holds only the current
						// day's chart.
						ll_achart.removeAllViews();
						ll_achart.addView(chart);
					} else
						ll_achart.removeAllViews();

				}
			}
			closeLoadDialog();
		}
	}
}
