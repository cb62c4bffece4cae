/*
 * Lists a user's locally stored posts and lets them be resent, deleted, edited, previewed or
 * listened to. The "isDrafts" intent extra selects the mode: only status-9 entries, or the DAO's
 * queryAllDataExcludeNoSendAndSuccess list. initView sets the title and empty-state texts.
 * fillData loads news and binds DraftsAdapter, and onActivityResult reloads both after an edit.
 * Row widgets carry their SendBabyNews as a view tag and route clicks to onClick. Voice playback
 * shares mMediaPlayer, mAnim, iv, mTimerCount, mIsPlaying and playingUrl, all reset together by
 * releaseMediaPlayer.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.bean.SendResultListener;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.SendBabyNewsUtils;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿箱
 * 
 */
public class DraftsTActivity extends BaseActivity {
	public static final String TAG = "DraftsTActivity";
	private LinearLayout layout;
	private TextView tv1;
	private TextView tv2;
	/**
	 * The two empty-state lines shown in tv1/tv2 whenever news becomes empty; set once in initView
	 * according to the mode.
	 */
	private String st1;
	private String st2;
	private MediaPlayer mMediaPlayer;
	/**
	 * Set to true as soon as a clip is requested, before preparation finishes, and back to false
	 * only in releaseMediaPlayer.
	 */
	private boolean mIsPlaying;
	private AnimationDrawable mAnim;
	private MyTimerCount mTimerCount;// 倒计时
	/**
	 * Path of the clip last started, so that a second tap on the same row stops playback instead
	 * of restarting it.
	 */
	private String playingUrl;
	/**
	 * Voice icon of the row now playing; onPrepared reads its background as the animation, so it
	 * must be assigned before playVoice runs.
	 */
	private ImageView iv;

	private boolean isDrafts;

	@Override
	protected void initView() {
		// 设置视图
		setContentView(R.layout.activity_drafts_t);
		
		draftsListView = (ListView)findViewById(R.id.activity_drafts_list);
		layout = (LinearLayout) findViewById(R.id.nodate_layout);
		tv1 = (TextView) findViewById(R.id.nodate_tv1);
		tv2 = (TextView) findViewById(R.id.nodate_tv2);

		TextView tv_title = (TextView) findViewById(R.id.view_title_bar_title_textview);
		// A missing extra defaults to drafts mode.
		isDrafts = getIntent().getBooleanExtra("isDrafts", true);
		if(isDrafts){
			tv_title.setText(R.string.t_setting_ui_1);
			st1 = getString(R.string.t_setting_ui_111);
			st2 = getString(R.string.t_setting_ui_121);
		} else {
			tv_title.setText(R.string.t_setting_ui_2);
			st1 = getString(R.string.t_setting_ui_21);
			// The non-drafts empty state has no second line.
			st2 = "";
		}
		((Button)findViewById(R.id.view_title_bar_right_button)).setText(R.string.t_general_ui_105);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
	}

