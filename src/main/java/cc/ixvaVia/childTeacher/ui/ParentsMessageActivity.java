/*
 * One screen with two modes chosen by bid. When bid is null it lists each child's latest message;
 * when set, it lists that child's messages and shows the input bar. refresh rereads rows from
 * IMDAO for the current mode and runs after each change: on resume, after GetTask, after a send or
 * resend, and on back. A sent message is written locally with status 1 first. SendTask later
 * rewrites its status, found by msgStatusFlag. GetTask writes fetched messages into IMDAO in the
 * background before the screen rereads them.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.kind.child.impl.IMPlayVoiceListener;
import cc.kind.child.impl.ResendMsgListener;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.IMAdapter;
import cc.ixvaVia.childTeacher.bean.IM;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.IMDAO;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parents' messages kept in im_msg (IMDAO), shown with IMAdapter: first the last message of each
 * child, then, on a tap, that child's conversation. On opening, the parents' messages newer than
 * the newest kept are fetched (messageUrl) and stored per child. In a conversation the teacher
 * writes a message, sent to addMessageUrl; a failed one (status 2) is sent again on a tap, and
 * scrolling to the top shows the 20 before the first shown. Voice notes play from the media host.
 * The title button opens the server's list of parents' messages (MessageHistoryActivity).
 */
