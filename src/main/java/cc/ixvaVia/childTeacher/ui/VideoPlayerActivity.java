/*
 * Plays one video whose address comes in the "videoUrl" intent extra. fillData reads it, attaches
 * a MediaController and this activity as error listener, and starts playback. Remote http(s)
 * addresses get "?_upt=" plus StringUtils.makeToUpyunKey(url) appended. playVideo sets the source
 * and listeners: playback starts once prepared, and the replay button appears on completion unless
 * an error occurred. The replay button first looks for a cached copy named md5(url)+".mp4" in
 * Constants.VideoCacheDir. onPause and onResume save and restore the playback position.
 */
package cc.ixvaVia.childTeacher.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.MD5Utils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.io.File;

/*
 * 视频播放页面
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnErrorListener {

	private String TAG = "<VideoPlayerActivity>";
	
	public static final String INTENT_KEY_VIDEO_URL = "videoUrl";
	
	private VideoView mVideoView;
	
	private String videoUrl;
	
	/**
	 * A value of -1 means there is nothing to restore. It starts at 0, so the first onResume with
	 * a non-empty URL seeks to 0 and then sets -1.
	 */
	private int mPositionWhenPaused;
	
	private Button btn_prompt;
	private Button btn_play;
	private ProgressBar pb;
	
	@Override
	protected void setListener() {
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prefer a cached local copy of the video if one exists
				if(!StringUtils.isEmpty(videoUrl) && (videoUrl.startsWith("http://") || videoUrl.startsWith("https://"))){
					// Once a cached file is found, videoUrl becomes the local path, so later
					// clicks skip this lookup and play the file directly.
					File videoFile = new File(Constants.VideoCacheDir, MD5Utils.md5(VideoPlayerActivity.this.videoUrl) + ".mp4");
					if(videoFile != null && videoFile.exists()){
						LogUtils.d(TAG, "视频已经存在播放本地----->");
						videoUrl = videoFile.getAbsolutePath();
					}
				}
				
				
				if(videoUrl.startsWith("http://") || videoUrl.startsWith("https://"))
					playVideo(videoUrl + "?_upt=" + StringUtils.makeToUpyunKey(videoUrl));
				else
					playVideo(videoUrl);
			 
			}
		});
	}
	
	@Override
	protected void fillData() {
		// fillData uses mVideoView, btn_prompt and pb, so initView must already have assigned
		// them.
		videoUrl = getIntent().getStringExtra(INTENT_KEY_VIDEO_URL);
		LogUtils.d(TAG, "videoUrl----->" + videoUrl);
		if(!StringUtils.isEmpty(videoUrl)){
			MediaController mc = new MediaController(this);
			mVideoView.setMediaController(mc);
			mVideoView.requestFocus();
			mVideoView.setOnErrorListener(this);
			
			if(videoUrl.startsWith("http://") || videoUrl.startsWith("https://"))
				playVideo(videoUrl + "?_upt=" + StringUtils.makeToUpyunKey(videoUrl));
			else
				playVideo(videoUrl);
		}else{
			btn_prompt.setText("该视频不存在！");
			btn_prompt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each call sets the source and registers the prepared and completion listeners again,
	 * replacing the earlier ones.
	 */
	private void playVideo(final String url){
		pb.setVisibility(View.VISIBLE);
		btn_prompt.setVisibility(View.GONE);
		mVideoView.setVideoPath(url);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A successful prepare clears any earlier error so that completion can show the
				// replay button again.
				isError = false;
				LogUtils.d(TAG, "开始播放视频----->" + url);
				pb.setVisibility(View.GONE);
				btn_play.setVisibility(View.GONE);
				mVideoView.start();
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// onError returns false, which makes MediaPlayer also call the completion
				// listener; isError keeps the replay button hidden in that case.
				if(!isError)
					btn_play.setVisibility(View.VISIBLE);	
			}
		});
	}
	
	@Override
	protected void onPause() {
		if (!StringUtils.isEmpty(videoUrl)) {
			// The position is saved even when the view cannot pause, so onResume can seek back.
			mPositionWhenPaused = mVideoView.getCurrentPosition();
			if (mVideoView.canPause()) {
				mVideoView.pause();
			}
		}
		super.onPause();
	}
	
	public void onResume() {
		// A seek is attempted only if the view can seek in either direction; the marker is reset
		// to -1 either way.
		if (mPositionWhenPaused >= 0 && !StringUtils.isEmpty(videoUrl)) {
			if (mVideoView.canSeekBackward() || mVideoView.canSeekForward())
				mVideoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}
		super.onResume();
	}
	
	/**
	 * Set in onError and cleared in onPrepared; the completion listener reads it.
	 */
	private boolean isError; 
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		btn_prompt.setVisibility(View.VISIBLE);
		isError = true;
		btn_prompt.setText("播放出错，请检查网络连接");
		btn_prompt.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The pause and stop run only when a URL was given and the view reports that it can pause.
		if (!StringUtils.isEmpty(videoUrl) && mVideoView.canPause()) {
			mVideoView.pause();
			mVideoView.stopPlayback();
		}
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_videoplayer);
		
		mVideoView = (VideoView) findViewById(R.id.videoplayer_vv);
		
		btn_prompt = (Button) findViewById(R.id.videoplayer_btn_prompt);
		btn_play = (Button) findViewById(R.id.videoplayer_btn_play);
		pb = (ProgressBar) findViewById(R.id.videoplayer_pb);
	}

}
