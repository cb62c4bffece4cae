package com.lorsavex.sdk.api;

/**
 * 通过连接服务器播放摄像头视频（按需播放）能力的类结构
 */
public interface ILivePlayer extends IPlayer {
    /**
     * 参数播放类型
     */
    public enum LiveType {
        Rtmp,
        Customprotocol
    }

    /**
     * 播放回调接口
     */
    public interface OnPlayingListener {
        /**
         * 连接中
         */
        void onConnecting();

        /**
         * 准备中
         */
        void onPreparing();

        /**
         * 播放中
         *
         * @param isFluent
         *            是否流畅。流畅?0:not流畅
         */
        void onLiving(long isFluent);

        /**
         * 设备离线
         */
        void onDeviceOffline();

        /**
         * 停止
         */
        void onStoping();

        /**
         * 错误
         *
         * @param errorType
         *            错误类型
         */
        void onError(int errorType, String debugInfo);
    }

    void stop();
    /**
     *
     * @param liveID
     *            设备ID
     */
    void play(String liveID);

    void play(String liveID,short liveType);

    void play(String liveID, String customParams, short liveType);

    /**
     *
     * @param url
     *            播放url
     */
    void play(String host,String url);

    /**
     *
     * @param listener
     *            回调接口的监听角标
     */
    void setOnPlayingListener(OnPlayingListener listener);


    /**
     * 开始本地录像
     *
     * @param savefilePath
     *            保存路径
     */
    boolean startLocalRecord(String savefilePath);

    /**
     * 停止本地录像
     */
    void stopLocalRecord();

    /**
     * 上传帧率
     */
    String getCurrentUploadFrame();

    /**
     * 上传速度
     */
    String getCurrentUploadSpeed();
    /**
     * 开始对讲
     */
    public void startTalk();
    /**
     * 关闭对讲
     */
    public void stopTalk();
}
