/*
 * Rebuilds two parallel lists from AppContext.bean on each onResume and on each
 * MESSAGE_RECEIVED_ACTION broadcast while in the foreground: display strings in rows and the
 * matching SchoolGroup or ClassGroup in items. Unread counts come from CountUtils.getGroupcount,
 * and a class row shows the sum over the groups of its children. A tap reads items at the tapped
 * position, so both lists must be filled together and in the same order. Opening a school group
 * first runs an OpenGroupTask against GET_GROUP_USERS, reshapes the reply into the JSON array
 * ChatActivity expects, then starts the chat.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.chat.Babys;
import cc.ixvaVia.childTeacher.bean.chat.ClassGroup;
import cc.ixvaVia.childTeacher.bean.chat.SchoolGroup;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.CountUtils;
import cc.ixvaVia.childTeacher.util.DemoHXSDKHelper;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat hub from the home title bar: the school groups and the class groups of AppContext.bean,
 * each with its unread count. A school group opens its ChatActivity (members from
 * GET_GROUP_USERS); a class opens Contact2Activity with its children's parent groups. The row
 * above the list opens the parents' private messages (ParentsMessageActivity).
 */
public class ChooseChatActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ArrayAdapter<String> adapter;
	private List<String> rows = new ArrayList<String>();
	/** Parallel to rows: a SchoolGroup or a ClassGroup. */
	private List<Object> items = new ArrayList<Object>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_choose_chat);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.screens_choose_chat);
		listView = (ListView) findViewById(R.id.screens_list);
		// The adapter wraps rows itself, so refresh updates it by clearing and refilling the list
		// in place.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.screens_choose_chat_parents).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(DemoHXSDKHelper.MESSAGE_RECEIVED_ACTION));
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void refresh() {
		rows.clear();
		items.clear();
		// With no bean the list is left empty.
		if (AppContext.bean != null) {
			if (AppContext.bean.getSchoolGroup() != null) {
				for (SchoolGroup group : AppContext.bean.getSchoolGroup()) {
					rows.add(getString(R.string.screens_school_group) + " " + group.getName() + "  "
							+ getString(R.string.screens_unread, CountUtils.getGroupcount(group.getGroupid())));
					items.add(group);
				}
			}
			if (AppContext.bean.getClassGroup() != null) {
				for (ClassGroup group : AppContext.bean.getClassGroup()) {
					// Example: a class with two child groups holding 2 and 3 unread messages shows
					// 5.
					int unread = 0;
					if (group.getBabyArr() != null) {
						for (Babys baby : group.getBabyArr()) {
							unread += CountUtils.getGroupcount(baby.getGroupid());
						}
					}
					rows.add(getString(R.string.screens_class_group) + " " + className(group.getClassid()) + "  "
							+ getString(R.string.screens_unread, unread));
					items.add(group);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** The class title from the login's class list, or the id when it is not there. */
	private String className(String classid) {
		// Searches linearly and returns the first class whose id matches.
		if (AppContext.classInfos != null) {
			for (ClassBean cb : AppContext.classInfos) {
				if (cb.getId().equals(classid)) {
					return cb.getTitle();
				}
			}
		}
		// Falls back to the raw id when there is no class list or no match.
		return classid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes items exactly as it does rows, because refresh appends to both
		// together.
		Object item = items.get(position);
		if (item instanceof ClassGroup) {
			String classid = ((ClassGroup) item).getClassid();
			Intent intent = new Intent(this, Contact2Activity.class);
			intent.putExtra("class_id", classid);
			intent.putExtra("class_name", className(classid));
			startActivity(intent);
		} else {
			SchoolGroup group = (SchoolGroup) item;
			new OpenGroupTask(group.getGroupid(), group.getName()).start();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.view_title_bar_left_button) {
			finish();
		} else if (v.getId() == R.id.screens_choose_chat_parents) {
			startActivity(new Intent(this, ParentsMessageActivity.class));
		}
	}

	/** Loads the group's members, then opens the chat with them in "all_users". */
	private class OpenGroupTask extends BaseTask<Void, Void, String[]> {
		private String groupid;
		private String name;

		OpenGroupTask(String groupid, String name) {
			this.groupid = groupid;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			Map<String, String> par = new HashMap<String, String>();
			par.put("token", AppContext.token);
			par.put("userid", AppContext.teacherid);
			par.put("groupid", groupid);
			// The result array carries a status code at index 0 and the body or an error message
			// at index 1, as read in onPostExecute.
			return NetUtils.postRequest(ChooseChatActivity.this, null, null, URLs.GET_GROUP_USERS, null, par, null, true);
		}

		@Override
		protected void onPostExecute(String[] results) {
			super.onPostExecute(results);
			closeLoadDialog();
			// Any status other than "IM_000" shows results[1] as a toast and leaves the user on
			// this screen.
			if (!"IM_000".equals(results[0])) {
				ToastUtils.showShortToast(ChooseChatActivity.this, results[1]);
				return;
			}
			JSONArray users = new JSONArray();
			try {
				// Expected shape: a "data" array whose first object holds "counts" plus one member
				// object per key "0", "1" and so on. For example, counts 2 reads keys "0" and "1".
				JSONObject obj = new JSONObject(results[1]).optJSONArray("data").getJSONObject(0);
				int counts = obj.getInt("counts");
				for (int i = 0; i < counts; i++) {
					JSONObject u = obj.getJSONObject(i + "");
					JSONObject json = new JSONObject();
					json.put("username", u.optString("username"));
					json.put("nickname", u.optString("nickname"));
					json.put("avatar", u.optString("avatar"));
					users.put(json);
				}
			} catch (JSONException e) {
				// After a parse error, the members parsed so far are kept and the chat still
				// opens, possibly with an empty array.
				e.printStackTrace();
			}
			Intent intent = new Intent(ChooseChatActivity.this, ChatActivity.class);
			intent.putExtra("groupid", groupid);
			intent.putExtra("all_users", users.toString());
			intent.putExtra("name", name);
			startActivity(intent);
		}
	}
}
