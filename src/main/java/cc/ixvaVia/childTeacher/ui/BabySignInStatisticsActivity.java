/*
 * Shows a monthly attendance summary for each of the teacher's classes, one swipeable page per
 * class, with a title pager kept in step with the class pager. Each page holds a ListView that
 * gets a BabysAdapter only after a GetListData fetch for that class returns rows. The fetch posts
 * the class id and month, writes the raw reply to a per-class file, parses and sorts it, then
 * refreshUI stores the rows in listMap, records the month in dateMap and attaches or refreshes the
 * adapter. listMap, adapterMap, holderMap, dateMap and sortMap are all keyed by class id. fillData
 * reads the views and the class list that initView sets, so initView has to run first.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.ClassTitlePagerAdapter;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.Statistics;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.FileUtils;
import cc.ixvaVia.childTeacher.util.GroupedStringUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 考勤统计
 */
public class BabySignInStatisticsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Log tag used when a fetch succeeds in loadDataFromNet.
	 */
	private static final String TAG = "<" + BabySignInStatisticsActivity.class.getSimpleName() + ">";

	/** 班级名称滑动容器 **/
	private ViewPager classTitleViewPager;
	/** 班级列表滑动容器 **/
	private ViewPager classViewPager;
	/** 向左滑动按钮 **/
	private View toLeftButton;
	/** 向右滑动按钮 **/
	private View toRightButton;

	/**
	 * Created in refreshUI only when a non-empty result arrives and the class page already has a
	 * holder; onPageSelected refetches while a class has no entry here.
	 */
	private HashMap<String, BabysAdapter> adapterMap = new HashMap<String, BabysAdapter>();

	/**
	 * The adapter reads these lists in place, so sorting a list here and calling
	 * notifyDataSetChanged is enough to reorder the rows on screen.
	 */
	private Map<String, List<Statistics>> listMap = new HashMap<String, List<Statistics>>();

	private Activity activity = this;

	/** 各班级页面的ViewHolder **/
	private Map<String, PagerViewHolder> holderMap = new HashMap<String, PagerViewHolder>();
	/** 当前Item的下标 **/
	private int currentPositon;
	/** 班级信息集合 **/
	private List<ClassBean> classInfors = new ArrayList<ClassBean>();

	/** 按大小排序 **/
	private final int SORT_SIZE = 0;
	/** 按ABC排序 **/
	private final int SORT_ABC = 1;

	private String formatterYear;

	private String formatterMonth;

	private Button btn_sort;

	private TextView tv_month;

	private TextView tv_year;

	/**
	 * The month timestamp in milliseconds last applied to each class; it feeds the header labels
	 * on page return, refetches and the detail screen.
	 */
	private Map<String, Long> dateMap = new HashMap<String, Long>();

	/**
	 * Per-class sort mode where 0 equals SORT_SIZE and 1 equals SORT_ABC; a missing entry is
	 * treated as size order.
	 */
	private Map<String, Integer> sortMap = new HashMap<String, Integer>();

	private LinearLayout ll_history;

	/**
	 * Twelve month labels for the history dialog, newest first, spanning this year back into last
	 * year.
	 */
	private String[] dates;

	@Override
	protected void initView() {
		// These two strings are used both to build the labels in dates and in the SimpleDateFormat
		// pattern that parses them back, so both must come from the same source for parsing to
		// succeed.
		formatterYear = getString(R.string.t_general_ui_78);
		formatterMonth = getString(R.string.t_general_ui_76);
		setContentView(R.layout.activity_baby_signin_statistics);// 设置根布局

		classTitleViewPager = (ViewPager) findViewById(R.id.activity_baby_sign_in_class_name_viewpager);
		classViewPager = (ViewPager) findViewById(R.id.activity_baby_sign_in_class_list_viewpager);
		toLeftButton = findViewById(R.id.activity_baby_sign_in_to_left_button);
		toRightButton = findViewById(R.id.activity_baby_sign_in_to_right_button);

		btn_sort = (Button) findViewById(R.id.activity_baby_sign_in_btn_sort);
		// The tag holds the mode the next click switches to, not the mode in effect; SORT_ABC here
		// means size order is current.
		btn_sort.setTag(SORT_ABC);

		ll_history = (LinearLayout) findViewById(R.id.activity_baby_sign_in_ll_history);
		tv_month = (TextView) findViewById(R.id.activity_baby_sign_in_tv_month);
		tv_year = (TextView) findViewById(R.id.activity_baby_sign_in_tv_year);
		
		if (AppContext.classInfos != null && AppContext.classInfos.size() > 0) {
			// Pages and click handling index this copy, while the title pager below is given
			// AppContext.classInfos itself, so both show the same classes in the same order.
			classInfors.addAll(AppContext.classInfos);
		}
		
		classViewPager.setOnPageChangeListener(this);

		classViewPager.setAdapter(new ClassPagerAdapter());

		classTitleViewPager.setAdapter(new ClassTitlePagerAdapter(AppContext.classInfos));

		classTitleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Moving the class pager triggers this activity's onPageSelected, which moves the
				// title pager to the same position, so the two stay aligned.
				classViewPager.setCurrentItem(position, true);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		classViewPager.setCurrentItem(0);

	}

	@Override
	protected void setListener() {
		ll_history.setOnClickListener(this);
		btn_sort.setOnClickListener(this);
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		toLeftButton.setOnClickListener(this);
		toRightButton.setOnClickListener(this);
	}
	@Override
	protected void fillData() {
		super.fillData();
		
		toLeftButton.setVisibility(View.INVISIBLE);
		// currentPositon is still 0 here, so with a single class both arrows end up hidden.
		if (currentPositon == classInfors.size() - 1) {// 如果当前班级是最后一个
			toRightButton.setVisibility(View.INVISIBLE);
		} else {
			toRightButton.setVisibility(View.VISIBLE);
		}
		StringBuilder sb = new StringBuilder();
		dates = new String[12];
		int year = Integer.parseInt(DateTimeUtil.parseYear(System.currentTimeMillis()));
		int month = Integer.parseInt(DateTimeUtil.parseMonth(System.currentTimeMillis()));
		// Example: month 3 makes dates[0..2] this year's months 3, 2, 1; lastYearMonthCounts is 9,
		// so dates[3..11] hold last year's months 12 down to 4.
		int lastYearMonthCounts = 12 - month;
		for (int i = month; i > 0; i--) {
			sb.setLength(0);
			dates[month - i] = sb.append(year).append(formatterYear).append("-").append(i).append(formatterMonth).toString();
		}
		for (int i = 0; i < lastYearMonthCounts; i++) {
			sb.setLength(0);
			dates[i + month] = sb.append(year - 1).append(formatterYear).append("-").append(12 - i).append(formatterMonth).toString();
		}
		// Until a fetch succeeds, the header shows the current month and year.
		tv_month.setText(DateTimeUtil.parseMonth(System.currentTimeMillis()));

		sb.setLength(0);
		sb.append("/").append(DateTimeUtil.parseYear2(System.currentTimeMillis())).append(formatterYear);
		tv_year.setText(sb.toString());

		sb.setLength(0);

		if (classInfors.size() > 0) {
			// The first class starts in size order, matching the tag set in initView.
			sortMap.put(classInfors.get(0).getId(), SORT_SIZE);
			// The first class is fetched here for the current month; other classes are fetched
			// from onPageSelected when first shown.
			new GetListData(System.currentTimeMillis(), classInfors.get(0).getId()).start();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 保证数据不出错
		if (currentPositon >= 0 && currentPositon < classInfors.size()) {
			// The tapped row is looked up through currentPositon rather than through the ListView
			// that was tapped, because every page shares this listener.
			String classid = classInfors.get(currentPositon).getId();
			// 这里必须判取的数据长度，否则换班级拿到的ID是上一个班级的孩子ID
			if (listMap.get(classid) != null && position >= 0 && position < listMap.get(classid).size()) {
				Intent intent = new Intent(activity, BabySignInStatisticsDetailActivity.class);
				intent.putExtra("bean", listMap.get(classid).get(position));
				// The detail screen gets the month that refreshUI last recorded for this class, so
				// it matches the list being shown.
				long time = dateMap.get(classid);
				intent.putExtra("time", time);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		case R.id.activity_baby_sign_in_ll_history:
			AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(null).setItems(dates, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A label such as year, formatterYear, "-3", formatterMonth parses to midnight
					// on the first day of that month in the default time zone.
					SimpleDateFormat dateFormat = new SimpleDateFormat(String.format("yyyy%s-MM%s", formatterYear, formatterMonth));
					try {
						long timeStamp = dateFormat.parse(dates[which]).getTime();
						if (currentPositon >= 0 && currentPositon < classInfors.size()) {
							// Only the class on screen is refetched for the chosen month; every
							// other class keeps its own month in dateMap.
							new GetListData(timeStamp, classInfors.get(currentPositon).getId()).start();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
			}).create();

			// The dialog is shown only while the activity is not finishing.
			if (activity != null && !activity.isFinishing()) {

				alertDialog.show();

			}

			break;
		case R.id.activity_baby_sign_in_to_left_button:
			if (currentPositon > 0) {
				// setCurrentItem also fires onPageSelected, which sets currentPositon again and
				// updates the arrows and sort button for the new class.
				--currentPositon;
				classViewPager.setCurrentItem(currentPositon, true);
			}
			break;
		case R.id.activity_baby_sign_in_to_right_button:
			if (currentPositon < classInfors.size() - 1) {
				++currentPositon;
				classViewPager.setCurrentItem(currentPositon, true);
			}
			break;
		case R.id.activity_baby_sign_in_btn_sort:
			// The tag is the mode to apply now; after applying it, the tag is flipped to the other
			// mode for the next click.
			if (v.getTag() != null && v.getTag() instanceof Integer) {
				int sortType = (Integer) v.getTag();
				/** 切换到按大小排序 **/
				if (sortType == SORT_SIZE) {
					// 安全控制
					if (currentPositon >= 0 && currentPositon < classInfors.size()) {
						if (listMap.get(classInfors.get(currentPositon).getId()) != null) {
							String classid = classInfors.get(currentPositon).getId();
							// 0 is the SORT_SIZE value; the stored mode is restored on the button
							// when this class's page is selected again.
							sortMap.put(classid, 0);
							v.setBackgroundResource(R.drawable.btn_sort_size);
							v.setTag(SORT_ABC);
							// Sorts with the Statistics natural ordering, which parseData also
							// uses for the default size order.
							Collections.sort(listMap.get(classid));
							if (adapterMap.get(classid) != null) {
								adapterMap.get(classid).notifyDataSetChanged();
							}
						}
					}
					/** 切换到按ABC排序 **/
				} else {
					// 安全控制
					if (currentPositon >= 0 && currentPositon < classInfors.size()) {
						if (listMap.get(classInfors.get(currentPositon).getId()) != null) {
							String classid = classInfors.get(currentPositon).getId();
							sortMap.put(classid, 1);
							v.setBackgroundResource(R.drawable.btn_sort_abc);
							v.setTag(SORT_SIZE);

							// Exceptions from srot2 are only printed; the stored mode and the
							// button have already switched by then.
							try {
								GroupedStringUtil.srot2(listMap.get(classid));
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (adapterMap.get(classid) != null) {
								adapterMap.get(classid).notifyDataSetChanged();
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Stored first because the arrows, the sort button and row clicks all read currentPositon.
		currentPositon = position;

		if (position >= 0 && position < classInfors.size()) {
			String classid = classInfors.get(position).getId();

			// A class seen for the first time defaults to size order and shows the size button.
			if (sortMap.get(classid) == null) {
				sortMap.put(classid, 0);
				btn_sort.setBackgroundResource(R.drawable.btn_sort_size);
				btn_sort.setTag(SORT_ABC);
			} else {
				if (sortMap.get(classid) == 0) {
					btn_sort.setBackgroundResource(R.drawable.btn_sort_size);
					btn_sort.setTag(SORT_ABC);
				} else {
					btn_sort.setBackgroundResource(R.drawable.btn_sort_abc);
					btn_sort.setTag(SORT_SIZE);
				}
			}

			if (adapterMap.get(classid) != null && holderMap.get(classid) != null) {
				// instantiateItem creates a fresh holder each time a page is rebuilt, so the
				// existing adapter is attached again to the ListView now in holderMap.
				holderMap.get(classid).lv.setAdapter(adapterMap.get(classid));

				if (dateMap.get(classid) != null) {
					tv_month.setText(DateTimeUtil.parseMonth(dateMap.get(classid)));
					tv_year.setText("/" + DateTimeUtil.parseYear2(dateMap.get(classid)) + formatterYear);
				}
			} else {
				// No adapter yet means no rows have loaded, so the class is fetched for its last
				// recorded month or, failing that, the current time.
				if (dateMap.get(classid) != null) {
					new GetListData(dateMap.get(classid), classid).start();
				} else {
					new GetListData(System.currentTimeMillis(), classid).start();
				}
			}

			// Keeps the title pager on the same class when paging happens by swipe or arrow.
			classTitleViewPager.setCurrentItem(position, true);
			if (position == 0) {
				toLeftButton.setVisibility(View.INVISIBLE);
			} else {
				toLeftButton.setVisibility(View.VISIBLE);
			}

			if (classInfors != null && position == classInfors.size() - 1) {
				toRightButton.setVisibility(View.INVISIBLE);
			} else {
				toRightButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 数据适配器
	 */
	class BabysAdapter extends BaseAdapter {

		public String classid;

		public BabysAdapter(String classid) {
			this.classid = classid;
		}

		@Override
		public int getCount() {
			// Zero rows until refreshUI has stored a list for this class.
			return listMap.get(classid) == null ? 0 : listMap.get(classid).size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; onItemClick reads the row from listMap by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.activity_baby_signin_statistics_item, null);
				holder.iv_avatar = (ImageView) convertView.findViewById(R.id.baby_signin_statistics_item_iv_avatar);
				holder.tv_name = (TextView) convertView.findViewById(R.id.baby_signin_statistics_item_tv_name);
				holder.tv_status = (TextView) convertView.findViewById(R.id.baby_signin_statistics_item_tv_status);
				holder.tv_sum = (TextView) convertView.findViewById(R.id.baby_signin_statistics_item_tv_sum);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.baby_signin_statistics_item_pb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Views are recycled, so the default drawable is reset on every bind before rows 0 and
			// 1 get their own.
			holder.pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_sign));

			if (position == 0) {
				holder.pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_sign1));
			}
			if (position == 1) {
				holder.pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_sign2));
			}

			// Row data is read from the shared list at bind time, so any reorder shows after
			// notifyDataSetChanged.
			holder.tv_name.setText(listMap.get(classid).get(position).getTitle());

			/*** 头像 **/
			if (!StringUtils.isEmpty(listMap.get(classid).get(position).getThumb())) {
				avatarUrl = listMap.get(classid).get(position).getThumb();
				// 根据又拍云的规则加密出key给图片的url拼上
				AppContext.imageLoader.displayImage(avatarUrl + "!t150?_upt=" + StringUtils.makeToUpyunKey_thumb(avatarUrl, "!t150"), holder.iv_avatar,
						AppContext.options_icon);
			} else {
				holder.iv_avatar.setImageResource(R.drawable.avatar_default_big);
			}

			// 按出席天数显示文字
			if (listMap.get(classid).get(position).getDay_num() <= 0) {
				holder.tv_sum.setText(t_signin_ui_11);
			} else {
				holder.tv_sum.setText(String.format(t_signin_ui_12, listMap.get(classid).get(position).getDay_num()));
			}

			daycounts = listMap.get(classid).get(position).getDay_num();

			if (daycounts > 0) {
				// Positive counts are raised by an integer resource value before becoming the
				// progress; for example, a count of 5 with a resource value of k gives progress 5
				// + k, while 0 stays 0.
				daycounts = daycounts + activity.getResources().getInteger(R.integer.activity_baby_signin_statistics_signin_defaultprogress);
			}

			holder.pb.setProgress(daycounts);

			return convertView;
		}

		/** 出席天数 **/
		public int daycounts;

		class ViewHolder {
			ImageView iv_avatar;
			TextView tv_name;
			TextView tv_status;
			TextView tv_sum;
			ProgressBar pb;
		}

		private String avatarUrl;

		/**
		 * Both strings are resolved once, when the adapter is built.
		 */
		private final String t_signin_ui_11 = BabySignInStatisticsActivity.this.getString(R.string.t_signin_ui_11);

		private final String t_signin_ui_12 = BabySignInStatisticsActivity.this.getString(R.string.t_signin_ui_12);

	}

	/**
	 * 班级ViewPager适配器
	 */
	private class ClassPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// One page per class in the copied list.
			return classInfors.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// A new holder replaces any earlier one for the class, so holderMap always points at
			// the most recently inflated ListView.
			PagerViewHolder holder = new PagerViewHolder();

			View classLayout = getLayoutInflater().inflate(R.layout.activity_baby_signin_statistics_pageitem, null);

			((ViewPager) container).addView(classLayout, 0);

			holder.lv = (ListView) classLayout.findViewById(R.id.view_class_layout_babys_lv);

			holder.lv.setOnScrollListener(AppContext.mPauseOnScrollListener);

			// Every page's list reports clicks to the activity's onItemClick.
			holder.lv.setOnItemClickListener(BabySignInStatisticsActivity.this);

			holderMap.put(classInfors.get(position).getId(), holder);

			return classLayout;
		}
	}

	public class PagerViewHolder {
		ListView lv;
	}

	/**
	 * 获取点某个班级的考勤统计信息
	 */
	private class GetListData extends BaseTask<Void, Void, List<Statistics>> {

		private long time;

		private String classid;

		public GetListData(long time, String classid) {
			this.classid = classid;
			this.time = time;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog cannot be dismissed while a fetch runs.
			mLoadingDialog.setCancelable(false);
			showLoadDialog();
		}

		@Override
		protected List<Statistics> doInBackground(Void... params) {
			List<Statistics> result = null;
			result = loadDataFromNet();

			return result;
		}

		/**
		 * 从网络加载数据
		 */
		private List<Statistics> loadDataFromNet() {
			List<Statistics> data = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AppContext.token);
			params.put("userid", AppContext.teacherid);
			params.put("class", classid);
			// The timestamp is in milliseconds and is sent in seconds; for example,
			// 1,700,000,000,000 is sent as 1700000000. A time of 0 or less omits the parameter.
			if (time > 0) {// 时间要转成秒数
				params.put("time", String.valueOf(time / 1000));
			}
			// As used below, element 0 is a status code and element 1 is the response body on
			// success or a message otherwise.
			String[] resStrings = NetUtils.postRequest(activity, null, mLoadingDialog, URLs.getCountXlsUrl, null, params, null, true);// 考勤统计
			if ("IM_000".equals(resStrings[0])) {
				LogUtils.d(TAG, "从网络加载数据=====>");

				// One file per class, overwritten by every successful fetch, whatever month was
				// asked for.
				String classPath = AppContext.PATH_BabyRollcall_Statistics + classid + ".json";

				FileUtils.saveToSDCard(classPath, resStrings[1]);

				data = parseData(resStrings[1]);
			} else {
				// A message containing this fixed text is not shown; any other failure message
				// appears in the prompt area.
				if (!resStrings[1].contains("还没有宝贝")) {
					ToastUtils.showCroutonOnUI(BabySignInStatisticsActivity.this.activity, R.id.baby_signin_statistics_fl_prompt, resStrings[1]);
				}
			}
			// Null on any non-success status, which refreshUI treats as no new data.
			return data;
		}

		@Override
		protected void onPostExecute(List<Statistics> result) {
			super.onPostExecute(result);

			closeLoadDialog();

			refreshUI(result);
		}

		/**
		 * 刷新UI
		 * 
		 * @param result
		 */
		private void refreshUI(List<Statistics> result) {

			// The labels and dateMap follow the requested month unless an empty result leaves an
			// earlier list shown.
			if (time > 0 && ((result != null && result.size() > 0) || listMap.get(classid) == null)) {
				dateMap.put(classid, time);
				tv_month.setText(DateTimeUtil.parseMonth(time));
				tv_year.setText("/" + DateTimeUtil.parseYear2(time) + formatterYear);
				// Pulses the history selector after a 500 ms delay to draw attention to the
				// changed month.
				ObjectAnimator ll_historyAnim = Utils.getPulseAnimator(ll_history, 0.85f, 1.1f);
				ll_historyAnim.setStartDelay(500);
				ll_historyAnim.start();
			}

			// A null or empty result keeps the earlier list and adapter, so a month with no rows
			// leaves the previous month's rows on screen.
			if (result != null && result.size() > 0) {
				listMap.put(classid, result);
				if (adapterMap.get(classid) != null) {
					adapterMap.get(classid).notifyDataSetChanged();
				} else {
					// If the page is not built yet, no adapter is made, and a later onPageSelected
					// refetches because adapterMap still has no entry.
					if (holderMap.get(classid) != null) {
						BabysAdapter babysAdapter = new BabysAdapter(classid);
						adapterMap.put(classid, babysAdapter);
						holderMap.get(classid).lv.setAdapter(babysAdapter);
					}
				}
			}
		}

		/**
		 * 从网络返回的json数据里面解析出考勤统计的信息
		 * 
		 * @param result
		 */
		private List<Statistics> parseData(String result) {
			List<Statistics> statis = new ArrayList<Statistics>();
			try {
				// The reply is expected as data[0] holding "counts" plus one object per row under
				// the keys "0", "1" and so on.
				JSONObject ja = (new JSONObject(result)).optJSONArray("data").getJSONObject(0);
				int counts = ja.getInt("counts");
				for (int i = 0; i < counts; i++) {
					String resultJsonString = ja.getString(String.valueOf(i));
					Statistics bean = JSON.parseObject(resultJsonString, Statistics.class);
					statis.add(bean);
				}

				// Rows are ordered by the class's stored mode before they reach the UI, so a
				// refetch keeps the order the user chose.
				if (sortMap.get(classid) == null || sortMap.get(classid) == SORT_SIZE) {
					Collections.sort(statis);
				} else {
					try {
						GroupedStringUtil.srot2(statis);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return statis;
		}
	}
}
