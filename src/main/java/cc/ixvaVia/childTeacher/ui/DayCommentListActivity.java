/*
 * Shows the history of daily comments for one baby. fillData reads babyid and a numeric time from
 * the launching intent, attaches an adapter over the shared list and starts QueryDataTask with
 * type 2. The task posts token, babyid and userid to bdayInfoUrl off the main thread, parses the
 * reply into DayCommentList items, and onPostExecute changes the activity's list in place: type 2
 * replaces its contents, other types append, and the adapter's auto-loading flag follows whether
 * any rows came back.
 */
package cc.ixvaVia.childTeacher.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.DayCommentListAdapter;
import cc.ixvaVia.childTeacher.bean.DayCommentList;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.JsonCore;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	每日点评历史记录
 */
public class DayCommentListActivity extends BaseActivity{

	private ListView mListView;
	/**
	 * This list is handed to the adapter and later changed in place by QueryDataTask, never
	 * replaced by a new instance.
	 */
	private List<DayCommentList> list = new ArrayList<DayCommentList>();
	private DayCommentListAdapter adapter;
	private String babyid;
	private long time;

	@Override
	protected void onDestroy() {
		list.clear();
		super.onDestroy();
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_daycomment_list);
		findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.view_title_bar_title_textview)).setText(R.string.t_daycomment_ui_38);
		mListView = (ListView) findViewById(R.id.daycomment_list_lv);
	}
	
	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.view_title_bar_left_button:
			this.finish();
			break;
		}
	}
	
	@Override
	protected void fillData() {
		super.fillData();
		if(getIntent() != null){
			babyid = getIntent().getStringExtra("babyid");
			// The "time" extra must be a decimal string; a missing or non-numeric value makes
			// parseLong throw NumberFormatException.
			time = Long.parseLong(getIntent().getStringExtra("time"));
			// Without a babyid the adapter stays null, the task still runs, and onPostExecute
			// skips every adapter call.
			if(!StringUtils.isEmpty(babyid)){
				adapter = new DayCommentListAdapter(list);
				mListView.setAdapter(adapter);
			}
			// Type 2 is a full reload, so the time value is not posted and the result replaces the
			// list.
			new QueryDataTask(2,time).start();
		}
	}
	
	
	private class QueryDataTask extends BaseTask<Void,Void,List<DayCommentList>> {

		/**
		 * 2 replaces the list contents, 3 also posts time, and any other value appends results.
		 */
		private int type;
		private long time;

		public QueryDataTask(int type,long time){
			this.type = type;
			this.time = time;
		}
		
		@Override
		protected List<DayCommentList> doInBackground(Void... params) {
			List<DayCommentList> list = null;
			
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("token", AppContext.token);
			netParams.put("babyid", babyid);
			netParams.put("userid", AppContext.teacherid);
			if(type == 3){
				netParams.put("time", Long.toString(time));
			}
			String[] result = NetUtils.postRequest(DayCommentListActivity.this, null,
					null, URLs.bdayInfoUrl, null, netParams, null,true);
			// Only IM_000 leads to parsing result[1]; otherwise result[1] is shown as a toast and
			// null is returned.
			if ("IM_000".equals(result[0])) { // 网络请求成功
				list = JsonCore.parseData(result[1], DayCommentList.class);
			} else {
				ToastUtils.showShortToastOnUI(DayCommentListActivity.this,result[1]);
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<DayCommentList> result) {
			super.onPostExecute(result);
			// A null or empty result on a reload empties the list and turns auto-loading off; on
			// an append it only turns auto-loading off.
			if(result == null || result.size() == 0){
				if(type == 2){
					if(DayCommentListActivity.this.list != null){
						DayCommentListActivity.this.list.clear();
					}
				}
				if(adapter != null){
					adapter.setAutoLoading(false);
				}
			}else{
				if(type == 2){
					if(DayCommentListActivity.this.list != null){
						DayCommentListActivity.this.list.clear();
						DayCommentListActivity.this.list.addAll(result);
					}
					if(adapter != null){
						adapter.setAutoLoading(true);
					}
				}else{
					if(DayCommentListActivity.this.list != null){
						DayCommentListActivity.this.list.addAll(result);
					}
					if(adapter != null){
						adapter.setAutoLoading(true);
					}
				}
			}
		}
	}
	
	
}
