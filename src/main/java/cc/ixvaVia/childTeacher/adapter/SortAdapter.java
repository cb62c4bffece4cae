/*
 * Lists Babys entries grouped by sort letter, showing a letter header above the first row of each
 * letter group. For each row with a non-empty group id, getView starts a background task that
 * fills in the member count and attaches a click that fetches the group's members. The count
 * view's tag holds the group id, so a late result for a row since rebound to another group is
 * dropped. A click runs GetCookiesTask: it shows the shared loading dialog, posts token, teacher
 * id and group id, parses the reply with parseData, and builds a JSON array of avatar, nickname
 * and username. ChatActivity opens only when the current user is among those members, and a toast
 * appears when no members come back.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.chat.Babys;
import cc.ixvaVia.childTeacher.bean.chat.UserBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.ui.ChatActivity;
import cc.ixvaVia.childTeacher.util.CountUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.view.LoadingDialog;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<Babys> list = null;
	private Activity mActivity;
	/**
	 * One dialog serves every member fetch from this adapter. It is made non-cancelable so the
	 * user cannot dismiss it while a request is running.
	 */
	protected LoadingDialog mLoadingDialog;
	
	public SortAdapter(Activity mActivity, List<Babys> list) {
		this.mActivity=mActivity;
		this.list = list;
		mLoadingDialog = new LoadingDialog(mActivity, "请稍后...");
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setCanceledOnTouchOutside(false);
	}
		
	/**
	 * The isShowing check makes repeated calls harmless, and any exception from the dialog is
	 * printed and ignored.
	 */
	protected void closeLoadDialog() {
		try {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The show call is skipped if the dialog is already visible, so overlapping fetches do not
	 * stack dialogs.
	 */
	protected void showLoadDialog() {
		try {
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<Babys> list) {
		// The given list reference is kept as-is and the whole view is rebound.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// The list must not be null here, so the constructor and updateListView need a real list.
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final Babys mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.classification_sort_item, null);
			viewHolder.tvTitle = (TextView) view
					.findViewById(R.id.sortlist_title);
			viewHolder.image = (ViewGroup) view
					.findViewById(R.id.sortlist_image_line);
			viewHolder.tvLetter = (TextView) view
					.findViewById(R.id.sortlist_catalog);
			viewHolder.sortlist_count=(TextView)view.findViewById(R.id.sortlist_count);
			viewHolder.layout=(LinearLayout) view.findViewById(R.id.chat_layout_baby);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The section is the character code of the first sort letter. With sort letters A, A, B,
		// positions 0 and 2 show a header and position 1 does not.
		int section = getSectionForPosition(position);
		int w = getScrweenwidth();
		// A new grey divider is built on every bind. The container is cleared first so a recycled
		// row never holds more than one divider.
		ImageView image = new ImageView(mActivity);
		image.setImageResource(R.drawable.brandlist_greyline);
		image.setLayoutParams(new LinearLayout.LayoutParams(w,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		viewHolder.image.removeAllViews();
		viewHolder.image.addView(image);
		// Integer division runs before the multiply: on a 1080 px screen, 1080/7=154, so the title
		// is 770 wide and 154 tall.
		viewHolder.tvTitle.setLayoutParams(new LinearLayout.LayoutParams(w
				/ 7 * 5, w / 7));
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		final String groupid=list.get(position).getGroupid();
		viewHolder.sortlist_count.setVisibility(View.VISIBLE);
		// The tag is set before the count task starts, so onPostExecute can tell whether this view
		// still belongs to the same group.
		viewHolder.sortlist_count.setTag(groupid);
		if(groupid!=null&&!groupid.equals("")){
			// A count request is started on every bind of a grouped row, including each time a
			// recycled row scrolls back into view.
			GetCookiesTask2 task = new GetCookiesTask2(groupid,viewHolder.sortlist_count);
			task.execute();	
			//点击获取群聊所有人的列表
			viewHolder.layout.setOnClickListener(new MyClickListener(viewHolder.sortlist_count,groupid,list.get(position).getName()));
		}else{
			// The listener is cleared so a recycled row does not keep the previous group's click
			// action.
			viewHolder.sortlist_count.setVisibility(View.GONE);
			viewHolder.layout.setOnClickListener(null);
		}
		return view;

	}

	/**
	 * 点击事件
	 * 
	 */
	class MyClickListener implements View.OnClickListener{
		TextView sortlist_count;
		String groupid;
		String chattitle;
		public MyClickListener (TextView sortlist_count,String groupid,String chattitle) {
			this.sortlist_count=sortlist_count;
			this.groupid=groupid;
			this.chattitle=chattitle;
		}
		
		@Override
		public void onClick(View v) {
			GetCookiesTask task=new GetCookiesTask(groupid,chattitle, sortlist_count);
			task.execute();		
		}
		
	}
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		ViewGroup image;
		TextView sortlist_count;
		LinearLayout layout;
	}

	/**
	 * Expects data[0] to be an object holding counts plus string keys "0" to counts-1, each
	 * containing a UserBean JSON. It returns null when counts is zero or less. Because the list is
	 * created before the loop, a JSONException at i=2 returns the two entries already parsed.
	 */
	public List<UserBean> parseData(String userJson) {
		List<UserBean> list = null;
        try {
        	JSONObject jsonObject = new JSONObject(userJson).optJSONArray("data").getJSONObject(0);
        	int counts = jsonObject.getInt("counts");
        	if(counts>0){
        		list = new ArrayList<UserBean>();
        		for (int i = 0; i < counts; i++) {
        			String str = jsonObject.getString(i+"");
        			UserBean bean = JSON.parseObject(str, UserBean.class);
        			list.add(bean);
        		}
        	}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
	}
	
	
	//获取群聊人数异步操作
	class GetCookiesTask2 extends BaseTask<Void,Void,Integer>{
		String groupid;
		TextView tv;
		public GetCookiesTask2(String groupid,TextView tv){
			this.groupid=groupid;
			this.tv=tv;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			return CountUtils.getGroupcount(groupid);
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A result for a view that has since been tagged with another group id is discarded.
			if (!groupid.equals(tv.getTag())) {
				return;
			}
			Log.e("aaaaaaaaaaaaaa","22222222222222===>"+result);
			// A zero count hides the label, and any other value is shown as, for example, "(12)".
			if(result!=0){
				Log.e("aaaaaaaaaaaaaa","11111111111111111===>"+result);
				tv.setVisibility(View.VISIBLE);
				tv.setText("("+result+")");
			}else{
				tv.setVisibility(View.GONE);
			}		
		}
	}
	//群聊获取群里所有人异步操作
	class GetCookiesTask extends BaseTask<Void,Void,List<UserBean>>{
		String groupid;
		TextView sortlist_count;
		private String errorMsg;
		String chattitle;
		public GetCookiesTask(String groupid,String chattitle,TextView sortlist_count){
			this.groupid=groupid;
			this.sortlist_count=sortlist_count;
			this.chattitle=chattitle;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}
		@Override
		protected List<UserBean> doInBackground(Void... params) {
			Map<String,String> par = new HashMap<String,String>();
			List<UserBean> list = null;
				par.put("token", AppContext.token);
				par.put("userid", AppContext.teacherid);
				par.put("groupid", groupid);
				// Element 0 of the result is a status code and element 1 is the body.
				String[] results = NetUtils.postRequest(mActivity, null, null,URLs.GET_GROUP_USERS, null, par, null,true);
				// Only "IM_000" leads to parsing. Any other code leaves the list null, which
				// onPostExecute treats like an empty group and answers with the toast.
				if ("IM_000".equals(results[0])) {
					try {
						list = parseData(results[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("IM_001".equals(results[0])) {
					errorMsg = null;
				}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<UserBean> result) {
			super.onPostExecute(result);
			closeLoadDialog();
			JSONArray j = new JSONArray();
			boolean joined = false;
			// The loop guard lets a null result fall straight through to the empty case.
			for (int i = 0; result != null && i < result.size(); i++) {
				JSONObject json=new JSONObject();
				try {
					// An empty avatar is replaced by a fixed default image URL, and an empty
					// nickname by the row title followed by "的家长".
					if(result.get(i).getAvatar().equals("")){
						json.put("avatar", "http://img.example/public/avatar/parenticon1.jpg");
					}else{
						json.put("avatar", result.get(i).getAvatar());
					}
					if(result.get(i).getNickname().equals("")){
						json.put("nickname", chattitle+"的家长");
					}else{
						json.put("nickname", result.get(i).getNickname());
					}
					json.put("username",  result.get(i).getUsername());
					// joined becomes true if any member's username equals the current user's
					// HX_name.
					if (AppContext.HX_name.equals(result.get(i).getUsername())) {
						joined = true;
					}
					j.put(json);
				} catch (JSONException e) {
					 e.printStackTrace();
			  }
			}
			String allUsers = j.toString();
			// j.toString() is never null here, so the branch depends on whether any member was
			// added. If members exist but the current user is not among them, only the count label
			// is hidden.
			if (allUsers != null && j.length() > 0) {
				//隐藏提示红点
				sortlist_count.setVisibility(View.GONE);
				// The chat opens only when the current user's HX_name equals a member's
				// username.
				if (joined) {
					Intent intent = new Intent(mActivity,ChatActivity.class);
					intent.putExtra("groupid", groupid);
					intent.putExtra("all_users", allUsers);
					// The chat title wraps the row name as "爱" + name + "一群人".
					intent.putExtra("name", "爱"+chattitle+"一群人");
					mActivity.startActivity(intent);
				}
			} else {
				Toast.makeText(mActivity, chattitle+"的家长暂未加入群聊！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the raw first character without changing its case, and it throws on empty sort
		// letters.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// A linear scan that compares the uppercased first character and returns -1 when no row
		// matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Takes the first character after trimming and uppercases it: "abc" gives "A" and "1x"
		// gives "#". An empty or all-space string throws.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		// No section objects are provided, so sections are reached only through the two position
		// methods above.
		return null;
	}
	
	/**
	 * Returns the default display's width in pixels, which is read again on every bind.
	 */
	private int getScrweenwidth() {
		// 得到屏幕的宽和高
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int scrweenwidth = metric.widthPixels; // 屏幕宽度（像素）
		return scrweenwidth;
	}
}
