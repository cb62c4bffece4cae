package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.kind.child.impl.OnShowLast;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.AutoLoadingListAdapter;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.FileUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of InformationCenterActivity: a pull-to-refresh list read from one URL, paged by the
 * inputtime of the last item, with the first page cached as a file. Subclasses give the URL, the
 * cache file, how an item is parsed and shown, and the screen an item opens.
 */
public abstract class InfoListFragment<T> extends BaseFragment implements PullToUpdateListView.onRefresh,
		AdapterView.OnItemClickListener, OnShowLast {
	private static final int PAGE_SIZE = 30;
	private PullToUpdateListView listView;
	private TextView tv_prompt;
	private List<T> list;
	private ListAdapter adapter;
	/** inputtime of the last item loaded: the cursor for the next page, empty before the first. */
	private String time = "";
	/** inputtime of the last item that parserData read. */
	private String lastTime = "";

	/** The list's URL. */
	protected abstract String getUrl();

	/** The file caching the first page. */
	protected abstract String getCachePath();

	/** One item of the "data" object, as its JSON text. */
	protected abstract T parseItem(String str) throws JSONException;

	/** Fills the row view (screens_info_list_item) for an item. */
	protected abstract void showItem(View convertView, T item);

	/** Opens the screen of a clicked item (startActivityForResult). */
	protected abstract void openItem(T item);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screens_fragment_info_list, null);
	}

	@Override
	protected void findViewById() {
		listView = (PullToUpdateListView) getView().findViewById(R.id.screens_info_listview);
		tv_prompt = (TextView) getView().findViewById(R.id.screens_info_prompt);
	}

	@Override
	protected void setListener() {
		super.setListener();
		listView.setRefresher(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		list = new ArrayList<T>();
		adapter = new ListAdapter();
		adapter.setOnShowLast(this);
		listView.setMyAdapter(adapter);
		String path = getCachePath();
		if (new File(path).exists()) {
			try {
				String cache = FileUtils.readTxt(path, "UTF-8");
				if (!StringUtils.isEmpty(cache)) {
					list.addAll(parserData(cache));
					adapter.notifyDataSetChanged();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		listView.showRefreshView();
	}

	public void refreshNewData() {
		if (listView != null) {
			listView.showRefreshView();
		}
	}

	private List<T> parserData(String results) {
		List<T> data = new ArrayList<T>();
		try {
			JSONArray array = new JSONObject(results).optJSONArray("data");
			JSONObject jsonObject = array.getJSONObject(0);
			int counts = jsonObject.getInt("counts");
			for (int i = 0; i < counts; i++) {
				data.add(parseItem(jsonObject.getString(i + "")));
			}
			if (counts > 0) {
				lastTime = new JSONObject(jsonObject.getString((counts - 1) + "")).optString("inputtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void refresh() {
		new GetData().start(1);
	}

	@Override
	public void onShowLast(int type) {
		if (!StringUtils.isEmpty(time)) {
			new GetData().start(2);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		if (position >= 1 && list.size() > position - 1) {
			openItem(list.get(position - 1));
			activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getBooleanExtra("result", false)) {
			refreshNewData();
		}
	}

	private class GetData extends BaseTask<Integer, Void, List<T>> {
		private int getPage;
		private String errorMsg;
		private String cursor = "";

		@Override
		protected List<T> doInBackground(Integer... param) {
			getPage = param[0];
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AppContext.token);
			params.put("userid", AppContext.teacherid);
			params.put("school_id", AppContext.school_id);
			// Later pages send the inputtime of the last loaded item as the cursor.
			if (getPage != 1) {
				params.put("time", time);
			}
			String[] results = NetUtils.postRequest(activity, null, null, getUrl(), null, params, null, true);
			String path = getCachePath();
			if ("IM_000".equals(results[0])) {
				List<T> result = parserData(results[1]);
				cursor = lastTime;
				if (getPage == 1) {
					FileUtils.saveToSDCard(new File(path), results[1]);
				}
				return result;
			}
			errorMsg = results[1];
			if (!StringUtils.isEmpty(results[1]) && results[1].contains("没有数据")) {
				if (getPage == 1) {
					FileUtils.delFile(path);
				}
				return new ArrayList<T>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<T> result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			if (getPage == 1) {
				listView.refreshCompleted();
			}
			if (result != null) {
				if (getPage == 1) {
					list.clear();
				}
				if (result.size() > 0) {
					time = cursor;
				}
				list.addAll(result);
				// A full page means there may be more to load when the last row shows.
				adapter.setAutoLoading(result.size() >= PAGE_SIZE);
				tv_prompt.setText(R.string.screens_no_data);
			} else {
				adapter.setNetError(true);
				tv_prompt.setText(StringUtils.isEmpty(errorMsg) ? getString(R.string.screens_net_error) : errorMsg);
			}
			tv_prompt.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	private class ListAdapter extends AutoLoadingListAdapter {

		@Override
		public int getMyCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public View getMyView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.screens_info_list_item, null);
			}
			showItem(convertView, list.get(position));
			return convertView;
		}
	}
}
