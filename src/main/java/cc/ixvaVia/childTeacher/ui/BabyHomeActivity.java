/*
 * Shows one child's news feed: fillData first fills the list from the JSON cached by the last
 * page-one download, then GetBabyNews pulls pages from the server and BabyStateAdapter renders
 * each item's text, images, video, voice clip, flowers and comments. babyNewsList is one instance
 * shared by the activity, the adapter and the background tasks, which change it in place. Video
 * downloads go through a bound service whose binder lands in binderList when it connects. Voice
 * clips are downloaded, then played through mHandler, with mMediaPlayer, mAnim, iv and mTimerCount
 * forming one playback state that releaseMediaPlayer resets. initView must run before fillData,
 * which uses the list view initView finds.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.kind.child.impl.OnShowLast;
import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.AutoLoadingListAdapter;
import cc.ixvaVia.childTeacher.bean.BabyBean;
import cc.ixvaVia.childTeacher.bean.BabyNews;
import cc.ixvaVia.childTeacher.bean.BabyPhoneNum;
import cc.ixvaVia.childTeacher.bean.Comment;
import cc.ixvaVia.childTeacher.camera.CameraActivity;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.FileDownloadDAO;
import cc.ixvaVia.childTeacher.common.IntentUtils;
import cc.ixvaVia.childTeacher.common.VideoDownloadDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.service.BindDownloadVideoService;
import cc.ixvaVia.childTeacher.service.BindDownloadVideoService.DownloadBinder;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.FileUtils;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.MD5Utils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.CircleImageView;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView.onRefresh;
import cc.ixvaVia.childTeacher.view.RoundRectImageView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝主页
 */
