/*
 * Wraps an Android Camera and a MediaRecorder to show a preview on a SurfaceView, take JPEG photos
 * and record video. The int state field orders the calls: openCamera leaves it IDLE,
 * startPreviewDisplay moves IDLE to PREVIEWING, startRecord needs PREVIEWING and moves to
 * RECORDING, and stopRecord returns to IDLE and restarts the preview. A photo request needs
 * PREVIEWING and may go through autofocus first, with this object as the focus callback. The JPEG
 * callback built in the constructor hands the bytes to TakePictureCallBack and restarts the
 * preview. Camera and recorder failures are mostly reported through OnStateChangedListener, and
 * setmSurfaceView must be called before any preview or recording because both read mSurfaceView.
 */
package cc.ixvaVia.childTeacher.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the autofocus and shutter callback, so a finished focus run comes back into
 * onAutoFocus and from there into tackPicture.
 */
public class MediaRecorderManager implements AutoFocusCallback, ShutterCallback
{

	private static final String TAG = "<MediaRecorderManager>";

	private MediaRecorder mMediaRecorder;

	private Camera mCamera;

	private SurfaceView mSurfaceView;

	/**
	 * Selects what openCamera configures: MODE_PICTURE sets preview fps, preview size, JPEG format
	 * and picture size, while any other value only sets the preview size to videoWidth x
	 * videoHeight.
	 */
	public static final int MODE_PICTURE = 0;
	public static final int MODE_VIDEO = 1;

	/**
	 * Passed to setFormatType, which maps each value to an output format plus matching audio and
	 * video encoders.
	 */
	public static final int FORMATE_TYPE_MP4 = 0;
	public static final int FORMATE_TYPE_3GP = 1;

	private int mode = MODE_PICTURE;

	/**
	 * default equals to MediaRecorder.VideoSource.CAMERA
	 */
	private int mVideoSource = MediaRecorder.VideoSource.CAMERA;

	/**
	 * default equals to MediaRecorder.AudioSource.MIC
	 */
	private int mAudioSource = MediaRecorder.AudioSource.MIC;

	/**
	 * default equals to MediaRecorder.OutputFormat.THREE_GPP
	 */
	private int mOutPutFormat = MediaRecorder.OutputFormat.THREE_GPP;

	/**
	 * default equals to MediaRecorder.AudioEncoder.AMR_NB
	 */
	private int mAudioEncoder = MediaRecorder.AudioEncoder.AMR_NB;

	/**
	 * default equals to MediaRecorder.VideoEncoder.H263
	 */
	private int mVideoEncoder = MediaRecorder.VideoEncoder.H263;

	/**
	 * default equals to Camera.CameraInfo.CAMERA_FACING_BACK
	 */
	private int mCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;

	/**
	 * 录像文件
	 */
	private String mOutPutFile;

	/**
	 * 拍照模式，获取到的原始数据Bitmap质量，范围(0~100)
	 */
	private int jpegQquality = 95;

	/**
	 * Degrees passed to MediaRecorder.setOrientationHint on API 9 and later, and to
	 * Parameters.setRotation before each photo.
	 */
	private int mOrientation = 0;

	/**
	 * STATE_IN_OPERATION marks an open or release in progress, and openCamera does nothing while
	 * it is set; STATE_RELESE has the same value -1, so getState cannot tell the two apart.
	 */
	public static final int STATE_IN_OPERATION = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREVIEWING = 1;
	public static final int STATE_RECORDING = 2;
	public static final int STATE_RELESE = -1;

	private int state = STATE_IDLE;

	/**
	 * Stays 0 if reading SDK_INT throws, in which case every API 9 check takes its older branch:
	 * one camera, Camera.open() without an ID, and no orientation hint.
	 */
	private static int sdkVersion = 0;

