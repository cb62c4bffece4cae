/*
 * Holds storage constants together with static helpers that build directory paths under the
 * external storage root, create the directory if it is missing, and return the path. Each path
 * helper first checks ExistSDCard; when storage is not mounted, the path stays an empty string.
 * deleteCacheFile builds on getApplicationCacheDir, and getSDFreeSize reports the free bytes on
 * the same root.
 */
package cc.ixvaVia.childTeacher.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * 存放系统常量
 */
public class ApplicationData {

	public static final String TAG = "ApplicationData";

	public static final String GROWLA_PRIVILEGE = "http://m.growth.example/app/level";

	public static final String IMAGEURL = "http://www.logo-host.example/JSON/logo.png";

	/**
	 * Relative base folder; CACHE_DIR and PERSONAL_IMG_DIR extend it, giving "Child/cache/" and
	 * "Child/pics/".
	 */
	public static final String BASE_DIR = "Child/";

	public static final String CACHE_DIR = BASE_DIR + "cache/";

	public static final String PERSONAL_IMG_DIR = BASE_DIR + "pics/";

	public static final String CACHE_IMG_NAME = "photo.jpg";

	public static final String APK_NAME = "Child.apk";

	public static final String SHARE_SHOPIMAGE = "share_shopimage.png";

	/**
	 * These are fixed absolute strings, not derived from Environment.getExternalStorageDirectory
	 * like the method results below.
	 */
	public static final String SHARE_IMAGE = "/Child/pics/share_shopimage.png";

	public static final String SD_PHONEIMG = "/sdcard/DCIM/Camera/";

	public static final String IMAGE_SD = "/sdcard/Child/pics/";

	public static final String DEFALUT_HEAD_PREFIX = "head_";

	public static final String DEFALUT_BACK_PREFIX = "back_";

	/**
	 * 创建相关的文件
	 */
	public static String getApplicationCacheDir() {
		// The returned path ends in a separator so that callers can append a file name, as
		// deleteCacheFile does with photo.jpg.
		String path = "";
		if (ExistSDCard()) {
			path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + BASE_DIR;
		}
		File cacheFile = new File(path);
		if (!cacheFile.exists()) {
			// mkdir creates only the last path segment, so the storage root must already exist.
			cacheFile.mkdir();
		}

		return path;
	}

	/**
	 * 创建相关的文件
	 * 
	 * @param context
	 */
	public static String getApkDir(Context context) {
		String path = "";
		if (ExistSDCard()) {
			// The folder comes from the "apkpath" property, placed between the storage root and a
			// trailing separator. When storage is not mounted, only "Child.apk" is returned.
			path = Environment.getExternalStorageDirectory().toString()
					+ PropertiesUtil.getProperti(context, "apkpath")
					+ File.separator;
		}
		File cacheFile = new File(path);
		if (!cacheFile.exists()) {
			cacheFile.mkdir();
		}

		return path + APK_NAME;
	}

	/**
	 * 创建相关的文件
	 */
	public static String getPersnalPicPathDir() {
		String path = "";

		if (ExistSDCard()) {
			path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + PERSONAL_IMG_DIR;
		}
		File cacheFile = new File(path);
		if (!cacheFile.exists()) {
			// The .nomedia file is created only when the folder is new, and it tells the Android
			// media scanner to skip the folder's images. An IOException is printed, and the path
			// is returned anyway.
			cacheFile.mkdirs();
			cacheFile = new File(path + ".nomedia");
			try {
				cacheFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return path;
	}

	/**
	 * 获得语音的路径
	 */
	public static String getAudioPath() {

		String path = "";

		if (ExistSDCard()) {
			path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + BASE_DIR + "record/";
			File cacheFile = new File(path);
			if (!cacheFile.exists()) {
				// mkdirs also creates a missing Child/ parent, unlike mkdir in the first two methods above.
				cacheFile.mkdirs();
			}
		}

		return path;
	}

	/**
	 * 获得朋友圈的路径
	 */
	public static String getDynamicDataPath() {
		String path = "";

		if (ExistSDCard()) {
			path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + BASE_DIR + "dynamic/";
			File cacheFile = new File(path);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
		}

		return path;
	}

	/**
	 * 获得临时照片的路径
	 */
	public static String getTempPhotoPath() {
		String path = "";

		if (ExistSDCard()) {
			path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + CACHE_DIR;
			File cacheFile = new File(path);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
		}

		return path;
	}

	/**
	 * Only the fully mounted state counts, so read-only storage (MEDIA_MOUNTED_READ_ONLY) returns
	 * false.
	 */
	public static boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 获取SD卡的剩余空间
	 * 
	 * @return
	 */
	public static long getSDFreeSize() {
		// Free bytes are available blocks times block size, computed in long; for example,
		// 1,000,000 × 4096 gives 4,096,000,000, which would overflow an int.
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		return (freeBlocks * blockSize);
	}

	public static void deleteCacheFile() {
		// Deletes Child/photo.jpg under the storage root if it exists. Because
		// getApplicationCacheDir also creates the Child folder, calling this can create that
		// folder.
		File imagefile = new File(ApplicationData.getApplicationCacheDir()
				+ CACHE_IMG_NAME);
		if (imagefile.exists()) {
			imagefile.delete();
		}
	}

}
