/*
 * Builds a username-to-nickname map from the intent once, then rebuilds a plain text list from the
 * chat SDK's stored conversation on every refresh. refresh runs in onResume, on each
 * MESSAGE_RECEIVED_ACTION broadcast while the screen is in the foreground, and after a successful
 * send. The receiver lives from onResume to onPause, so messages that arrive while paused show up
 * through the refresh in the next onResume. SDK send callbacks are moved to the main thread before
 * they touch views.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.DemoHXSDKHelper;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group chat ("groupid", titled "name"). "all_users" is a JSON array of {username, nickname,
 * avatar} of the group's members, used to show who wrote each message. The conversation is read
 * from the chat manager and marked read while shown; new messages arrive through
 * MESSAGE_RECEIVED_ACTION.
 */
public class ChatActivity extends BaseActivity {

	private String groupid;
	/**
	 * Keyed by username; a repeated username keeps its last nickname, and avatars are not used
	 * here.
	 */
	private Map<String, String> nicknames = new HashMap<String, String>();
	private ListView listView;
	private EditText input;
	private ArrayAdapter<String> adapter;
	/**
	 * Backs the adapter and is changed in place, so notifyDataSetChanged is enough to redraw.
	 */
	private List<String> rows = new ArrayList<String>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_chat);
		listView = (ListView) findViewById(R.id.screens_chat_list);
		input = (EditText) findViewById(R.id.screens_chat_input);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.screens_chat_send).setOnClickListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		groupid = getIntent().getStringExtra("groupid");
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(getIntent().getStringExtra("name"));
		String allUsers = getIntent().getStringExtra("all_users");
		// Missing or malformed JSON leaves the map empty or partly filled, and those senders fall
		// back to their raw ids.
		if (!StringUtils.isEmpty(allUsers)) {
			try {
				JSONArray array = new JSONArray(allUsers);
				for (int i = 0; i < array.length(); i++) {
					JSONObject user = array.getJSONObject(i);
					nicknames.put(user.optString("username"), user.optString("nickname"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter is created here, which BaseActivity runs during onCreate, so it exists
		// before onResume's first refresh.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause; registering twice or unregistering an
		// unregistered receiver would throw.
		registerReceiver(receiver, new IntentFilter(DemoHXSDKHelper.MESSAGE_RECEIVED_ACTION));
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/** Shows the group's messages, "nickname: text", and marks them read. */
	private void refresh() {
		// The rows are cleared first, so each refresh rebuilds the whole list without duplicates.
		rows.clear();
		EMConversation conversation = EMChatManager.getInstance().getConversation(groupid);
		for (EMMessage message : conversation.getAllMessages()) {
			String from = message.getFrom();
			String name = nicknames.get(from);
			if (StringUtils.isEmpty(name)) {
				// Without a nickname, your own messages show AppContext.username and everyone
				// else's show their raw id.
				name = from != null && from.equals(AppContext.HX_name) ? AppContext.username : from;
			}
			rows.add(name + ": " + message.getText());
		}
		// Marks the conversation read, so the unread counts shown on ChooseChatActivity go down.
		conversation.resetUnreadMsgCount();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_title_bar_left_button:
				finish();
				break;
			case R.id.screens_chat_send:
				String text = input.getText().toString();
				if (StringUtils.isEmpty(text)) {
					return;
				}
				// The sender is the chat account AppContext.HX_name and the recipient is the group
				// id.
				EMMessage message = new EMMessage(AppContext.HX_name, groupid,
						EMConversation.EMConversationType.GroupChat, text);
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The input is cleared only after success; on error the text stays
								// so it can be sent again.
								input.setText("");
								refresh();
							}
						});
					}

					@Override
					public void onError(int code, final String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Shows the SDK's error text as is.
								ToastUtils.showShortToast(ChatActivity.this, msg);
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
				break;
			default:
				break;
		}
	}
}
