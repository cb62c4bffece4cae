/*
 * Connects to a live stream through PlatformAPI and MediaPlayerAPI, and reports progress to one
 * OnPlayingListener on the main thread. Each play overload runs on a WorkThreadScanner task. It
 * installs a native callback listener, posts a preparing notice, timestamps the start, connects,
 * then posts either a connecting or a connect-error notice. Native prepared and error callbacks
 * are turned into messages for mUIHandler, so every listener call happens on the main looper. stop
 * disconnects, detaches the callback and drops queued status messages. A separate talk path
 * captures microphone PCM with AudioRecord and pushes it to PlatformAPI in self-resubmitting tasks
 * until stopTalk sets mStopRecord.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.FileUtil;
import com.lorsavex.sdk.util.ImageUtil;

import java.io.File;

class LivePlayer implements ILivePlayer {

    /**
     * Native calls return an int, and only this value counts as success; any other result takes
     * the failure branch.
     */
    private static final int RETURN_SUCCESS = 0;
    /**
     * The what-codes that mUIHandler switches on; each one maps to a single OnPlayingListener
     * callback.
     */
    private static final int MSG_PLAY_CONNECT_ERROR = 1;
    private static final int MSG_PLAY_PREPAREING = 10000;
    private static final int MSG_PLAY_CONNECTTING = 10001;
    private static final int MSG_PLAY_PREPARED = 10002;
    private static final int MSG_PLAY_OFFLINE = 10003;
    private static final int MSG_PLAY_STOPING = 10004;
    private static final int MSG_PLAY_ERROR = 10005;

    /**
     * Read on the main thread inside handleMessage; while it is null, every status message is
     * consumed without notifying anyone.
     */
    OnPlayingListener mOnLivingListener;

    private Context mContext;
    private Handler mUIHandler;

    /**
     * Written on the worker thread just before the connect call; it is the baseline for the
     * elapsed time given to onLiving.
     */
    private long mStartTime;

    /**
     * Set when the native side reports prepared; onLiving receives this minus mStartTime.
     */
    private long mPreparedTime;

    /**
     * Passes 0 to the native status hook, then detaches the Java listener so later native prepared
     * or error events no longer reach mUIHandler.
     */
    private void clearPlayer() {
        try {
            MediaPlayerAPI.getInstance().PlayStatusNativeCallback(0);
        } catch (UnsatisfiedLinkError e) {
            // The native player library is not loaded on this host (see NewBaiDuLiveActivity).
        }
        MediaPlayerAPI.getInstance().setOnLiveCallbackListener(null);
    }

    /**
     * Passes 1 to the native status hook and installs a listener whose methods only post messages.
     * Because of that, onPrepared and onPlayError reach OnPlayingListener on the main looper
     * whatever thread they arrive on.
     */
    private void initPlayer() {
        try {
            MediaPlayerAPI.getInstance().PlayStatusNativeCallback(1);
        } catch (UnsatisfiedLinkError e) {
            // The native player library is not loaded on this host (see NewBaiDuLiveActivity).
        }
        MediaPlayerAPI.getInstance().setOnLiveCallbackListener(new MediaPlayerAPI.OnLiveCallbackListener() {
            @Override
            public void onPrepared(int time) {
                mPreparedTime = System.currentTimeMillis();

                CLog.v("time mPreparedTime :" + mPreparedTime);

                // The native time travels as arg1, but the handler ignores it and reports the
                // locally measured mPreparedTime minus mStartTime.
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_PREPARED, time, 0));
            }

            @Override
            public void onPlayError(int type, String extra) {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_ERROR, new IPlayer.PlayError(type, extra)));
            }
        });
    }

    public LivePlayer(Context context) {
        mContext = context;
        // Bound to the context's main looper, so every case below runs on the UI thread, in the
        // order the messages were posted.
        mUIHandler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                CLog.v("msg.what:" + msg.what);

                switch (msg.what) {
                    case MSG_PLAY_CONNECT_ERROR:
                        if (mOnLivingListener != null) {
                            // A failed connect call carries no native code, so it is reported with
                            // type 0 and a fixed message.
                            IPlayer.PlayError playError = new IPlayer.PlayError(0, "连接失败");

                            mOnLivingListener.onError(playError.type, playError.extra);
                        }
                        break;
                    case MSG_PLAY_PREPAREING:
                        if (mOnLivingListener != null) {
                            mOnLivingListener.onPreparing();
                        }
                        break;
                    case MSG_PLAY_CONNECTTING:
                        if (mOnLivingListener != null) {
                            mOnLivingListener.onConnecting();
                        }
                        break;
                    case MSG_PLAY_PREPARED:
                        if (mOnLivingListener != null) {
                            CLog.v("time mPreparedTime1 :" + (System.currentTimeMillis() - mStartTime));

                            // Example: mStartTime 1000 and mPreparedTime 3500 give onLiving(2500),
                            // the milliseconds from connect start to prepared.
                            mOnLivingListener.onLiving(mPreparedTime - mStartTime);
                        }
                        break;
                    case MSG_PLAY_OFFLINE:
                        if (mOnLivingListener != null) {
                            mOnLivingListener.onDeviceOffline();
                        }
                        break;
                    case MSG_PLAY_STOPING:
                        if (mOnLivingListener != null) {
                            mOnLivingListener.onStoping();
                        }
                        break;
                    case MSG_PLAY_ERROR:
                        if (mOnLivingListener != null) {
                            // The cast holds because onPlayError is the only place that posts
                            // MSG_PLAY_ERROR, and it always attaches a PlayError.
                            IPlayer.PlayError playError = (IPlayer.PlayError) msg.obj;

                            mOnLivingListener.onError(playError.type, playError.extra);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void snapshot(final String snapPath, final String name, final IPlayer.OnSnapshotListener listener) {
        // Runs on a worker task, so the snapshot listener is called on that worker thread, not on
        // the main thread.
        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                boolean result;

                long space = FileUtil.getInstance().calcAvailableSpare();

                // Fails fast with -103 when calcAvailableSpare reports less than 10, before the
                // native snapshot is attempted.
                if (space < 10) {
                    if (listener != null) {
                        listener.onSnapshotFail(-103);
                    }
                    return;
                }

                // Example: snapPath "/sdcard/snap" and name "a" give "/sdcard/snap/a.bmp".
                String savaPath = snapPath + File.separator + name + ".bmp";

                result = MediaPlayerAPI.getInstance().Snapshot(savaPath) == RETURN_SUCCESS;

                if (result) {
                    boolean ret = ImageUtil.bitmap2jpeg(savaPath);
                    if (ret) {
                        // The reported path is derived by swapping the extension, so
                        // "/sdcard/snap/a.bmp" becomes "/sdcard/snap/a.jpg"; that path is added to
                        // the gallery before success is reported.
                        String jpegPath = savaPath.replace(".bmp", ".jpg");
                        FileUtil.getInstance().updateGallery(jpegPath, mContext);
                        if (listener != null) {
                            listener.onSnapshotSuccess(jpegPath);
                        }
                    } else if (listener != null) {
                        listener.onSnapshotFail(-104);
                    }
                } else {
                    // A native failure may leave a partial bitmap behind, so it is deleted before
                    // -102 is reported; a failed JPEG conversion reports -104 instead.
                    File snapFile = new File(savaPath);
                    if (snapFile.exists()) {
                        snapFile.delete();
                    }
                    if (listener != null) {
                        listener.onSnapshotFail(-102);
                    }
                }
            }
        });
    }

    @Override
    public boolean startLocalRecord(String filePath) {
        // Runs synchronously on the caller's thread, unlike play and snapshot, and is true only
        // when OpenRecord returns 0.
        return MediaPlayerAPI.getInstance().OpenRecord(filePath) == RETURN_SUCCESS;
    }

    @Override
    public void stopLocalRecord() {
        MediaPlayerAPI.getInstance().CloseRecord();
    }

    /**
     * Set on the caller's thread by each play overload: Rtmp for the overloads that take an rtmp
     * URL, Customprotocol for the others.
     */
    LiveType mLiveType;

    @Override
    public void play(final String cid, final String rtmp) {

        mLiveType = LiveType.Rtmp;

        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                // The callback listener is installed before connecting, so a prepared or error
                // event raised during the connect is not lost.
                initPlayer();

                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_PREPAREING));

                // Stamped after the preparing notice is queued and right before the blocking
                // connect call, so the onLiving time includes connection setup.
                mStartTime = System.currentTimeMillis();

                // Success only means the connection call returned 0; onLiving comes later, once
                // the native prepared event arrives.
                int result = PlatformAPI.getInstance().ConnectPublicLive(cid, rtmp);

                CLog.v("ConnectPublicLive -cid:" + cid + " -rtmp:" + rtmp + " -result:" + result);

                if (result != RETURN_SUCCESS) {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_CONNECT_ERROR));
                } else {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_CONNECTTING));
                }
            }
        });
    }

    @Override
    public void play(final String cid) {

        mLiveType = LiveType.Customprotocol;

        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                initPlayer();

                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_PREPAREING));

                mStartTime = System.currentTimeMillis();

                CLog.v("ConnectPrivateLive  begin -cid:" + cid);

                int result = PlatformAPI.getInstance().ConnectPrivateLive(cid);

                CLog.v("ConnectPrivateLive  -cid:" + cid + " result:" + result);

                if (result != RETURN_SUCCESS) {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_CONNECT_ERROR));
                } else {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_CONNECTTING));
                }
            }
        });
    }


    @Override
    public void play(final String cid, final String rtmp, final short bufferTime) {

        mLiveType = LiveType.Rtmp;

        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                initPlayer();

                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_PREPAREING));

                mStartTime = System.currentTimeMillis();

                int result = PlatformAPI.getInstance().ConnectPublicLiveEx(cid, rtmp, bufferTime);

                CLog.v("ConnectPublicLiveEx -cid:" + cid + " -rtmp:" + rtmp + " -result:" + result);

                if (result != RETURN_SUCCESS) {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_CONNECT_ERROR));
                } else {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_CONNECTTING));
                }
            }
        });
    }


    @Override
    public void play(final String cid, final short bufferTime) {

        mLiveType = LiveType.Customprotocol;

        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                initPlayer();

                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_PREPAREING));

                mStartTime = System.currentTimeMillis();

                CLog.v("ConnectPrivateLiveEx  begin -cid:" + cid);

                int result = PlatformAPI.getInstance().ConnectPrivateLiveEx(cid, bufferTime);

                CLog.v("ConnectPrivateLiveEx  -cid:" + cid + " result:" + result);

                if (result != RETURN_SUCCESS) {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_CONNECT_ERROR));
                } else {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_CONNECTTING));
                }
            }
        });
    }

    @Override
    public void stop() {
        CLog.v("closeLive0 ");

        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                CLog.v("closeLive1 ");

                mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_PLAY_STOPING));

                // Disconnects first and detaches the callback afterwards, so native events raised
                // during the disconnect can still be queued; the removals below then drop them.
                PlatformAPI.getInstance().Disconnect();

                CLog.v("closeLive2 end");

                clearPlayer();

                // Removes the status messages still queued on the main handler. The stopping notice
                // and a pending delayed stopTalk runnable are kept.
                mUIHandler.removeMessages(MSG_PLAY_CONNECT_ERROR);
                mUIHandler.removeMessages(MSG_PLAY_PREPAREING);
                mUIHandler.removeMessages(MSG_PLAY_CONNECTTING);
                mUIHandler.removeMessages(MSG_PLAY_PREPARED);
                mUIHandler.removeMessages(MSG_PLAY_OFFLINE);
                mUIHandler.removeMessages(MSG_PLAY_ERROR);
            }
        });
    }

    @Override
    public void mute() {
        // Each audio toggle runs on a worker task, and its native return value is ignored.
        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().CloseAudioPlayer();
            }
        });
    }

    @Override
    public void unmute() {
        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                MediaPlayerAPI.getInstance().OpenAudioPlayer();
            }
        });
    }

    /**
     * Used both as the AudioRecord buffer size and as the byte count of each read into audiodata.
     */
    int mBufSize;
    /**
     * Written on the main thread by mStopVoiceRecordRunnable and read by the record loop on worker
     * threads.
     */
    boolean mStopRecord;
    private AudioRecord mRecord;

    int readsize = 0;
    /**
     * Each run handles one chunk and then resubmits itself as a new task instead of looping in
     * place. The chain ends when a read returns 0 or less, or when mStopRecord is seen while the
     * recorder is initialized; in that case the recorder is stopped, released and set to null.
     */
    Runnable mMediaRecordRunnable = new Runnable() {

        @Override
        public void run() {

            if (mStopRecord && mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mRecord.stop();
                mRecord.release();
                mRecord = null;

                CLog.v("mRecord.stop()");

            } else {

                // A null recorder means it was released by a stop or a failed start, so the chain
                // ends here.
                if (mRecord == null) {
                    return;
                }
                readsize = mRecord.read(audiodata, 0, mBufSize);

                PlatformAPI.getInstance().SendDataBuffer(audiodata, readsize, 0L, 2);

                CLog.v("mRecord.read() readsize-" + readsize + " audiodata[0]-" + audiodata[0]);

                if (readsize > 0) {
                    audiodata[0] = 0;
                    WorkThreadScanner.getInstance().excuteTask(mMediaRecordRunnable);
                }
            }
        }
    };

    /**
     * Allocated in startTalk with mBufSize bytes once recording has started, before the first loop
     * task is queued.
     */
    byte[] audiodata;

    /**
     * Posted on mUIHandler by stopTalk, so it can still be cancelled by removeCallbacks in
     * startTalk.
     */
    Runnable mStopVoiceRecordRunnable = new Runnable() {

        @Override
        public void run() {
            mStopRecord = true;
        }
    };

    private void initMediaRecorder() {
        // Captures mono 16-bit PCM from the microphone at 11025 Hz.
        int nAudioSource = MediaRecorder.AudioSource.MIC;// 指定声音来源（麦克风）
        int nSampleRate = 11025;// 音频采样率
        int nChannel = AudioFormat.CHANNEL_IN_MONO;// 指定通道为单声道
        int nEncode = AudioFormat.ENCODING_PCM_16BIT;// 指定采样精度

        mBufSize = AudioRecord.getMinBufferSize(nSampleRate, nChannel, nEncode);

        // Example: a minimum of 1024 is raised to 2048. A negative error return from
        // getMinBufferSize is raised to 2048 as well.
        if (mBufSize < 2048) {
            mBufSize = 2048;
        }

        CLog.v("AudioRecord.getMinBufferSize:" + mBufSize);

        mRecord = new AudioRecord(nAudioSource, nSampleRate, nChannel, nEncode, mBufSize);

    }

    /**
     * Creates the recorder only when none exists, so a later startTalk reuses it until the stop
     * path has released it.
     */
    @Override
    public void startTalk() {
        if (mRecord == null) {
            initMediaRecorder();
        }

        // Cancels a stop that is still pending and clears the flag, so a startTalk within a second
        // of stopTalk keeps the current capture running.
        mUIHandler.removeCallbacks(mStopVoiceRecordRunnable);
        mStopRecord = false;

        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // give up if the recorder failed to initialize
                    if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        mRecord.release();
                        mRecord = null;
                        return;
                    }
                    mRecord.startRecording();

                    CLog.v("mRecord.startRecording()");

                } catch (IllegalStateException e) {
                    // An IllegalStateException from startRecording is only printed, and the buffer
                    // and read loop are still started afterwards.
                    e.printStackTrace();
                }

                audiodata = new byte[mBufSize];

                WorkThreadScanner.getInstance().excuteTask(mMediaRecordRunnable);
            }
        });
    }

    @Override
    public void stopTalk() {
        // The stop flag is set only after 1000 ms, so about another second of audio is read and
        // sent. The recorder is released by the first loop iteration after that.
        mUIHandler.postDelayed(mStopVoiceRecordRunnable, 1000L);
    }

    @Override
    public void setOnPlayingListener(OnPlayingListener onLivingListener) {
        mOnLivingListener = onLivingListener;
    }

    @Override
    public String getDebugInfo() {
        // Calls the native getter twice, once to log the value and once to return it.
        CLog.v(MediaPlayerAPI.getInstance().getDebugInfo());
        return MediaPlayerAPI.getInstance().getDebugInfo();
    }

    @Override
    public String getCurrentDownloadSpeed() {
        return MediaPlayerAPI.getInstance().getStreamMediaParam(1);
    }

    @Override
    public String getAverageDownloadSpeed() {
        return MediaPlayerAPI.getInstance().getStreamMediaParam(5);
    }

    @Override
    public String getPlayerVideoBitRate() {
        return getMediaParam(3);
    }

    @Override
    public String getPlayerAudioBitRate() {
        return getMediaParam(4);
    }

    @Override
    public String getCurrentUploadFrame() {
        return getMediaParam(8);
    }

    @Override
    public String getCurrentUploadSpeed() {
        return getMediaParam(9);
    }

    /**
     * The named getters above delegate here or directly to getStreamMediaParam, each with a fixed
     * type code.
     */
    @Override
    public String getMediaParam(int paramType) {
        return MediaPlayerAPI.getInstance().getStreamMediaParam(paramType);
    }

}