public class BabyHomeActivity extends BaseActivity implements
		onRefresh, OnShowLast, OnItemClickListener {

	/**
	 * Intent extra key under which fillData reads a serializable BabyBean. Callers must supply it,
	 * because fillData and refresh call getId on the bean without a null check.
	 */
	public static final String INTENTKEY_CHILDID = "baby";
	/**
	 * Message code handled by sendHandler. arg1 == 0 shows the prompt bar with msg.obj as its
	 * text, and any other arg1 hides it.
	 */
	public static final int NODATAINT = 1133;
	private static final String TAG ="<"+BabyHomeActivity.class.getSimpleName()+">";
	/**
	 * The adapter is given this same list, so it is cleared and appended in place rather than
	 * replaced. Assigning a new list after fillData would leave the adapter drawing the old one.
	 */
	private List<BabyNews> babyNewsList;
	private PullToUpdateListView babyStateListVeiew;
	private BabyBean mBabyBean;
	/**
	 * Alias for this, so that anonymous listeners and inner tasks can reach the activity without a
	 * qualified this.
	 */
	private Activity activity = this;
	private BabyStateAdapter adapter;
	private String className;
	private AnimationDrawable mAnim;
	private MediaPlayer mMediaPlayer;
	/**
	 * Set by mHandler when a clip starts preparing and cleared only by releaseMediaPlayer. While
	 * it is true, further play messages are ignored and a voice tap first stops the current clip.
	 */
	private boolean mIsPlaying;
	private MyTimerCount mTimerCount;
	/**
	 * Voice icon of the row that is playing. Its background is set to the animation resource
	 * before playVoice, so onPrepared can cast it to AnimationDrawable; releaseMediaPlayer puts
	 * back the static icon and clears it.
	 */
	private ImageView iv;
	/**
	 * Remote URL of the last voice clip that was started. A tap on the same URL while playing only
	 * stops playback instead of restarting it.
	 */
	private String mCurrentUrl;
	/**
	 * Empty until the service connection arrives. Every use checks size and index 0, and getMyView
	 * only logs when no binder is present yet.
	 */
	private List<DownloadBinder> binderList = new ArrayList<DownloadBinder>(1);
	/**
	 * Connection for BindDownloadVideoService. Each connect inserts the binder at index 0, so the
	 * newest binder is the one used. A disconnect is only logged and the binder stays in the list.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.d(TAG, "onServiceDisconnected=====>" + name);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.d(TAG, "onServiceConnected----->" + service);
			binderList.add(0, (DownloadBinder) service);
		}
	};
	/**
	 * Prompt bar and its text, shown or hidden only through sendHandler.
	 */
	private LinearLayout fl_prompt;
	private TextView tv_prompt;
	/**
	 * Next page number to request. refresh resets it to 1, GetBabyNews increments it after each
	 * non-empty result, and onShowLast loads more only once it is above 1, which means at least
	 * one page has arrived.
	 */
	private int page;
	/**
	 * Created as a field on the main thread, so sendPlayMsg can post to it from any thread and the
	 * handling runs on the UI thread. Message 2 carries the voice row layout in obj, plus the
	 * local file path and the clip length in seconds in its data bundle.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (!mIsPlaying) {
					mIsPlaying = true;
					try {
						String voiceDownloadUrl = msg.getData().getString(
								"voiceDownloadUrl");
						String voiceTime = msg.getData().getString("voiceTime");
						// The voice row layout is expected to hold the countdown text at child 0
						// and the icon at child 1, the same order listenerVoice relies on when it
						// reads the progress bar at child 2.
						LinearLayout ll = (LinearLayout) msg.obj;
						iv = (ImageView) ll.getChildAt(1);
						TextView tv = (TextView) ll.getChildAt(0);
						iv.setBackgroundResource(R.anim.anim_playmusic);
						playVoice(voiceDownloadUrl, voiceTime, tv);
					} catch (Exception e) {
						e.printStackTrace();
						if (mMediaPlayer != null) {
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
						releaseMediaPlayer();
						ToastUtils.showCrouton(activity, R.id.activity_babyhome_babyitem_fl_prompt, getString(R.string.t_general_msg_13));
					}
				}
				break;
			}
		}

		// The first argument is a local file path, despite its name, because sendPlayMsg passes
		// the cached file. The stream is closed as soon as setDataSource has taken the descriptor.
		// Playback itself starts only in the onPrepared callback, once asynchronous preparation
		// finishes.
		private void playVoice(final String voiceDownloadUrl,
				final String voiceTime, final TextView tv) throws IOException {
			LogUtils.d(TAG, "播放音频----->" + voiceDownloadUrl);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			FileInputStream voiceStream = new FileInputStream(voiceDownloadUrl);
			try {
				mMediaPlayer.setDataSource(voiceStream.getFD());
			} finally {
				voiceStream.close();
			}
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Starts the icon animation, a countdown and the player together, then hooks
					// completion so a finished clip resets everything through releaseMediaPlayer.
					mAnim = (AnimationDrawable) iv.getBackground();
					mAnim.start();
					LogUtils.d(TAG, "开始播放动画------->");

						int time;
						// voiceTime is whole seconds as text. For "12" the timer runs 12000 ms
						// with 1000 ms ticks, showing the remaining seconds and restoring "12''"
						// when done. A non-numeric value becomes 0, so the timer finishes at once
						// while audio still plays.
						try {
							time = Integer.parseInt(voiceTime);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							time = 0;
						}
						mTimerCount = new MyTimerCount(time * 1000, 1000, tv,
								time + "");
						mTimerCount.start();
					LogUtils.d(TAG, "开始播放倒计时------>");
						mMediaPlayer.start();
						mMediaPlayer
								.setOnCompletionListener(new VoiceCompletionListener());
					LogUtils.d(TAG, "开始播放音频-------->");
				}
			});
		}
	};

	/**
	 * Receives NODATAINT messages that GetBabyNews sends from its background thread, and toggles
	 * the prompt bar on the UI thread. Other message codes are ignored.
	 */
	Handler sendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case NODATAINT:
				if (msg.arg1 == 0) {
					fl_prompt.setVisibility(View.VISIBLE);
					tv_prompt.setText((String) msg.obj);

				} else {
					fl_prompt.setVisibility(View.GONE);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Calls clearDownloadView on the binder so the service stops being pointed at this activity's
	 * row views. The service is then unbound, matching the bindService call in initView.
	 */
	@Override
	protected void onDestroy() {
		if (binderList.size() > 0) {
			if (binderList.get(0) != null) {
				binderList.get(0).clearDownloadView();
			}
		}
		activity.unbindService(conn);
		super.onDestroy();
	}

	@Override
	protected void initView() {
			// Binding is asynchronous: the binder arrives later in conn, so rows drawn before that
			// show no download status.
			Intent intent=new Intent(activity, BindDownloadVideoService.class);
			activity.bindService(intent, conn, BIND_AUTO_CREATE);
		setContentView(R.layout.activity_baby_home);
		babyStateListVeiew = (PullToUpdateListView) findViewById(R.id.activity_babyhome_babyitem_listview);
		fl_prompt = (LinearLayout) findViewById(R.id.fl_prompt);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		TextView titleTextView = (TextView) findViewById(R.id.view_title_bar_title_textview);
		titleTextView.setText(R.string.t_general_ui_58);
		findViewById(R.id.view_title_bar_right_button).setBackgroundResource(
				R.drawable.selector_btn_next_camera);
	}

	@Override
	protected void setListener() {
		// Both title bar buttons report to onClick, which tells them apart by view id.
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;

		case R.id.view_title_bar_right_button:
			Intent i = new Intent(activity, CameraActivity.class);
			// The baby id is passed to the camera only when known, so the camera can be opened
			// without a preselected child.
			if(mBabyBean != null && !StringUtils.isEmpty(mBabyBean.getId())){
				i.putExtra("babys", mBabyBean.getId());
			}
			startActivity(i);
			
			break;
		case R.id.view_babyhome_item_video_playbutton:
			playVideoClick(v);
			break;
		case R.id.view_babyhome_item_pictur_0:
		case R.id.view_babyhome_item_pictur_1:
		case R.id.view_babyhome_item_pictur_2:
		case R.id.view_babyhome_item_pictur_3:
		case R.id.view_babyhome_item_pictur_4:
		case R.id.view_babyhome_item_pictur_5:
		case R.id.view_babyhome_item_pictur_6:
		case R.id.view_babyhome_item_pictur_7:
		case R.id.view_babyhome_item_pictur_8:
			// showImage stores the full image URL array in tag_first and the tapped index in
			// tag_second. The photo viewer gets the whole list, read-only, opened at that index.
			String[] imgs = (String[]) v.getTag(R.id.tag_first);
			Intent i1 = new Intent(this, ViewPhotosActivity.class);
			ArrayList<String> imgsArrayList = new ArrayList<String>();
			for (String string : imgs) {
				imgsArrayList.add(string);
			}
			i1.putStringArrayListExtra("photos", imgsArrayList);
			i1.putExtra("allowEdit", false);
			i1.putExtra("selection", (Integer) v.getTag(R.id.tag_second));
			startActivity(i1);
			break;
		}

	}

	@Override
	protected void fillData() {
		super.fillData();
		mBabyBean = (BabyBean) getIntent().getSerializableExtra(
				INTENTKEY_CHILDID);
		className = getIntent().getStringExtra("className");
		if(StringUtils.isEmpty(className)){
			className = "";
		}
		List<BabyNews> r = null;
		String babynewsPath = AppContext.PATH_BabyNews + mBabyBean.getId()
				+ ".json";
		if (new File(babynewsPath).exists()) {
			try {
				String cache= FileUtils.readTxt(babynewsPath, "UTF-8");
				r = parserData(cache);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		babyNewsList = r;
		if (babyNewsList == null) {
			babyNewsList = new ArrayList<BabyNews>();
		}

		// The adapter reports reaching the end of the list through onShowLast, and pulling to
		// refresh calls refresh. showRefreshView is called last, once adapter and refresher are
		// both in place.
		adapter = new BabyStateAdapter(babyNewsList);
		adapter.setOnShowLast(this);
		babyStateListVeiew.setMyAdapter(adapter);
		babyStateListVeiew.setRefresher(this);
		babyStateListVeiew.showRefreshView();
	}

	@Override
	protected void onStop() {
		releaseMediaPlayer();
		super.onStop();
	}

	/**
	 * Reads the video URL (tag_first), progress bar (tag_three) and status text (tag_four) that
	 * getMyView stored on the play button. It decides from the binder's status map: downloaded
	 * means play the local file, present and not failed means only a message, otherwise it offers
	 * download or streaming depending on network type. Nothing happens until the binder has
	 * connected.
	 */
	private void playVideoClick(View v) {
		if (v.getTag(R.id.tag_first) != null
				&& v.getTag(R.id.tag_first) instanceof String) {
			final String downloadUrl = (String) v.getTag(R.id.tag_first);
			if (StringUtils.isEmpty(downloadUrl)) {
				Crouton.cancelAllCroutons();
				Crouton.showText(activity, "该视频不存在~", Style.INFO,
						R.id.fragment_dynamic_manage_fl);
				return;
			}
			if (binderList.size() > 0) {
				if (binderList.get(0) != null) {
					Object tag3 = v.getTag(R.id.tag_three), tag4 = v.getTag(R.id.tag_four);
					if(tag3 == null || tag4 == null){
						return;
					}
					final ProgressBar pb =  (ProgressBar)tag3;
					final TextView tv = (TextView) tag4;

					// 3 = 下载成功, 4 = 下载失败
					if (binderList.get(0).getDownloadStatus().containsKey(downloadUrl) && binderList.get(0).getDownloadStatus().get(downloadUrl) == 3) {
						// A finished download lives at VideoCacheDir under the MD5 of its URL plus
						// ".mp4". If that file is gone, the entry is marked failed (4) in the
						// binder map, in the DAO and in the row, so the next tap offers a download
						// again.
						final File saveFile = new File(Constants.VideoCacheDir, MD5Utils
								.md5(downloadUrl) + ".mp4");
						if (saveFile != null && saveFile.exists()) {
							//直接播放
							LogUtils.d(TAG, "播放本地视频=====>");
							playVideo(saveFile.getAbsolutePath());
						}else{
							LogUtils.d(TAG, "文件不存在，标记为失败=====>");
							//1.修改DownloadBinder中的状态
							binderList.get(0).getDownloadStatus().put(downloadUrl, 4);
							//2.修改数据库中的状态
							VideoDownloadDAO.getInstance().updateData(downloadUrl, 4, 0L);
							//3.修改状态显示
							pb.setVisibility(View.GONE);
							tv.setText(R.string.t_download_ui_1);
							tv.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
							tv.setVisibility(View.VISIBLE);
						}
					}else if(binderList.get(0).getDownloadStatus().containsKey(downloadUrl) && binderList.get(0).getDownloadStatus().get(downloadUrl) != 4){
						Crouton.cancelAllCroutons();
						Crouton.showText(activity, getString(R.string.t_download_msg_2), Style.INFO, R.id.fragment_dynamic_manage_fl);
					}else{
						// 0 = 无网络, 1 = WIFI
						int type=NetUtils.getNetworkType(activity);
						if(type == 0){
							Crouton.cancelAllCroutons();
							Crouton.showText(activity, R.string.netfail, Style.INFO,
									R.id.fragment_dynamic_manage_fl);
						}else if(type == 1){
							showSelectDialog(downloadUrl, pb, tv);
						}else{
							new AlertDialog.Builder(activity)
							.setTitle(getString(R.string.t_general_ui_1))
							.setMessage(getString(R.string.t_net_msg12))
							.setPositiveButton(getString(R.string.t_general_ui_2), null)
							.setNegativeButton(getString(R.string.t_general_ui_5), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showSelectDialog(downloadUrl, pb, tv);
								}
							})
							.create()
							.show();
						}
					}
				}
			}

		}
	}
	/**
	 * Item 0 queues a download and item 1 plays the remote URL directly. The dialog is shown only
	 * if the activity is not finishing, to avoid showing a window over a closing screen.
	 */
	private void showSelectDialog(final String videoUrl, final ProgressBar pb, final TextView tv) {
		CharSequence[] strText={ getString(R.string.t_download_ui_8),getString(R.string.t_download_ui_9) };
		final AlertDialog videoAlertDialog = new AlertDialog.Builder(activity)
				.setTitle(null)
				.setItems(strText,
						new DialogInterface.OnClickListener() {
							// startDownload
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								// Download needs mounted external storage. The row views are
								// registered with the binder before the service is started, so
								// progress reports for this URL reach this row's progress bar and
								// text.
								case 0:
									if (!Environment.MEDIA_MOUNTED
											.equals(Environment
													.getExternalStorageState())) {
										ToastUtils
										.showCrouton(
												activity,
												R.id.activity_babyhome_babyitem_fl_prompt,
												getString(R.string.t_download_msg_4));
										return;
									}


									tv.setText(R.string.t_download_ui_10);
									// 1.设置界面状态，同时更新一下本地绑定在某个view上的进度信息
									if (binderList.size() > 0) {
										if (binderList.get(0) != null) {
											binderList.get(0).setDownloadView(videoUrl, pb, tv);
										}
									}
									// 2.开始下载
									Intent intent = new Intent(activity,
											BindDownloadVideoService.class);
									intent.putExtra("downloadUrl", videoUrl);
									activity.startService(intent);
									break;
								case 1:
									playVideo(videoUrl);
									break;
								}
							}
						}).create();
		
					if(!activity.isFinishing()){
						videoAlertDialog.show();
					}
	}
	/**
	 * Accepts either a local file path or a remote URL and passes it to VideoPlayerActivity as
	 * "videoUrl". Mounted external storage is required even for streaming.
	 */
	private void playVideo(String videoUrl) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ToastUtils
			.showCrouton(
					activity,
					R.id.activity_babyhome_babyitem_fl_prompt,
					getString(R.string.t_download_msg_4));
		}else{
			Intent intent=new Intent(activity,VideoPlayerActivity.class);
			intent.putExtra("videoUrl", videoUrl);
			activity.startActivity(intent);
		}
	}
	/**
	 * Countdown label for a playing voice clip. Each tick shows the remaining whole seconds
	 * followed by two apostrophes, and onFinish restores the full length text it was given.
	 */
	class MyTimerCount extends CountDownTimer {

		private TextView textView;
		private String voiceTime;

		public MyTimerCount(long millisInFuture, long countDownInterval,
				TextView tv, String voiceTime) {
			super(millisInFuture, countDownInterval);
			this.textView = tv;
			this.voiceTime = voiceTime;
		}

		@Override
		public void onFinish() {
			textView.setText(voiceTime + "''");
			LogUtils.d(TAG, "倒计时完毕------>");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			textView.setText((millisUntilFinished / 1000) + "''");
		}

	}

	/**
	 * Tears down the playback state when a clip plays to its end.
	 */
	private class VoiceCompletionListener implements
			MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			releaseMediaPlayer();
		}
	}

	/**
	 * Can be called at any time and more than once, since every step checks for null. It resets
	 * the flag, player, animation, icon and timer together, so no part of an old playback is left
	 * behind for the next clip.
	 */
	public void releaseMediaPlayer() {
		LogUtils.d(TAG, "停止播放，释放资源------>");

		mIsPlaying = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// The animation reference is cleared only when it was still running.
		if (mAnim != null) {
			if (mAnim.isRunning()) {
				mAnim.stop();
				mAnim = null;
			}

		}
		if (iv != null) {
			iv.setBackgroundResource(R.drawable.voice3);
			iv = null;
		}

		if (mTimerCount != null) {
			// onFinish is called by hand before cancel, so a clip stopped early still has its
			// label put back to the full length.
			mTimerCount.onFinish();
			mTimerCount.cancel();
			mTimerCount = null;
		}
	}

	/**
	 * Downloads a clip with HttpUtils to musicFile, adding an "_upt" query value built by
	 * StringUtils. On success the DAO records the URL with file length, file hash and status 2,
	 * which is the status listenerVoice treats as ready to play, and playback starts at once. On
	 * failure the record is deleted, so the next tap downloads again.
	 */
	private void downloadVoice(final String musicUrl,
			final File musicFile, final ImageView iv_voice,
			final ProgressBar pb_voice, final String voiceTime,
			final LinearLayout ll_voice) {
		if (!NetUtils.checkNetwork(activity)) {
			ToastUtils.showCrouton(activity,
					R.id.activity_babyhome_babyitem_fl_prompt,
					getString(R.string.netfail));
		} else {
			HttpUtils httpUtils = new HttpUtils();
			String musicString = musicUrl + "?_upt="+ StringUtils.makeToUpyunKey_Voice(musicUrl);
			httpUtils.download(musicString,
					musicFile.getAbsolutePath(), new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							LogUtils.d(TAG, "音频下载成功----->");
							// The callback fires on success, but the file is still checked before
							// use. If it is missing, the DAO record is dropped so the clip counts
							// as not downloaded.
							if (musicFile != null && musicFile.exists()) {
								// 记录下载信息
								FileDownloadDAO.getInstance().updateData(
										musicUrl, musicFile.length(),
										musicFile.hashCode(), 2);
								// 初始化播放状态
								initPlayView(iv_voice, pb_voice);
								// 分发播放消息
								sendPlayMsg(voiceTime, ll_voice, musicFile);
							} else {
								// 下载出错
								FileDownloadDAO.getInstance().deleteData(
										musicUrl);
							}
						}

						@Override
						public void onFailure(HttpException arg0,
								String strMsg) {
							LogUtils.d(TAG, "strMsg----->" + strMsg);
							initPlayView(iv_voice, pb_voice);
							ToastUtils.showCroutonOnUI(activity,
									R.id.activity_babyhome_babyitem_fl_prompt,
									getString(R.string.t_general_msg_14));
							// 下载出错，清空下载信息
							FileDownloadDAO.getInstance().deleteData(
									musicUrl);
						}
					});
		}
	}

	/**
	 * Switches the row back from spinner to play icon. It runs through runOnUiThread, so it works
	 * whichever thread the download callback runs on.
	 */
	private void initPlayView(final ImageView iv_voice,
			final ProgressBar pb_voice) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				iv_voice.setVisibility(View.VISIBLE);
				pb_voice.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Packages a cached voice file for mHandler. The "voiceDownloadUrl" key carries the absolute
	 * local path, and msg.obj carries the row layout whose children playVoice reads.
	 */
	private void sendPlayMsg(String voiceTime, LinearLayout ll,
			File fileSaveDir) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = ll;
		Bundle data = new Bundle();
		data.putString("voiceDownloadUrl", fileSaveDir.getAbsolutePath());
		data.putString("voiceTime", voiceTime);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Renders feed rows through getMyView and getMyCount. All per-row UI state (comments open,
	 * reply target, input focus) lives in BabyNews objects, so a recycled row can be rebuilt to
	 * match its item. The label strings are resolved once when the adapter is built.
	 */
	private class BabyStateAdapter extends AutoLoadingListAdapter {

		private List<BabyNews> babyNewsList;
		private final String formatterPageCount = getString(R.string.t_general_ui_64);
		private final String formatterSecond = getString(R.string.t_general_ui_65);
		private final String formatterNotDownload = getString(R.string.t_download_ui_4);
		private final String formatterWaintingDownload = getString(R.string.t_download_ui_3);
		private final String formatterDownloadSuccessfully = getString(R.string.t_download_ui_2);
		private final String formatterDownloadFail = getString(R.string.t_download_ui_1);
		public BabyStateAdapter(final List<BabyNews> babyNewsList) {
			this.babyNewsList = babyNewsList;

			// When the user starts a touch scroll, the keyboard is hidden and focus is cleared. If
			// the focused view was a comment box, its draft and reply target are cleared, both in
			// the view and in the item at the box's stored position, so rebinding does not bring
			// the reply back or refocus it.
			final OnScrollListener customListener = new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
						final InputMethodManager inputManager = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						View currentFocus = activity
								.getWindow().getCurrentFocus();
						if (currentFocus != null) {
							inputManager.hideSoftInputFromWindow(
									currentFocus.getWindowToken(), 0);

							currentFocus.clearFocus();
							// 如果点击外部是输入框，那么输入框的状态更改
							if (currentFocus instanceof EditText) {
								EditText et = (EditText) currentFocus;
								et.setText(null);
								et.setHint(R.string.t_general_ui_59);
								et.setTag(R.id.tag_second, null);
								Object tag = et.getTag(R.id.tag_first);
								if (tag != null && tag instanceof Integer) {
									int clickPosition = (Integer) tag;
									babyNewsList.get(clickPosition)
											.setReplyComment(null);
									
									babyNewsList.get(clickPosition).setClick(
											false);
								}
							}
						}
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			};
			// The image loader wrapper pauses loading while scrolling or flinging, as AppContext's
			// flags say, and still forwards scroll events to the custom listener above.
			babyStateListVeiew.setMyScrollListener(new PauseOnScrollListener(
					AppContext.imageLoader, AppContext.pauseOnScroll,
					AppContext.pauseOnFling, customListener));
		}

		/**
		 * Rebuilds the comment views of one item from its model list. Existing views are removed
		 * first, so calling it again after a submit or delete does not duplicate entries. A null
		 * or empty comment list leaves the container empty.
		 */
		private void loadCommentList(int clickPosition, LinearLayout ll_comment, EditText et_comment, Button btn_commentCounts) {
			ll_comment.removeAllViews();
			BabyNews babyNews = null;
			babyNews = babyNewsList.get(clickPosition);
			if (babyNews != null) {
				List<Comment> comments = babyNews.getComment();
				if (comments != null && comments.size() > 0) {
					for (Comment comment : comments) {
						addCommentView(ll_comment, comment, et_comment,	clickPosition, btn_commentCounts);
					}
				}
			}
		}

		/**
		 * Builds one comment line as "from[ reply-word to]: content" with the names in blue. For a
		 * parent named Li with relation 2, the from name becomes Li plus the mother string, and
		 * fromEnd is its length. A reply to Wang then sets toStart after the reply word and toEnd
		 * after Wang plus any relation text, and those two ranges get colored.
		 */
		private void addCommentView(LinearLayout ll_comment, Comment comment,
				EditText et_comment, int clickPosition, Button commentText) {
			
			int toStart = 0, toEnd = 0, fromEnd;
			String c_name;
			if (StringUtils.isEmpty(comment.getComment_name())) {
				c_name = getString(R.string.t_general_ui_60);
			} else {
				c_name = comment.getComment_name();
			}
			// Parent names carry their relation to the child, chosen by getImpact from the numeric
			// impact code.
			if("parent".equals(comment.getStatus())){
				c_name = getImpact(c_name, comment.getFrom_impact());
			}
			fromEnd = c_name.length();
			String content;
			if (!StringUtils.isEmpty(comment.getTo_name())) {		
				c_name += String.format(" %s", getString(R.string.t_general_ui_61));
				toStart = c_name.length();
				c_name += comment.getTo_name();
				if("parent".equals(comment.getTo_type())){
					c_name = getImpact(c_name, comment.getTo_impact());
				}
				toEnd = c_name.length();
				content = c_name + ": " + comment.getContent();
			} else {
				content = c_name + ": " + comment.getContent();
			}

			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT;
			params.setMargins(0, 0, 0, 6);
			tv.setTextColor(activity.getResources().getColor(R.color.black));
			tv.setBackgroundResource(R.drawable.selector_text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_list_item_littletxt_fontsize));
			tv.setPadding(0, 2, 0, 2);

			// 创建一个 SpannableStringBuilder对象
			SpannableStringBuilder spannableString = new SpannableStringBuilder(
					content);
			spannableString.setSpan(new ForegroundColorSpan(activity
					.getResources().getColor(R.color.blue_2)), 0, fromEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// toStart stays 0 when there is no addressee, so the second colored range is only
			// added for replies.
			if (toStart > 0) {
				spannableString.setSpan(new ForegroundColorSpan(activity
						.getResources().getColor(R.color.blue_2)), toStart,
						toEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(spannableString);
			// These five tags are exactly what textListener reads back. If any is missing, the
			// click is ignored.
			tv.setTag(R.id.tag_first, comment);
			tv.setTag(R.id.tag_second, et_comment);
			tv.setTag(R.id.tag_three, ll_comment);
			tv.setTag(R.id.tag_four, clickPosition);
			tv.setTag(R.id.tag_five, commentText);
			tv.setOnClickListener(textListener);
		Log.e("wwwwwwww", "wwwwwwww");
			ll_comment.addView(tv, params);
		}

		/**
		 * A tap on a comment has three outcomes. The teacher's own comment, matched by comment_id
		 * against AppContext.teacherid, can only be deleted after confirmation. Another teacher's
		 * comment becomes the reply target straight away. Any other comment opens a dialog
		 * offering reply or delete. Setting a reply also records it in the item model so getMyView
		 * can restore the hint and focus after the row is recycled.
		 */
		private View.OnClickListener textListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag(R.id.tag_first);
				Object tag1 = v.getTag(R.id.tag_second);
				Object tag2 = v.getTag(R.id.tag_three);
				Object tag3 = v.getTag(R.id.tag_four);
				Object tag4 = v.getTag(R.id.tag_five);
				if(tag == null || tag1 == null || tag2 == null || tag3 == null || tag4 == null){
					return;
				}
				final Comment comment = (Comment) tag;
				final EditText et_comment = (EditText) tag1;
				final LinearLayout ll_comment = (LinearLayout) tag2;
				final int clickPosition = (Integer) tag3;
				final Button btn_comment = (Button) tag4;
				// 如果评论内容是自己的(老师)，则只提供删除操作
				if (comment.getComment_id().equals(AppContext.teacherid)) {
					new AlertDialog.Builder(activity)
							.setTitle(getString(R.string.t_general_ui_1))
							.setMessage(getString(R.string.t_general_ui_62))
							.setPositiveButton(
									getString(R.string.t_general_ui_16),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											new DeleteComment(comment,
													ll_comment, et_comment,
													clickPosition, btn_comment)
													.start();
										}
									}).create().show();
					return;
				}else if("teacher".equals(comment.getStatus())){
					// 老师评论，则提供回复操作
					babyNewsList.get(clickPosition).setReplyComment(comment);
					babyNewsList.get(clickPosition).setClick(true);
					et_comment.setText("");
					et_comment.setTag(R.id.tag_first, clickPosition);
					et_comment.setTag(R.id.tag_second, comment);
					et_comment.setHint(getString(R.string.t_general_ui_61)
							+ comment.getComment_name());
					et_comment.requestFocus();
					return;
				}				
				else {
					// 如果评论是别人写的(家长)，则提供回复和删除操作
					new AlertDialog.Builder(activity)
							.setTitle(getString(R.string.t_general_ui_1))
							.setMessage(getString(R.string.t_general_ui_62))
							.setNegativeButton(
									getString(R.string.t_general_ui_61),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											babyNewsList.get(clickPosition)
													.setReplyComment(comment);
											babyNewsList.get(clickPosition).setClick(true);
											et_comment.setText("");
											et_comment.setTag(
													R.id.tag_first,
													clickPosition);
											et_comment.setTag(
													R.id.tag_second,
													comment);
											et_comment
													.setHint(getString(R.string.t_general_ui_61)
															+ " "
															+ comment.getComment_name());
											et_comment.requestFocus();
										}
									})
							.setPositiveButton(
									getString(R.string.t_general_ui_16),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											new DeleteComment(comment,
													ll_comment, et_comment,
													clickPosition,
													btn_comment).start();
										}
									}).create().show();
					return;
				}
			}

		};
		/**
		 * Toggles an item's comment section, which holds the list, input box and send button. Its
		 * tags are position, container, input and send button, and the clicked view itself is the
		 * count button. The open state is saved in the model so getMyView shows the same state on
		 * a recycled row.
		 */
		private View.OnClickListener commentListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag(R.id.tag_first);
				Object tag1 = v.getTag(R.id.tag_second);
				Object tag2 = v.getTag(R.id.tag_three);
				Object tag3 = v.getTag(R.id.tag_four);
				LogUtils.d(TAG, "展开评论列表=====>");
				if(tag == null || tag1 == null || tag2 == null || tag3 == null){
					return;
				}
				final LinearLayout ll_comment = (LinearLayout) tag1;
				final int clickPosition = (Integer) tag;
				final EditText et_comment = (EditText) tag2;
				Button btn_send = (Button) tag3;

				if (babyNewsList.get(clickPosition).isCommentIsOpened()) {
					ll_comment.removeAllViews();
					ll_comment.setVisibility(View.GONE);
					et_comment.setVisibility(View.GONE);
					btn_send.setVisibility(View.GONE);
					babyNewsList.get(clickPosition).setCommentIsOpened(false);
				} else {
					ll_comment.setVisibility(View.VISIBLE);
					et_comment.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.VISIBLE);
					babyNewsList.get(clickPosition).setCommentIsOpened(true);
					loadCommentList(clickPosition, ll_comment, et_comment,
							(Button) v);
				}
			}
		};

		/**
		 * An empty input shakes and regains focus. Otherwise the reply target is taken from the
		 * input's tag_second, and the input and model reply state are reset before SubmitComment
		 * starts, so the next comment is not treated as a reply. The tags are position, comment
		 * container, input and count button.
		 */
		private View.OnClickListener sendListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag(R.id.tag_first);
				Object tag1 = v.getTag(R.id.tag_second);
				Object tag2 = v.getTag(R.id.tag_three);
				Object tag3 = v.getTag(R.id.tag_four);
				if(tag == null || tag1 == null || tag2 == null || tag3 == null){
					return;
				}
				int clickPosition = (Integer) tag;
				LinearLayout ll_comment = (LinearLayout) tag1;
				EditText et_comment = (EditText) tag2;
				Button tv_comment = (Button) tag3;

				if (StringUtils.isEmpty(et_comment.getText().toString())) {
					Animation an = AnimationUtils.loadAnimation(activity,
							R.anim.cycle_shake);
					et_comment.startAnimation(an);
					et_comment.requestFocus();
				} else {
					String content = et_comment.getText().toString();
					Comment replyComment = null;
					if (et_comment.getTag(R.id.tag_second) != null
							&& et_comment.getTag(R.id.tag_second) instanceof Comment) {
						replyComment = (Comment) et_comment
								.getTag(R.id.tag_second);
					}
					et_comment.setText("");
					et_comment.setTag(R.id.tag_first, clickPosition);
					et_comment.setTag(R.id.tag_second, null);
					babyNewsList.get(clickPosition).setClick(false);
					babyNewsList.get(clickPosition).setReplyComment(null);
					et_comment.setHint(R.string.t_general_ui_59);
					new SubmitComment(clickPosition, content, replyComment,
							ll_comment, tv_comment, et_comment).start();
				}
			}
		};
		/**
		 * Focus on a comment box marks its item as clicked, so getMyView requests focus again when
		 * that row is rebound.
		 */
		private View.OnFocusChangeListener changeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && v != null && v instanceof EditText) {
					Object tag = v.getTag(R.id.tag_first);
					if (tag != null && tag instanceof Integer) {
						int index = (Integer) tag;
						babyNewsList.get(index).setClick(true);
					}
				}
			}
		};

		/**
		 * Plays or stops an item's voice clip. Tapping while a clip is playing stops it, and
		 * tapping the same URL ends there, so that button acts as a toggle. Otherwise the icon
		 * turns into a spinner and the clip is looked up in MusicCacheDir under the MD5 of its URL
		 * plus ".amr". The DAO status for URL and file hash selects the action, and a missing file
		 * always means download.
		 */
		private View.OnClickListener listenerVoice = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object tag = view.getTag(R.id.tag_first);
				Object tag2 = view.getTag(R.id.tag_second);
				if(tag == null || tag2 == null ||!(tag instanceof String) || !(tag2 instanceof String)){
					return;
				}
				String musicUrl = (String) tag;
				String voiceTime = (String) tag2;
				LogUtils.d(TAG, "点击了播放音频------->" + musicUrl);
				if (mIsPlaying) {
					LogUtils.d(TAG, "停止当前，播放另一个------->");
					releaseMediaPlayer();
					if (musicUrl.equals(mCurrentUrl)) {
						LogUtils.d(TAG, "点击了同一个按钮，停止播放------->");
						return;
					}
				}
				mCurrentUrl = musicUrl;

				LinearLayout ll_voice = (LinearLayout) view;
				final ImageView iv_voice = (ImageView) ll_voice.getChildAt(1);
				final ProgressBar pb_voice = (ProgressBar) ll_voice.getChildAt(2);
				iv_voice.setVisibility(View.GONE);
				pb_voice.setVisibility(View.VISIBLE);
				// The storage check runs before the cache path is built.
				Constants.checkSD(activity);
				File musicFile = new File(Constants.MusicCacheDir,
						MD5Utils.md5(musicUrl) + ".amr");
				if (musicFile.exists()) {
					// java.io.File hashes on its path, so this key matches the one downloadVoice
					// stored for the same file. Status 0 downloads again, 1 means a download is
					// already running and leaves the spinner showing, 2 plays from cache, and any
					// other value does nothing.
					int result = FileDownloadDAO.getInstance().queryData(
							musicUrl, musicFile.hashCode());
					switch (result) {
					case 0:
						LogUtils.d(TAG, "音频不存在，从网络下载");
						downloadVoice(musicUrl, musicFile, iv_voice, pb_voice,
								voiceTime, ll_voice);
						break;
					case 1:
						LogUtils.d(TAG, "音频不存在，正在下载中...");
						break;
					case 2:
						LogUtils.d(TAG, "音频存在，开始播放");
						initPlayView(iv_voice, pb_voice);
						sendPlayMsg(voiceTime, ll_voice, musicFile);
						break;
					}
				} else {
					LogUtils.d(TAG, "音频不存在，从网络下载");
					downloadVoice(musicUrl, musicFile, iv_voice, pb_voice,
							voiceTime, ll_voice);
				}

			}
		};

		/**
		 * Shows or hides who sent flowers to an item. Items with zero flowers react to nothing. A
		 * visible list is hidden; otherwise SendFlowerTask fetches the names and shows them when
		 * they arrive.
		 */
		private View.OnClickListener flowerListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag(R.id.tag_first);
				Object tag2 = v.getTag(R.id.tag_second);
				Object tag3 = v.getTag(R.id.tag_three);
				if(!(tag instanceof BabyNews) || tag2 == null || tag3 == null){
					return;
				}
				BabyNews babyNews = (BabyNews) tag;
				if (babyNews.getLikenum() == 0) {
					return;
				}
				LinearLayout tv_flowerlistLinear = (LinearLayout) tag3;
				TextView tv_flowerlist = (TextView) tag2;
				if (tv_flowerlist.getVisibility() == View.VISIBLE) {
					tv_flowerlist.setVisibility(View.GONE);
				} else {
					new SendFlowerTask(tv_flowerlist, babyNews,
							tv_flowerlistLinear).start();
				}
			}
		};

		@Override
		public View getMyView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_babyhome_item, null);

				holder = new ViewHolder();
				holder.pics = new ImageView[9];
				holder.pics[0] = (ImageView) v
						.findViewById(R.id.view_babyhome_item_pictur_0);
				holder.pics[1] = (ImageView) v
						.findViewById(R.id.view_babyhome_item_pictur_1);
				holder.pics[2] = (ImageView) v
						.findViewById(R.id.view_babyhome_item_pictur_2);
				holder.pics[3] = (ImageView) v
						.findViewById(R.id.view_babyhome_item_pictur_3);
				holder.pics[4] = (ImageView) v
						.findViewById(R.id.view_babyhome_item_pictur_4);
				holder.pics[5] = (ImageView) v
						.findViewById(R.id.view_babyhome_item_pictur_5);
				holder.pics[6] = (ImageView) v
						.findViewById(R.id.view_babyhome_item_pictur_6);
				holder.pics[7] = (ImageView) v
						.findViewById(R.id.view_babyhome_item_pictur_7);
				holder.pics[8] = (ImageView) v
						.findViewById(R.id.view_babyhome_item_pictur_8);
				// Picture taps go to the activity's onClick, which reads the image array and index
				// that showImage stores.
				for (ImageView imageView : holder.pics) {
					imageView.setOnClickListener(BabyHomeActivity.this);
				}
				holder.content = (TextView) v
						.findViewById(R.id.view_babyhome_item_title);
				holder.iv_teapic = (CircleImageView) v
						.findViewById(R.id.view_babyhome_item_iv_teapic);
				holder.tv_teaname = (TextView) v
						.findViewById(R.id.view_babyhome_item_tv_teaname);
				holder.tv_time = (TextView) v
						.findViewById(R.id.view_babyhome_item_tv_time);
				holder.comfrom = (TextView) v
						.findViewById(R.id.view_babyhome_item_from);
				holder.mediaCount = (TextView) v
						.findViewById(R.id.view_babyhome_item_media_count);
				holder.headerView = v.findViewById(R.id.view_baby_home_item_head);
				holder.scores = (TextView) v
						.findViewById(R.id.view_baby_home_item_head_fenshu_textview);
				holder.name = (TextView) v
						.findViewById(R.id.view_baby_home_item_head_name_textview);
				holder.head = (CircleImageView) v
						.findViewById(R.id.view_baby_home_item_head_head_imageview);
				holder.itemView = v.findViewById(R.id.view_baby_home_item);
				// video
				holder.videoView = v.findViewById(R.id.view_babyhome_item_video_view);
				holder.videoThub = (ImageView) v
						.findViewById(R.id.view_babyhome_item_video_thub);
				holder.playButton = (Button) v
						.findViewById(R.id.view_babyhome_item_video_playbutton);
				holder.playButton.setOnClickListener(BabyHomeActivity.this);
				holder.dianPing = (Button) v
						.findViewById(R.id.view_babyhome_item_dianping);
				holder.ll_comment = (LinearLayout) v
						.findViewById(R.id.babynews_item_ll_comment);
				holder.et_comment = (EditText) v
						.findViewById(R.id.babynews_item_et_comment);
				holder.btn_send = (Button) v
						.findViewById(R.id.babynews_item_btn_send);
				holder.ll_voice = (LinearLayout) v
						.findViewById(R.id.babyhome_item_ll_voice);
				holder.tv_voice = (TextView) v
						.findViewById(R.id.babyhome_item_tv_voice);
				holder.tv_flower = (TextView) v
						.findViewById(R.id.view_babyhome_item_tv_flower);
				holder.iv_flower = (ImageView) v
						.findViewById(R.id.view_babyhome_item_iv_flower);
				holder.tv_school = (TextView) v
						.findViewById(R.id.view_baby_home_item_head_tv_school);
				holder.tv_flowerlistLienar=(LinearLayout) v.findViewById(R.id.babynews_item_tv_flowerlistLinear);
				holder.tv_flowerlist = (TextView) v
						.findViewById(R.id.babynews_item_tv_flowerlist);
				holder.view_flower = v
						.findViewById(R.id.view_babyhome_item_ll_flower);
				holder.tv_downloadstatus=(TextView) v.findViewById(R.id.view_babyhome_item_video_tv_downloadstatus);
				holder.pb_downloadprogress=(ProgressBar) v.findViewById(R.id.view_babyhome_item_video_pb_downloadprogress);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Only the first row shows the header with the child's name, class and avatar. Other
			// rows hide it, because recycled views may carry it.
			if (position == 0) {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.name.setText(mBabyBean.getName());
				holder.tv_school.setText(className);
				// The scores view is made invisible but keeps its space when is_boss is "0", and
				// is removed from layout otherwise. Its click fetches the parents' phone numbers
				// using the baby id kept in its tag.
				if(AppContext.is_boss != null && AppContext.is_boss.equals("0")){
					holder.scores.setVisibility(View.INVISIBLE);
				}else{
					holder.scores.setVisibility(View.GONE);
				}
				
				holder.scores.setTag(mBabyBean.getId());
				holder.scores.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getTag() == null) {
							return;
						}
						String bid = (String) v.getTag();
						new GetBabyPhoneNumTask().execute(bid);
					}
				});

				if (!StringUtils.isEmpty(mBabyBean.getThumb())) {
					// The avatar URL gets the "!t150" size suffix and a matching "_upt" value from
					// StringUtils.makeToUpyunKey_thumb.
					AppContext.imageLoader.displayImage(
							mBabyBean.getThumb() + "!t150" +"?_upt="+StringUtils.makeToUpyunKey_thumb(mBabyBean.getThumb(), "!t150"),
							holder.head, AppContext.options_icon);
				} else {
					holder.head.setImageResource(R.drawable.avatar_default_big);
				}
			} else {
				holder.headerView.setVisibility(View.GONE);
			}
			BabyNews bn = babyNewsList.get(position);
			Log.e("HHHHHHHHHHHHHHH", bn.toString());
			// The flower list is hidden on every bind, and its tag is set to this item's id.
			// SendFlowerTask compares that tag when its result arrives, so names are not shown on
			// a row now showing another item.
			holder.tv_flowerlist.setVisibility(View.GONE);
			holder.tv_flowerlist.setTag(bn.getId());
			holder.tv_flowerlistLienar.setTag(bn.getId() + 1001);
			holder.view_flower.setTag(R.id.tag_three, holder.tv_flowerlistLienar);
			holder.view_flower.setTag(R.id.tag_first, bn);
			holder.view_flower.setTag(R.id.tag_second, holder.tv_flowerlist);
			holder.view_flower.setOnClickListener(flowerListener);

			if (!StringUtils.isEmpty(bn.getContent())) {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(bn.getContent());
			} else {
				holder.content.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(bn.getTeathumb())) {
				AppContext.imageLoader.displayImage(
						bn.getTeathumb()+ "?_upt="+StringUtils.makeToUpyunKey(bn.getTeathumb()),
						holder.iv_teapic, AppContext.options_icon);
			} else {
				holder.iv_teapic.setImageResource(R.drawable.avatar_default_big);
			}
			holder.tv_teaname.setText(bn.getTeaname());
			holder.tv_flower.setText(bn.getLikenum() + "");
			// The flower area is shown only when the count is above zero.
			if (bn.getLikenum() > 0) {
				holder.view_flower.setVisibility(View.VISIBLE);
				holder.iv_flower.setImageResource(R.drawable.icon_like);
			} else {
				holder.view_flower.setVisibility(View.GONE);
				holder.iv_flower.setImageResource(R.drawable.icon_unlike);
			}
			// 恢复状态
			holder.et_comment.setTag(R.id.tag_first, position);
			holder.et_comment.setText("");
			holder.et_comment.setOnFocusChangeListener(changeListener);

			holder.et_comment.setFocusableInTouchMode(true);

			if (bn.isCommentIsOpened()) {
				if (bn.getReplyComment() != null) {
					holder.et_comment.setTag(R.id.tag_second, bn.getReplyComment());
					holder.et_comment.setHint(getString(R.string.t_general_ui_61) + " "+ bn.getReplyComment().getComment_name());
				} else {
					holder.et_comment.setHint(getString(R.string.t_general_ui_59));
					holder.et_comment.setTag(R.id.tag_second, null);
				}
				if(bn.isClick()){
				holder.et_comment.requestFocus();
				}
			} else {
				holder.et_comment.setHint(getString(R.string.t_general_ui_59));
				holder.et_comment.setTag(R.id.tag_second, null);
			}
			// Wires the send and count buttons with the tags that sendListener and commentListener
			// read.
			holder.btn_send.setTag(R.id.tag_first, position);
			holder.btn_send.setTag(R.id.tag_second, holder.ll_comment);
			holder.btn_send.setTag(R.id.tag_three, holder.et_comment);
			holder.btn_send.setTag(R.id.tag_four, holder.dianPing);
			holder.btn_send.setOnClickListener(sendListener);

			holder.dianPing.setTag(R.id.tag_first, position);
			holder.dianPing.setTag(R.id.tag_second, holder.ll_comment);
			holder.dianPing.setTag(R.id.tag_three, holder.et_comment);
			holder.dianPing.setTag(R.id.tag_four, holder.btn_send);
			holder.dianPing.setOnClickListener(commentListener);
			holder.dianPing.setText(String.format(getString(R.string.t_general_ui_63), bn.getComment_count()));

			if (bn.isCommentIsOpened()) {
				holder.ll_comment.setVisibility(View.VISIBLE);
				holder.et_comment.setVisibility(View.VISIBLE);
				holder.btn_send.setVisibility(View.VISIBLE);
				loadCommentList(position, holder.ll_comment, holder.et_comment,
						holder.dianPing);
			} else {
				holder.ll_comment.setVisibility(View.GONE);
				holder.et_comment.setVisibility(View.GONE);
				holder.btn_send.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(bn.getInputtime())) {
				holder.tv_time.setText(DateTimeUtil.parseTimestampToDateTime(bn.getInputtime()));
			} else {
				holder.tv_time.setText(null);
			}

			// Images are a comma-separated string, and they take priority over video: a video
			// shows only when the item has no images. For "a.jpg,b.jpg" two thumbnails are shown
			// and the count label is formatted with 2.
			String img = bn.getImg();
			String[] imgs = null;
			if(!StringUtils.isEmpty(img)){
				imgs = img.split(",");
			}
			
			if(imgs!=null){
				holder.videoView.setVisibility(View.GONE);
				showImage(holder.pics, imgs);
				holder.mediaCount.setVisibility(View.VISIBLE);
				holder.mediaCount.setText(String.format(formatterPageCount, imgs.length));
			}else if(!StringUtils.isEmpty(bn.getVideo())){
				showImage(holder.pics, new String[0]);
				// Tags consumed by playVideoClick: the URL in tag_first, progress bar in tag_three
				// and status text in tag_four.
				holder.playButton.setTag(R.id.tag_first, bn.getVideo());
				holder.playButton.setTag(R.id.tag_three, holder.pb_downloadprogress);
				holder.playButton.setTag(R.id.tag_four, holder.tv_downloadstatus);
				if(bn.getVideo_length()!=null&&!bn.getVideo_length().equals("")&&!bn.getVideo_length().equals("0")){
					holder.mediaCount.setVisibility(View.VISIBLE);
					holder.mediaCount.setText(String.format(formatterSecond, bn.getVideo_length()));
				}else{
					holder.mediaCount.setVisibility(View.GONE);
				}
				holder.videoView.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(bn.getVideo_img())) {
					AppContext.imageLoader.displayImage(bn.getVideo_img()+"?_upt="+StringUtils.makeToUpyunKey(bn.getVideo_img()),
							holder.videoThub, AppContext.options_thumbnails);
				} else {
					holder.videoThub.setImageResource(R.drawable.image_fail);
				}
				String downloadUrl=bn.getVideo();
				// The status views are tagged with the video URL they currently belong to.
				holder.pb_downloadprogress.setTag(downloadUrl);
				holder.tv_downloadstatus.setTag(downloadUrl);
				if (binderList.size() > 0 && binderList.get(0) != null) {
					if(binderList.get(0).getDownloadStatus().containsKey(downloadUrl)){
						// 1 = 等待下载, 2 = 下载中, 3 = 下载成功, 4 = 下载失败
						switch (binderList.get(0).getDownloadStatus().get(downloadUrl)) {
						// Waiting and downloading states register this row's views with the binder
						// again, so progress goes to the views now showing this video rather than
						// to a recycled one. Finished and failed states show a fixed label.
						case 1:
							holder.pb_downloadprogress.setVisibility(View.GONE);
							holder.tv_downloadstatus.setText(formatterWaintingDownload);
							holder.tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
							holder.tv_downloadstatus.setVisibility(View.VISIBLE);
							binderList.get(0).setDownloadView(downloadUrl,
									holder.pb_downloadprogress, holder.tv_downloadstatus);
							
							break;
						case 2:
							holder.pb_downloadprogress.setVisibility(View.VISIBLE);
							holder.tv_downloadstatus.setVisibility(View.GONE);
							binderList.get(0).setDownloadView(downloadUrl,
									holder.pb_downloadprogress, holder.tv_downloadstatus);
							break;
						case 3:
							holder.pb_downloadprogress.setVisibility(View.GONE);
							holder.tv_downloadstatus.setText(formatterDownloadSuccessfully);
							holder.tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_start));	
							holder.tv_downloadstatus.setVisibility(View.VISIBLE);
							break;
						case 4:
							holder.pb_downloadprogress.setVisibility(View.GONE);
							holder.tv_downloadstatus.setText(formatterDownloadFail);
							holder.tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));	
							holder.tv_downloadstatus.setVisibility(View.VISIBLE);
							break;
						}
					}else{
						holder.pb_downloadprogress.setVisibility(View.GONE);
						holder.tv_downloadstatus.setText(formatterNotDownload);
						holder.tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));	
						holder.tv_downloadstatus.setVisibility(View.VISIBLE);
					}
				}else{
					// Before the service connects, the status views are not touched and keep
					// whatever the recycled row last showed.
					LogUtils.d(TAG, "binder=====>");
				}
			}else{
				showImage(holder.pics, new String[0]);
				holder.mediaCount.setVisibility(View.GONE);
				holder.videoView.setVisibility(View.GONE);
			}


			if(!StringUtils.isEmpty(bn.getVoice())){
				// The voice button shows the length followed by a double quote, and it carries the
				// URL and length tags that listenerVoice reads.
				holder.tv_voice.setText(bn.getVoice_length()+"\"");
				holder.ll_voice.setTag(R.id.tag_first, bn.getVoice());
				holder.ll_voice.setTag(R.id.tag_second, bn.getVoice_length());
				holder.ll_voice.setOnClickListener(listenerVoice);
				holder.ll_voice.setVisibility(View.VISIBLE);
			}else{
				holder.ll_voice.setVisibility(View.GONE);
			}

			return v;
		}

		public void showImage(ImageView[] imageViews,
				String[] pics) {
			for (int i = 0; i < 9; i++) {
				ImageView iv = imageViews[i];
				if (i < pics.length) {
					Log.e("eeeeeeeeeeeeee", "e="+pics[0]);
					if(!StringUtils.isEmpty(pics[i])){
						Log.e("ffffffffffffffffffff", "f="+i);
						iv.setVisibility(View.VISIBLE);
						iv.setTag(R.id.tag_first, pics);
						iv.setTag(R.id.tag_second, i);
						AppContext.imageLoader.displayImage(
								pics[i] + "!300"+"?_upt="+StringUtils.makeToUpyunKey_thumb(pics[i]), iv,
								AppContext.options_thumbnails);
					}else{
						Log.e("wwwwwwwwwwwwwwwww", "w="+i);
						iv.setVisibility(View.GONE);
					}
				} else {
					iv.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Stored as the row view's tag so getMyView can reuse the lookups.
		 */
		public class ViewHolder {
			public ImageView[] pics;
			public TextView content;
			public CircleImageView iv_teapic;
			public TextView tv_teaname;
			public TextView tv_time;
			public TextView comfrom;
			public TextView mediaCount;
			public View headerView;
			public TextView scores;
			public TextView name;
			public CircleImageView head;
			public View itemView;
			// 视频样式
			public View videoView;
			public ImageView videoThub;
			public Button playButton;
			public ProgressBar pb_downloadprogress;
			public TextView tv_downloadstatus;
			public Button dianPing;
			public LinearLayout ll_comment;
			public EditText et_comment;
			public Button btn_send;
			public LinearLayout ll_voice;
			public TextView tv_voice;
			public TextView tv_flower;
			public ImageView iv_flower;
			public TextView tv_school;
			public TextView tv_flowerlist;
			public LinearLayout tv_flowerlistLienar;

			public View view_flower;
		}

		/**
		 * Posts a comment or a reply for one item and, on success, appends it to both the model
		 * and the visible list. The item is captured at construction, so the result can be matched
		 * against the list later.
		 */
		private class SubmitComment extends
				BaseTask<Void, Void, Comment> {

			private int clickPosition;
			private String content;
			private LinearLayout ll_comment;
			private Button btn_comment;
			private EditText et_comment;
			private Comment replyComment;
			private BabyNews babyNews;

			public SubmitComment(int clickPosition, String content, Comment replyComment,
					LinearLayout ll_comment, Button btn_comment, EditText et_comment) {
				this.clickPosition = clickPosition;
				this.content = content;
				this.ll_comment = ll_comment;
				this.btn_comment = btn_comment;
				this.et_comment = et_comment;
				this.replyComment = replyComment;
				this.babyNews = babyNewsList.get(clickPosition);
			}

			@Override
			protected Comment doInBackground(Void... params) {
				Comment comment = null;
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("token", AppContext.token);
				netParams.put("content", content);
				netParams.put("dt_id", babyNews.getId());
				netParams.put("userid", AppContext.teacherid);
				// A reply sends the target comment's id and name with comment_type "reply". A
				// plain comment sends ident_id "0" and an empty to_name.
				if (replyComment != null) {
					netParams.put("comment_type", "reply");
					netParams.put("ident_id", replyComment.getId());
					netParams.put("to_name", replyComment.getComment_name());
				} else {
					netParams.put("to_name", "");
					netParams.put("ident_id", "0");
					netParams.put("comment_type", "comment");
				}
				// 获取网络部分
				String[] results = NetUtils
						.postRequest(activity, null, null,
								URLs.addDynamicCommentUrl, null, netParams, null,
								true);

				// Only code "IM_000" counts as success, and the new comment is the first element
				// of the "data" array. A parse failure leaves the result null, so nothing is
				// added. Other codes show the server's text from results[1].
				if ("IM_000".equals(results[0])) {
					try {
						JSONObject jsonObject = new JSONObject(results[1]);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						String data = jsonArray.getString(0);
						comment =JSON.parseObject(data, Comment.class);
					} catch (Exception e) {
						e.printStackTrace();

					}
				} else {
					ToastUtils.showCroutonOnUI(activity, R.id.activity_babyhome_babyitem_fl_prompt, results[1]);
				}
				return comment;
			}

			@Override
			protected void onPostExecute(Comment comment) {
				super.onPostExecute(comment);
				// The result is applied only if the position still holds the same BabyNews object,
				// because a refresh may have replaced the list contents while the request was
				// running.
				if (comment != null && clickPosition >= 0
						&& clickPosition < babyNewsList.size()
						&& babyNewsList.get(clickPosition) == babyNews) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.LEFT;
					params.setMargins(0, 0, 0, 10);
					addCommentView(ll_comment, comment, et_comment,
							clickPosition, btn_comment);
					if (babyNewsList.get(clickPosition).getComment() == null) {
						babyNewsList.get(clickPosition).setComment(
								new ArrayList<Comment>());
					}
					// The count shown becomes the size of the local comment list after adding, not
					// a count from the server.
					babyNewsList.get(clickPosition).getComment().add(comment);
					int comment_count = babyNewsList.get(clickPosition)
							.getComment().size();
					babyNewsList.get(clickPosition).setComment_count(
							comment_count);
					btn_comment.setText(String.format(getString(R.string.t_general_ui_63), comment_count));
			
				}
			}
		}

		/**
		 * Deletes one comment by id. The server answers with the item's remaining comments under
		 * data[0].comment, and these replace the model list before the view is rebuilt.
		 */
		private class DeleteComment extends
				BaseTask<Void, Void, List<Comment>> {
			private EditText et_comment;
			private int clickPosition;
			private Comment comment;
			private LinearLayout ll_comment;
			private Button btn_comment;

			public DeleteComment(Comment comment, LinearLayout ll_comment,
					EditText et_comment, int clickPosition, Button btn_comment) {
				this.comment = comment;
				this.et_comment = et_comment;
				this.clickPosition = clickPosition;
				this.ll_comment = ll_comment;
				this.btn_comment = btn_comment;
			}

			@Override
			protected List<Comment> doInBackground(Void... params) {
				List<Comment> result = null;
				Map<String, String> netParams = new HashMap<String, String>();
				netParams.put("comm_id",comment.getId());
				// 获取网络部分
				String[] results = NetUtils
						.postRequest(activity, null, null,
								URLs.savaDynamicCommentUrl, null, netParams, null,
								true);

				if ("IM_000".equals(results[0])) {
					try {
						JSONObject jsonObject = new JSONObject(results[1]);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						JSONObject tempObj = jsonArray.getJSONObject(0);
						jsonArray = tempObj.getJSONArray("comment");
						result = new ArrayList<Comment>();
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int j = 0; j < jsonArray.length(); j++) {
								result.add(JSON.parseObject(jsonArray.getString(j), Comment.class));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				} else {
					ToastUtils.showCroutonOnUI(activity, R.id.activity_babyhome_babyitem_fl_prompt, results[1]);
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<Comment> result) {
				super.onPostExecute(result);
				// Only the index range is checked here. A null result, from a failure or parse
				// error, leaves model and view unchanged.
				if (result != null && clickPosition >= 0
						&& clickPosition < babyNewsList.size()) {
					Log.e("删除评论成功", "wwwwwwwwww");
					babyNewsList.get(clickPosition).setComment(result);
					btn_comment
							.setText(String.format(getString(R.string.t_general_ui_63), result.size()));
					loadCommentList(clickPosition, ll_comment, et_comment,
							btn_comment);
				}

			}
		}

		@Override
		public int getMyCount() {
			// A null list counts as empty.
			return babyNewsList == null ? 0 : babyNewsList.size();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String[] imgs = (String[]) view
				.getTag(R.id.tag_first);
		Intent i = new Intent(this, ViewPhotosActivity.class);
		ArrayList<String> imgsArrayList = new ArrayList<String>();
		for (String string : imgs) {
			imgsArrayList.add(string);
		}
		i.putStringArrayListExtra("photos", imgsArrayList);
		i.putExtra("allowEdit", false);
		i.putExtra("selection", position);
		startActivity(i);
	}

	@Override
	public void refresh() {

		page = 1;
		new GetBabyNews().execute(mBabyBean.getId(), page + "");
	}

	@Override
	public void onShowLast(int type) {
		LogUtils.d(TAG, "加载更多=====>");
		// page stays 1 until the first page has loaded, so end-of-list events before that do not
		// request anything.
		if (page > 1) {
			new GetBabyNews().execute(mBabyBean.getId(), page + "");
		}

	}

	/**
	 * Loads one page of the child's news. The page number is params[1], as text. Page "1" replaces
	 * the list and refreshes the disk cache; later pages are appended.
	 */
	private class GetBabyNews extends
			AsyncTask<String, Void, List<BabyNews>> {
		private String reqPage = "";

		@Override
		protected List<BabyNews> doInBackground(String... params) {
			// The prompt bar is hidden through sendHandler, since this runs off the UI thread.
			Message msg = new Message();
			msg.what = NODATAINT;
			msg.arg1 = 1;
			msg.obj = getResources().getString(R.string.t_general_msg_49);
			sendHandler.sendMessage(msg);

			List<BabyNews> result = null;
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("token", AppContext.token);
			netParams.put("student_id", params[0]);
			reqPage = params[1];
			netParams.put("page", reqPage);
			String[] results = NetUtils
					.postRequest(activity, this, null, URLs.babyNewsUrl, null,
							netParams, null, true);
			if ("IM_000".equals(results[0])) {
				// Only page one is written to the cache, and it is written before parsing, so
				// fillData reads the raw server response next time.
				if ("1".equals(reqPage)) {
					// 备份再解析
					String babynewsPath = AppContext.PATH_BabyNews
							+ mBabyBean.getId() + ".json";
					FileUtils.saveToSDCard(new File(babynewsPath), results[1]);
				}

				result = parserData(results[1]);
			} else {
                Message msg0 = new Message();
                msg0.what = NODATAINT;
                msg0.arg1 = 0;
                msg0.obj = getResources().getString(R.string.t_general_msg_49);
                sendHandler.sendMessage(msg0);

            }
			return result;
		}

		@Override
		protected void onPostExecute(List<BabyNews> result) {
			super.onPostExecute(result);
			babyStateListVeiew.refreshCompleted();
			// A non-empty page moves page on by one. A page-one result of 30 or more items
			// switches on auto-loading, while a shorter one only notifies the adapter; later pages
			// clear the loading flag and append.
			if (result != null && result.size() > 0) {
				page++;
                   babyStateListVeiew.refreshCompleted();
                if ("1".equals(reqPage)) {
					babyNewsList.clear();
					babyNewsList.addAll(result);
					if (result.size() >= 30) {
					
						adapter.setAutoLoading(true);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					adapter.setLoading(false);
					babyNewsList.addAll(result);
				}
			} else {
				// An empty but valid result clears the list if it was page one and stops
				// auto-loading. A null result, from a failure or parse error, only ends the
				// refresh animation.
				if (result != null) {
					if ("1".equals(reqPage)) {
						babyNewsList.clear();
					}
                    babyStateListVeiew.refreshCompleted();
					adapter.setAutoLoading(false);
				} else {
					babyStateListVeiew.refreshCompleted();
				}
			}
		}

	}

	/**
	 * Expects {"data":[{"counts":N,"0":{...},"1":{...}}]}, with item objects keyed by their index
	 * as a string. For counts 2 the keys "0" and "1" are read. With org.json a missing key or
	 * wrong type throws JSONException, which makes the whole call return null rather than a
	 * partial list.
	 */
	private List<BabyNews> parserData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject data = jsonArray.getJSONObject(0);
			int counts = data.getInt("counts");
			BabyNews babyNews;
			JSONObject tempObj;
			List<BabyNews> list = new ArrayList<BabyNews>();
			for (int i = 0; i < counts; i++) {
				tempObj = data.getJSONObject(i + "");
				if (tempObj == null) {
					continue;
				}
					babyNews = new BabyNews();
					babyNews.setComment_count(tempObj.getInt("comment_count"));
					babyNews.setCount(tempObj.getInt("count"));
					babyNews.setContent(tempObj.getString("content"));
					babyNews.setLikeids(tempObj.getString("likeids"));
					babyNews.setLikenum(tempObj.getInt("likenum"));
					babyNews.setId(tempObj.getString("id"));
					
					// One leading comma is stripped from the image list, so ",a.jpg,b.jpg" becomes
					// "a.jpg,b.jpg" and split no longer yields an empty first entry.
					if(tempObj.getString("img")!=null){
						if(tempObj.getString("img").startsWith(",")){
							babyNews.setImg(tempObj.getString("img").substring(1, tempObj.getString("img").length()));
						}else{
							babyNews.setImg(tempObj.getString("img"));
						}
					}else{
						babyNews.setImg(tempObj.getString("img"));
					}
					babyNews.setInputtime(tempObj.getString("inputtime"));
					babyNews.setVideo(tempObj.getString("video"));
					babyNews.setVideo_img(tempObj.getString("video_img"));
					babyNews.setVideo_length(tempObj.getString("video_length"));
					babyNews.setVoice(tempObj.getString("voice"));
					babyNews.setPublishe_id(tempObj.getString("publishe_id"));
					babyNews.setTeaname(tempObj.getString("teaname"));
					babyNews.setTeathumb(tempObj.getString("teathumb"));
					babyNews.setVoice_length(tempObj.getString("voice_length"));
					// Comments are parsed with fastjson. When the array is empty, the item's
					// comment list is left unset, and loadCommentList and SubmitComment both
					// handle that null.
					jsonArray = tempObj.getJSONArray("comment");
					if (jsonArray != null && jsonArray.length() > 0) {
						List<Comment> comments = new ArrayList<Comment>();
						for (int j = 0; j < jsonArray.length(); j++) {
							comments.add(JSON.parseObject(jsonArray.getString(j), Comment.class));
						}
						babyNews.setComment(comments);
					}
					list.add(babyNews);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches the parents of a child (id in params[0]) and offers a dialog to call one of them.
	 * The loading dialog cannot be cancelled while the request runs.
	 */
	private class GetBabyPhoneNumTask extends
			BaseTask<String, Void, List<BabyPhoneNum>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.setCancelable(false);
			showLoadDialog();
		}

		@Override
		protected List<BabyPhoneNum> doInBackground(String... params) {
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("token", AppContext.token);
			postParams.put("studentid", params[0]);
			String[] result = NetUtils.postRequest(activity, null, null,
					URLs.babyParentUrl, null, postParams, null, true);

			List<BabyPhoneNum> list = null;
			if ("IM_000".equals(result[0])) {
				list = paraseData(result[1]);
			} else if (!StringUtils.isEmpty(result[1])) {
				// When the error text contains the server's no-data phrase, a local message is
				// shown instead; any other error text is shown as received.
				if (result[1].contains("没有数据")) {
					ToastUtils.showCroutonOnUI(activity, R.id.activity_babyhome_babyitem_fl_prompt, getString(R.string.t_general_msg_16));
					
				} else {
					ToastUtils.showCroutonOnUI(activity, R.id.activity_babyhome_babyitem_fl_prompt, result[1]);
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(final List<BabyPhoneNum> list) {
			super.onPostExecute(list);
			mLoadingDialog.setCancelable(true);
			closeLoadDialog();
			if (list != null && list.size() > 0) {
				// Only parents with a phone number are listed. names[i] comes from list2[i], so
				// the tapped index picks the right number. A failed dial shows a message instead
				// of crashing.
				final List<BabyPhoneNum> list2 = new ArrayList<BabyPhoneNum>();
				for (int i = 0; i < list.size(); i++) {
					if(!StringUtils.isEmpty(list.get(i).getPhone())){
					list2.add(list.get(i));
					}
				}
				// 只列出有电话号码的家长，下标与list2一致
				String[] names = new String[list2.size()];
				for (int i = 0; i < list2.size(); i++) {
					names[i] = list2.get(i).getName() + "  "
							+ list2.get(i).getPhone();
				}
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setTitle(null)
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try{
								IntentUtils.dial(activity, list2.get(which).getPhone());
								}catch(Exception e){
									e.printStackTrace();
									ToastUtils.showCrouton(activity, R.id.activity_babyhome_babyitem_fl_prompt, getString(R.string.t_general_msg_15));
								}
							}
						}).create();
				boolean isFinishing = activity.isFinishing();
				if(!isFinishing){
					alertDialog.show();
				}

			}
		}

		/**
		 * Reads the same index-keyed layout as parserData, with fastjson for each entry. counts 0
		 * gives null, so no dialog appears. An exception partway through returns the entries
		 * parsed so far.
		 */
		private List<BabyPhoneNum> paraseData(String json) {
			List<BabyPhoneNum> list = null;
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				JSONObject data = jsonArray.getJSONObject(0);
				BabyPhoneNum babyPhoneNum;
				int counts = data.getInt("counts");
				if (counts > 0) {
					list = new ArrayList<BabyPhoneNum>();
					for (int i = 0; i < counts; i++) {
						babyPhoneNum = JSON.parseObject(data.getString(i
								+ ""), BabyPhoneNum.class);
						list.add(babyPhoneNum);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

	}

	/**
	 * Grid adapter over an array of URLs. Type 1 shows video thumbnails with a play button, and
	 * any other type shows images with the "!300" size suffix. Each row carries the whole array in
	 * tag_first for onItemClick.
	 */
	private class MediaAdapter extends BaseAdapter {

		private String[] pics;
		/**
		 * Images are cached in memory and on disk, fade in over 300 ms, and the view is cleared
		 * before each load, so a recycled cell does not briefly show the previous picture.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.resetViewBeforeLoading(true).build();
		private int type;
		private String dataSource;

		public MediaAdapter(String[] pics, int type, String dataSource) {
			this.pics = pics;
			this.type = type;
			this.dataSource = dataSource;
		}

		@Override
		public int getCount() {
			return pics != null ? pics.length : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(arg2.getContext()).inflate(
						R.layout.baby_home_meida_item, null);
				vh.pic = (RoundRectImageView) convertView
						.findViewById(R.id.baby_home_meida_item_roundRectImageView1);
				vh.pic.setBolderColor(50);
				vh.play = (Button) convertView
						.findViewById(R.id.baby_home_meida_item_play_button);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			String picSrc = pics[position];
			// 1 = 视频
			if (type == 1) {

				AppContext.imageLoader.displayImage(picSrc+ "?_upt="+StringUtils.makeToUpyunKey(picSrc),
						vh.pic, options);

				vh.play.setVisibility(View.VISIBLE);
			} else {
				AppContext.imageLoader.displayImage(picSrc
						+ "!300"+"?_upt="+StringUtils.makeToUpyunKey_thumb(picSrc), vh.pic, options);
				vh.play.setVisibility(View.GONE);
			}
			convertView.setTag(R.id.tag_first, pics);

			return convertView;
		}

		private class ViewHolder {
			public RoundRectImageView pic;
			public Button play;
		}
	}

	/**
	 * Fetches the names of those who sent flowers to one item. Views for the result are kept so it
	 * can be shown on the row that requested it.
	 */
	private class SendFlowerTask extends BaseTask<String, Void, String> {
		private BabyNews babyNews;
		private TextView tv_flowerlist;
		private LinearLayout tv_flowerlistLinear;

		public SendFlowerTask(TextView tv_flowerlist,
				BabyNews babyNews,
				LinearLayout tv_flowerlistLinear) {
			this.tv_flowerlist = tv_flowerlist;
			this.babyNews = babyNews;
			this.tv_flowerlistLinear=tv_flowerlistLinear;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("dy_id", babyNews.getId());
			String[] results = NetUtils
					.postRequest(activity, this, null, URLs.flowerListUrl,
							null, netParams, null, true);

			String flowerNames = null;
			// On failure the server text is shown and null is returned, so onPostExecute shows
			// nothing.
			if ("IM_000".equals(results[0])) {
				flowerNames = paraseData(results[1]);
			} else if (!StringUtils.isEmpty(results[1])) {
				ToastUtils.showCroutonOnUI(activity, R.id.activity_babyhome_babyitem_fl_prompt, results[1]);
			}
			return flowerNames;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The names string starts with a comma that is dropped here: ",T1的I1,T2" is shown as
			// "T1的I1,T2". The text is applied only if the list view's tag still equals this item's
			// id, because the row may have been rebound to another item meanwhile.
			if (!StringUtils.isEmpty(result)) {
				Object tag = tv_flowerlist.getTag();
				if (tag != null && tag instanceof String) {
					String id = (String) tag;
					if (babyNews.getId().equals(id)) {
						tv_flowerlist.setText(result.substring(1));
						tv_flowerlist.setVisibility(View.VISIBLE);
						tv_flowerlistLinear.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		/**
		 * Builds ",title的impact" per sender, or ",title" in the else branch. Every entry therefore
		 * starts with a comma, which onPostExecute removes once at the start. Counts of 0 return
		 * "", which shows nothing; an exception returns the names collected so far.
		 */
		private String paraseData(String json) {
			String flowerNames = "";
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				JSONObject data = jsonArray.getJSONObject(0);
				int counts = data.getInt("counts");
				JSONObject jsonObject2 = null;
				if (counts > 0) {
					for (int i = 0; i < counts; i++) {
						jsonObject2 = data.getJSONObject(i + "");
						if(jsonObject2.getString("impact")!=null){
							flowerNames += ","
									+ jsonObject2.getString("title") + "的"
									+ jsonObject2.getString("impact");
						}
						else{
							flowerNames += ","
									+ jsonObject2.getString("title");
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flowerNames;
		}

	}
	/**
	 * Appends the localized relation word for codes 1 to 6 to text. Any other code, including 0,
	 * appends the "other" string. For text "Li" and impact 2 the result is "Li" followed by the
	 * mother string.
	 */
	private String getImpact(String text, int  impact) {
		String result = null;
		switch (impact) {
		case 1:
			result = text + getString(R.string.father);
			break;
		case 2:
			result = text + getString(R.string.mother);
			break;
		case 3:
			result = text + getString(R.string.yeye);
			break;
		case 4:
			result = text + getString(R.string.nainai);
			break;
		case 5:
			result = text + getString(R.string.waipo);
			break;
		case 6:
			result = text + getString(R.string.waigong);
			break;
		default:
			result = text + getString(R.string.other);
			break;
		}
		return result;
	}
}
