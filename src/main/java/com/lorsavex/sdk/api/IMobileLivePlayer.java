package com.lorsavex.sdk.api;

public interface IMobileLivePlayer extends IPlayer {
    /**
     * 仅直播
     */
    int MODE_LIVE = 2;
    /**
     * 直播和录像
     */
    int MODE_LIVE_AND_RECORD = 4;

    void setOnDisconnectListener(OnConnectionClosedListener onConnectionClosedListener);
    /**
     * 建立连接回调
     */
    interface  OnConnectionAcceptedListener{
        /**
         * 连接建立
         */
        void onConnectionAccepted();
    }

    interface  OnConnectionClosedListener{
        /**
         * 连接关闭断开
         */
        void onConnectionClosed();
    }

    interface  ConnectClientListener{
        /**
         *  客户端连接成功
         * @param connectID
         */
        void onConnectted(long connectID);

        /**
         *  失败
         */
        void onFail();
    }

    boolean initEncoder(int iWidth, int iHeight, int iFrameRate);

    void connectClient(String token, ConnectClientListener onConnectionEstabledListener);
    /**
     *
     * @param method
     *            视频的传输方式 0为stream模式,1为批包传输，2只直播，4 直播和录像
     */
    boolean connectServer(int method);

    void disconnect();

    String getConnectionToken();

    /**
     * 开始本地录像
     */
    boolean startLocalRecord( final String filePath);

    /**
     * 停止本地录像
     */
    public void stopLocalRecord();

    /**
     * 发送音视频sdk
     *
     * @param bufferData
     *            avframe里的数据本文
     * @param bufferDataType
     *            类型 声音或者视频1
     * @param timestamp
     *            时间戳 avframe/1000
     * @param flag
     *            标志后者是否为关键帧avfame -falg
     */
    boolean sendDataBuffer(byte[] bufferData, int bufferDataType, long timestamp, int flag);
    /**
     * 开始对讲
     */
    public void startTalk();
    /**
     * 关闭对讲
     */
    public void stopTalk();
}
