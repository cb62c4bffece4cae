/*
 * Records a video while the shoot button is held down. A press starts MovieRecorderView recording
 * and a counter thread that ticks every 100 ms; the handler uses these ticks to fill two
 * RoundProgress bars toward each other. Sliding above the button marks the take as cancelled, and
 * releasing the button stops recording. A take that is not cancelled and whose getTimeCount is
 * above 3, or one the recorder finishes on its own, makes the action button visible. Tapping that
 * button has the media scanner index the file and returns its Uri as the "uri" extra with
 * RESULT_OK. The flags isLongClick, isRe and iscancl carry the state of the current take between
 * the touch listener, the counter thread, the recorder callback and the handler.
 */
package cc.ixvaVia.childTeacher.ui;

import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.view.MovieRecorderView;
import cc.ixvaVia.childTeacher.view.RoundProgress;

/**
 * 视频录制
 * 
 */
public class VideoActivity extends BaseActivity {
	/** 视频页面 */
	public static final int VIDEOINT = 1001;
	public static final String INTENTTYPE = "intenttype";
	/** 视频地址 */
	public static final String VIDEO_IMGPATN = "videopath";
	/** 视频时长 */
	public static final String VIDEO_TIME = "video_time";
	private TextView video_hinttext;

	private TextView action;
	private TextView back;
	private String intenttype;

	/** 是否结束录制 */
	private boolean isFinish = true;
	private RoundProgress mProgress_left;
	private RoundProgress mProgress_right;
	/** 是否一直按着录制键 */
	boolean isLongClick = false;
	/** 视频路径 */
	private String videoPathurl;
	private String video_time;
	private int scrweenwidth;
	/** 是否录制完成 */
	private boolean isRe = false;
	/** 是否取消录制 */
	private boolean iscancl = false;
	private TextView mShootBtn;
	private MovieRecorderView mRecorderView;
	private RelativeLayout record_video_layout;
	/**
	 * Sets the maximum of both bars and the tick limit. At 100 ms per tick the counter stops after
	 * 199 ticks, about 20 seconds, with the left bar at 199 and the right bar at 1.
	 */
	int bingingred = 200;
	private String video_imgpatn;
	/**
	 * A new counter thread is created on each press; the previous one ends once isLongClick turns
	 * false.
	 */
	Thread th;

	/**
	 * Equal to 0x10000, the what value that the counter thread sends and the handler matches as a
	 * literal.
	 */
	protected static final int START = 65536;

	/**
	 * Static reference to the live screen, cleared in onDestroy only if it still points to this
	 * instance.
	 */
	public static VideoActivity instance = null;

