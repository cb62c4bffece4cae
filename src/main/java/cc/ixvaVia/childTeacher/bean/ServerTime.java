/*
 * Public pair of longs: a server time and a device elapsed-realtime reading.
 */
package cc.ixvaVia.childTeacher.bean;

public class ServerTime {
    /**
     * 服务器时间
     */
    public long serverTime;

    /**
     * 当前设备开机时间
     */
    public long elapsedRealtime;
}
