/*
 * Java facade over the native PlatformAPI for a cloud camera service. It logs in on a worker
 * queue, reports online state, hands out user and device tokens, fetches recorded-video segment
 * lists over HTTP, and starts or stops native record downloads. Platform messages arrive as JSON
 * strings at one internal listener, which routes them by name to the connection and push-message
 * listeners set by the caller. The last fetched segment list and its camera id are cached, so a
 * download for the same camera can skip a second request. The one instance comes from getInstance.
 */
package com.lorsavex.sdk.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorsavex.sdk.util.CLog;
import com.lorsavex.sdk.util.HttpUtil;

public class CloudOpenAPI implements ICloudOpenAPI {

    /**
     * Built on the first getInstance call and reused after that; the private constructor allows no
     * other instance.
     */
    private static CloudOpenAPI mRecordAPI;
    /**
     * Written by the queued login task in startCloudService just before it calls the platform.
     */
    private String mAppID = "";
    /**
     * Caller's push listener; it receives only the Message field of entries named MSG_POPMSG.
     */
    AcceptMessageListener mTopAcceptMessageListener;
    /**
     * The one listener that all three setters register with PlatformAPI. It decodes each JSON
     * string into a CloudMessage and dispatches on its Name. Names other than the three message
     * constants are ignored.
     */
    AcceptMessageListener mAcceptMessageListener = new AcceptMessageListener() {
        @Override
        public void accept(String aMessage) {
            Log.e("MessageNativeCallback", ":aMessage=" + aMessage);
            if (mAcceptMessageListener != null) {
                CloudMessage message = null;
                Gson gson = new Gson();
                try {
                    // Gson fills SrcID, Name and Message from JSON keys of the same names. A JSON
                    // null or empty input yields a null message, which the check below skips.
                    message = gson.fromJson(aMessage, CloudMessage.class);
                    //解析消息内容
                    if (message != null) {
                        if (message.Name.equals(MSG_CONNECTION_ACCEPTED)) {
                            if (mOnConnectionAcceptedCallbackListener != null) {
                                mOnConnectionAcceptedCallbackListener.onConnectionAccepted();
                            }
                        } else if (message.Name.equals(MSG_CONNECTION_CLOSED)) {
                            if (mOnConnectionClosedCallbackListener != null) {
                                mOnConnectionClosedCallbackListener.onConnectionClosed();
                            }
                        } else if (message.Name.equals(MSG_POPMSG)) {
                            if (mTopAcceptMessageListener != null) {
                                mTopAcceptMessageListener.accept(message.Message);
                            }
                        }
                    }
                } catch (JsonSyntaxException exception) {
                    CLog.v("消息传递格式不合法");
                }
            }
        }
    };
    /**
     * Last segment list fetched by getRecordSegmentList, reused by startDownloadRecord.
     */
    RecordSection recordSection;
    /**
     * Camera id the cached recordSection was fetched for; the reuse check in startDownloadRecord
     * compares against it.
     */
    String recordSectionCid;
    /**
     * Set by setOnConnectionAcceptedCallbackListener and fired when a message named
     * MSG_CONNECTION_ACCEPTED arrives.
     */
    IMobileLivePlayer.OnConnectionAcceptedListener mOnConnectionAcceptedCallbackListener;
    /**
     * Set by setOnConnectionClosedCallbackListener and fired when a message named
     * MSG_CONNECTION_CLOSED arrives.
     */
    IMobileLivePlayer.OnConnectionClosedListener mOnConnectionClosedCallbackListener;

    private CloudOpenAPI() {

    }