	/**
	 * 草稿箱列表
	 */
	private ListView draftsListView;
	/**
	 * news is read directly by DraftsAdapter, so every change to the list must be followed by
	 * notifyDataSetChanged or a new adapter.
	 */
	private BaseAdapter adapter;
	private List<SendBabyNews> news;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:// 返回
			finish();
			break;
		// Sends every status 6 or 9 item that has baby ids; in drafts mode the items not sent are
		// collected so only they stay listed.
		case R.id.view_title_bar_right_button:// 全部重发
			if(!NetUtils.checkNetwork(this)){
				ToastUtils.showLongToast(this, R.string.net_error);
				return;
			}
			int counts = 0;
			// nosends stays null outside drafts mode, which is why each use of it is guarded by
			// isDrafts.
			List<SendBabyNews> nosends = null;
			if(isDrafts){
				nosends = new ArrayList<SendBabyNews>();
			}
			for(SendBabyNews sbn : news){
				switch (sbn.getStatus()) {
				case 6:
				case 9:
					// Items with no selected baby are skipped silently here, unlike the
					// single-item send, which shows a toast.
					if(StringUtils.isEmpty(sbn.getBabyIds())){//没有选择宝贝
						if(isDrafts){
							nosends.add(sbn);
						}
						continue;
					}
					// countSend is called only for status-9 items, and must run before the status
					// is overwritten with 8.
					if(sbn.getStatus() == 9){
						SendBabyNewsUtils.countSend(getApplicationContext());
					}
					// The status is changed before putExtra, so the service receives the item
					// already marked 8, and in non-drafts mode the row shows status 8 too.
					sbn.setStatus(8);
					Intent service = new Intent(this, SendBabyNewsService.class);
					service.putExtra("sendBabyNews", sbn);
					startService(service);
					counts++;
					break;
				default:
					if(isDrafts){
						nosends.add(sbn);
					}
					break;
				}
			}
			if(isDrafts){
				// Example: 3 drafts, 2 sent, so nosends holds 1; sizes 3 and 1 differ, so the list
				// is replaced by that single unsent draft. If nothing was sent, the sizes match
				// and the list is left as is.
				if(news.size() != nosends.size()){//有已重发的数据，只保留未发送的
					news.clear();
					news.addAll(nosends);
				} else {
					nosends.clear();
				}
			}
			//重发之后没有任何东西，则隐藏按钮
			if(news.size() == 0){
				findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
				draftsListView.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				tv1.setText(st1);
				tv2.setText(st2);
			}
			// The toast and list refresh only happen when at least one item was handed to the
			// service.
			if (counts > 0){
				ToastUtils.showShortToast(this, R.string.t_send_msg_7);
				if(news.size() == 0){
					draftsListView.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					tv1.setText(st1);
					tv2.setText(st2);
				} else {
					draftsListView.setVisibility(View.VISIBLE);
					layout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.view_drafts_item_sent_button:// 发送
			if(!NetUtils.checkNetwork(this)){
				ToastUtils.showLongToast(this, R.string.net_error);
				return;
			}
			if (v.getTag() != null && v.getTag() instanceof SendBabyNews) {
				SendBabyNews sendBabyNews = (SendBabyNews) v.getTag();
				// Only status 6 or 9 items can be sent again; the rest are just logged.
				if (sendBabyNews.getStatus() == 6
						|| sendBabyNews.getStatus() == 9) {
					if(StringUtils.isEmpty(sendBabyNews.getBabyIds())){//没有选择宝贝,直接弹出
						ToastUtils.showLongToast(this, R.string.t_send_ui_7);
						return;
					}
					if (sendBabyNews.getStatus() == 9) {
						SendBabyNewsUtils.countSend(getApplicationContext());
					}
					sendBabyNews.setStatus(8);
					Intent service = new Intent(this, SendBabyNewsService.class);
					service.putExtra("sendBabyNews", sendBabyNews);
					startService(service);
					// Outside drafts mode the item stays listed so later status callbacks from the
					// send listener can update its row.
					if(isDrafts){
						news.remove(sendBabyNews);
					}
					if (news.size() == 0) {
						draftsListView.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						tv1.setText(st1);
						tv2.setText(st2);
					} else {
						draftsListView.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					ToastUtils.showShortToast(this, R.string.t_send_ui_5);
				} else {
					
					LogUtils.d(TAG, "该动态未发送失败，不可重发=====>");
				}
			}
			break;
		case R.id.view_drafts_item_delete_button:// 删除
			if (v.getTag() != null && v.getTag() instanceof SendBabyNews) {
				final SendBabyNews sendBabyNews = (SendBabyNews) v.getTag();
				// Deletion is offered for statuses 6, 9 and 5 and needs confirmation; other
				// statuses ignore the tap.
				if (sendBabyNews.getStatus() == 6
						|| sendBabyNews.getStatus() == 9
						|| sendBabyNews.getStatus() == 5) {
					new AlertDialog.Builder(this).setTitle(R.string.t_general_ui_1)
							.setMessage(R.string.t_send_ui_19)
							.setPositiveButton(R.string.t_general_ui_5, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										// The stored record is deleted first, then the in-memory
										// row, then the views are refreshed to match the new size.
										Send_BabyNewsDAO.getInstance().deleteData(sendBabyNews);
										news.remove(sendBabyNews);
										if(news.size() == 0){
											findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
										}
										if (news.size() == 0) {
											draftsListView.setVisibility(View.GONE);
											layout.setVisibility(View.VISIBLE);
											tv1.setText(st1);
											tv2.setText(st2);
										} else {
											draftsListView.setVisibility(View.VISIBLE);
											layout.setVisibility(View.GONE);
										}
										adapter.notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.t_general_ui_2, null).create().show();
				}
			}
			break;
		case R.id.view_drafts_item_edit_button:// 编辑
			if (v.getTag() != null && v.getTag() instanceof SendBabyNews) {
				SendBabyNews sendBabyNews = (SendBabyNews) v.getTag();
				if (sendBabyNews.getStatus() == 6 
						|| sendBabyNews.getStatus() == 9
						|| sendBabyNews.getStatus() == 5) {
					// The item is opened in NewMsgActivity with mode 1; when that activity
					// returns, onActivityResult reloads the whole list from the DAO.
					sendBabyNews.setMode(1);
					Intent intent = new Intent(this, NewMsgActivity.class);
					intent.putExtra("sendBabyNews", sendBabyNews);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
				} else {
					ToastUtils.showLongToast(this, R.string.t_send_msg_6);
				}
			}
			break;
		case R.id.view_drafts_item_image:// 查看大图
		case R.id.view_drafts_item_play_button:// 播放视频
			// The image and the play button share this branch. getView shows the play button only
			// for items with no images, so a play tap normally opens just the video, while an
			// image tap opens the photo viewer.
			if (v.getTag() != null && v.getTag() instanceof SendBabyNews) {
				SendBabyNews sendBabyNews = (SendBabyNews) v.getTag();
				if(v.getId() == R.id.view_drafts_item_play_button){
					String videoUrl = sendBabyNews.getMove();
					if(StringUtils.isEmpty(videoUrl)){
						ToastUtils.showShortToast(this, R.string.t_download_msg_1);
						return;
					}
					File videoFile = new File(videoUrl);
					// A path that names no existing file gets the same toast as an empty path.
					if(videoFile == null || (!videoFile.exists())){
						ToastUtils.showShortToast(this, R.string.t_download_msg_1);
					} else {
						Intent intent = new Intent(this, VideoPlayerActivityNew.class);
						intent.putExtra("videoUrl", sendBabyNews.getMove());
						startActivity(intent);
					}
				}
				ArrayList<String> photos = sendBabyNews.getImgs();
				if (photos != null && photos.size() > 0) {
					Intent intent = new Intent(this, ViewPhotosActivity.class);
					intent.putStringArrayListExtra("photos", photos);
					intent.putExtra("allowEdit", false);
					startActivity(intent);
				}
			}
			break;
		case R.id.view_drafts_item_voice_item:// 播放音频
			if (v.getTag() != null && v.getTag() instanceof SendBabyNews) {
				SendBabyNews sendBabyNews = (SendBabyNews) v.getTag();// 获取数据
				// A tap while anything is playing stops it first; if the tapped row holds the clip
				// that was playing, the tap only stops it.
				if (mIsPlaying) {// 停止播放
					releaseMediaPlayer();
					if (sendBabyNews.getMusic().equals(playingUrl)) {
						playingUrl = null;
						return;
					}
				}
				mIsPlaying = true;
				playingUrl = sendBabyNews.getMusic();
				try {
					String voiceDownloadUrl = sendBabyNews.getMusic();
					int voiceTime = sendBabyNews.getTimecount();
					// The icon and text are looked up inside the tapped voice view. Its background
					// is swapped for the animation resource so onPrepared can cast it to
					// AnimationDrawable.
					iv = (ImageView) v.findViewById(R.id.view_drafts_item_voice_icon);// 声音动画
					TextView tv = (TextView) v.findViewById(R.id.view_drafts_item_voice_text);
					iv.setBackgroundResource(R.anim.play_voice_inbaby);
					playVoice(voiceDownloadUrl, voiceTime, tv);
				} catch (Exception e) {
					e.printStackTrace();
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					releaseMediaPlayer();
					ToastUtils.showShortToast(this, R.string.t_general_msg_13);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request and result codes are ignored: any return reloads the list with the same query as
	 * fillData and binds a fresh adapter. The send listener reads the news field, not a captured
	 * list, so it sees the reloaded data.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// 刷新列表
		if(isDrafts){
			news = Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 9);
		} else {
			news = Send_BabyNewsDAO.getInstance().queryAllDataExcludeNoSendAndSuccess(AppContext.userid);
		}
		if (news == null) {
			news = new ArrayList<SendBabyNews>();
		}
		if (news.size() == 0) {
			findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
		}
		if (news.size() == 0) {
			draftsListView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			tv1.setText(st1);
			tv2.setText(st2);
		} else {
			draftsListView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
		}
		adapter = new DraftsAdapter();
		draftsListView.setAdapter(adapter);
	}

	/**
	 * Prepares the clip asynchronously; the icon animation, the countdown and playback start
	 * together in onPrepared, and the completion listener clears the state afterwards. IOException
	 * from setDataSource reaches the caller's catch.
	 */
	private void playVoice(String voiceDownloadUrl, final int voiceTime, final TextView tv) throws IOException {
		LogUtils.d(TAG, "播放音频----->" + voiceDownloadUrl);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setDataSource(voiceDownloadUrl);
		mMediaPlayer.prepareAsync();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// 开始话筒动画
				mAnim = (AnimationDrawable) iv.getBackground();
				mAnim.start();
				LogUtils.d(TAG, "开始播放动画------->");

				// 开始倒计时
				mTimerCount = new MyTimerCount(voiceTime * 1000, 1000, tv, voiceTime);
				mTimerCount.start();
				LogUtils.d(TAG, "开始播放倒计时------>");

				// 开始播放音频
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(new VoiceCompletionListener());
				LogUtils.d(TAG, "开始播放视频-------->");
			}
		});
	}

