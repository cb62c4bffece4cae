package cc.ixvaVia.childTeacher.view;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import cc.ixvaVia.childTeacher.constant.Constants;

/**
 * Camera preview that records a short video. While its surface exists the back camera shows its
 * preview; record() starts writing an MPEG-4 file into Constants.VideoSaveDir and counts the
 * seconds; stop() ends the take and gives the file's path. A take that reaches the maximum
 * length is stopped here and reported through the OnRecordFinishListener.
 */
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {

	public interface OnRecordFinishListener {
		public void onRecordFinish(String path);
	}

	/** Longest take, in seconds. */
	private static final int MAX_TIME = 20;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private File mRecordFile;
	private Timer mTimer;
	private volatile int mTimeCount;
	private OnRecordFinishListener mOnRecordFinishListener;

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				initCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				stop();
				freeCameraResource();
			}
		});
	}

	private void initCamera() {
		freeCameraResource();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		if (mCamera == null) {
			return;
		}
		mCamera.setDisplayOrientation(90);
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	private void freeCameraResource() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Starts a take. The listener is called, from the timer's thread, with the file's path when
	 * the take reaches the maximum length.
	 */
	public synchronized void record(OnRecordFinishListener onRecordFinishListener) {
		mOnRecordFinishListener = onRecordFinishListener;
		Constants.checkSD(getContext());
		mRecordFile = new File(Constants.VideoSaveDir, "VID_" + System.currentTimeMillis() + ".mp4");
		mTimeCount = 0;
		try {
			initRecord();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecord();
			mRecordFile = null;
			return;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimeCount++;
				if (mTimeCount == MAX_TIME) {
					String path = stop();
					if (mOnRecordFinishListener != null) {
						mOnRecordFinishListener.onRecordFinish(path);
					}
				}
			}
		}, 1000, 1000);
	}

	private void initRecord() throws IOException {
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.reset();
		if (mCamera != null) {
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
		}
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoSize(640, 480);
		mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	/**
	 * Ends the take, if one is running, and returns the path of the last take's file (null before
	 * the first take, or when the last take produced no valid file).
	 */
	public synchronized String stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// A take stopped before any frame was written has no valid file.
				e.printStackTrace();
				mRecordFile.delete();
				mRecordFile = null;
			}
			releaseRecord();
		}
		return mRecordFile == null ? null : mRecordFile.getAbsolutePath();
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			try {
				mCamera.lock();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** Seconds recorded in the current, or last, take. */
	public int getTimeCount() {
		return mTimeCount;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		try {
			if (mr != null) {
				mr.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
