package com.lorsavex.sdk.util;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image conversions of the player.
 */
public class ImageUtil {

    /**
     * Turns the snapshot bitmap at bmpPath (a ".bmp" file) into a JPEG beside it, with ".jpg" in
     * place of ".bmp", and deletes the bitmap. False when the bitmap can't be read or the JPEG
     * can't be written.
     */
    public static boolean bitmap2jpeg(String bmpPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(bmpPath);
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(bmpPath.replace(".bmp", ".jpg"));
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
        } catch (Exception e) {
            CLog.v("bitmap2jpeg failed " + e);
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
        new File(bmpPath).delete();
        return true;
    }
}