	// 获取手机当前SDK版本
	static
	{
		try
		{
			sdkVersion = android.os.Build.VERSION.SDK_INT;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 强制聚焦按钮是否可用
	 */
	private boolean isAutoForceEnable = false;

	/**
	 * 视频宽度
	 */
	private int videoWidth = 640;
	/**
	 * 视频高度
	 */
	private int videoHeight = 480;

	/**
	 * 预览宽度
	 */
	private int previewWidth;
	/**
	 * 预览高度
	 */
	private int previewHeight;
	/**
	 * 视频比特率（Bit rate per pixel）
	 */
	private float bitRatePerPixel = 0.1f;

	/**
	 * 照片宽度
	 */
	private int imgWidth = 960;
	/**
	 * 照片高度
	 */
	private int imgHeight = 640;

	/**
	 * 视频帧率
	 */
	private int videoFrameRate = 15;

	/**
	 * Receives the record actions, exceptions, driver errors and onCameraFail; every call site
	 * checks it for null, so it may be left unset.
	 */
	private OnStateChangedListener onStateChangedListener;

	public TakePictureCallBack mTakePictureCallBack;

	private Activity activity;

	/**
	 * Built in the constructor and given to takePicture as the JPEG callback.
	 */
	private PictureCallback mPictureCallbackJpeg;

	private PictureCallback mPictureCallbackRaw;

	/**
	 * 手机屏幕宽度
	 */
	private int widthPixels;
	/**
	 * 手机屏幕高度
	 */
	private int heightPixels;

	public void setPixels(int widthPixels, int heightPixels)
	{
		this.widthPixels = widthPixels;
		this.heightPixels = heightPixels;
	}

	public int getmCameraID()
	{
		return mCameraID;
	}

	public Camera getCamera()
	{
		return mCamera;
	}

	public void setOrientation(int mOrientation)
	{
		this.mOrientation = mOrientation;
	}

	public int getOrientation()
	{
		return mOrientation;
	}

	public TakePictureCallBack getmTakePictureCallBack()
	{
		return mTakePictureCallBack;
	}

	public void setmTakePictureCallBack(TakePictureCallBack mTakePictureCallBack)
	{
		this.mTakePictureCallBack = mTakePictureCallBack;
	}

	@SuppressLint("NewApi")
	public int getCameraCount()
	{
		// Before API 9 there is no call to count cameras, so a single camera is assumed.
		int count = 1;
		if (sdkVersion >= 9)
		{
			count = Camera.getNumberOfCameras();
		}
		return count;
	}

	public boolean isRecording()
	{
		return state == STATE_RECORDING;
	}

	public void getSupportedPreviewSizes()
	{
	}

	@SuppressLint("NewApi")
	private void openCamera()
	{
		// Blocks re-entry: the state is IN_OPERATION while opening and after perpareRelese. It
		// returns to IDLE only when a camera was obtained; on failure it stays IN_OPERATION, so
		// later calls here are ignored until the state is changed, for example by release or
		// setState.
		if (state != STATE_IN_OPERATION)
		{
			state = STATE_IN_OPERATION;
			// Opening by ID needs API 9; older devices get the default camera.
			if (sdkVersion >= 9)
			{
				try
				{
					mCamera = Camera.open(mCameraID);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (onStateChangedListener != null)
					{
						onStateChangedListener.onCameraFail();
					}
				}
			}
			else
			{
				try
				{
					mCamera = Camera.open();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (onStateChangedListener != null)
					{
						onStateChangedListener.onCameraFail();
					}
				}
			}

			if (null != mCamera)
			{
				// Forwards driver errors to the listener for as long as this camera stays open.
				mCamera.setErrorCallback(new ErrorCallback()
				{

					@Override
					public void onError(int error, Camera camera)
					{
						if (onStateChangedListener != null)
						{
							onStateChangedListener.onCameraError(error, camera);
						}
					}
				});

				// 每次获取照相机驱动都要判断是否有自动聚焦功能
				isAutoForceEnable = isAutoForceEnable();

				// The parameters are read once, edited below and written back in one setParameters
				// call at the end, so none of these edits reach the driver before that call.
				Parameters parameters = mCamera.getParameters();

				if (null != parameters)
				{
					if (mode == MODE_PICTURE)
					{
						// android 将fps(每秒的帧数)乘以1000以避免浮点运算负点。代表每秒刷新的帧数。

						List<int[]> supportedPreviewFpsRange = parameters.getSupportedPreviewFpsRange();
						if (supportedPreviewFpsRange != null && supportedPreviewFpsRange.size() > 0)
						{
							// Takes the first entry that has both a minimum and a maximum, in
							// whatever order the driver lists them.
							for (int[] fpsRange : supportedPreviewFpsRange)
							{
								if (fpsRange != null && fpsRange.length > 1)
								{
									parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
									break;
								}
							}
						}

						List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

						// adjustPreviewSize needs a non-empty list; without one the preview keeps
						// the driver's current size.
						if (supportedPreviewSizes != null && supportedPreviewSizes.size() > 0)
						{

							adjustPreviewSize(supportedPreviewSizes);

							parameters.setPreviewSize(previewWidth, previewHeight);

						}
						else
						{
							previewWidth = parameters.getPreviewSize().width;
							previewHeight = parameters.getPreviewSize().height;
						}

						LogUtils.d(TAG, previewWidth + "===拍照模式预览分辨率===" + previewHeight);

						// 设置照片格式为jpeg
						parameters.setPictureFormat(ImageFormat.JPEG);
						// 设置照片jpeg质量
						parameters.set("jpeg-quality", jpegQquality);

						// Chooses the smallest supported picture whose pixel area is at least the
						// requested imgWidth x imgHeight, clamped to the smallest and largest
						// supported sizes.
						List<Size> supportedPictureSizes = parameters.getSupportedPictureSizes();

						if (supportedPictureSizes != null && supportedPictureSizes.size() > 0)
						{

							if (supportedPictureSizes.size() == 1)
							{
								imgWidth = supportedPictureSizes.get(0).width;
								imgHeight = supportedPictureSizes.get(0).height;
							}
							else
							{

								// Sorts the driver's list in place, ascending by pixel area.
								Collections.sort(supportedPictureSizes, new Comparator<Size>()
								{

									@Override
									public int compare(Size lhs, Size rhs)
									{
										return lhs.width * lhs.height - rhs.width * rhs.height;
									}
								});

								// A request no larger than the smallest size gets the smallest
								// size.
								if (imgWidth * imgHeight <= supportedPictureSizes.get(0).width
										* supportedPictureSizes.get(0).height)
								{

									imgWidth = supportedPictureSizes.get(0).width;
									imgHeight = supportedPictureSizes.get(0).height;

								}
								else if (imgWidth * imgHeight < supportedPictureSizes.get(supportedPictureSizes.size() - 1).width
										* supportedPictureSizes.get(supportedPictureSizes.size() - 1).height)
								{

									// Example with the default 960x640 (614400 px) and sizes
									// 640x480, 1280x720 and 1920x1080: 614400 lies between 307200
									// and 2073600, so the loop stops at 1280x720 (921600), the
									// first area that is at least 614400.
									for (Size size : supportedPictureSizes)
									{

										if (size.width * size.height >= imgWidth * imgHeight)
										{

											imgWidth = size.width;
											imgHeight = size.height;

											break;

										}

									}

								}
								else
								{

									// Requests at or above the largest area get the largest size.
									imgWidth = supportedPictureSizes.get(supportedPictureSizes.size() - 1).width;
									imgHeight = supportedPictureSizes.get(supportedPictureSizes.size() - 1).height;

								}
							}

							LogUtils.d(TAG, imgWidth + "<===拍照图片分辨率===>" + imgHeight);

							// imgWidth and imgHeight keep the chosen size, so the next openCamera
							// starts its search from it rather than from 960x640.
							parameters.setPictureSize(imgWidth, imgHeight);
						}

					}
					else
					{
						parameters.setPreviewSize(videoWidth, videoHeight);
					}
					mCamera.setParameters(parameters);
				}
				else
				{
					LogUtils.d(TAG, "获取参数失败parameters=====>" + parameters);
				}

				// 目前只简单处理了摄影模式的逻辑
				state = STATE_IDLE;
			}
			else
			{
				// Reached when open threw or gave no camera; the state stays IN_OPERATION.
				if (onStateChangedListener != null)
				{
					onStateChangedListener.onCameraFail();
				}
			}
		}
	}

	public int getVideoWidth()
	{
		return videoWidth;
	}

	public int getVideoHeight()
	{
		return videoHeight;
	}

	public int getPreviewWidth()
	{
		return previewWidth;
	}

	public void setPreviewWidth(int previewWidth)
	{
		this.previewWidth = previewWidth;
	}

	public int getPreviewHeight()
	{
		return previewHeight;
	}

	public void setPreviewHeight(int previewHeight)
	{
		this.previewHeight = previewHeight;
	}

	/**
	 * Picks the supported size with the smallest squared distance to the current previewWidth and
	 * previewHeight, and ties keep the earlier entry. The list must be non-empty. Example: target
	 * 1280x720 against 1280x960 (0+57600 = 57600) and 1920x1080 (409600+129600 = 539200) picks
	 * 1280x960. Unless the preview setters were called first, the target is 0x0 and the size
	 * nearest that wins.
	 */
	public void adjustPreviewSize(List<Size> previewSizes)
	{
		// 遍历分辨率，取与当前预览尺寸距离最近的第一个
		long minDistance = Long.MAX_VALUE;
		Size bestSize = null;
		for (Size s : previewSizes)
		{
			long distance = (long) (Math.pow(previewWidth - s.width, 2) + Math.pow(previewHeight - s.height, 2));
			if (distance < minDistance)
			{
				minDistance = distance;
				bestSize = s;
			}
		}

		previewWidth = bestSize.width;
		previewHeight = bestSize.height;
	}

	public int getVideoFrameRate()
	{
		return videoFrameRate;
	}

	public void setVideoFrameRate(int videoFrameRate)
	{
		this.videoFrameRate = videoFrameRate;
	}

	/**
	 * Holds an action and an error code that starts at -1; as an inner class it needs an outer
	 * MediaRecorderManager instance to be created.
	 */
	public class ActionResult
	{
		/**
		 * the action on which the error happened;
		 */
		public int action;
		/**
		 * the eroor code;
		 */
		public int errorCode = -1;
	}

	@SuppressLint("NewApi")
	public void startRecord()
	{
		LogUtils.d(TAG, "startRecord=====>");
		// Runs only from PREVIEWING; any other state returns without notice.
		if (state == STATE_PREVIEWING)
		{
			// Stopping the preview moves the state to IDLE, which lets the failure path below
			// restart it through startPreviewDisplay.
			stopPreviewDisplay();

			if (mCamera == null)
			{
				if (onStateChangedListener != null)
				{
					onStateChangedListener.onCameraFail();
				}
			}
			else
			{// 前提是已经打开相机，否则直接会导致闪退
				if (onStateChangedListener != null)
				{
					// The listener hears ACTION_START_RECORD before the recorder is prepared, so
					// it is told even when starting later fails.
					onStateChangedListener.onStateChanged(ACTION_START_RECORD);
				}
				mMediaRecorder = new MediaRecorder();

				// unlock hands the camera over to the recorder and must come before setCamera;
				// lock takes it back after the recorder is released.
				mCamera.unlock();

				mMediaRecorder.setCamera(mCamera);

				// MediaRecorder requires this order: sources, then output format, then encoders,
				// size, rate and bit rate, then output file, then prepare.
				mMediaRecorder.setAudioSource(mAudioSource);
				mMediaRecorder.setVideoSource(mVideoSource);
				mMediaRecorder.setOutputFormat(mOutPutFormat);
				mMediaRecorder.setAudioEncoder(mAudioEncoder);
				mMediaRecorder.setVideoEncoder(mVideoEncoder);

				mMediaRecorder.setVideoFrameRate(videoFrameRate);
				mMediaRecorder.setVideoSize(videoWidth, videoHeight);
				// 根据视屏分辨率大小增加码率
				int bitRate = (int) (videoWidth * videoHeight * videoFrameRate * bitRatePerPixel);
				LogUtils.d(TAG, "bitRate=====>" + bitRate);
				// With the defaults the bit rate is 640*480*15*0.1 = 460800 bits per second,
				// computed in float before the cast to int.
				mMediaRecorder.setVideoEncodingBitRate(bitRate);

				mMediaRecorder.setOnErrorListener(new RecorderErrorListener());

				mMediaRecorder.setOutputFile(mOutPutFile);

				if (sdkVersion >= 9)
				{
					mMediaRecorder.setOrientationHint(mOrientation);
				}

				// Throws NullPointerException if setmSurfaceView was never called.
				mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

				try
				{
					// A prepare failure is reported to the listener but does not return early, so
					// start below still runs and takes its own failure path.
					mMediaRecorder.prepare();
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
					if (onStateChangedListener != null)
					{
						onStateChangedListener.onError(e);
					}
				}
				catch (IOException e)
				{
					if (onStateChangedListener != null)
					{
						onStateChangedListener.onError(e);
					}
					e.printStackTrace();
				}

				try
				{
					mMediaRecorder.start();
					// only if recording is starting success then change state to
					// recording
					state = STATE_RECORDING;
				}
				catch (Exception e)
				{
					// Failure path: tear down the recorder, lock the camera back and restart the
					// preview, which works because the state is still IDLE here.
					e.printStackTrace();
					if (activity != null)
					{
						ToastUtils.showLongToast(activity, "录像失败，暂不支持您的机型，请从本地选择视频上传~");
					}
					mMediaRecorder.reset();
					mMediaRecorder.release();
					mMediaRecorder = null;
					mCamera.lock();
					startPreviewDisplay();
				}

			}
		}
	}

	public void stopRecord()
	{
		LogUtils.d(TAG, "stopRecord=====>");
		// Does nothing unless the state is RECORDING.
		if (state == STATE_RECORDING)
		{
			if (mMediaRecorder != null)
			{
				try
				{
					// When stop fails, the output path is cleared so getmOutPutFile returns null
					// for this take.
					mMediaRecorder.stop();
				}
				catch (Exception e)
				{
					// 停止录像失败时清空录像文件
					e.printStackTrace();
					setmOutPutFile(null);
				}
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				// Takes the camera back from the recorder before the preview is restarted.
				mCamera.lock();
			}
			// 无论是否录像成功都要回调onStateChanged方法
			state = STATE_IDLE;
			startPreviewDisplay();

			if (onStateChangedListener != null)
			{
				onStateChangedListener.onStateChanged(ACTION_STOP_RECORD);
			}
		}
	}

	/**
	 * default equals to MODE_PICTURE;
	 * 
	 * @param mode
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void reOpen()
	{
		// Full restart: stop the preview, release the current camera, open again with the current
		// mCameraID and mode, then preview. setmCameraID and setMode only take effect through such
		// a new openCamera.
		stopPreviewDisplay();
		if (mCamera != null)
		{
			mCamera.release();
			mCamera = null;
		}

		openCamera();

		startPreviewDisplay();
	}

	public List<Integer> getSupportFrameRate()
	{
		List<Integer> supportFrameRate = null;

		// Returns null when no camera is open.
		if (mCamera != null)
		{
			Parameters parameters = mCamera.getParameters();
			supportFrameRate = parameters.getSupportedPreviewFrameRates();
		}

		return supportFrameRate;
	}

	public boolean isFrameRateSupported(int frameRate)
	{
		boolean isSupported = false;
		if (mCamera != null)
		{
			Parameters parameters = mCamera.getParameters();
			List<Integer> supportFrameRate = parameters.getSupportedPreviewFrameRates();
			if (supportFrameRate != null)
			{
				// Boxes the value so indexOf compares Integer objects with equals.
				isSupported = supportFrameRate.indexOf(Integer.valueOf(frameRate)) != -1 ? true : false;
			}
		}
		return isSupported;
	}

	public void startSmoothZoom(int level)
	{
		// Needs an open camera; the requested level is clamped to the driver's maximum zoom.
		Parameters parameters = mCamera.getParameters();
		int maxZoom = parameters.getMaxZoom();
		mCamera.startSmoothZoom(Math.min(level, maxZoom));
	}

	@SuppressLint("NewApi")
	public List<Size> getSupportVideoSizes()
	{
		List<Size> supportedSize = null;

		// Returns null when no camera is open.
		if (mCamera != null)
		{
			Parameters parameters = mCamera.getParameters();

			supportedSize = parameters.getSupportedVideoSizes();
		}

		return supportedSize;
	}

	public void setListener(OnStateChangedListener OnStateChangedListener)
	{
		this.onStateChangedListener = OnStateChangedListener;
	}

	/**
	 * onStateChanged gets ACTION_* constants; in this class only ACTION_START_RECORD and
	 * ACTION_STOP_RECORD are sent.
	 */
	public interface OnStateChangedListener
	{
		void onStateChanged(int action);

		void onError(Exception e);

		void onCameraError(int error, Camera camera);

		void onCameraFail();
	}

	public void setmAudioSource(int mAudioSource)
	{
		this.mAudioSource = mAudioSource;
	}

	public void setmVideoSource(int mVideoSource)
	{
		this.mVideoSource = mVideoSource;
	}

	public void setmOutPutFormat(int mOutPutFormat)
	{
		this.mOutPutFormat = mOutPutFormat;
	}

	public void setmAudioEncoder(int mAudioEncoder)
	{
		this.mAudioEncoder = mAudioEncoder;
	}

	public void setmVideoEncoder(int mVideoEncoder)
	{
		this.mVideoEncoder = mVideoEncoder;
	}

	public void setmOutPutFile(String mOutPutFile)
	{
		this.mOutPutFile = mOutPutFile;
	}

	public String getmOutPutFile()
	{
		return mOutPutFile;
	}

	public void setmCameraID(int mCameraID)
	{
		// Read only by openCamera on API 9 and later, so it needs reOpen to affect a camera that
		// is already open.
		this.mCameraID = mCameraID;
	}

	public String getFlashMode()
	{
		String flashMode = "";
		// Reads the parameters twice; with no camera it returns the initial value and reports
		// onCameraFail.
		if (mCamera != null)
		{
			if (null != mCamera.getParameters())
			{
				flashMode = mCamera.getParameters().getFlashMode();
			}
		}
		else
		{
			if (onStateChangedListener != null)
			{
				onStateChangedListener.onCameraFail();
			}
		}
		return flashMode;
	}

	public void asynOpenCamera()
	{
		// Delegates straight to openCamera on the calling thread.
		openCamera();
	}

	/**
	 * 停止预览
	 */
	public void stopPreviewDisplay()
	{
		// Acts only from PREVIEWING, so calling it while idle or recording has no effect.
		if (state == STATE_PREVIEWING)
		{
			if (mCamera != null)
			{
				mCamera.stopPreview();
				state = STATE_IDLE;
			}
			else
			{
				if (onStateChangedListener != null)
				{
					onStateChangedListener.onCameraFail();
				}
			}
		}
	}

	/**
	 * 开始预览
	 */
	public void startPreviewDisplay()
	{
		// Acts only from IDLE with an open camera; if setPreviewDisplay or startPreview throws,
		// the state stays IDLE and onError is called.
		if (state == STATE_IDLE && mCamera != null)
		{
			try
			{
				mCamera.setPreviewDisplay(mSurfaceView.getHolder());

				mCamera.startPreview();

				state = STATE_PREVIEWING;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (onStateChangedListener != null)
				{
					onStateChangedListener.onError(e);
				}
			}
		}
	}

	public void perpareRelese()
	{
		// Makes openCamera ignore calls, and keeps startPreviewDisplay, stopPreviewDisplay,
		// startRecord, stopRecord and tackPicture from acting until the state changes.
		state = STATE_IN_OPERATION;
	}

	/**
	 * Action codes passed to onStateChanged.
	 */
	public static final int ACTION_START_RECORD = 0;
	public static final int ACTION_STOP_RECORD = 1;
	public static final int ACTION_START_PERVIEW = 2;
	public static final int ACTION_STOP_PERVIEW = 3;
	public static final int ACTION_OPEN_CAMERA = 5;
	public static final int ACTION_STOP_RECORD_AND_STOP_PERVIEW = 6;
	public static final int ACTION_TAKE_PICTURE = 7;

	public static final int ERROR_CODE_OUTPUT_FILE_UNUSEABLE = 0;
	public static final int ERROR_CODE_UNKNOW_EXCEPITON = 1;

	public class RecorderErrorListener implements OnErrorListener
	{

		@Override
		public void onError(MediaRecorder mr, int what, int extra)
		{
			String errorWhat = null;

			// Recorder errors are only logged here; the listener is not told about them.
			switch (what)
			{
			case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
				errorWhat = "MEDIA_RECORDER_ERROR_UNKNOWN";
				break;
			default:
				errorWhat = Integer.toString(what);
				break;
			}

			LogUtils.d(TAG, String.format("MediaRecorder error occured: %s,%d", errorWhat, extra));
		}

	}

	/**
	 * 设置录像宽度
	 * 
	 * @param width
	 */
	private void setVideoWidth(int width)
	{
		this.videoWidth = width;
	}

	/**
	 * 设置录像高度
	 * 
	 * @param height
	 */
	private void setVideoHeight(int height)
	{
		this.videoHeight = height;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public void setVideoSize(int width, int height)
	{
		setVideoWidth(width);
		setVideoHeight(height);
	}

	/**
	 * @param mSurfaceView
	 *            if mSurfaceView equals null, a
	 *            NullPointerException will be thrown
	 */
	public void setmSurfaceView(SurfaceView mSurfaceView)
	{
		if (mSurfaceView == null)
		{
			throw new NullPointerException("SurfaceView must not be null");
		}
		this.mSurfaceView = mSurfaceView;
	}

	public void setFormatType(int formatType)
	{
		// Each format is paired with encoders it can hold: MPEG_4 with AAC and H.264, 3GPP with
		// AMR-NB and H.263; any other value throws.
		switch (formatType)
		{
		case FORMATE_TYPE_MP4:
			mOutPutFormat = MediaRecorder.OutputFormat.MPEG_4;
			mAudioEncoder = MediaRecorder.AudioEncoder.AAC;
			mVideoEncoder = MediaRecorder.VideoEncoder.H264;
			break;

		case FORMATE_TYPE_3GP:
			mOutPutFormat = MediaRecorder.OutputFormat.THREE_GPP;
			mAudioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
			mVideoEncoder = MediaRecorder.VideoEncoder.H263;
			break;
		default:
			throw new IllegalArgumentException("format type should be FORMATE_TYPE_MP4(" + FORMATE_TYPE_MP4 + ")|FORMATE_TYPE_3GP(" + FORMATE_TYPE_3GP + ")");
		}
	}

	public int getFormatType()
	{
		// Returns the MediaRecorder.OutputFormat value, not the FORMATE_TYPE_* constant given to
		// setFormatType.
		return mOutPutFormat;
	}

	/**
	 * 释放MediaRecorderManager里的所有成员资源
	 */
	public void release()
	{
		try
		{
			// The listener and surface are cleared first, so the catch below finds no listener and
			// only prints the trace. With the state back at IDLE, setmSurfaceView and
			// asynOpenCamera are needed again before any preview.
			onStateChangedListener = null;
			mSurfaceView = null;
			if (mCamera != null)
			{
				mCamera.release();
				mCamera = null;
			}
			if (mMediaRecorder != null)
			{
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			state = STATE_IDLE;
		}

		catch (Exception e)
		{
			e.printStackTrace();
			if (onStateChangedListener != null)
			{
				onStateChangedListener.onError(e);
			}
		}
	}

	/**
	 * 拍照
	 */
	public void tackPicture()
	{
		if (mCamera != null)
		{
			// Needs PREVIEWING; the state is not changed here, so it stays PREVIEWING until the
			// JPEG callback sets IDLE and restarts the preview.
			if (state == STATE_PREVIEWING)
			{
				LogUtils.d(TAG, "mOrientation=====>" + mOrientation);
				Camera.Parameters parameters = mCamera.getParameters();

				if (parameters != null)
				{
					// The rotation is written before each shot so the JPEG follows the latest
					// mOrientation.
					parameters.setRotation(mOrientation);
					mCamera.setParameters(parameters);
				}
				// Passes this as the shutter callback, no raw callback, and mPictureCallbackJpeg
				// for the compressed data.
				mCamera.takePicture(this, null, mPictureCallbackJpeg);
			}
		}
		else
		{
			if (onStateChangedListener != null)
			{
				onStateChangedListener.onCameraFail();
			}
		}
	}

	/**
	 * 支持自动聚焦时先聚焦再拍照，否则直接拍照
	 * 
	 * @param customize
	 */
	public void tackPicture(boolean customize)
	{
		// Uses the field refreshed in openCamera; with auto focus the photo is taken later from
		// onAutoFocus.
		if (isAutoForceEnable)
		{
			if (mCamera != null)
			{
				mCamera.autoFocus(this);
			}
		}
		else
		{
			tackPicture();
		}
	}

	public boolean isAutoForceEnable()
	{

		// Asks the driver on every call; with no camera it reports onCameraFail and returns false.
		boolean isAutoForceEnable = false;
		if (mCamera != null)
		{
			Parameters parameters = mCamera.getParameters();
			if (null != parameters)
			{
				List<String> supportForceModes = parameters.getSupportedFocusModes();
				if (supportForceModes != null && supportForceModes.contains(Parameters.FOCUS_MODE_AUTO))
				{
					isAutoForceEnable = true;
				}
			}
		}
		else
		{
			if (onStateChangedListener != null)
			{
				onStateChangedListener.onCameraFail();
			}
		}
		return isAutoForceEnable;
	}

	public void autoForce()
	{
		if (mCamera != null)
		{
			// Every focus result also triggers tackPicture through onAutoFocus, which takes a
			// photo when the state is PREVIEWING.
			mCamera.autoFocus(this);
		}
		else
		{
			if (onStateChangedListener != null)
			{
				onStateChangedListener.onCameraFail();
			}
		}
	}

	/**
	 * 对焦完成后拍照
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		LogUtils.d(TAG, "自动对焦完成=====>");
		// The photo is taken whether focusing succeeded or not.
		tackPicture();
		if (mCamera != null)
		{
			mCamera.cancelAutoFocus();// 聚焦完成后调用cancelAutoFocus()恢复聚焦状态
		}
	}

	@Override
	public void onShutter()
	{
	}

	public MediaRecorderManager(Activity activity)
	{
		// The activity is used only to show a toast when recording fails to start.
		this.activity = activity;

		mPictureCallbackJpeg = new PictureCallback()
		{

			@Override
			public void onPictureTaken(byte[] data, Camera camera)
			{
				if (mTakePictureCallBack != null)
				{
					mTakePictureCallBack.onTakePicture(data, camera);
				}
				// takePicture stops the preview, so the state is set back to IDLE to let
				// startPreviewDisplay run again.
				state = STATE_IDLE;
				startPreviewDisplay();
			}
		};

		mPictureCallbackRaw = new PictureCallback()
		{

			@Override
			public void onPictureTaken(byte[] data, Camera camera)
			{

			}
		};
	}

	public void reSetSurface(SurfaceHolder holder)
	{
		// mMediaRecorder is non-null only between a successful startRecord and stopRecord, so this
		// must be called while recording.
		mMediaRecorder.setPreviewDisplay(holder.getSurface());
	}

	public interface TakePictureCallBack
	{
		void onTakePicture(byte[] data, Camera camera);
	}

}
