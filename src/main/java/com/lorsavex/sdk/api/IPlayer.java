package com.lorsavex.sdk.api;

/**
 * 播放能力的基类结构
 */
public interface IPlayer extends IMediaParamProtocol 
{

    /*******************
     * delegate call back error type 0-100：local error  100以上：海鸥error
     *************************/

    /**
     * type:
     *      1：直播流地址解析失败。
     *      2：当直播地址的时候，点播到预览切换失败且无法连接服务器。
     *      3：直播时候，接受不到服务器的数据。
     *      4：当RTMP库启动需要10秒。
     *      5：当RTMP链接超时。
     *      6: 播放失败(Play fail,发生在已经连接上服务器，播放资源不存在时)
     *      7: 直播断开( Stop by play server.在播放过程中，服务器主动断开连接)
     *      8：发送数据超时（send data timeout）
     *      9：接受数据超时（Receive timeout）
     *      10：网络故障。（Fail to connectt network）
     *  extra:错误码描述
     */
    public class PlayError{
        public int type;
        public String extra;

        public PlayError(int aType, String aExtra){
            type = aType;
            extra = aExtra;
        }
    }

    /**
     * 直播为传统直播
     */
    public final static int TPPE_LIVE=1;
    /**
     * 录像为传统录像
     */
    public final static int TPPE_RECORD=2;
    /**
     * 同上
     */
    public final static int TPPE_VOICE=3;
    /**
     * 专为移动端开发的直播协议，须保证channel为0
     */
    public final static int TPPE_MOBILE=4;

    /**
     * 声音的bufferdata数据类型
     */
    public final static int MODE_BUFFER_TYPE_AUDIO=2;


    /**
     * 视频的bufferdata数据类型
     */
    public final static int MODE_BUFFER_TYPE_VIDEO=1;



    /**
     * 获取直播下载速度
     */
    public String getCurrentDownloadSpeed();


    /**
     * 平均下载速度
     */
    public String getAverageDownloadSpeed();

    /**
     * 禁音
     */
    void mute();

    /**
     * 恢复声音
     */
    void unmute();
    /**
     * 获取视频码率
     */
    String getPlayerVideoBitRate();

    /**
     * 获取音频码率
     */
    String getPlayerAudioBitRate();
    /**
     * 调试信息
     */
    public String getDebugInfo();

    /**
     * 保存的截图回调
     */
    interface OnSnapshotListener {
        /**
         * type: 成功回调
         */
        void onSnapshotSuccess(String localPathFile);
        // 返回参数错误
        public final static int ERROR_RETURN_PARAM = -102;
        // 没有足够的磁盘空间错误
        public final static  int ERROR_NOT_ENOUGH_SPACE = -103;
        // 不可解码成JPEG 错误
        public final static  int ERROR_NOT_DECODE_TO_JPEG = -104;
        /**
         * type：失败 code：ERROR_RETURN_PARAM, ERROR_NOT_ENOUGH_SPACE, ERROR_NOT_DECODE_TO_JPEG
         */
        void onSnapshotFail(int errcode);
    }


    void snapshot( final String fileName, final String savePath, final OnSnapshotListener listener);
}