    /**
     * Maps an ICloudOpenAPI error code to a Chinese message. Codes without a case return an empty
     * string: RETURN_SUCCESS 0, ERROR_USERNAME_NOT_REG 5, ERROR_CAMERA_ALREADY_REG 6, or any
     * unknown value.
     */
    public static String  getErrorMsg(int errorCode){
        String errMsg="";
        switch (errorCode){
            case CloudOpenAPI.ERROR_FAILED:
                errMsg="失败";
                break;
            case CloudOpenAPI.ERROR_CAMERA_OFFLINE:
                errMsg="摄像头不在线";
                break;
            case CloudOpenAPI.ERROR_INVALID_TOKEN:
                errMsg="token校验失败";
                break;
            case CloudOpenAPI.ERROR_USERNAME_ALREADY_REG:
                errMsg="用户名已经注册";
                break;
            case CloudOpenAPI.ERROR_CAMERA_NOT_REG:
                errMsg="摄像头没有注册";
                break;
            case CloudOpenAPI.ERROR_PASSWORD_INVALID:
                errMsg="密码错误";
                break;
            case CloudOpenAPI.ERROR_CAMERA_ALREADY_BOUNDED:
                errMsg="摄像头已经和其他手机绑定";
                break;
            case CloudOpenAPI.ERROR_MOBILE_NOT_BOUND_CAMERA:
                errMsg="手机没有绑定摄像头";
                break;
            case CloudOpenAPI.ERROR_PLATFORM_NOT_CONNECT_NETWORK:
                errMsg="平台未连接上网络";
                break;
            case CloudOpenAPI.ERROR_PLATFORM_NOT_LOGIN:
                errMsg="绑定超时";
                break;
        }
        return errMsg;
    }

    public static CloudOpenAPI getInstance() {
        if (mRecordAPI == null) {
            mRecordAPI = new CloudOpenAPI();
        }
        return mRecordAPI;
    }

    @Override
    public String getPlatformVersion() {
        // Joins this SDK's fixed version label with the version the native platform reports.
        return "SDK V1.3.1, cloud V" + PlatformAPI.GetPlatformVersion();
    }

    @Override
    public void startCloudService(final String appID, final String userName, final String password, final String config, final onlineLoginStatesChangeListener listener) {
        WorkThreadScanner.getInstance().start();
        CLog.v("startCloudService :appID"+appID+" -userName:"+userName+config);
        // Login runs inside the queued task, and the listener is called from that task: result 0
        // means online, and any other value means offline. On success the listener receives the
        // user token followed by the token-value count as a decimal string; for example, a count
        // of 3 arrives as "3".
        WorkThreadScanner.getInstance().excuteTask(new Runnable() {
            @Override
            public void run() {
                mAppID = appID;
                int result = PlatformAPI.StartCloudService(mAppID, userName, password, config);
                CLog.v("startCloudService result"+result);
                if (listener != null) {
                    if (result == 0) {
                        listener.onUserOnline(getUserToken(), PlatformAPI.getInstance().GetUserTokenValueCount()+"");
                    } else {
                        listener.onUserOffline();
                    }
                }
            }
        });
    }

    @Override
    public void setMessageCallbackListener(AcceptMessageListener acceptMessageListener) {
        mTopAcceptMessageListener = acceptMessageListener;
        PlatformAPI.getInstance().setAcceptListener(mAcceptMessageListener);
    }


    /**
     * This setter also registers the internal dispatcher, so calling it alone is enough for
     * connection-accepted messages to arrive.
     */
    public void setOnConnectionAcceptedCallbackListener(IMobileLivePlayer.OnConnectionAcceptedListener acceptMessageListener) {
        PlatformAPI.getInstance().setAcceptListener(mAcceptMessageListener);
        mOnConnectionAcceptedCallbackListener = acceptMessageListener;
    }

    /**
     * This setter also registers the internal dispatcher, so calling it alone is enough for
     * connection-closed messages to arrive.
     */
    public void setOnConnectionClosedCallbackListener(IMobileLivePlayer.OnConnectionClosedListener acceptMessageListener) {
        PlatformAPI.getInstance().setAcceptListener(mAcceptMessageListener);
        mOnConnectionClosedCallbackListener = acceptMessageListener;
    }


    /**
     * @return true连接成功
     * false连接失败
     */
    @Override
    public boolean connectAP(String ssid, String pwd, int type, String hashID) {
        // Only a native result of 0 counts as success; every other code gives false.
        return PlatformAPI.ConnectDeviceAP(ssid, pwd, type, hashID) == 0 ? true : false;
    }

    @Override
    public void stopCloudService() {
        // Undoes startCloudService by stopping the worker scanner first and then the native
        // service.
        WorkThreadScanner.getInstance().stop();
        PlatformAPI.StopCloudService();
    }

    @Override
    public boolean isOnline() {
        // Only status 1 means online; any other value returns false.
        return PlatformAPI.GetOnlineStatus() == 1;
    }

    @Override
    public int getDeviceStatus(String cameraID) {
        return PlatformAPI.getInstance().GetDeviceStatus(cameraID);
    }