	/**
	 * Shows the seconds left on the voice row, then puts back the full clip length when it
	 * finishes.
	 */
	class MyTimerCount extends CountDownTimer {
		private TextView textView;
		private int voiceTime;

		public MyTimerCount(long millisInFuture, long countDownInterval, TextView textView, int voiceTime) {
			super(millisInFuture, countDownInterval);
			this.textView = textView;
			this.voiceTime = voiceTime;
		}

		@Override
		public void onFinish() {
			textView.setText(voiceTime + "''");
			LogUtils.d(TAG, "倒计时完毕------>");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 3500 ms left shows 3''.
			textView.setText((millisUntilFinished / 1000) + "''");
		}

	}

	private class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Clearing playingUrl means the next tap on the same row starts playback again instead
			// of being taken as a stop.
			playingUrl = null;
			releaseMediaPlayer();
		}
	}

	/**
	 * Resets every piece of playback state. Each part is null-checked, so it can be called when
	 * nothing is playing, such as from onDestroy.
	 */
	public void releaseMediaPlayer() {
		LogUtils.d(TAG, "停止播放，释放资源------>");
		mIsPlaying = false;
		if (mMediaPlayer != null) {
			// 停止播放
			mMediaPlayer.stop();
			// 释放资源
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mAnim != null && mAnim.isRunning()) {
			mAnim.stop();
			mAnim = null;
		}
		if (iv != null) {
			// Puts the static icon back in place of the animation resource.
			iv.setBackgroundResource(R.drawable.voice3);
			iv = null;
		}
		if(mTimerCount != null){
			// onFinish is called by hand because cancel does not call it; this restores the full
			// clip length in the row's text.
			mTimerCount.onFinish();
			mTimerCount.cancel();
			mTimerCount = null;
		}
	}

	/**
	 * When Constants.isSending is false, every stored status 7 or 8 becomes 6, so items left in
	 * those states show as resendable. The list is then loaded, and in non-drafts mode a send
	 * listener is registered in Constants.
	 */
	@Override
	protected void fillData() {
		super.fillData();
		if(!Constants.isSending){
			Send_BabyNewsDAO.getInstance().updateAllStatus(7, 6);
			Send_BabyNewsDAO.getInstance().updateAllStatus(8, 6);
		}
		if(isDrafts){
			news = Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 9);
		}else{
			news = Send_BabyNewsDAO.getInstance().queryAllDataExcludeNoSendAndSuccess(AppContext.userid);
			Constants.sendResultListener = new SendResultListener() {
				
				@Override
				public void updateStatus(SendBabyNews sendBabyNews) {
					if(sendBabyNews == null || news == null || news.size() <= 0){
						return;
					}
					for(SendBabyNews bean : news){
						if(bean != null && bean.getInputtime().equals(sendBabyNews.getInputtime())){
							bean.setStatus(sendBabyNews.getStatus());
							if(bean.getStatus() == 1){
								news.remove(bean);
							}
							// View changes go through runOnUiThread, so updateStatus may be called
							// from any thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(adapter != null){
										adapter.notifyDataSetChanged();
										if(news.size() == 0){
											findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
										}
										if (news.size() == 0) {
											draftsListView.setVisibility(View.GONE);
											layout.setVisibility(View.VISIBLE);
											tv1.setText(st1);
											tv2.setText(st2);
										} else {
											draftsListView.setVisibility(View.VISIBLE);
											layout.setVisibility(View.GONE);
										}
									}
								}
							});
							return;
						}
					}
				}
				
				@Override
				public void onFailure(final List<String> inputtimes) {
					if(inputtimes == null){
						return;
					} else {
						int failCounts = 0;
						for(SendBabyNews bean : news){
							if(bean == null) continue;
							if(inputtimes.contains(bean.getInputtime())){
								bean.setStatus(6);
								failCounts ++;
							}
						}
						if(failCounts > 0){
							runOnUiThread(new Runnable() {
									
								@Override
								public void run() {
									if(adapter != null){
										if (news.size() == 0) {
											draftsListView.setVisibility(View.GONE);
											layout.setVisibility(View.VISIBLE);
											tv1.setText(st1);
											tv2.setText(st2);
										} else {
											draftsListView.setVisibility(View.VISIBLE);
											layout.setVisibility(View.GONE);
										}
										adapter.notifyDataSetChanged();
										if(news.size() == 0){
											findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
										}
									}
								}
							});
						}
					}
				}
			};
		}
		if (news == null) {
			news = new ArrayList<SendBabyNews>();
		}
		if (news.size() == 0) {
			findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
		}
		if (news.size() == 0) {
			draftsListView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			tv1.setText(st1);
			tv2.setText(st2);
		} else {
			draftsListView.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
		}
		adapter = new DraftsAdapter();
		draftsListView.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		releaseMediaPlayer();
		super.onDestroy();
		// Clearing the global listener stops later send results from reaching this destroyed
		// activity and its views.
		Constants.sendResultListener = null;
	}

	/**
	 * Rows find their item through view tags, not through getItem or getItemId.
	 */
	private class DraftsAdapter extends BaseAdapter {

		private int colorBlue = 0xff56D6ED;
		private int colorGreen = 0xff93D513;
		@Override
		public int getCount() {
			return news != null ? news.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled rows keep their ViewHolder. Tags are re-set on every bind, so a reused row's
		 * buttons refer to the item now shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_drafts_item, null);
				vh.content = (TextView) convertView.findViewById(R.id.view_drafts_item_content);
				vh.coiceIcon = (ImageView) convertView.findViewById(R.id.view_drafts_item_voice_icon);
				vh.deleteButton = (Button) convertView.findViewById(R.id.view_drafts_item_delete_button);
				vh.deleteButton.setOnClickListener(DraftsTActivity.this);
				vh.editButton = (Button) convertView.findViewById(R.id.view_drafts_item_edit_button);
				vh.editButton.setOnClickListener(DraftsTActivity.this);
				vh.mediaItem = convertView.findViewById(R.id.view_drafts_item_media_item);
				vh.picOrVideoImageView = (ImageView) convertView.findViewById(R.id.view_drafts_item_image);
				vh.picOrVideoImageView.setOnClickListener(DraftsTActivity.this);
				vh.picOrVideoView = convertView.findViewById(R.id.view_drafts_item_pic_or_video_item);
				vh.playButton = (Button) convertView.findViewById(R.id.view_drafts_item_play_button);
				vh.playButton.setOnClickListener(DraftsTActivity.this);
				vh.sendButton = (Button) convertView.findViewById(R.id.view_drafts_item_sent_button);
				vh.sendButton.setOnClickListener(DraftsTActivity.this);
				vh.state = (TextView) convertView.findViewById(R.id.view_drafts_item_state);
				vh.voiceText = (TextView) convertView.findViewById(R.id.view_drafts_item_voice_text);
				vh.voiceView = convertView.findViewById(R.id.view_drafts_item_voice_item);
				vh.voiceView.setOnClickListener(DraftsTActivity.this);
				vh.item_root = (LinearLayout) convertView.findViewById(R.id.view_drafts_item_root);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			SendBabyNews sbn = news.get(position);
			vh.content.setText(sbn.getDescription());
			vh.deleteButton.setTag(sbn);
			vh.editButton.setTag(sbn);
			vh.sendButton.setTag(sbn);
			vh.picOrVideoImageView.setTag(sbn);
			vh.voiceView.setTag(sbn);
			// The text colour is reset on every bind; the cases below set their own colour.
			vh.state.setTextColor(getResources().getColor(R.color.black));
			// Label and colour by status: 9 blue, 7, 1 and 8 green, 6 and 5 orange.
			switch (sbn.getStatus()) {
			case 9:// 草稿
				vh.state.setText(R.string.t_general_ui_106);
				vh.item_root.setBackgroundResource(R.drawable.baby_home_item_blue);
				vh.state.setTextColor(colorBlue);
				break;
			case 7:
				vh.state.setText(R.string.t_general_ui_107);
				vh.item_root.setBackgroundResource(R.drawable.baby_home_item_green);
				vh.state.setTextColor(colorGreen);
				break;
			case 1:
				vh.state.setText(R.string.t_general_ui_108);
				vh.item_root.setBackgroundResource(R.drawable.baby_home_item_green);
				vh.state.setTextColor(colorGreen);
				break;
			case 8:
				vh.state.setText(R.string.t_general_ui_109);
				vh.item_root.setBackgroundResource(R.drawable.baby_home_item_green);
				vh.state.setTextColor(colorGreen);
				break;
			case 6:// 发送失败
				vh.state.setText(R.string.t_general_msg_33);
				vh.item_root.setBackgroundResource(R.drawable.baby_home_item_orange);
				vh.state.setTextColor(getResources().getColor(R.color.orange));
				break;
			case 5:
				vh.state.setText(R.string.t_general_msg_37);
				vh.item_root.setBackgroundResource(R.drawable.baby_home_item_orange);
				vh.state.setTextColor(getResources().getColor(R.color.orange));
				break;
			default:
				break;
			}
			// The voice row appears only when the item has a clip, labelled with its length in
			// seconds.
			if (!StringUtils.isEmpty(sbn.getMusic())) {
				vh.voiceView.setVisibility(View.VISIBLE);
				vh.voiceText.setText(sbn.getTimecount() + "\"");
				vh.voiceView.setOnClickListener(DraftsTActivity.this);
			} else {
				vh.voiceView.setVisibility(View.GONE);
			}
			// Images take precedence over video: the first image becomes the thumbnail and the
			// play button is hidden. Otherwise a video shows its preview image with the play
			// button, which gets its tag only here.
			if(sbn.getImgs() != null && sbn.getImgs().size() != 0){
				vh.picOrVideoView.setVisibility(View.VISIBLE);
				AppContext.imageLoader.displayImage("file://" + sbn.getImgs().get(0), vh.picOrVideoImageView, AppContext.options_thumbnails_noCacheInDisk);
				vh.playButton.setVisibility(View.GONE);
			} else if(!StringUtils.isEmpty(sbn.getMove())){
				vh.picOrVideoView.setVisibility(View.VISIBLE);
				AppContext.imageLoader.displayImage("file://" + sbn.getMove_img(), vh.picOrVideoImageView, AppContext.options_thumbnails_noCacheInDisk);
				vh.playButton.setVisibility(View.VISIBLE);
				vh.playButton.setTag(sbn);
			} else {
				vh.picOrVideoView.setVisibility(View.GONE);
			}
			return convertView;
		}
		

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		public class ViewHolder {
			public LinearLayout item_root;
			public TextView content;//内容
			public View mediaItem;//多媒体数据
			public View picOrVideoView;//图片或者视频View
			public View voiceView;//音频View
			public ImageView picOrVideoImageView;//图片或者视频
			public Button playButton;//图片或者视频的播放按钮
			public TextView voiceText;//语音的时间显示
			public ImageView coiceIcon;//音频图标
			public Button deleteButton;//删除
			public Button editButton;//编辑
			public Button sendButton;//发送
			public TextView state;//状态
		}
	
	}
}
