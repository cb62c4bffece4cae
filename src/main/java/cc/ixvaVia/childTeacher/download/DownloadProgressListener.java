package cc.ixvaVia.childTeacher.download;

import java.io.File;

/**
 * 下载过程监听
 */
public  interface DownloadProgressListener {
    /**下载大小**/
    public void onDownloadSize(int size, File saveFile);
}
