/*
 * Lists the daily-comment history for one class at a time. fillData picks the first class in
 * AppContext.classInfos and starts QueryDataTask, which posts the class id with the token and
 * teacher id, parses and sorts the rows, and puts them in a new adapter. switchClass lets the user
 * pick another class from a bottom dialog, clears the rows and queries again. Empty or failed
 * results go through sendHandler as NODATAINT messages, which show or hide the no-data prompt.
 * Tapping a row opens DayCommentListActivity with that row's id and time.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.DayCommentHistoryAdapter;
import cc.ixvaVia.childTeacher.bean.DayCommentHistory;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.GroupedStringUtil;
import cc.ixvaVia.childTeacher.util.JsonCore;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.BottomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 每日点评历史
 * 
 *
 */
public class DayCommentHistoryFragment extends BaseFragment {
	private BottomListDialog bottomListDialog;
	/**
	 * Used to mark the checked entry in the class dialog and to skip a new query when the same
	 * class is chosen again.
	 */
	private String currentClassid;// 当前显示的classid
	private List<DayCommentHistory> list;// 每日点评历史实体
	private LinearLayout fl_prompt;
	private ImageView im_prompt;
	private TextView tv_prompt;
	/**
	 * Message code for the prompt: arg1 0 shows it with msg.obj as text, and any other arg1 hides
	 * it.
	 */
	public static final int NODATAINT = 1128;// 无数据
	private DayCommentHistoryAdapter adapter;
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout_ attributes on the layout's root are ignored.
		return inflater.inflate( R.layout.common_view_listview, null);
	}

	@Override
	protected void findViewById() {
		fl_prompt = (LinearLayout) getView().findViewById(R.id.fl_prompt);
		im_prompt = (ImageView) getView().findViewById(R.id.im_prompt);
		tv_prompt = (TextView) getView().findViewById(R.id.tv_prompt);
		mListView = (ListView) getView().findViewById(R.id.common_view_lv);
		mListView.setDividerHeight(0);
	}

	@Override
	protected void setListener() {
		super.setListener();
		mListView.setOnScrollListener(AppContext.mPauseOnScrollListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps that fall outside the current list, such as taps on rows left over
				// after a class switch cleared it.
				if (position < 0 || list == null || position >= list.size()) {
					return;
				} else {
					Intent intent = new Intent(activity,
							DayCommentListActivity.class);
					intent.putExtra("babyid", list.get(position).getId());
					intent.putExtra("time", list.get(position).getTime() + "");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void fillData() {
		super.fillData();
		// With no classes nothing is queried, and the view stays as the layout defines it.
		if (AppContext.classInfos != null && AppContext.classInfos.size() > 0) {
			currentClassid = AppContext.classInfos.get(0).getId();
			new QueryDataTask().start(new String[] { currentClassid });
		}
	}

	/**
	 * 切换班级
	 */
	public void switchClass() {
		if (AppContext.classInfos != null && AppContext.classInfos.size() > 0) {
			String[] titles = new String[AppContext.classInfos.size()];
			// Stays 0 if the current class id is not in the list, so the first entry is shown as
			// checked.
			int checkedPosition = 0;
			for (int i = 0; i < AppContext.classInfos.size(); i++) {
				titles[i] = AppContext.classInfos.get(i).getTitle();
				if (AppContext.classInfos.get(i).getId()
						.equals(currentClassid)) {
					checkedPosition = i;
				}
			}
			bottomListDialog = new BottomListDialog(activity, true,
					activity.getString(R.string.t_general_ui_70), titles,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Clicks that arrive while the activity is finishing do nothing.
							if (!activity.isFinishing()) {
								bottomListDialog.dismiss();
								if (!AppContext.classInfos.get(position).getId()
										.equals(currentClassid)) {
									currentClassid = AppContext.classInfos.get(
											position).getId();
									// The old class's rows are cleared before the new query, so
									// they are not shown while it loads.
									if (list != null) {
										list.clear();
									}
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									new QueryDataTask()
											.start(new String[] { currentClassid });
								}
							}
						}
					});
			bottomListDialog.setCheckedPosition(checkedPosition);
			if (!activity.isFinishing()) {
				// Any exception from show() is only printed.
				try {
					bottomListDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 查询数据
	 */
	private class QueryDataTask extends BaseTask<String, Void, List<DayCommentHistory>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected List<DayCommentHistory> doInBackground(String... params) {
			List<DayCommentHistory> data = null;
			String jsonStr = null;
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("token", AppContext.token + "");
			netParams.put("class", params[0] + "");
			netParams.put("userid", AppContext.teacherid + "");
			String[] result = NetUtils.postRequest(activity, null, null,
					URLs.dayInfoListUrl, null, netParams, null, true);
			// Logs every non-null part of the response.
			for (int j = 0; j < result.length; j++) {
				if (result[j] != null) {
					Log.e("aaaaaaaaaaa", result[j] + "");
				}
			}
			// On IM_000 the body is parsed and sorted in place by GroupedStringUtil.srot2. Any
			// other status toasts result[1], shows it in the prompt and returns null.
			if ("IM_000".equals(result[0])) {
				jsonStr = result[1];
				data = JsonCore.<DayCommentHistory> parseData(jsonStr, DayCommentHistory.class);
				GroupedStringUtil.srot2(data);
				Log.e("aaaaaaaaaaa", data.toString());
			} else {
				ToastUtils.showShortToastOnUI(activity, result[1]);
				Message msg = new Message();
				msg.what = NODATAINT;
				msg.arg1 = 0;
				msg.obj = result[1];
				// The handler was built on the thread that created the fragment, so the prompt
				// views are updated there, not on this background thread.
				sendHandler.sendMessage(msg);
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<DayCommentHistory> result) {
			super.onPostExecute(result);
			closeLoadDialog();
			// A non-null result replaces the list and the adapter. The prompt is hidden only if
			// there is at least one row; with 0 rows it shows the no-data text.
			if (result != null) {
				list = result;
				adapter = new DayCommentHistoryAdapter(list);
				mListView.setAdapter(adapter);
				Message msg = new Message();
				msg.what = NODATAINT;
				msg.arg1 = result.size() == 0 ? 0 : 1;
				msg.obj =getResources().getString(R.string.t_general_msg_46);
				sendHandler.sendMessage(msg);
				return;
			}
			// A failed query before any adapter exists sets an adapter over a null list. This
			// message is handled after the one sent in doInBackground, so the no-data text
			// replaces the error text.
			if (adapter == null) {
				list = result;
				adapter = new DayCommentHistoryAdapter(list);
				mListView.setAdapter(adapter);
				Message msg = new Message();
				msg.what = NODATAINT;
				msg.arg1 = 0;
				msg.obj =getResources().getString(R.string.t_general_msg_46);
				sendHandler.sendMessage(msg);
			} else {
				// Once an adapter exists, a failed query clears the shown rows and shows the
				// no-data prompt.
				if (list == null) {
					list = new ArrayList<DayCommentHistory>();
				}
				if (result == null || result.size() == 0) {
					list.clear();
					Message msg = new Message();
					msg.what = NODATAINT;
					msg.arg1 = 0;
					msg.obj =getResources().getString(R.string.t_general_msg_46);
					sendHandler.sendMessage(msg);
				} else {
					list.addAll(result);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Created when the fragment is constructed and bound to that thread's looper.
	 */
	Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NODATAINT:
				if (msg.arg1 == 0) {
					fl_prompt.setVisibility(View.VISIBLE);
					im_prompt.setImageDrawable(getResources().getDrawable(
							R.drawable.no_data));
					tv_prompt.setText((String) msg.obj);
				} else {
					fl_prompt.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
}
