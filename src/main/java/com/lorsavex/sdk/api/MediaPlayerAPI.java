/*
 * Holds the Java side of a native media player: a single instance, declarations of the native
 * player functions, and two optional listeners. The three-argument PlayStatusNativeCallback routes
 * integer status codes to those listeners. Three error codes go to the live listener with text
 * from getErrorMsgByType, the buffering codes go only to the record listener, and prepared goes to
 * both. Codes with no case, and codes whose target listener is null, are logged and ignored. Each
 * setter replaces a single listener reference, and passing null disconnects it.
 */
package com.lorsavex.sdk.api;

import android.view.Surface;

import com.lorsavex.sdk.util.CLog;

class MediaPlayerAPI {

    // 返回码
    public static final int PLAYER_RESULT_ERROR = -1;
    public static final int PLAYER_MSG_NORMAL = 0;
    public static final int PLAYER_MSG_NO_INIT_FAIL = -1001;
    public static final int PLAYER_MSG_SUBSCRIBE_FAILED = -1000;
    public static final int PLAYER_MSG_VIDEO_BUFFER_END = -3999;
    public static final int PLAYER_MSG_VIDEO_BUFFER_PERCENT = -2999;
    public static final int PLAYER_MSG_VIDEO_BUFFER_BEGIN = -1999;
    public static final int PLAYER_MSG_RECORD_ENDSTREAM = -988;
    public static final int PLAYER_MSG_RECORD_INVALID_FILE = -987;
    public static final int PLAYER_MSG_RECORD_ERROR = -989;

    public static final int PLAYER_MSG_VIDEO_RESOLUTION = -998;

    public static final int AUDIO_LIVE_TYPE_SEND = 1;
    public static final int AUDIO_LIVE_TYPE_RECEIVE = 2;

    public static final int STREAM_TYPE_ALL = 0x1000001;
    public static final int STREAM_TYPE_CUSTOME = 0x1000002;
    public static final int STREAM_TYPE_RTMP = 0x1000003;
    public static final int STREAM_TYPE_RECORD = 0x1000004;

    public static final int PLAYER_MSG_UDP_DISCONNECT = -974; // 私有协议连接中断
    public static final int PLAYER_MSG_RTMP_RECIVE_ERROR = -976; // Rtmp接收数据失败
    public static final int PLAYER_MSG_PREPARED = -975;
    public static final int PLAYER_MSG_RECORD_TIMER = -977;
    public static final int PLAYER_MSG_SESSION_CONNECTED = -978;

    public static final int PLAYER_MSG_DATASOURCE_FAILED = -973;

    /**
     * Created eagerly when the class is loaded; getInstance always returns this same object.
     */
    private static MediaPlayerAPI mMediaAPI = new MediaPlayerAPI();

    /**
     * Only one live listener at a time; LivePlayer sets it on play and clears it to null on stop.
     */
    private OnLiveCallbackListener onLiveCallbackListener;

    private IRecordPlayeCallbackListener mRecordPlayeCallbackListener;

    public static MediaPlayerAPI getInstance() {
        return mMediaAPI;
    }

    /**
     * Example: message -975 with messagePara1 1200 calls onPrepared(1200) on the live listener and
     * onPlayPrepared(1200) on the record listener, skipping whichever is null. messagePara2 is
     * only logged.
     */
    public void PlayStatusNativeCallback(int message, int messagePara1, int messagePara2) {
        CLog.v("message=" + message + ":messagePara1=" + messagePara1 + ":messagePara2=" + messagePara2);

        switch (message) {

            case PLAYER_MSG_UDP_DISCONNECT:
                if (onLiveCallbackListener != null) {
                    onLiveCallbackListener.onPlayError(message, getErrorMsgByType(message));
                }
                break;

            case PLAYER_MSG_VIDEO_BUFFER_BEGIN:
                if (mRecordPlayeCallbackListener != null) {
                    mRecordPlayeCallbackListener.onBufferStart();
                }
                break;
            case PLAYER_MSG_VIDEO_BUFFER_PERCENT:
                // The buffering percentage is taken from messagePara1.
                if (mRecordPlayeCallbackListener != null) {
                    mRecordPlayeCallbackListener.onBuffering(messagePara1);
                }
                break;
            case PLAYER_MSG_VIDEO_BUFFER_END:
                if (mRecordPlayeCallbackListener != null) {
                    mRecordPlayeCallbackListener.onBufferEnd();
                }
                break;

            case PLAYER_MSG_RTMP_RECIVE_ERROR:
                if (onLiveCallbackListener != null) {
                    onLiveCallbackListener.onPlayError(message, getErrorMsgByType(message));
                }
                break;
            case PLAYER_MSG_PREPARED:
                if (onLiveCallbackListener != null) {
                    onLiveCallbackListener.onPrepared(messagePara1);
                }
                if (mRecordPlayeCallbackListener != null) {
                    mRecordPlayeCallbackListener.onPlayPrepared(messagePara1);
                }
                break;

            case PLAYER_MSG_DATASOURCE_FAILED:
                if (onLiveCallbackListener != null) {
                    onLiveCallbackListener.onPlayError(message, getErrorMsgByType(message));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives text only for the three error codes that the dispatcher forwards; any other type
     * yields an empty string.
     */
    public String getErrorMsgByType(int type) {
        String errorMsg = "";

        switch (type) {
            case PLAYER_MSG_UDP_DISCONNECT:
                errorMsg = "私有协议连接中断";
                break;

            case PLAYER_MSG_RTMP_RECIVE_ERROR:
                errorMsg = "rtmp接收数据失败";
                break;

            case PLAYER_MSG_DATASOURCE_FAILED:
                errorMsg = "数据源错误";
                break;

            default:
                break;
        }

        return errorMsg;
    }

    public void setRecordNativeCallbackListener(IRecordPlayeCallbackListener playerMediator) {
        mRecordPlayeCallbackListener = playerMediator;
    }

    public void setOnLiveCallbackListener(OnLiveCallbackListener preparedListener) {
        onLiveCallbackListener = preparedListener;
    }

    /**
     * Native methods need the player library to be loaded; if it is not, each call throws
     * UnsatisfiedLinkError, which LivePlayer catches only around the status hook.
     */
    public native String getDebugInfo();

    /**
     * One-argument native overload; LivePlayer passes 1 when starting a live session and 0 when
     * clearing it.
     */
    public native void PlayStatusNativeCallback(int isDisconnect);

    public native String getStreamMediaParam(int type);

    public native int Snapshot(String pic);

    public native int OpenRecord(String filePath);

    public native void CloseRecord();

    public native int InitSurface(Surface surface, int width, int height);

    public native void UninitSurface();

    public native void DrawVideo();

    public native int OpenAudioPlayer();

    public native void CloseAudioPlayer();

    public native int OpenVideoPlayer();

    public native void CloseVideoPlayer();

    public native void Play();

    public native void Pause();

    public native void SetScale(float factor);

    public native float GetScale();

    public native int SetVolume(int dest);

    public native int GetVolume();

    public native int GetPlayPos();

    /**
     * Implemented by LivePlayer, which forwards both events to its main-thread handler.
     */
    public interface OnLiveCallbackListener {
        void onPrepared(int code);

        void onPlayError(int type, String message);
    }

    /**
     * Set through setRecordNativeCallbackListener; the dispatcher calls its buffering and prepared
     * methods.
     */
    public interface IRecordPlayeCallbackListener {
        void onBuffering(int percent);

        void onBufferStart();

        void onBufferEnd();

        void onPlayFinshed();

        void onPlayError(int type, String message);

        void onPlayPrepared(int prepared);
    }
}