	@Override
	protected void initView() {
		setContentView(R.layout.videolayout);
		intenttype = getIntent().getStringExtra(INTENTTYPE);
		instance = this;
		record_video_layout = (RelativeLayout) findViewById(R.id.record_video_layout);
		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		mShootBtn = (TextView) findViewById(R.id.shoot_button);
		back = (TextView) findViewById(R.id.back);
		action = (TextView) findViewById(R.id.action);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundDrawable(null);
		action.setBackgroundDrawable(null);
		action.setVisibility(View.INVISIBLE);
		// Must run before any touch, because it creates video_hinttext and both progress bars used
		// by the listener.
		SetViewHeight();
		mShootBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					video_hinttext.setVisibility(View.VISIBLE);
					// Resets the bars to their start state for a new take: left empty at 0, right
					// full at 200.
					mProgress_left.setProgress(0);
					mProgress_right.setProgress(bingingred);
					isLongClick = true;
					isRe = false;
					th = new Thread(run);
					th.start();
					mRecorderView
							.record(new MovieRecorderView.OnRecordFinishListener() {
								@Override
								public void onRecordFinish(String path) {
									// The path arrives here when the recorder ends the take
									// itself; isRe then tells ACTION_UP not to process this take a
									// second time.
									videoPathurl = path;
									isRe = true;
									handler.sendEmptyMessage(1);
								}
							});
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// 手指移出按钮上方时提示松开取消
					if (event.getY() < 0) {
						// Touch coordinates are relative to the button, so a negative Y means the
						// finger has moved above its top edge.
						iscancl = true;
						video_hinttext.setText(getResources().getString(
								R.string.video_movetop));
						video_hinttext.setTextColor(Color.WHITE);
						video_hinttext.setBackgroundColor(Color.RED);
					} else {
						iscancl = false;
						video_hinttext.setText(getResources().getString(
								R.string.video_movebuttom));
						video_hinttext.setTextColor(getResources().getColor(
								R.color.blue1));
						video_hinttext.setBackgroundColor(Color.TRANSPARENT);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Acts only while the press is still counted as held; the counter thread
					// clears this flag when it reaches its limit.
					if (isLongClick) {
						isLongClick = false;
						// A count of 3 or less is treated as too short: the hint is reset and a
						// toast is shown instead of enabling the action button.
						if (mRecorderView.getTimeCount() > 3) {
							if (!isRe) {
								if (!iscancl) {
									// Message 1 reaches finishActivity on the UI thread, which
									// stops the recorder, stores its path and shows the action
									// button.
									handler.sendEmptyMessage(1);
								} else {
									iscancl = false;
									video_hinttext.setText(getResources()
											.getString(R.string.video_movebuttom));
									video_hinttext.setTextColor(getResources().getColor(R.color.blue1));
									video_hinttext.setBackgroundColor(Color.TRANSPARENT);
									action.setVisibility(View.INVISIBLE);
									video_hinttext.setVisibility(View.INVISIBLE);
								}
							}
						} else {
							if (!isRe) {
								video_hinttext.setText(getResources().getString(
										R.string.video_movebuttom));
								video_hinttext.setTextColor(getResources().getColor(R.color.blue1));
								video_hinttext.setBackgroundColor(Color.TRANSPARENT);
								action.setVisibility(View.INVISIBLE);
								video_hinttext.setVisibility(View.INVISIBLE);
								Toast.makeText(VideoActivity.this, "视频录制时间太短",
										Toast.LENGTH_SHORT).show();
							}
						}
						mRecorderView.stop();
					}
				}
				return true;
			}
		});
	}

	private void SetViewHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		scrweenwidth = metric.widthPixels; // 屏幕宽度（像素）
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				scrweenwidth, scrweenwidth * 360 / 480);
		record_video_layout.setLayoutParams(layoutParams);
		// The overlay fills the recording area and holds the hint text and both progress bars.
		View view = LayoutInflater.from(this).inflate(R.layout.video_hinttext,
				null);
		RelativeLayout.LayoutParams layview = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layview);
		video_hinttext = (TextView) view.findViewById(R.id.video_hinttext);
		mProgress_left = (RoundProgress) view
				.findViewById(R.id.recordvideo_progress_left);
		mProgress_right = (RoundProgress) view
				.findViewById(R.id.recordvideo_progress_right);
		mProgress_left.setMax(bingingred);
		mProgress_right.setMax(bingingred);
		mProgress_left.setProgress(0);
		mProgress_right.setProgress(bingingred);
		record_video_layout.addView(view);
	}

	@Override
	protected void setListener() {
		action.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.action:
			sendVideo(null);
			break;
		default:
			break;
		}

	}

	Runnable run = new Runnable() {

		@Override
		public void run() {
			int i = 0;
			while (isLongClick) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				// When i reaches 199 the flag is cleared, so the loop sends this final tick and
				// then exits.
				if (i >= bingingred - 1) {
					isLongClick = false;
					Thread.interrupted();
				}
				// Each tick carries the count as a boxed Integer in obj, which the handler
				// unboxes.
				Message msg = new Message();
				msg.obj = i;
				msg.what = 0x10000;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there, where
	 * the progress views may be updated.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x10000:
				mProgress_left.setProgress((Integer) msg.obj);
				// The two bars mirror each other; for example, obj 50 puts the left bar at 50 and
				// the right bar at 150.
				mProgress_right.setProgress(bingingred - (Integer) msg.obj);
				break;
			case 1:
				finishActivity();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 完成结束录制
	 */
	private void finishActivity() {
		if (isFinish) {
			action.setVisibility(android.view.View.VISIBLE);
			// The path returned by stop replaces any path already stored by the recorder callback.
			videoPathurl = mRecorderView.stop();
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	MediaScannerConnection msc = null;

	public void sendVideo(View view) {
		// Without a recorded path there is nothing to scan, so the screen stays open.
		if (TextUtils.isEmpty(videoPathurl)) {
			Log.e("Recorder", "recorder fail please try again!");
			return;
		}
		// The connection is kept in a field so its own callbacks can reach it; scanFile is called
		// only after the connection reports it is ready.
		msc = new MediaScannerConnection(this,
				new MediaScannerConnection.MediaScannerConnectionClient() {
					public void onMediaScannerConnected() {
						msc.scanFile(videoPathurl, "video/*");
					}

					public void onScanCompleted(String path, Uri uri) {
						msc.disconnect();
						Log.e("aaaaaaaaaafdsfsaf", "scanner completed");
						// The result reuses this activity's own launch intent with the scanned
						// content Uri added; if the scan failed, the Uri can be null.
						setResult(RESULT_OK,
								getIntent().putExtra("uri", uri));
						finish();
					}
				});
		msc.connect();
	}

	/**
	 * 拍摄结果回调
	 */
	public interface OnShootCompletionListener {
		/**
		 * Callback for a finished shoot, giving the file path and its length in seconds.
		 */
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}
}
