package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Parents' messages kept in im_msg (IMDAO), shown with IMAdapter: first the last message of each
 * child, then, on a tap, that child's conversation. Voice notes play from the media host; a
 * failed teacher message (status 2) is sent again to addMessageUrl. The title button opens the
 * server's list of parents' messages (MessageHistoryActivity).
 */
public class ParentsMessageActivity extends BaseActivity implements IMPlayVoiceListener, ResendMsgListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private IMAdapter adapter;
	/** The child whose conversation is shown, null for the overview. */
	private String bid;
	private MediaPlayer player;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_activity_list);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText(R.string.screens_parents_message);
		Button history = (Button) findViewById(R.id.view_title_bar_right_button);
		history.setVisibility(View.VISIBLE);
		history.setText(R.string.screens_parents_message);
		listView = (ListView) findViewById(R.id.screens_list);
		adapter = new IMAdapter(this, this, null, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		adapter.refreshData(bid == null ? IMDAO.getInstance().queryLastData() : IMDAO.getInstance().queryDataById(bid));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (bid == null) {
			bid = ((IM) adapter.getItem(position)).getBid();
			refresh();
		}
	}

	@Override
	public void onBackPressed() {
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
			default:
				break;
		}
	}

	@Override
	public void downloadAndPlayVoice(ImageView iv, final ProgressBar pb, TextView duration, String fileName, int myVoiceTime) {
		if (StringUtils.isEmpty(fileName)) {
			return;
		}
		stopVoice();
		player = new MediaPlayer();
		try {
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
					return false;
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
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
		IMDAO.getInstance().updateData("2", 1, msg.getMsgStatusFlag());
		refresh();
		new ResendTask(msg).start();
	}

	@Override
	protected void onDestroy() {
		stopVoice();
		super.onDestroy();
	}

	private class ResendTask extends BaseTask<Void, Void, String> {
		private IM msg;

		ResendTask(IM msg) {
			this.msg = msg;
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> par = new HashMap<String, String>();
			par.put("token", AppContext.token);
			par.put("userid", AppContext.teacherid);
			par.put("bid", msg.getBid());
			par.put("content", msg.getText());
			return NetUtils.postRequest(ParentsMessageActivity.this, null, null, URLs.addMessageUrl, null, par, null, true)[1];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean ok = !StringUtils.isEmpty(result) && result.contains("成功");
			IMDAO.getInstance().updateData("1", ok ? 0 : 2, msg.getMsgStatusFlag());
			if (!ok && !StringUtils.isEmpty(result)) {
				ToastUtils.showShortToast(ParentsMessageActivity.this, result);
			}
			refresh();
		}
	}
}
