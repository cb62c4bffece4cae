/*
 * Shows a teacher's list of school notices with pull-to-refresh and paging; the server endpoint is
 * chosen by the "isBoss" fragment argument. findViewById reads that argument and binds the views,
 * and setListener depends on it having run first because it reads isBoss. fillData shows the
 * cached first page from a per-user JSON file, then asks the list for a refresh. refresh and
 * onShowLast start GetNotificationInfos, which shares the list backing NewsAdapter and the paging
 * cursor time. When isBoss is set, a long press opens a view/delete menu; DelNews removes the item
 * and posts to sendHandler when the list becomes empty.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.kind.child.impl.OnShowLast;
import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.AutoLoadingListAdapter;
import cc.ixvaVia.childTeacher.bean.NurserySelfNotification;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.SP;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.FileUtils;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.MyDialog;
import cc.ixvaVia.childTeacher.view.MyListDialog;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NurseryNotificationFragment extends BaseFragment implements
		PullToUpdateListView.onRefresh, AdapterView.OnItemClickListener, OnShowLast, View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	private PullToUpdateListView notifysListView;
	private List<NurserySelfNotification> list;
	private static final String TAG = "<" + NurseryNotificationFragment.class.getSimpleName() + ">";
	/**
	 * Message code that DelNews sends to sendHandler to show the empty-list prompt.
	 */
	public static final int NODATAINT = 1129;
	private NewsAdapter adapter;
	private View view_prompt;
	private TextView tv_prompt;
	/**
	 * Paging cursor: the createtime of the last item loaded. An empty value blocks load-more and
	 * is sent only when page is not 1.
	 */
	private String time = "";
	private TextView back;
	private TextView title;
	private TextView action;
	/**
	 * Stays false when the fragment has no arguments; it selects the endpoint and whether the add
	 * button and long press are active.
	 */
	private boolean isBoss;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent, so the XML root's layout params are not applied.
		return inflater.inflate(R.layout.fragment_list, null);
	}

	@Override
	protected void findViewById() {
		if(getArguments()!=null){
			isBoss = getArguments().getBoolean("isBoss");
			if(isBoss){
				// The add button is in the hosting activity's layout, so it is looked up through
				// activity rather than getView().
				RelativeLayout btn_right = (RelativeLayout) activity.findViewById(R.id.yuanwu_addrelative);
				btn_right.setVisibility(View.VISIBLE);
				btn_right.setOnClickListener(this);
			}else{
				activity.findViewById(R.id.yuanwu_addrelative).setVisibility(View.GONE);;
			}
		}
		back = (TextView)getView().findViewById(R.id.back);
		title = (TextView)getView().findViewById(R.id.title);
		action = (TextView)getView().findViewById(R.id.action);
		notifysListView = (PullToUpdateListView) getView()
				.findViewById(R.id.fragment_list_listview);
		view_prompt = getView().findViewById(R.id.prompt_fl_root);
		tv_prompt = (TextView) getView().findViewById(R.id.prompt_tv);
		
		title.setText("校务通知");
		back.setOnClickListener(this);
		action.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				// The static NurseryManageActivity.instance is finished first when it is set;
				// otherwise the host activity is closed.
				if(NurseryManageActivity.instance != null){
					NurseryManageActivity.instance.finish();
				}else if(activity != null){
					activity.finish();
				}
				break;
			// Both buttons open the editor with an empty notification under request code 406, the
			// same code the view screen uses, so onActivityResult handles both.
			case R.id.yuanwu_addrelative:
			case R.id.action:{
				Intent intent = new Intent(activity, NewNurseryNotificationActivity.class);
				NurserySelfNotification cn = new NurserySelfNotification();
				intent.putExtra(NewNurseryNotificationActivity.INTENTKEY_DATA, cn);
				startActivityForResult(intent, 406);
				activity.overridePendingTransition(R.anim.translate_bottom_in, R.anim.alpha_out);
				break;
			}
		}
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		back.setOnClickListener(this);
		action.setOnClickListener(this);
		notifysListView.setRefresher(this);
		notifysListView.setOnItemClickListener(this);
		// Long press opens the menu that can delete, so it is wired only for isBoss.
		if(isBoss){
			notifysListView.setOnItemLongClickListener(this);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen returns null data and is ignored; the list reloads only when the
		// "result" extra is true.
		if (requestCode == 406&&data!=null) {
			boolean result = data.getBooleanExtra("result", false);
			if(result)
			refreshNewData();
		}
	}

	@Override
	protected void fillData() {
		super.fillData();
		list = new ArrayList<NurserySelfNotification>();
		adapter = new NewsAdapter(list);
		adapter.setOnShowLast(this);
		notifysListView.setMyAdapter(adapter);
		// Per-user cache file; GetNotificationInfos writes the same path after a non-empty first
		// page and deletes it when the server reports no data.
		String classnotiPath = AppContext.PATH_Nursery_Noti
				+ AppContext.username + ".json";
		if(new File(classnotiPath).exists()){
			try {
				String cache = FileUtils.readTxt(classnotiPath, "UTF-8");
				if (!StringUtils.isEmpty(cache)) {
					List<NurserySelfNotification> notifyTemp = parserData(cache);
					if (notifyTemp != null && notifyTemp.size() > 0) {
						list.addAll(notifyTemp);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Cached items are already in the list at this point, so the user sees them while a fresh
		// load is requested; refreshNewData makes the same call.
		notifysListView.showRefreshView();
	}
	
	public void  refreshNewData(){
		notifysListView.showRefreshView();
	}


	/**
	 * Expects {"data":[{"counts":N,"0":...,"1":...}]}; with counts 2 it reads the keys "0" and "1"
	 * and parses each with fastjson. On JSONException the items parsed before the error are
	 * returned.
	 */
	private List<NurserySelfNotification> parserData(String results) {
		List<NurserySelfNotification> data = new ArrayList<NurserySelfNotification>();
		try {
			JSONArray array = new JSONObject(results).optJSONArray("data");
			JSONObject jsonObject = array.getJSONObject(0);
			int counts = jsonObject.getInt("counts");
			for(int i=0;i<counts;i++){
				String str = jsonObject.getString(i+"");
				NurserySelfNotification classNotification = JSON.parseObject(str, NurserySelfNotification.class);
				data.add(classNotification);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * The Crouton container id depends on which host activity this is; any other host shows
	 * nothing.
	 */
	private void showToast(String errorMsg) {
		if(activity instanceof NurseryNotificationActivity){
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, errorMsg, Style.INFO,
					R.id.nursery_notifi_fl_center);
		}else if(activity instanceof NurseryManageActivity){
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, errorMsg, Style.INFO,R.id.nursery_manage_fl_center);
		}
	}

	/**
	 * The Integer parameter is the page: 1 loads the newest items, any other value loads the items
	 * after the time cursor.
	 */
	private class GetNotificationInfos extends BaseTask<Integer, Void, List<NurserySelfNotification>> {
		private String errorMsg;
		private int page;

		@Override
		protected List<NurserySelfNotification> doInBackground(Integer... param) {
			page = param[0];
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", AppContext.token);
			params.put("userid", AppContext.teacherid);
			params.put("school_id", AppContext.school_id);
			if(page!=1){
				params.put("time", time);
			}
			LogUtils.e("aaaaaaaaaaaaaaaaaaa",isBoss?URLs.yuanMessageUrl:URLs.teacherMessageUrl);
			// results[0] is a status code and results[1] is the response body or server message.
			String[] results = NetUtils.postRequest(activity, null, null, isBoss?URLs.yuanMessageUrl:URLs.teacherMessageUrl,null, params, null, true);
			List<NurserySelfNotification> result = null;
			// "IM_000" is the success code; any other code leaves result null unless the no-data
			// branch returns early.
			if ("IM_000".equals(results[0])) {
				result = parserData(results[1]);
				// Only a non-empty first page is written to the cache, so later pages never
				// overwrite it.
				if(page==1&&result!=null&&result.size()>0){
					String messagePath = AppContext.PATH_Nursery_Noti
							+ AppContext.username + ".json";
					FileUtils.saveToSDCard(new File(messagePath), results[1]);
				}
			}else{
				errorMsg = results[1];
				// A server message saying there is no data is treated as an empty result, not an
				// error; on page 1 the stale cache is deleted too.
				if(!StringUtils.isEmpty(results[1])&&results[1].contains("没有数据")){
					if(page==1){
						String messagePath = AppContext.PATH_Nursery_Noti
								+ AppContext.username + ".json";
						FileUtils.delFile(messagePath);
					}
					return new ArrayList<NurserySelfNotification>();
				}
			}
			// null signals a failure and an empty list signals no data; onPostExecute tells the
			// two apart.
			return result;
		}
		@Override
		protected void onPostExecute(List<NurserySelfNotification> result) {
			super.onPostExecute(result);
			if(isAdded()){
				if(result!=null&&result.size()>0){
					view_prompt.setVisibility(View.GONE);
					// The next load-more continues from the oldest item in this batch.
					time = result.get(result.size()-1).getCreatetime();
					LogUtils.d(NurseryNotificationFragment.TAG, "time----->"+time);
					if(page==1){
						notifysListView.refreshCompleted();
						list.clear();
						list.addAll(result);
						// A first page of 30 or more items turns auto-loading on so scrolling to
						// the end fetches more; a shorter page only refreshes the adapter.
						if(result.size()>=30){
							adapter.setAutoLoading(true);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						list.addAll(result);
						adapter.setLoading(false);
						adapter.notifyDataSetChanged();
					}
				}else if(result!=null){
					if(page==1){
						list.clear();
						tv_prompt.setText(R.string.t_info_msg_7);
						view_prompt.setVisibility(View.VISIBLE);
					}
					notifysListView.refreshCompleted();
					adapter.setAutoLoading(false);
				}else{
					notifysListView.refreshCompleted();
					adapter.setNetError(true);
					if(adapter.getCount()<=0){
						if(!StringUtils.isEmpty(errorMsg)){
							tv_prompt.setText(errorMsg);
						}else{
							tv_prompt.setText(R.string.t_net_msg11);
						}
						view_prompt.setVisibility(View.VISIBLE);
					}
				}
				// Stores the newest item's createtime (list position 0) under "mess_time" in the
				// "ChildCloudTeacher" preferences.
				if (list != null && list.size() > 0) {
					SP sp = new SP(activity, "ChildCloudTeacher", 0);
					sp.commit("mess_time", list.get(0).getCreatetime());
				}
			}
		}
	}
	
	/**
	 * Deletes one notice by its id. The outcome is read from the reply text, not from a status
	 * code.
	 */
	private class DelNews extends BaseTask<String, Void, String>{
		private NurserySelfNotification cf;
		
		public DelNews(NurserySelfNotification cf) {
			this.cf = cf;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("token", AppContext.token);
			netParams.put("messageid", params[0]);
	        String [] results=NetUtils.postRequest(activity, null, null, URLs.delyuanMessageUrl,  null, netParams, null, true);
	        if(!results[1].contains("成功")&&!results[1].contains("失败")){
	        	if(StringUtils.isEmpty(results[1])){
	        	}
	        }
			return results[1];
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeLoadDialog();
			// The reply is matched by substring for success or failure; any other non-empty reply
			// shows no toast and changes nothing.
			if(isAdded()&&!StringUtils.isEmpty(result)){
				if(result.contains("成功")){
					Toast.makeText(activity, activity.getString(R.string.t_info_msg_27), Toast.LENGTH_SHORT).show();
					// cf is the same object taken from list in onItemLongClick, so remove finds it
					// by equality.
					list.remove(cf);
					// An empty list goes to sendHandler with arg1 0 so the no-data prompt appears
					// and auto-loading stops.
					if(list.size()==0){
						Message msg = new Message();
						msg.what = NODATAINT;
						msg.arg1 = 0;
						msg.obj = getResources().getString(R.string.t_info_msg_7);
						sendHandler.sendMessage(msg);
					}
					adapter.notifyDataSetChanged();
				}else if(result.contains("失败")){
					Toast.makeText(activity, activity.getString(R.string.t_info_msg_28), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	Handler sendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NODATAINT:
				// arg1 0 shows the prompt with the text in obj; any other arg1 hides it.
				if (msg.arg1 == 0) {
					view_prompt.setVisibility(View.VISIBLE);
					tv_prompt.setText((String) msg.obj);
					adapter.setAutoLoading(false);
				} else {
					view_prompt.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void refresh() {
		LogUtils.d(TAG, "下拉刷新=====>");
		// Clearing the cursor first keeps onShowLast from starting a load-more until the first
		// page sets time again.
		time = "";
		new GetNotificationInfos().start(1);
	}

	@Override
	public void onShowLast(int type) {
		if (!StringUtils.isEmpty(time)) {
			LogUtils.d(TAG, "加载更多=====>");
			new GetNotificationInfos().start(2);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // position 0 is the pull-to-refresh header
        if(list!=null&&position>=1&&list.size()>position-1){
        	Intent i = new Intent(activity, WebNotifiActivity.class);
			// The detail page URL is Detailsshare + teacher id + "/message/" + notice id, shown in
			// a web view.
			i.putExtra("weburl", URLs.Detailsshare+AppContext.teacherid+"/message/"+list.get(position-1).getId());
			startActivity(i);
			activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
        }
	}
	
	private MyListDialog listDialog;
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
        // Same header offset as onItemClick: list index is position - 1.
        if(list!=null&&position>=1&&list.size()>position-1){
        	NurserySelfNotification cn = list.get(position-1);
			showMenuDialog(cn);
        }
        // Returning true consumes the long press, so the normal item click does not fire as well.
        return true;
	}

	/**
	 * Three items: 0 opens the detail screen, 1 asks to confirm deletion, and 2 only closes the
	 * menu through the default branch.
	 */
	public void showMenuDialog(final NurserySelfNotification nb) {
		String[] items = { activity.getString(R.string.t_general_ui_4),activity.getString(R.string.t_general_ui_16),
				activity.getString(R.string.t_general_ui_2) };
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The dismiss is skipped while the activity is finishing; any exception it throws
				// is printed and the chosen action still runs.
				try {
					if (activity.isFinishing() == false) {
						listDialog.dismiss();
					}
		        } catch(Exception e) {
		            e.printStackTrace();
		        }
				switch (position) {
				case 0: {
					Intent i = new Intent(activity, ViewNotifyActivity.class);
					i.putExtra("notify", nb);
					i.putExtra("isBoss", isBoss);
					i.putExtra("table", "v9_yp_message_teacher");
					// Request code 406 lets a true "result" from the detail screen reload the
					// list.
					startActivityForResult(i, 406);
					activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
					break;
				}
				case 1:
					showDeleteDialog(nb);
					break;

				default:
					break;
				}
			}
		};
		// Kept in a field because the click listener dismisses it through listDialog at click
		// time.
		listDialog = new MyListDialog(activity, false, activity.getString(R.string.t_general_ui_1), null, items, listener);
		if (activity.isFinishing() == false) {
			listDialog.show();
		}
	}
	
	/**
	 * The left (red) button starts DelNews with the notice id; the right button has no action of
	 * its own.
	 */
	public void showDeleteDialog(final NurserySelfNotification cn) {
		MyDialog dialog = new MyDialog(activity,activity.getString(R.string.t_general_ui_1), activity.getString(R.string.t_info_ui_18),
				activity.getString(R.string.t_general_ui_16), activity.getString(R.string.t_general_ui_2),
				new MyDialog.ClickListener() {
					@Override
					public void rightClick() {

					}

					@Override
					public void leftClick() {
						new DelNews(cn).start(cn.getId());
					}
				});
		dialog.setLeftColor(getResources().getColor(R.color.red1));
		if (activity.isFinishing() == false) {
			dialog.show();
		}
	}

	/**
	 * Holds the same list instance as the fragment, so changes made to list appear after
	 * notifyDataSetChanged.
	 */
	private class NewsAdapter extends AutoLoadingListAdapter {
		private List<NurserySelfNotification> familyWorks;
	    /**
	     * Format string that receives each item's comment count.
	     */
	    private String formatComment = getString(R.string.t_general_ui_28);

		public NewsAdapter(List<NurserySelfNotification> events) {
			super();
			this.familyWorks = events;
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
			// Row views are looked up once and kept in the row's tag; recycled rows reuse them.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_home_work_item, null);
				vh.container = convertView.findViewById(R.id.list_home_work_item);
				vh.content = (TextView) convertView.findViewById(R.id.list_home_work_item_content);
				vh.time = (TextView) convertView.findViewById(R.id.list_home_work_item_time);
				vh.title = (TextView) convertView.findViewById(R.id.list_home_work_item_title);
				vh.pic = (ImageView) convertView.findViewById(R.id.list_home_work_item_pic);
				vh.comeFrom = (TextView) convertView.findViewById(R.id.list_home_work_item_from);
				vh.teacherName = (TextView) convertView.findViewById(R.id.list_home_work_item_teachername);
				vh.tv_comment = (TextView) convertView.findViewById(R.id.list_home_work_item_comment);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			NurserySelfNotification fw = familyWorks.get(position);
			if (StringUtils.isEmpty(fw.getUrl())) {
				vh.pic.setVisibility(View.GONE);
			} else {
				vh.pic.setVisibility(View.VISIBLE);
				// Clearing the bitmap first keeps a recycled row from showing the previous item's
				// image while the new one loads.
				vh.pic.setImageBitmap(null);
				// The thumbnail URL is the item URL plus a suffix and a key computed by
				// StringUtils from the same URL.
				AppContext.imageLoader.displayImage(fw.getUrl() + "!300?_upt="+StringUtils.makeToUpyunKey_thumb(fw.getUrl()),vh.pic,AppContext.options_thumbnails);
			}
			vh.content.setText(fw.getContent());
			vh.title.setText(fw.getTitle());
			// Only a 10-character createtime, such as "1500000000", is formatted as a timestamp;
			// any other length leaves the time blank.
			if (!StringUtils.isEmpty(fw.getCreatetime())&&fw.getCreatetime().length()==10) {
				vh.time.setText(DateTimeUtil.parseTimestampToDateTime(fw.getCreatetime()));
			} else {
				vh.time.setText("");
			}
			vh.teacherName.setText(fw.getName());
			vh.tv_comment.setText(String.format(formatComment,fw.getCount_comment()));
			return convertView;
		}

		/**
		 * Cached child views of one row, stored as that row's tag.
		 */
		public class ViewHolder {
			public View container;
			public TextView content;
			public TextView time;
			public TextView title;
			public ImageView pic;
			public TextView comeFrom;
			public TextView teacherName;
			public TextView tv_comment;
		}
	}
}
