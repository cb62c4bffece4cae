package cc.ixvaVia.childTeacher.download;

import java.io.File;

/**
 * 文件存在监听
 */
public  interface FileExistListener {
    /**文件存在**/
    public void onFileExist(File saveFile);
}