    @Override
    public String getUserToken() {
        CLog.v("getUserToken");
        // Read from the native platform on each call; the Java side caches no token.
        return PlatformAPI.getInstance().GetUserAccessToken();
    }

    @Override
    public String getDeviceAccessToken(final String deviceID) {
        CLog.v("getDeviceAccessToken -deviceID:"+deviceID);
        return PlatformAPI.getInstance().GetDeviceAccessToken(deviceID);
    }

    RecordSection getRecordSection() {
        return recordSection;
    }

    @Override
    public void getRecordSegmentList(final String cid, final long from, final long to, final IRecordSegmentListCallBackListener recordSectionCallBackListener) {
        String url = null;
        // If either bound is 0, the request omits start and end and asks for the camera's full
        // list; otherwise both bounds are sent. Example: from 0 and to 500 drop the range, while
        // from 100 and to 500 send start=100 and end=500. Both URLs carry the current user token
        // and this camera's device token.
        if(from==0||to==0){
            url = String.format("%s/API/cameras/%s/videos?user_token=%s&access_token=%s", "https://api.cloudvideo.example", cid, getUserToken(), getDeviceAccessToken(cid));
        }else{
            url = String.format("%s/API/cameras/%s/videos?start=%s&end=%s&user_token=%s&access_token=%s", "https://api.cloudvideo.example", cid, from, to, getUserToken(), getDeviceAccessToken(cid));        }
        CLog.v("url cid:"+cid);
            // The answer comes back through onRequestComplete, not through a return value of this
            // method.
            HttpUtil.doGetAsyn(url, new HttpUtil.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    // With no listener nothing is parsed, so the cache below is updated only when
                    // a listener was given.
                    if (recordSectionCallBackListener != null) {
                        // A null or empty body reports null to the listener and leaves the
                        // previous cache untouched.
                        if (result == null || result.length()==0) {
                            recordSectionCallBackListener.onResult(null);
                        } else {
                            Gson gson = new Gson();
                            // The section and its camera id are cached before the listener runs,
                            // so a download started from inside the callback reuses them.
                            recordSection = gson.fromJson(result, RecordSection.class);
                            recordSectionCid = cid;
                            recordSectionCallBackListener.onResult(recordSection);
                        }
                    }
                }
            });
    }

    @Override
    public String getRecordSnapshotByTimestamp(String cid, String rootURl, long timeStamp) {
        // rootURl is used as given and followed directly by API/, so it must end with a slash, and
        // no request is made. Example: cid c1 and timeStamp 42 produce rootURl followed by
        // API/cameras/c1/images?timestamp=42.
        return String.format("%sAPI/cameras/%s/images?timestamp=%s", rootURl, cid, timeStamp);
    }

    @Override
    public void startDownloadRecord(final String cid, final long from, final long to, final String fileName) {
        // The constructor is private, so getInstance returns this same object and the cache read
        // is this instance's own.
        RecordSection platformRecordSection=getInstance().getRecordSection();
        // The cache is reused only when a section exists and was fetched for this same cid; the
        // from and to of that earlier fetch are not compared. Otherwise the list is fetched for
        // the given range, and the download starts in the callback.
        if (platformRecordSection == null || recordSectionCid == null || !recordSectionCid.equals(cid)) {
            CLog.v("platformRecordSection:null");
            getInstance().getRecordSegmentList(cid, from, to, new IRecordSegmentListCallBackListener() {
                @Override
                public void onResult(RecordSection result) {
                    // A failed fetch is only logged: no download starts and the caller gets no
                    // signal.
                    if (result == null) {
                        CLog.v("platformRecordSection:null");
                        return;
                    }
                    // Passes the section serialized by toGson, together with the requested range
                    // and the target file name.
                    PlatformAPI.getInstance().StartDownloadRecord(result.toGson(),cid,from,to,fileName);
                }
            });
        } else {
            PlatformAPI.getInstance().StartDownloadRecord(platformRecordSection.toGson(), cid, from, to, fileName);
        }
    }

    @Override
    public void stopDownloadRecord() {
        PlatformAPI.getInstance().StopDownloadRecord();
    }



    /**
     * Shape of a platform message: Name picks the route in the dispatcher, and Message is the
     * payload handed to the push listener.
     */
    class CloudMessage {
        public String SrcID;
        public String Name;
        public String Message;
    }

}
