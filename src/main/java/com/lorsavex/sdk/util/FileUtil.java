package com.lorsavex.sdk.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;

/**
 * Storage helpers of the player.
 */
public class FileUtil {

    private static final FileUtil instance = new FileUtil();

    public static FileUtil getInstance() {
        return instance;
    }

    /** Free space on the external storage, in MB. */
    public long calcAvailableSpare() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }

    /** Asks the media scanner to add the file to the gallery. */
    public void updateGallery(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }
}
