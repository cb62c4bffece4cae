/*
 * Contract for the cloud facade: login with an online or offline callback, push and connection
 * message routing, and Wi-Fi AP setup. It also covers status and token queries, record segment
 * listing, snapshot URLs and record downloads. The result codes, Wi-Fi types, device states and
 * message names these methods use are declared here too.
 */
package com.lorsavex.sdk.api;

public interface ICloudOpenAPI {

    interface onlineLoginStatesChangeListener {
        /**
         * The implementation passes the user token first, then the token-value count as a decimal
         * string.
         */
        void onUserOnline(String... tokens);

        void onUserOffline();
    }

    interface IRecordSegmentListCallBackListener {
        void onResult(RecordSection recordSection);
    }

    interface AcceptMessageListener {
        void accept(String aMessage);
    }

    /**
     * Result codes; CloudOpenAPI.getErrorMsg turns most of them into text and returns an empty
     * string for the rest.
     */
    public static final int RETURN_SUCCESS = 0;
    public static final int ERROR_FAILED = 1;//失败
    public static final int ERROR_CAMERA_OFFLINE = 2;//摄像头不在线
    public static final int ERROR_INVALID_TOKEN = 3;//token校验失败
    public static final int ERROR_USERNAME_ALREADY_REG = 4;//用户名已经注册
    public static final int ERROR_USERNAME_NOT_REG = 5;//用户名没有注册
    public static final int ERROR_CAMERA_ALREADY_REG = 6;//摄像头已经注册
    public static final int ERROR_CAMERA_NOT_REG = 7;//摄像头没有注册
    public static final int ERROR_PASSWORD_INVALID = 8;//密码错误
    public static final int ERROR_CAMERA_ALREADY_BOUNDED = 9;//摄像头已经和其他手机绑定
    public static final int ERROR_MOBILE_NOT_BOUND_CAMERA = 10;//手机没有绑定摄像头
    /**
     * The two platform codes sit at 254 and 255, apart from the 0 to 10 range of account and
     * camera codes.
     */
    public static final int ERROR_PLATFORM_NOT_LOGIN = 254;
    public static final int ERROR_PLATFORM_NOT_CONNECT_NETWORK = 255;


    /* WIFI类型：WPA/WPA2 */
    public static final int WIFI_TYPE_WPA = 0;
    /* WIFI类型：WPA/WPA2 */
    public static final int WIFI_TYPE_WPA2 = 0;

    /**
     * Wi-Fi type codes; WPA and WPA2 above both equal 0, so a value of 0 stands for either.
     */
    public static final int WIFI_TYPE_WEP = 1;
    public static final int WIFI_TYPE_802_1X = 2;
    public static final int WIFI_TYPE_NOPASSWORD = 3;
    public static final int WIFI_TYPE_UNSUPPORTED = -1;

    /**
     * 设备状态表明设备不在线。
     */
    public static final int DEVICE_STATUS_OFFLINE = 0;

    /**
     * 设备状态，表明设备在线、不在录像/直播中且在短期内不打算录像/直播。
     */
    public static final int DEVICE_STATUS_PREPARED = 1;

    /**
     * 设备状态，表明设备在线，不在录像/直播中但在短期内打算录像/直播。
     */
    public static final int DEVICE_STATUS_UNPREPARED = 2;

    /**
     * 设备状态，表明设备正在直播。
     */
    public static final int DEVICE_STATUS_LIVING = 3;

    /**
     * 连接消息已接受
     */
    String MSG_CONNECTION_ACCEPTED = "ConnectionAcceptted";

    /**
     * 连接消息已关闭
     */
    String MSG_CONNECTION_CLOSED = "ConnectionClosed";

    /**
     * 消息推送
     */
    String MSG_POPMSG = "PopMessage";

    /**
     * In CloudOpenAPI a non-null listener is called once per call, after the login attempt, with
     * either onUserOnline or onUserOffline.
     */
    void startCloudService(String appID, String userName, String password, String config, onlineLoginStatesChangeListener listener);

    /**
     * The listener receives only push-message payloads; connection events go to separate
     * listeners.
     */
    void setMessageCallbackListener(AcceptMessageListener acceptMessageListener);

    /**
     * Returns true only when the platform reports code 0.
     */
    boolean connectAP(String ssid, String pwd, int type, String hashID);

    void stopCloudService();

    boolean isOnline();

    int getDeviceStatus(String cameraID);

    /**
     * 当前登录成功的用户标志tonken
     */
    String getUserToken();


    /**
     * 设备tonken
     */
    String getDeviceAccessToken(String deviceID);

    String getPlatformVersion();

    /**
     * A from or to of 0 requests the full list; the callback gets null when the response is empty
     * or missing.
     */
    void getRecordSegmentList(String cid, long from, long to, IRecordSegmentListCallBackListener recordSectionCallBackListener);

    /**
     * rootUrl is joined directly with API/, so it should end in a slash; only a URL string is
     * built.
     */
    String getRecordSnapshotByTimestamp(String cid ,String rootUrl,  long timeStamp);

    /**
     * Reuses the last segment list when it was fetched for the same camera; otherwise one is
     * fetched first.
     */
    void startDownloadRecord(final String cameraID, final long beginTime, final long endTime, String fileName);

    void stopDownloadRecord();

}
