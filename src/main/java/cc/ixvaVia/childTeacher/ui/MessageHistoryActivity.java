/*
 * Lists parent messages page by page and lets the teacher reply to all of them at once. fillData
 * loads page 1 through AsyncGetData. Stopping a scroll with the last row visible increments page
 * and loads the next one, which is appended to the data list behind msg_adapter. The reply-all
 * button passes that same list and mhHandler to ParentMsgTask; the handler's message code picks
 * the toast. One ProgressDialog is reused across loads and dismissed in onPause.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.MessageHistoryAdapter;
import cc.ixvaVia.childTeacher.bean.ParentMessageBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.SP;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.ParentMsgTask;
import cc.ixvaVia.childTeacher.util.JSONUtil;
import cc.ixvaVia.childTeacher.util.NetUtil;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHistoryActivity extends BaseActivity implements View.OnClickListener{

	private List<ParentMessageBean> data;
	private MessageHistoryAdapter msg_adapter;
	private ListView listView;
	/**
	 * Page number sent to the server. It is incremented before each further request and never
	 * reset, so pages are requested as 1, 2, 3 and so on.
	 */
	private int page = 1;
	private ProgressDialog pd;
	
	@Override
	protected void initView() {
		setContentView(R.layout.message_history);
		((TextView)findViewById(R.id.view_title_bar_title_textview)).setText("家长留言");
		((Button)findViewById(R.id.view_title_bar_right_button)).setText("回复全部");
		listView = (ListView)findViewById(R.id.message_history_content_list);
		
	}

	

	@Override
	protected void setListener() {
		
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(
				AppContext.imageLoader, AppContext.pauseOnScroll,
				AppContext.pauseOnFling, new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Fires only when scrolling stops with the last loaded row on screen; for
						// example, with 20 items loaded, position 19 must be visible.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& view.getLastVisiblePosition() == data.size() - 1) {
							// 滑动到底部了
							if (NetUtil.checkNet(MessageHistoryActivity.this)) {
								page++;
								new AsyncGetData().execute(page);
							} else {
								Toast.makeText(MessageHistoryActivity.this,
										R.string.netfail, 0).show();
							}
						}
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					}
				}));

	}
	
	
	/**
	 * Receives result codes from ParentMsgTask and the adapter. Codes 1 and -1 redraw the list and
	 * then toast the reply-all success or failure string; code 2 only toasts.
	 */
	private Handler mhHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				msg_adapter.notifyDataSetChanged();
				Toast.makeText(MessageHistoryActivity.this, R.string.replyallsuccess, 0).show();
				break;
			case -1:
				msg_adapter.notifyDataSetChanged();
				Toast.makeText(MessageHistoryActivity.this, R.string.replyallfail, 0).show();
				break;
			case 2:
				Toast.makeText(MessageHistoryActivity.this, R.string.replyallrepeat, 0).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.view_title_bar_left_button:
			finish();
			break;
		case R.id.view_title_bar_right_button:
			// Reply-all does nothing until at least one message has loaded.
			if (data != null && data.size() > 0) {
				if (NetUtil.checkNet(this)) {
					ParentMsgTask parentMsgTask = new ParentMsgTask(
							MessageHistoryActivity.this, mhHandler, data);
					parentMsgTask.execute();
				} else {
					Toast.makeText(this, R.string.netfail, 0).show();
				}
			}

			break;
		}
	}
	
	@Override
	protected void fillData() {
		super.fillData();
		if (NetUtil.checkNet(this)) {
			new AsyncGetData().execute(page);
		}else {
			Toast.makeText(this, R.string.netfail, 0).show();
		}
	}
	
	class AsyncGetData extends AsyncTask<Integer, Void, List<ParentMessageBean>>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and reused by later page loads. The isFinishing check
			// keeps it from showing on a closing activity.
			if (pd == null) {
				pd = new ProgressDialog(MessageHistoryActivity.this);
				pd.setMessage("正在获取数据...");
			}
			if (!isFinishing() && !pd.isShowing()) {
				pd.show();
			}
		}

		@Override
		protected List<ParentMessageBean> doInBackground(Integer... page) {
			Map<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("token",Constants.teacher.getToken());
			argsMap.put("page", page[0] + "");
			String[] results = NetUtil.postRequest(MessageHistoryActivity.this, this, pd, URLs.parentMessageUrl, null, argsMap, null, true);
			List<ParentMessageBean> list = null;
			if ("IM_000".equals(results[0])) {
				list = JSONUtil.getMessageHistoryData(MessageHistoryActivity.this, results[1]);
			}else {
				// The server's message is toasted through the UI-thread helper because this runs
				// in the background. list stays null, so onPostExecute shows the no-more-data
				// toast.
				ToastUtils.showShortToastOnUI(MessageHistoryActivity.this, results[1]);
			}
			// The dialog is dismissed from the background step by posting to the UI thread,
			// whether or not the request succeeded.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (!isFinishing() && pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			});
			return list;
		}

		@Override
		protected void onPostExecute(List<ParentMessageBean> result) {
			super.onPostExecute(result);
			if(result != null && result.size() > 0)
			{
				// An existing adapter means this is a later page, so items are appended to data,
				// the list the adapter already holds, and notifying is enough. The first non-empty
				// result becomes data itself.
				if(msg_adapter != null)
				{
					// 第一页以后数据
					for(ParentMessageBean parentMessageBean:result)
					{
						data.add(parentMessageBean);
					}
					if(msg_adapter != null)
						msg_adapter.notifyDataSetChanged();
				}else {
					data = result;
					msg_adapter = new MessageHistoryAdapter(MessageHistoryActivity.this,mhHandler,data);
					listView.setAdapter(msg_adapter);
				}
				
				SP sp = new SP(MessageHistoryActivity.this,"ChildCloudTeacher",Context.MODE_PRIVATE);
				// Saves the input time of data's first item under HistoryListLastRefresh in the
				// ChildCloudTeacher preferences. Appends go to the end, so this stays page 1's
				// first item.
				sp.commit("HistoryListLastRefresh", data.get(0).getInputtime());//记录最新数据时间
			}else {
				// Null and empty results share this toast, including results from failed requests.
				Toast.makeText(MessageHistoryActivity.this, "没有更多数据！", 0).show();
			}
		}

	}
	
	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from staying attached once the activity leaves the
		// screen.
		if (!isFinishing() && pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onPause();
	}
}
