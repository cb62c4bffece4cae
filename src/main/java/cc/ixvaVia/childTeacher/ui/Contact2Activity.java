/*
 * Shows the babies of one class, picked by the "class_id" extra from the class groups in
 * AppContext.bean, as a list sorted by the first pinyin letter of each name. A side bar scrolls
 * the list to the first row for the touched letter. Tapping a baby that has a group id fetches
 * that group's chat users in the background. If the current chat user name is among them,
 * ChatActivity opens with the users as a JSON string; otherwise a toast is shown. A broadcast
 * receiver registered from onResume refreshes the rows on MESSAGE_RECEIVED_ACTION, and onDestroy
 * unregisters it.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.SortAdapter;
import cc.ixvaVia.childTeacher.bean.chat.Babys;
import cc.ixvaVia.childTeacher.bean.chat.ClassGroup;
import cc.ixvaVia.childTeacher.bean.chat.UserBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.CharacterParser;
import cc.ixvaVia.childTeacher.util.DemoHXSDKHelper;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.PinyinComparator;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.SideBar;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级通讯录
 */
public class Contact2Activity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Set in initView, so it holds the most recently initialized instance of this activity.
	 */
	public static Contact2Activity instance = null;
	private TextView title, back;
	/**
	 * Babies of the class whose id matches the "class_id" extra; stays null if there is no id, no
	 * class groups or no match.
	 */
	private List<Babys> Babys;


	@Override
	protected void initView() {
		instance = this;

		// Registers this activity with the helper before any layout is set.
		DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper
				.getInstance();
		sdkHelper.pushActivity(this);

		setContentView(R.layout.classfication_brand);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		title = (TextView) findViewById(R.id.title);
		String className = getIntent().getStringExtra("class_name");
		title.setText(className);
		back = (TextView) findViewById(R.id.back);
		sortListView = (ListView) findViewById(R.id.sortlist_country_lvcountry);
		String classId = getIntent().getStringExtra("class_id");
		// Each early return leaves sortadapter null, so the side bar listener and onResume skip
		// their work.
		if (StringUtils.isEmpty(classId)) {
			return;
		}
		List<ClassGroup> classGroup = AppContext.bean.getClassGroup();
		if (classGroup == null || classGroup.size() == 0) {
			return;
		}
		// The loop does not break, so if several groups share the id, the last match wins.
		for (int i = 0; i < classGroup.size(); i++) {
			if (classGroup.get(i).getClassid().equals(classId)) {
				Babys = classGroup.get(i).getBabyArr();
			}
		}
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Sorting is applied to the copies built by filledData, so the list held in the class
		// group keeps its own order.
		filledData = filledData(Babys);
		Collections.sort(filledData, pinyinComparator);
		sortadapter = new SortAdapter(this, filledData);
		sortListView.setAdapter(sortadapter);

	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Letters touched before the data is loaded are ignored.
						if (sortadapter == null) {
							return;
						}
						// Only the first character of the letter is used; -1 means no row has that
						// letter, and the list then stays where it is.
						int position = sortadapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							sortListView.setSelection(position);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private SideBar sideBar;

	private ListView sortListView;
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	private SortAdapter sortadapter;
	List<Babys> filledData;

	/**
	 * 填充数据
	 * 
	 * @param list
	 * @return
	 */
	private List<Babys> filledData(List<Babys> list) {
		// Each new Babys carries only the name, id, group id and sort letter, so later sorting and
		// clicks never touch the originals.
		List<Babys> mSortList = new ArrayList<Babys>();
		for (int i = 0; i < list.size(); i++) {
			Babys bb = new Babys();
			bb.setName(list.get(i).getName());
			bb.setId(list.get(i).getId());
			bb.setGroupid(list.get(i).getGroupid());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i).getName());
			// Examples: pinyin "zhang" gives "Z", and pinyin starting with a digit gives "#".
			// Empty pinyin leaves the sort letter unset.
			if (pinyin.length() > 0) {
				String sortString = pinyin.substring(0, 1).toUpperCase();

				if (sortString.matches("[A-Z]")) {
					bb.setSortLetters(sortString.toUpperCase());
				} else {
					bb.setSortLetters("#");
				}
			}

			mSortList.add(bb);
		}
		Log.e("List<Babys>==", mSortList.toString());
		return mSortList;
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// The position indexes filledData, which is the same sorted list the adapter shows, so
		// rows and entries line up.
		String groupid = filledData.get(position).getGroupid();
		String chattitle = filledData.get(position).getName();
		// A baby with no group id has no chat, so the tap does nothing.
		if (groupid == null || groupid.equals("")) {
			return;
		}
		new GetCookiesTask(groupid, chattitle).execute();
	}

	/**
	 * 获取群聊用户
	 */
	class GetCookiesTask extends BaseTask<Void, Void, List<UserBean>> {

		private String errorMsg;
		String groupid;
		String name;

		public GetCookiesTask(String groupid, String name) {
			this.groupid = groupid;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
			Log.e("bbbbb", "bbbbb");
		}

		@Override
		protected List<UserBean> doInBackground(Void... params) {
			// datas[0] is a status code and datas[1] the response body.
			Map<String, String> par = new HashMap<String, String>();
			List<UserBean> result = null;
			par.put("token", AppContext.token);
			par.put("userid", AppContext.teacherid);
			par.put("groupid", groupid);
			String[] datas = NetUtils.postRequest(Contact2Activity.this, null,
					null, URLs.GET_GROUP_USERS, null, par, null, true);

			// Only IM_000 is parsed. Any other status, or an exception while parsing, returns
			// null, and onPostExecute then opens nothing.
			if ("IM_000".equals(datas[0])) {
				try {
					result = parseData(datas[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if ("IM_001".equals(datas[0])) {
				errorMsg = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<UserBean> result) {
			super.onPostExecute(result);
			closeLoadDialog();
			Log.e("aaaaa", "aaaaa");
			if (result == null) {
				return;
			}
			// Reduces each user to username, nickname and avatar, and passes the array as the
			// "all_users" string extra.
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < result.size(); i++) {
				JSONObject json = new JSONObject();
				try {
					json.put("username", result.get(i).getUsername());
					json.put("nickname", result.get(i).getNickname());
					json.put("avatar", result.get(i).getAvatar());
					jsonArray.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String jsonString = jsonArray.toString();
			if (jsonString != null && !jsonString.equals("")) {
				// The current user counts as a member only when a username matches exactly.
				boolean joined = false;
				for (int i = 0; i < result.size(); i++) {
					if (AppContext.HX_name.equals(result.get(i).getUsername())) {
						joined = true;
					}
				}
				if (joined) {
					Intent intent = new Intent(Contact2Activity.this,
							ChatActivity.class);
					intent.putExtra("groupid", groupid);
					intent.putExtra("all_users", jsonString);
					intent.putExtra("name", name);
					startActivity(intent);
				} else {
					// Toast text says the parent of the named baby has not joined the group chat
					// yet.
					Toast.makeText(Contact2Activity.this, name + "的家长暂未加入群聊！", 0).show();
				}
			}
		}
	}

	/**
	 * Expects a body like {"data":[{"counts":2,"0":{...},"1":{...}}]}, where keys "0" to counts-1
	 * each hold one user for fastjson. Returns null when counts is 0 or on a JSONException.
	 * Fastjson parse errors are not caught here and reach the catch in doInBackground.
	 */
	public List<UserBean> parseData(String content) {
		List<UserBean> data = null;
		JSONObject js;
		String jso = null;
		try {
			js = new JSONObject(content);
			JSONArray jsonarr = js.optJSONArray("data");
			JSONObject obj = jsonarr.getJSONObject(0);
			int counts = obj.getInt("counts");
			if (counts > 0) {
				data = new ArrayList<UserBean>();
				for (int i = 0; i < counts; i++) {
					jso = obj.getString(i + "");
					UserBean bean = JSON.parseObject(jso, UserBean.class);
					data.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static final String MESSAGE_RECEIVED_ACTION = "cc.ixvaVia.childTeacher.MESSAGE_RECEIVED_ACTION";
	MessageReceiver mMessageReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
	}

	/**
	 * The null check means repeated onResume calls register the receiver only once.
	 */
	private void registerMessageReceiver() {
		if (mMessageReceiver != null) {
			return;
		}
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The priority only matters for ordered broadcasts.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows every time the activity returns to the front.
		if (sortadapter != null) {
			sortadapter.notifyDataSetChanged();
		}
		registerMessageReceiver();
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				if (sortadapter != null) {
					sortadapter.notifyDataSetChanged();
				}
			}
		}
	}

}
