package com.lorsavex.sdk.api;

/**
 * Plain stand-in for the camera platform's native (JNI) API. Its library (libCloudService and
 * friends) is not in the project and could not load on this host, so nothing connects: the
 * service and connect calls answer failure (-1), the status calls answer offline (0) and the token
 * calls answer null. Only setAcceptListener keeps what it is given.
 */
public class PlatformAPI {

    private static final int FAILED = -1;

    private static final PlatformAPI instance = new PlatformAPI();

    private ICloudOpenAPI.AcceptMessageListener acceptListener;

    public static PlatformAPI getInstance() {
        return instance;
    }

    public static String GetPlatformVersion() {
        return "";
    }

    public static int StartCloudService(String appId, String userName, String password, String config) {
        return FAILED;
    }

    public static int StopCloudService() {
        return 0;
    }

    public static int ConnectDeviceAP(String ssid, String pwd, int type, String hashId) {
        return FAILED;
    }

    public static int GetOnlineStatus() {
        return 0;
    }

    public int ConnectPublicLive(String cid, String rtmp) {
        return FAILED;
    }

    public int ConnectPrivateLive(String cid) {
        return FAILED;
    }

    public int ConnectPublicLiveEx(String cid, String rtmp, short bufferTime) {
        return FAILED;
    }

    public int ConnectPrivateLiveEx(String cid, short bufferTime) {
        return FAILED;
    }

    public int Disconnect() {
        return 0;
    }

    public String GetDeviceAccessToken(String deviceId) {
        return null;
    }

    public int GetDeviceStatus(String cid) {
        return 0;
    }

    public String GetUserAccessToken() {
        return null;
    }

    public int GetUserTokenValueCount() {
        return 0;
    }

    public int SendDataBuffer(byte[] data, int size, long timestamp, int type) {
        return FAILED;
    }

    public int StartDownloadRecord(String recordSectionJson, String cid, long from, long to, String fileName) {
        return FAILED;
    }

    public int StopDownloadRecord() {
        return 0;
    }

    public void setAcceptListener(ICloudOpenAPI.AcceptMessageListener listener) {
        acceptListener = listener;
    }
}
