/*
 * Shows the teacher's homework list. fillData first shows the first page cached in a per-user JSON
 * file, then GetFamilyWork loads page 1 from the server and appends later pages when the adapter
 * reaches the end, paging by the inputtime of the last item kept in the shared time field. Tapping
 * a row opens its detail. A long press opens a menu; its delete entry asks for confirmation and
 * runs DelFamilyWork, which removes the item from the shared list when the reply reports success.
 * The detail screen and the new-homework screen are both started with request code 404, and a true
 * "result" extra coming back on that code triggers a reload.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.kind.child.impl.OnShowLast;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.AutoLoadingListAdapter;
import cc.ixvaVia.childTeacher.bean.FamilyWork;
import cc.ixvaVia.childTeacher.business.homework.HomeworkDetailActivity;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.FileUtils;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.MyDialog;
import cc.ixvaVia.childTeacher.view.MyDialog.ClickListener;
import cc.ixvaVia.childTeacher.view.MyListDialog;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView.onRefresh;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkActivity extends BaseActivity implements onRefresh,
		OnShowLast, OnItemLongClickListener, OnItemClickListener {

	/**
	 * Context used by the dialogs, tasks and intents; the dialogs are shown or dismissed only
	 * while it is not finishing.
	 */
	public Activity activity = this;

	private String TAG = "<HomeWorkActivity>";

	private PullToUpdateListView notifysListView;
	/**
	 * Paging cursor: the inputtime of the last loaded item. refresh() sets it to null, page 1
	 * sends an empty "time", and onShowLast fetches more only while it is non-empty.
	 */
	private String time;

	/**
	 * This same list instance is handed to HomeWorkAdapter, so changing it and then notifying the
	 * adapter updates the view; it is never reassigned.
	 */
	private List<FamilyWork> familyWorks;

	private HomeWorkAdapter adapter;

	/**
	 * Kept as a field so the menu's anonymous item listeners can dismiss the dialog that invoked
	 * them.
	 */
	private MyListDialog listDialog;

	/**
	 * Prompt area, shown when page 1 comes back empty or when loading fails while the adapter has
	 * no rows.
	 */
	private LinearLayout fl_prompt;
	private ImageView im_prompt;
	private TextView tv_prompt;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_home_work);

		notifysListView = (PullToUpdateListView) findViewById(R.id.fragment_list_listview);

		familyWorks = new ArrayList<FamilyWork>();

		adapter = new HomeWorkAdapter(this, familyWorks);
		notifysListView.setMyAdapter(adapter);

		((Button) findViewById(R.id.view_title_bar_right_button))
				.setText(null);

		((TextView) findViewById(R.id.view_title_bar_title_textview))
				.setText(R.string.t_homework_ui_0);

		fl_prompt = (LinearLayout) findViewById(R.id.fl_prompt);
		im_prompt = (ImageView) findViewById(R.id.im_prompt);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);

		im_prompt.setImageDrawable(getResources().getDrawable(
				R.drawable.load_happy));
	}

	// 初始化listener事件
	@Override
	protected void setListener() {
		// Makes the adapter call onShowLast, which starts the load-more request.
		adapter.setOnShowLast(this);
		notifysListView.setRefresher(this);
		findViewById(R.id.view_title_bar_left_button)
				.setOnClickListener(this);
		notifysListView.setOnItemLongClickListener(this);
		notifysListView.setOnItemClickListener(this);
		findViewById(R.id.view_title_bar_right_button)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		case R.id.view_title_bar_right_button:
			openDetail(null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void fillData() {
		super.fillData();
		// The same path is written by GetFamilyWork after a non-empty page 1 and deleted when the
		// server reports no data.
		String workPath = AppContext.PATH_FamilyWork + AppContext.username
				+ ".json";
		File file = new File(workPath);
		if (file.exists()) {
			try {
				String cache = FileUtils.readTxt(workPath, "UTF-8");
				if (!StringUtils.isEmpty(cache)) {
					List<FamilyWork> cacheData = parserData(cache);
					familyWorks.addAll(cacheData);
					adapter.notifyDataSetChanged();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The cached items are added before the reload starts; a non-empty or empty page-1 result
		// clears the list first, so cached rows are replaced rather than duplicated.
		notifysListView.showRefreshView();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// 404 is the request code openDetail uses for both target screens.
		if (requestCode == 404 && data != null) {
			boolean result = data.getBooleanExtra("result", false);
			if (result) {
				notifysListView.showRefreshView();
			}
		}
	}

	// 获取展示数据
	private class GetFamilyWork extends BaseTask<Integer, Void, List<FamilyWork>> {
		/**
		 * 1 means a refresh that replaces the list; refresh() passes 1 and onShowLast passes 2,
		 * and since only equality with 1 is tested, any other value appends.
		 */
		private int page;
		/**
		 * Server message from a failed request, shown in the prompt if the list ends up empty.
		 */
		private String errorMsg;

		@Override
		protected List<FamilyWork> doInBackground(Integer... param) {
			page = param[0];
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AppContext.token);
			params.put("userid", AppContext.teacherid);
			params.put("time", "");
			if (page != 1) {
				params.put("time", time);
			}

			String[] results = NetUtils.postRequest(HomeWorkActivity.this,
					this, null, URLs.lookTaskUrl, null, params, null, true);
			List<FamilyWork> result = null;
			// results[0] is the status code and results[1] the body; "IM_000" is the only code
			// treated as success.
			if ("IM_000".equals(results[0])) {
				// 解析数据
				result = parserData(results[1]);
				// Only a non-empty first page is cached, so the cache holds the latest first page
				// seen.
				if (page == 1 && result != null && result.size() > 0) {
					String workPath = AppContext.PATH_FamilyWork
							+ AppContext.username + ".json";
					FileUtils.saveToSDCard(new File(workPath), results[1]);
				}
			} else {
				// A reply containing "没有数据" counts as an empty result, not an error. Returning an
				// empty list instead of null lets onPostExecute tell "nothing there" apart from a
				// failure.
				if (!StringUtils.isEmpty(results[1])
						&& results[1].contains("没有数据")) {
					if (page == 1) {
						String workPath = AppContext.PATH_FamilyWork
								+ AppContext.username + ".json";
						FileUtils.delAllFile(workPath);
					}
					return new ArrayList<FamilyWork>();
				}
				this.errorMsg = results[1];
				ToastUtils.showCroutonOnUI(HomeWorkActivity.this,
						R.id.fragment_homework_fl_prompt, results[1]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<FamilyWork> result) {
			super.onPostExecute(result);
			// Three outcomes: a non-empty list, an empty list, or null after a failed request.
			if (result != null && result.size() > 0) {
				fl_prompt.setVisibility(View.GONE);
				// Moves the cursor forward. For example, if the last item's inputtime is T, the
				// next onShowLast request sends time=T.
				time = result.get(result.size() - 1).getInputtime();
				if (page == 1) {
					notifysListView.refreshCompleted();
					familyWorks.clear();
					familyWorks.addAll(result);
					// Auto-loading is switched on only when page 1 holds at least 30 items. With
					// 30 items the adapter will request more at the end; with 12 it only redraws.
					if (result.size() >= 30) {
						adapter.setAutoLoading(true);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// An appended page ends the adapter's loading state instead of calling
					// notifyDataSetChanged directly.
					familyWorks.addAll(result);
					adapter.setLoading(false);
				}
			} else {
				// An empty page stops auto-loading. Only page 1 clears the list and shows the
				// empty-list prompt.
				if (result != null) {
					if (page == 1) {
						familyWorks.clear();
						tv_prompt.setText(R.string.t_general_msg_48);
						fl_prompt.setVisibility(View.VISIBLE);
					}
					notifysListView.refreshCompleted();
					adapter.setAutoLoading(false);
				} else {
					// On failure, rows already shown stay visible. The prompt appears only when
					// the adapter has no rows, showing the server's message or a generic network
					// text.
					notifysListView.refreshCompleted();
					adapter.setNetError(true);
					if (adapter.getCount() <= 0) {
						if (!StringUtils.isEmpty(errorMsg)) {
							tv_prompt.setText(errorMsg);
						} else {
							tv_prompt.setText(getString(R.string.t_net_msg11));
						}
						fl_prompt.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	// 解析数据
	private List<FamilyWork> parserData(String result) {
		// Expects a "data" array whose first object holds "counts" and entries keyed "0", "1", …
		// as JSON strings. For example, counts=2 reads keys "0" and "1". A JSONException returns
		// the items parsed up to that point.
		List<FamilyWork> data = new ArrayList<FamilyWork>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject singleObject = jsonObject.optJSONArray("data")
					.getJSONObject(0);
			int counts = singleObject.getInt("counts");
			for (int i = 0; i < counts; i++) {
				String str = singleObject.getString(i + "");
				FamilyWork familyWork = JSON.parseObject(str, FamilyWork.class);
				data.add(familyWork);
			}

			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	// 刷新回调
	@Override
	public void refresh() {
		// Clearing the cursor before page 1 stops a load-more from using a stale value while the
		// refresh runs.
		time = null;
		new GetFamilyWork().start(1);
	}

	// 加载更多回调
	@Override
	public void onShowLast(int type) {
		LogUtils.d(TAG, "加载更多=====>");
		// An empty cursor means page 1 has not produced any items yet, so nothing is requested.
		if (!StringUtils.isEmpty(time)) {
			new GetFamilyWork().start(2);
		}
	}

	// 长按
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// List positions are one ahead of data indices: position 3 maps to familyWorks item 2.
		if (familyWorks != null && familyWorks.size() > position - 1) {
			final FamilyWork fw = familyWorks.get(position - 1);
			showMenuDialog(fw);
		}
		return true;
	}

	/**
	 * 长按Dialog
	 */
	public void showMenuDialog(final FamilyWork fw) {
		Log.e("aaaaaaaaaa", fw.toString());
		// The author of the homework gets three entries, where position 1 opens the delete
		// confirmation. Other users get two entries. Position 0 opens the detail in both cases.
		if (AppContext.teacherid.equals(fw.getUserid())) {
			String[] items = new String[] {
					getString(R.string.t_general_ui_4),
					getString(R.string.t_general_ui_16),
					getString(R.string.t_general_ui_2)

			};
			OnItemClickListener listener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The dialog is dismissed before acting, only while the activity is alive, and
					// an exception from dismiss() does not stop the chosen action.
					try {
						if (activity != null && !activity.isFinishing()) {
							listDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					switch (position) {
					case 0:
						openDetail(fw);
						break;
					case 1:
						showDeleteDialog(fw);
						break;
					default:
						break;
					}
				}
			};
			listDialog = new MyListDialog(activity, false,
					getString(R.string.t_general_ui_1),
					getString(R.string.t_general_ui_32), items, listener);
			if (activity != null && !activity.isFinishing()) {
				listDialog.show();
			}
		} else {
			String[] items = new String[] {
					getString(R.string.t_general_ui_4),
					getString(R.string.t_general_ui_2)

			};
			OnItemClickListener listener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						if (activity != null && !activity.isFinishing()) {
							listDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					switch (position) {
					case 0:
						openDetail(fw);
						break;
					default:
						break;
					}
				}
			};
			listDialog = new MyListDialog(activity, false,
					getString(R.string.t_general_ui_1),
					getString(R.string.t_general_ui_32), items, listener);
			if (activity != null && !activity.isFinishing()) {
				listDialog.show();
			}
		}

	}

	/**
	 * Confirmation dialog: the left button starts DelFamilyWork for this item and the right button
	 * only closes the dialog.
	 */
	public void showDeleteDialog(final FamilyWork fw) {
		MyDialog dialog = new MyDialog(activity,
				getString(R.string.t_general_ui_1),
				getString(R.string.t_homework_ui_18),
				getString(R.string.t_general_ui_16),
				getString(R.string.t_general_ui_2), new ClickListener() {

					@Override
					public void rightClick() {

					}

					@Override
					public void leftClick() {
						// 删除选中的记录
						new DelFamilyWork(fw).execute(fw.getId());

					}
				});
		// The left button, which performs the delete, is drawn in red1.
		dialog.setLeftColor(getResources().getColor(R.color.red1));
		if (activity != null && !activity.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Deletes one homework on the server, with a loading dialog open from onPreExecute until
	 * onPostExecute. The item is passed to the constructor so it can be removed from the list
	 * afterwards.
	 */
	private class DelFamilyWork extends AsyncTask<String, Void, String> {

		private FamilyWork fw;

		public DelFamilyWork(FamilyWork fw) {
			this.fw = fw;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("userid", AppContext.teacherid);
			netParams.put("homeworkid", fw.getId());
			String[] results = NetUtils.postRequest(activity, null, null,
					URLs.delTaskUrl, null, netParams, null, true);
			Log.e("aaaaaaaaaaaaaaaa", results[1]);
			// Replies containing neither "成功" nor "失败" are shown immediately via showCroutonOnUI,
			// from the background thread.
			if (!results[1].contains("成功") && !results[1].contains("失败")) {
				ToastUtils.showCroutonOnUI(activity,
						R.id.fragment_homework_fl_prompt, results[1]);
			}
			return results[1];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeLoadDialog();
			if (!StringUtils.isEmpty(result)) {
				if (result.contains("成功")) {
					ToastUtils.showCrouton(activity,
							R.id.fragment_homework_fl_prompt,
							getString(R.string.t_homework_msg_10));
					// fw is the same instance taken from familyWorks, so remove() finds it even if
					// FamilyWork does not override equals.
					familyWorks.remove(fw);
					adapter.notifyDataSetChanged();

				} else if (result.contains("失败")) {
					ToastUtils.showCrouton(activity,
							R.id.fragment_homework_fl_prompt,
							getString(R.string.t_homework_msg_11));
				} else {
					ToastUtils.showCrouton(activity,
							R.id.fragment_homework_fl_prompt, result);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same one-position offset as in onItemLongClick.
		if (familyWorks != null && familyWorks.size() > position - 1) {
			final FamilyWork fw = familyWorks.get(position - 1);
			openDetail(fw);
		}
	}

	// 跳转详情
	private void openDetail(FamilyWork fw) {
		// With an item, the detail screen receives it as INTENTKEY_DATA and slides in from the
		// right. With null, which the title bar's right button passes, the new-homework screen
		// opens from the bottom.
		Intent i = null;
		if (fw != null) {
			i = new Intent(activity, HomeworkDetailActivity.class);
			i.putExtra(Constants.INTENTKEY_DATA, fw);
		} else {
			i = new Intent(activity, NewSchoolWorkActivity.class);
		}

		startActivityForResult(i, 404);
		if (fw != null) {
			overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_out);
		} else {
			overridePendingTransition(R.anim.translate_bottom_in,
					R.anim.alpha_out);
		}
	}

	/**
	 * 作业列表Adapter
	 */
	private class HomeWorkAdapter extends AutoLoadingListAdapter {

		/**
		 * Refers to the activity's familyWorks list, so the adapter's counts and rows reflect
		 * every change the activity makes to it.
		 */
		private List<FamilyWork> familyWorks;

		private final String formatterComment;

		public HomeWorkAdapter(Context context, List<FamilyWork> events) {
			this.familyWorks = events;

			// Format string filled with getHomeworkNum() for each row.
			formatterComment = context.getString(R.string.t_general_ui_126);
		}

		@Override
		public int getMyCount() {
			int count = 0;
			if (familyWorks != null) {
				count = familyWorks.size();
			}
			return count;
		}

		@Override
		public View getMyView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_home_work_item, null);
				vh.container = convertView.findViewById(R.id.list_home_work_item);
				vh.content = (TextView) convertView
						.findViewById(R.id.list_home_work_item_content);
				vh.time = (TextView) convertView
						.findViewById(R.id.list_home_work_item_time);
				vh.title = (TextView) convertView
						.findViewById(R.id.list_home_work_item_title);
				vh.pic = (ImageView) convertView
						.findViewById(R.id.list_home_work_item_pic);
				vh.teacherName = (TextView) convertView
						.findViewById(R.id.list_home_work_item_teachername);
				vh.tv_count = (TextView) convertView
						.findViewById(R.id.list_home_work_item_comment);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();

			}
			FamilyWork fw = familyWorks.get(position);
			vh.tv_count.setText(String.format(formatterComment,
					fw.getHomeworkNum()));
			if (StringUtils.isEmpty(fw.getThumb())) {
				vh.pic.setVisibility(View.GONE);
			} else {
				vh.pic.setVisibility(View.VISIBLE);
				// The old bitmap is cleared first so a recycled row does not show the previous
				// item's picture while the new one loads.
				vh.pic.setImageBitmap(null);
				String imgurl;
				// getThumb may list several URLs separated by commas; only the first is shown. For
				// example, "a.jpg,b.jpg" gives "a.jpg".
				if (fw.getThumb().contains(",")) {
					imgurl = fw.getThumb().substring(0,
							fw.getThumb().indexOf(","));
				} else {
					imgurl = fw.getThumb();
				}
				// The request URL is the image URL plus "!300?_upt=" and the value from
				// StringUtils.makeToUpyunKey_thumb.
				AppContext.imageLoader.displayImage(imgurl + "!300?_upt="
						+ StringUtils.makeToUpyunKey_thumb(imgurl), vh.pic,
						AppContext.options_thumbnails);
				Log.e("wwwwwwwwwwwwwwww", imgurl + "!300?_upt="
						+ StringUtils.makeToUpyunKey_thumb(imgurl));
			}

			vh.content.setText(fw.getDescription());
			vh.title.setText(fw.getTitle());
			// The time is cleared explicitly when empty, so a recycled row does not keep another
			// item's date.
			if(!StringUtils.isEmpty(fw.getInputtime())){
				vh.time.setText(DateTimeUtil.parseTimestampToDateTime(fw.getInputtime()));
			}else{
				vh.time.setText(null);
			}
			vh.teacherName.setText(fw.getUsername());
			return convertView;
		}

		public class ViewHolder {
			public View container;
			public ImageView pic;
			public TextView title;
			public TextView content;
			public TextView time;
			public TextView tv_count;
			public TextView teacherName;
		}
	}

}