public class ParentsMessageActivity extends BaseActivity implements IMPlayVoiceListener, ResendMsgListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ListView listView;
	private View inputBar;
	private EditText input;
	private IMAdapter adapter;
	/**
	 * onScrollStateChanged prepends older messages to this list in place and then notifies the
	 * adapter.
	 */
	private List<IM> rows;
	/** The child whose conversation is shown, null for the overview. */
	private String bid;
	private MediaPlayer player;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_parents_message);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.screens_parents_message);
		Button history = (Button) findViewById(R.id.view_title_bar_right_button);
		history.setVisibility(View.VISIBLE);
		history.setText(R.string.screens_parents_message);
		listView = (ListView) findViewById(R.id.screens_list);
		inputBar = findViewById(R.id.screens_parents_message_input_bar);
		input = (EditText) findViewById(R.id.screens_chat_input);
		adapter = new IMAdapter(this, this, null, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
		findViewById(R.id.screens_chat_send).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void fillData() {
		super.fillData();
		// Runs once per creation; until it finishes, the screen shows only what is already stored.
		new GetTask().start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the stored rows each time the screen comes to the front.
		refresh();
	}

	private void refresh() {
		rows = bid == null ? IMDAO.getInstance().queryLastData() : IMDAO.getInstance().queryDataById(bid);
		adapter.refreshData(rows);
		inputBar.setVisibility(bid == null ? View.GONE : View.VISIBLE);
		if (bid != null) {
			// Scrolls to the last row of the conversation.
			listView.setSelection(rows.size() - 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads older messages only in conversation mode, only once scrolling has stopped with the
		// first row at the top, and only if there is a first row whose inputtime can serve as the
		// cut-off.
		if (bid == null || scrollState != SCROLL_STATE_IDLE || view.getFirstVisiblePosition() != 0 || rows.isEmpty()) {
			return;
		}
		List<IM> older = IMDAO.getInstance().queryDataByIdAndInputtime(bid, rows.get(0).getInputtime());
		// Sorts ascending by inputtime parsed as a long, so the batch reads oldest first above the
		// current rows. For example, times 300, 100, 200 become 100, 200, 300. inputtime must be
		// numeric text.
		Collections.sort(older, new Comparator<IM>() {
			@Override
			public int compare(IM a, IM b) {
				return Long.compare(Long.parseLong(a.getInputtime()), Long.parseLong(b.getInputtime()));
			}
		});
		rows.addAll(0, older);
		adapter.notifyDataSetChanged();
		// Keeps the former top row in place. With 20 older rows added, that row is now at index
		// 20; with none added, the selection stays at 0.
		listView.setSelection(older.size());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap opens a conversation only from the overview; taps inside a conversation do nothing
		// here.
		if (bid == null) {
			bid = ((IM) adapter.getItem(position)).getBid();
			refresh();
		}
	}

	@Override
	public void onBackPressed() {
		// In a conversation, back returns to the overview instead of closing the screen.
		if (bid != null) {
			bid = null;
			refresh();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_title_bar_left_button:
				onBackPressed();
				break;
			case R.id.view_title_bar_right_button:
				startActivity(new Intent(this, MessageHistoryActivity.class));
				break;
			case R.id.screens_chat_send:
				String text = input.getText().toString();
				if (StringUtils.isEmpty(text)) {
					return;
				}
				IM msg = new IM();
				msg.setBid(bid);
				msg.setAppType("teacher");
				msg.setText(text);
				msg.setName(AppContext.name);
				msg.setThumb(AppContext.thumb_url);
				// inputtime is in seconds, like the values the list sorts and compares
				// numerically. The millisecond msgStatusFlag is the key that SendTask and onResend
				// use to update this row.
				msg.setInputtime(String.valueOf(System.currentTimeMillis() / 1000));
				// Status 1 marks the message as sending until SendTask writes 0 or 2 for the same
				// flag.
				msg.setMsgStatus(1);
				msg.setMsgStatusFlag(String.valueOf(System.currentTimeMillis()));
				// Stored before the network call, so the message shows at once and stays even if
				// sending fails.
				IMDAO.getInstance().insertData(bid, Collections.singletonList(msg));
				input.setText("");
				refresh();
				new SendTask(msg).start();
				break;
			default:
				break;
		}
	}

	@Override
	public void downloadAndPlayVoice(ImageView iv, final ProgressBar pb, TextView duration, String fileName, int myVoiceTime) {
		if (StringUtils.isEmpty(fileName)) {
			return;
		}
		// Releases any earlier player first, so a new tap stops the note already playing.
		stopVoice();
		player = new MediaPlayer();
		try {
			// The URL carries a _upt token computed by StringUtils from the file name.
			player.setDataSource(fileName + "?_upt=" + StringUtils.makeToUpyunKey_Voice(fileName));
			pb.setVisibility(View.VISIBLE);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					pb.setVisibility(View.GONE);
					mp.start();
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					pb.setVisibility(View.GONE);
					// Returning false tells MediaPlayer the error was not handled, which makes it
					// go on to its completion callback; none is set here.
					return false;
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// setDataSource or prepareAsync can throw; the spinner is hidden so it does not stay
			// shown.
			pb.setVisibility(View.GONE);
		}
	}

	private void stopVoice() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onResend(IM msg) {
		// Conversation rows (queryDataById) carry no bid: they belong to the child shown.
		if (msg.getBid() == null) {
			msg.setBid(bid);
		}
		// Puts the message back to status 1 before sending it again; SendTask then writes 0 or 2.
		IMDAO.getInstance().updateData("2", 1, msg.getMsgStatusFlag());
		refresh();
		new SendTask(msg).start();
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources when the screen goes away.
		stopVoice();
		super.onDestroy();
	}

	/** Fetches the parents' messages newer than the newest kept and stores them per child. */
	private class GetTask extends BaseTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The maximum inputtime over each child's latest stored message. With nothing stored
			// it stays 0, and 0 is sent.
			long newest = 0;
			for (IM im : IMDAO.getInstance().queryLastData()) {
				newest = Math.max(newest, Long.parseLong(im.getInputtime()));
			}
			Map<String, String> par = new HashMap<String, String>();
			par.put("token", AppContext.token);
			par.put("userid", AppContext.teacherid);
			par.put("inputtime", String.valueOf(newest));
			String[] results = NetUtils.postRequest(ParentsMessageActivity.this, null, null, URLs.messageUrl, null, par, null, true);
			if (!"IM_000".equals(results[0])) {
				// A reply starting with this text counts as nothing new and produces no toast; any
				// other failure text is returned to be shown.
				return results[1].startsWith("没有数据") ? null : results[1];
			}
			// LinkedHashMap keeps children in the order they first appear and each child's
			// messages in server order, so insertData runs once per child.
			Map<String, List<IM>> byChild = new LinkedHashMap<String, List<IM>>();
			try {
				JSONObject data = new JSONObject(results[1]).getJSONArray("data").getJSONObject(0);
				Gson gson = new Gson();
				// Items are keyed "0" to counts-1. A JSONException stops parsing, but the messages
				// already grouped are still inserted below.
				for (int i = 0; i < data.getInt("counts"); i++) {
					IM im = gson.fromJson(data.getString(String.valueOf(i)), IM.class);
					if (!byChild.containsKey(im.getBid())) {
						byChild.put(im.getBid(), new ArrayList<IM>());
					}
					byChild.get(im.getBid()).add(im);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (Map.Entry<String, List<IM>> e : byChild.entrySet()) {
				IMDAO.getInstance().insertData(e.getKey(), e.getValue());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			if (error != null) {
				ToastUtils.showShortToast(ParentsMessageActivity.this, error);
			}
			// Rereads even after an error, so the stored messages are still shown.
			refresh();
		}
	}

	private class SendTask extends BaseTask<Void, Void, String> {
		private IM msg;

		SendTask(IM msg) {
			this.msg = msg;
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> par = new HashMap<String, String>();
			par.put("token", AppContext.token);
			par.put("userid", AppContext.teacherid);
			par.put("bid", msg.getBid());
			par.put("content", msg.getText());
			// Only the reply text is used; the result code in results[0] is ignored.
			return NetUtils.postRequest(ParentsMessageActivity.this, null, null, URLs.addMessageUrl, null, par, null, true)[1];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success is judged by the reply text containing this marker. An empty reply counts as
			// failure and shows no toast.
			boolean ok = !StringUtils.isEmpty(result) && result.contains("成功");
			IMDAO.getInstance().updateData("1", ok ? 0 : 2, msg.getMsgStatusFlag());
			if (!ok && !StringUtils.isEmpty(result)) {
				ToastUtils.showShortToast(ParentsMessageActivity.this, result);
			}
			refresh();
		}
	}
}
