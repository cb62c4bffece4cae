/*
 * Binds a list of locally composed posts to list rows and handles the actions on each row. Each
 * row shows a teacher avatar, name with child count, time, text, first image or video thumbnail,
 * voice clip and a numeric send status, and lets the user check, delete, resend, play the voice
 * clip or open the video. getView fills a reused ViewHolder and stores each row's bean or position
 * in view tags, which the shared click listeners read back instead of keeping per-row state. Voice
 * playback is one adapter-wide session: listenerVoice posts a message to mHandler, which builds a
 * MediaPlayer whose prepare callback starts the animation and countdown, and releaseMediaPlayer
 * tears it all down. The data list and checked set are the caller's references and are mutated
 * here.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.ui.VideoPlayerActivity;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class SendBabyNewsAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<SendBabyNews> datas;
	/**
	 * Membership is decided by SendBabyNews equals and hashCode, since this is a HashSet; that
	 * decides whether a row renders as checked.
	 */
	private HashSet<SendBabyNews> checkedSet;// cb选中的集合
	/**
	 * Overwritten on every getView call; the click listeners never read it and take their bean
	 * from view tags instead.
	 */
	private SendBabyNews bean;
	private static final String TAG = "<BabyNewsAdapter>";
	/**
	 * Points only at the holder of the row currently being bound, so it is meaningful only inside
	 * getView.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Stored on iv_photo under R.id.tag_second; listenerPicture acts only when it reads TAG_VIDEO,
	 * so tapping a photo does nothing.
	 */
	private static final int TAG_PHOTO = 0;
	private static final int TAG_VIDEO = 1;
	/**
	 * Voice icon of the row now playing, set in handleMessage and reset to voice3 and cleared by
	 * releaseMediaPlayer.
	 */
	private ImageView iv;
	private MyTimerCount mTimerCount;// 倒计时对象
	private AnimationDrawable mAnim;
	private MediaPlayer mMediaPlayer;// 播放音频对象
	/**
	 * Set true in handleMessage before preparing and cleared only in releaseMediaPlayer; a play
	 * message arriving while it is true is ignored.
	 */
	private boolean mIsPlaying;// 是否在播放中的标识
	/**
	 * Compared with the tapped clip's path so that tapping the playing clip stops it instead of
	 * restarting it.
	 */
	private String mCurrentUrl;// 当前语音url
	/**
	 * Label picked by the status switch in getView and then written to tv_status.
	 */
	private String status;// 说说状态
	private String _imgUrl;

	public SendBabyNewsAdapter(Activity mContext, List<SendBabyNews> datas,
			HashSet<SendBabyNews> checkedSet) {
		this.mActivity = mContext;
		this.datas = datas;
		this.checkedSet = checkedSet;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView still assume a non-null list.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when delClickListener removes an item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as its tag, so the lookups below run once
		// per inflated row.
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(mActivity,
					R.layout.activity_sendbabynews_item, null);
			mViewHolder.iv_pic = (ImageView) convertView
					.findViewById(R.id.babynews_item_iv_pic);
			mViewHolder.tv_desc = (TextView) convertView
					.findViewById(R.id.babynews_item_tv_desc);
			mViewHolder.tv_teaname = (TextView) convertView
					.findViewById(R.id.babynews_item_tv_teaname);
			mViewHolder.tv_datetime = (TextView) convertView
					.findViewById(R.id.babynews_item_tv_datetime);
			mViewHolder.tv_voicetime = (TextView) convertView
					.findViewById(R.id.babynews_item_tv_voicetime);
			mViewHolder.fl_photo = (FrameLayout) convertView
					.findViewById(R.id.babynews_item_fl_photo);
			mViewHolder.iv_photo = (ImageView) convertView
					.findViewById(R.id.babynews_item_iv_photo);
			mViewHolder.fl_voice = (FrameLayout) convertView
					.findViewById(R.id.babynews_item_fl_voice);
			mViewHolder.ll_voice = (LinearLayout) convertView
					.findViewById(R.id.babynews_item_ll_voice);
			mViewHolder.pb_voice = (ProgressBar) convertView
					.findViewWithTag(R.id.babynews_item_pb_voice);
			mViewHolder.iv_videotag = (ImageView) convertView
					.findViewById(R.id.babynews_item_iv_videotag);
			mViewHolder.tv_count = (TextView) convertView
					.findViewById(R.id.babynews_item_tv_count);
			mViewHolder.cb = (CheckBox) convertView
					.findViewById(R.id.babynews_item_cb);

			mViewHolder.tv_status = (TextView) convertView
					.findViewById(R.id.sendbabynews_item_tv_status);
			mViewHolder.btn_del = (Button) convertView
					.findViewById(R.id.sendbabynews_item_btn_del);
			mViewHolder.btn_send = (Button) convertView
					.findViewById(R.id.sendbabynews_item_btn_send);

			convertView.setTag(mViewHolder);
		}

		// The checkbox state is taken from checkedSet rather than left as is, because a recycled
		// row would otherwise keep the previous item's check.
		bean = datas.get(position);
		// 绑定cb选中的Tag
		if (checkedSet.contains(bean)) {
			mViewHolder.cb.setChecked(true);
		} else {
			mViewHolder.cb.setChecked(false);
		}
		// checkedChangeListener reads this bean back from the tag and toggles it in checkedSet.
		mViewHolder.cb.setTag(bean);
		mViewHolder.cb.setOnClickListener(null);
		mViewHolder.cb.setOnClickListener(checkedChangeListener);

		// 发送状态
		int status_tag = bean.getStatus();
		// Codes 1, 7 and 8 hide delete and send and make the checkbox INVISIBLE so it still keeps
		// its space; 6 and 9 show all three, matching the only codes delClickListener and
		// sendClickListener act on.
		switch (status_tag) {
		case 1:
			status = "发送成功";
			mViewHolder.btn_del.setVisibility(View.GONE);
			mViewHolder.btn_send.setVisibility(View.GONE);
			mViewHolder.cb.setVisibility(View.INVISIBLE);
			break;
		case 6:
			status = "发送失败";
			mViewHolder.btn_del.setVisibility(View.VISIBLE);
			mViewHolder.btn_send.setVisibility(View.VISIBLE);
			mViewHolder.cb.setVisibility(View.VISIBLE);
			break;
		case 7:
			status = "正在发送";
			mViewHolder.btn_del.setVisibility(View.GONE);
			mViewHolder.btn_send.setVisibility(View.GONE);
			mViewHolder.cb.setVisibility(View.INVISIBLE);
			break;
		case 8:
			status = "等待发送";
			mViewHolder.btn_del.setVisibility(View.GONE);
			mViewHolder.btn_send.setVisibility(View.GONE);
			mViewHolder.cb.setVisibility(View.INVISIBLE);
			break;
		case 9:
			status = "未发送";
			mViewHolder.btn_del.setVisibility(View.VISIBLE);
			mViewHolder.btn_send.setVisibility(View.VISIBLE);
			mViewHolder.cb.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		mViewHolder.tv_status.setText(status);
		// Delete and send listeners are shared by every row and find their item only through these
		// tags.
		mViewHolder.btn_del.setTag(bean);
		mViewHolder.btn_del.setOnClickListener(delClickListener);
		mViewHolder.btn_send.setTag(bean);
		mViewHolder.btn_send.setOnClickListener(sendClickListener);

		// 老师头像
		if (!StringUtils.isEmpty(bean.getTeathumb()))

			AppContext.imageLoader.displayImage(bean.getTeathumb()
					+ "?_upt="
					+ StringUtils.makeToUpyunKey(bean.getTeathumb()),
					mViewHolder.iv_pic);
		else {
			// Cancelling the pending load keeps a recycled ImageView from receiving an earlier
			// row's avatar after it has been cleared.
			AppContext.imageLoader.cancelDisplayTask(mViewHolder.iv_pic);
			mViewHolder.iv_pic.setImageDrawable(null);
		}
		// 老师名字
		if (!StringUtils.isEmpty(bean.getTeaname()))

			mViewHolder.tv_teaname.setText(bean.getTeaname() + "@"
					+ bean.getCheckedSize() + "个小朋友");
		else
			mViewHolder.tv_teaname.setText("");

		// 说说时间
		if (!StringUtils.isEmpty(bean.getInputtime())
				&& bean.getInputtime().length() == 13)

			mViewHolder.tv_datetime.setText(DateTimeUtil
					.parseTimestampToDateTime(bean.getInputtime()));
		else
			mViewHolder.tv_datetime.setText("");

		// 内容
		if (!StringUtils.isEmpty(bean.getDescription())) {
			mViewHolder.tv_desc.setText(bean.getDescription());
			mViewHolder.tv_desc.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.tv_desc.setVisibility(View.GONE);
		}

		// 照片
		if (bean.getImgs() != null && bean.getImgs().size() > 0) {

			mViewHolder.fl_photo.setVisibility(View.VISIBLE);
			mViewHolder.iv_videotag.setVisibility(View.GONE);

			int picCount = bean.getImgs().size();
			mViewHolder.tv_count.setText("共 " + bean.getImgs().size() + " 张");

			_imgUrl = bean.getImgs().get(0);
			AppContext.imageLoader.displayImage("file://" + _imgUrl,
					mViewHolder.iv_photo,
					AppContext.options_thumbnails);

			// Position and kind are read back by listenerPicture; the video branch below
			// overwrites both when the bean also has a video.
			mViewHolder.iv_photo.setTag(R.id.tag_first, position);
			mViewHolder.iv_photo.setTag(R.id.tag_second, TAG_PHOTO);
			mViewHolder.iv_photo.setOnClickListener(listenerPicture);

		} else {
			mViewHolder.tv_count.setText("");
			mViewHolder.fl_photo.setVisibility(View.GONE);
			mViewHolder.iv_videotag.setVisibility(View.GONE);
		}

		// 语音
		if (!StringUtils.isEmpty(bean.getMusic())) {

			mViewHolder.fl_voice.setVisibility(View.VISIBLE);

			// When the photo frame is visible the voice frame gets a -14 pixel bottom margin set
			// on its existing layout params.
			if (mViewHolder.fl_photo.getVisibility() == View.VISIBLE) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mViewHolder.fl_voice
						.getLayoutParams();
				lp.setMargins(0, 0, 0, -14);
			}

			int timecount = bean.getTimecount();
			// Duration in seconds followed by a double quote, e.g. 5 becomes 5".
			mViewHolder.tv_voicetime.setText(timecount + "\"");

			String voiceDownloadUrl = bean.getMusic();

			// listenerVoice reads the path from tag_first and the duration from tag_second of this
			// layout.
			mViewHolder.ll_voice.setTag(R.id.tag_first, voiceDownloadUrl);
			mViewHolder.ll_voice.setTag(R.id.tag_second, timecount);
			mViewHolder.ll_voice.setOnClickListener(listenerVoice);

		} else {
			mViewHolder.fl_voice.setVisibility(View.GONE);
		}

		// 视频
		String video_img = bean.getMove_img();
		// This runs after the photo branch, so for a bean with a video the count text becomes
		// seconds, e.g. 12 gives "共 12 秒", 0 gives "共 0 秒" and a negative length gives an empty
		// label.
		int movie_length = bean.getMovie_length();
		if (!StringUtils.isEmpty(video_img)) {

			if (movie_length >= 0) {
				mViewHolder.tv_count.setText("共 " + movie_length + " 秒");
			} else {
				mViewHolder.tv_count.setText("");
			}

			mViewHolder.fl_photo.setVisibility(View.VISIBLE);
			mViewHolder.iv_videotag.setVisibility(View.VISIBLE);

			mViewHolder.iv_photo.setTag(R.id.tag_first, position);
			mViewHolder.iv_photo.setTag(R.id.tag_second, TAG_VIDEO);
			mViewHolder.iv_photo.setOnClickListener(listenerPicture);

			// Each callback clears or sets the thumbnail and makes child 1 of iv_photo's parent
			// FrameLayout visible, which relies on that parent's layout order; clearing on start
			// stops a recycled row from showing the previous thumbnail.
			AppContext.imageLoader.displayImage("file://" + video_img,
					mViewHolder.iv_photo,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							if (view != null) {
								((ImageView) view).setImageDrawable(null);
								((FrameLayout) view.getParent()).getChildAt(1)
										.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							if (view != null) {
								((ImageView) view).setImageDrawable(null);
								((FrameLayout) view.getParent()).getChildAt(1)
										.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (view != null) {
								((ImageView) view).setImageBitmap(loadedImage);
								((FrameLayout) view.getParent()).getChildAt(1)
										.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

		} else {
			mViewHolder.iv_videotag.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View.OnClickListener listenerPicture = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Position is the one stored at bind time and indexes datas directly.
			int position = (Integer) v.getTag(R.id.tag_first);
			int tag = (Integer) v.getTag(R.id.tag_second);

			SendBabyNews sendBabyNews = datas.get(position);

			// 只有视频可点击播放
			if (tag == TAG_VIDEO) {
				String videoUrl = sendBabyNews.getMove();

				if (StringUtils.isEmpty(videoUrl)) {
					ToastUtils.showShortToast(mActivity, "该视频不存在~");
				} else {
					File videoFile = new File(videoUrl);
					if (videoFile != null && videoFile.exists()) {
						Intent intent = new Intent(mActivity,
								VideoPlayerActivity.class);
						intent.putExtra("videoUrl", "file://"
								+ sendBabyNews.getMove());

						mActivity.startActivity(intent);

					} else {
						ToastUtils.showShortToast(mActivity, "该视频不存在，可能已删除~");
					}
				}

			}

		}
	};

	private View.OnClickListener listenerVoice = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int voiceTime = 0;

			Object tagFirst = view.getTag(R.id.tag_first);
			Object tagSecond = view.getTag(R.id.tag_second);

			// Without a String path tag the clip cannot be played; a missing duration tag leaves
			// voiceTime at 0, which gives a zero-length countdown.
			if (tagFirst != null && tagFirst instanceof String) {
				String musicUrl = (String) tagFirst;
				if (tagSecond != null && tagSecond instanceof Integer) {
					voiceTime = (Integer) tagSecond;
				}

				LogUtils.d(TAG, "点击了播放音频------->" + musicUrl);

				// Any running clip is stopped first; if it was the tapped one, the tap acts as a
				// stop and returns.
				if (mIsPlaying) {
					LogUtils.d(TAG, "停止当前，播放另一个------->");
					releaseMediaPlayer();

					// 点击的是正在播放的语音，停止后直接返回
					if (musicUrl.equals(mCurrentUrl)) {
						LogUtils.d(TAG, "点击了同一个按钮，停止播放------->");
						return;
					}
				}

				mCurrentUrl = musicUrl;// 记录当前语音url

				// Child indexes assume the layout order: 0 is the duration TextView used by
				// handleMessage, 1 the voice icon, 2 the progress bar.
				final LinearLayout ll_voice = (LinearLayout) view;
				final ImageView iv_voice = (ImageView) ll_voice.getChildAt(1);
				final ProgressBar pb_voice = (ProgressBar) ll_voice
						.getChildAt(2);
				// The spinner shown here is switched back by initPlayView in both branches below.
				iv_voice.setVisibility(View.GONE);
				pb_voice.setVisibility(View.VISIBLE);

				// The stored voice value is used as a local file path.
				File musicFile = new File(musicUrl);

				if (musicFile.exists()) {
					LogUtils.d(TAG, "音频存在，开始播放");

					initPlayView(iv_voice, pb_voice);

					sendPlayMsg(voiceTime, ll_voice, musicFile);

				} else {
					initPlayView(iv_voice, pb_voice);
					ToastUtils.showShortToast(mActivity, "该语音不存在，可能已删除~");
				}

			} else {
				ToastUtils.showShortToast(mActivity, "该语音不存在，可能已删除~");
			}

		}

		// Restores the icon and hides the spinner, posted through runOnUiThread.
		private void initPlayView(final ImageView iv_voice,
				final ProgressBar pb_voice) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iv_voice.setVisibility(View.VISIBLE);
					pb_voice.setVisibility(View.GONE);
				}
			});
		}

		// what = 2 is the only code handleMessage acts on; the layout travels in obj and the
		// file's absolute path and duration travel in the Bundle.
		private void sendPlayMsg(int voiceTime, LinearLayout ll,
				File fileSaveDir) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = ll;

			Bundle data = new Bundle();
			data.putString("voiceDownloadUrl", fileSaveDir.getAbsolutePath());
			data.putInt("voiceTime", voiceTime);
			msg.setData(data);

			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Created without a Looper argument, so messages are handled on the Looper of the thread that
	 * constructs the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 2 && !mIsPlaying) {
				mIsPlaying = true;
				try {
					final String voiceDownloadUrl = msg.getData().getString(
							"voiceDownloadUrl");
					final int voiceTime = msg.getData().getInt("voiceTime");
					final LinearLayout ll = (LinearLayout) msg.obj;

					iv = (ImageView) ll.getChildAt(1);
					final TextView tv = (TextView) ll.getChildAt(0);

					// The background is set to the playback animation here because onPrepared
					// later casts iv's background to AnimationDrawable.
					iv.setBackgroundResource(R.anim.anim_playmusic);

					playVoice(voiceDownloadUrl, voiceTime, tv);

				} catch (Exception e) {
					e.printStackTrace();
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					releaseMediaPlayer();
					ToastUtils.showShortToast(mActivity, "播放音频出错，可能该文件不存在");
				}
			}
		}

		private void playVoice(final String voiceDownloadUrl,
				final int voiceTime, final TextView tv) throws IOException {

			LogUtils.d(TAG, "播放音频----->" + voiceDownloadUrl);

			// Preparation is asynchronous; animation, countdown and playback all begin only in
			// onPrepared.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(voiceDownloadUrl);
			mMediaPlayer.prepareAsync();

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {

					mAnim = (AnimationDrawable) iv.getBackground();
					mAnim.start();
					LogUtils.d(TAG, "开始播放动画------->");

					// Countdown lasts voiceTime seconds and ticks each second, e.g. voiceTime 5
					// gives 5000 ms with ticks at 1000 ms intervals.
					mTimerCount = new MyTimerCount(voiceTime * 1000, 1000, tv,
							voiceTime);
					mTimerCount.start();
					LogUtils.d(TAG, "开始播放倒计时------>");

					mMediaPlayer.start();
					// On completion the whole session is released through VoiceCompletionListener.
					mMediaPlayer
							.setOnCompletionListener(new VoiceCompletionListener());
					LogUtils.d(TAG, "开始播放视频-------->");
				}
			});

		}
	};

	// 播放音频完成
	private class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Natural end of a clip goes through the same teardown as a manual stop.
			releaseMediaPlayer();
		}
	}

	/**
	 * Public so the host can also stop playback; it resets the flag, then the player, animation,
	 * icon and timer, and each step is skipped when that part is already null.
	 */
	public void releaseMediaPlayer() {
		LogUtils.d(TAG, "停止播放，释放资源------>");
		mIsPlaying = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mAnim != null && mAnim.isRunning()) {
			mAnim.stop();
			mAnim = null;
		}
		if (iv != null) {
			iv.setBackgroundResource(R.drawable.voice3);
			iv = null;
		}
		if (mTimerCount != null) {
			// Calling onFinish directly writes the full duration back, e.g. 5'', before cancel
			// stops further ticks.
			mTimerCount.onFinish();
			mTimerCount.cancel();
			mTimerCount = null;
		}
	}

	// 语音播放倒计时
	class MyTimerCount extends CountDownTimer {

		/**
		 * Duration label of the playing row, taken from child 0 of the voice layout.
		 */
		private TextView textView;
		private int voiceTime;

		/**
		 * @param millisInFuture
		 *            ,总时间
		 * @param countDownInterval
		 *            ,间隔时间
		 */
		public MyTimerCount(long millisInFuture, long countDownInterval,
				TextView textView, int voiceTime) {
			super(millisInFuture, countDownInterval);
			this.textView = textView;
			this.voiceTime = voiceTime;
		}

		@Override
		public void onFinish() {// 计时完成
			textView.setText(voiceTime + "''");
			LogUtils.d(TAG, "倒计时完毕------>");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Integer division drops the remainder, e.g. 4500 ms left shows 4''.
			textView.setText(millisUntilFinished / 1000 + "''");// 设置显示内容
		}
	}

	private View.OnClickListener checkedChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Object tag = v.getTag();
			// Toggles the item in checkedSet and redraws, since getView derives every checkbox
			// from that set.
			if (tag != null && tag instanceof SendBabyNews) {
				final SendBabyNews sendBabyNews = (SendBabyNews) tag;
				if (checkedSet.contains(sendBabyNews)) {
					checkedSet.remove(sendBabyNews);
				} else {
					checkedSet.add(sendBabyNews);
				}
				notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener delClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof SendBabyNews) {
				final SendBabyNews sendBabyNews = (SendBabyNews) tag;

				// 只有未发送和发送失败的才能删除
				if (sendBabyNews.getStatus() == 6
						|| sendBabyNews.getStatus() == 9) {

					// Only codes 6 and 9 can be deleted, and only after confirmation; confirming
					// deletes the stored record through Send_BabyNewsDAO, then removes the item
					// from datas by equality.
					new AlertDialog.Builder(mActivity)
							.setTitle("温馨提示")
							.setMessage("您确定要删除该动态吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 删除数据库
											Send_BabyNewsDAO.getInstance()
													.deleteData(sendBabyNews);
											// 删除List
											datas.remove(sendBabyNews);
											// Redraw so the removed item's row disappears and
											// later positions shift down.
											notifyDataSetChanged();
										}
									})
							.setNegativeButton("取消", null).create()
							.show();
				}

			}
		}
	};

	private View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Without a network connection nothing is queued and only a toast is shown.
			if (!NetUtils.checkNetwork(mActivity)) {
				ToastUtils.showLongToast(mActivity, R.string.netfail);
			} else {

				Object tag = v.getTag();
				if (tag != null && tag instanceof SendBabyNews) {
					SendBabyNews sendBabyNews = (SendBabyNews) tag;

					// 只有未发送/发送失败才可重新发送
					if (sendBabyNews.getStatus() == 6
							|| sendBabyNews.getStatus() == 9) {

						// An item with no selected children is not queued.
						if (!StringUtils.isEmpty(sendBabyNews.getBabyIds())) {

							// Setting code 8 before redrawing makes the row render as waiting with
							// its send and delete buttons hidden.
							sendBabyNews.setStatus(8);

							Intent service = new Intent(mActivity,
									SendBabyNewsService.class);
							service.putExtra("sendBabyNews", sendBabyNews);
							mActivity.startService(service);

							// 刷新界面
							notifyDataSetChanged();
							ToastUtils.showLongToast(mActivity, "已加入到发送队列~");

						} else {
							ToastUtils.showLongToast(mActivity, "请先选择小朋友再发送~");
						}

					} else {
						// Any code other than 6 or 9 is only logged here.
						LogUtils.d(TAG, "该动态未发送失败，不可重发=====>");
					}

				}
			}

		}
	};

	/**
	 * Caches one row's views; getView stores it in the row's tag.
	 */
	class ViewHolder {
		ImageView iv_pic;
		TextView tv_desc;
		TextView tv_teaname;
		TextView tv_datetime;
		TextView tv_voicetime;
		FrameLayout fl_photo;
		ImageView iv_photo;
		FrameLayout fl_voice;
		LinearLayout ll_voice;
		ProgressBar pb_voice;
		ImageView iv_videotag;
		TextView tv_count;
		TextView tv_status;
		CheckBox cb;
		Button btn_del;
		Button btn_send;
	}

}
