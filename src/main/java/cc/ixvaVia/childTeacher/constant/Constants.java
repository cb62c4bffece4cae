/*
 * Holds app-wide static values and shared mutable state, such as storage directories, proxy
 * settings, the logged-in teacher and the send listeners, which other classes read and write
 * directly. checkSD must run before the directory fields are used, because they stay null until
 * then.
 */
package cc.ixvaVia.childTeacher.constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;

import cc.ixvaVia.childTeacher.bean.SendBabyNewsListener;
import cc.ixvaVia.childTeacher.bean.SendResultListener;
import cc.ixvaVia.childTeacher.bean.TeacherBean;

/**
 * 全局常量与共享状态
 */
public class Constants {

	/** 界面间传递数据对象的 extra */
	public static final String INTENTKEY_DATA = "data";

	/** 存储目录（无结尾的 /），由 checkSD 设置 */
	public static String ImageSaveDir;
	public static String ImageCacheDir;
	public static String MusicCacheDir;
	public static String SoundSaveDir;
	public static String VideoSaveDir;
	public static String VideoCacheDir;
	public static String FileSaveDir;

	/** APN 代理，由 NetUtil 写入 */
	public static String PROXY_IP;
	public static int PROXY_PORT;

	/** 最近一次上传的总字节数 */
	public static long totalSize;

	/** 发送服务正在发送宝宝动态 */
	public static boolean isSending;

	/**
	 * Read once, when the class is first loaded.
	 */
	public static int sdkVersion = android.os.Build.VERSION.SDK_INT;

	public static Typeface font;

	/**
	 * Created once and never replaced here, so every user shares the same list.
	 */
	public static List<String> img_paths = new ArrayList<String>();

	/** 登录的老师 */
	public static TeacherBean teacher;

	public static SendBabyNewsListener sendListener;

	public static SendResultListener sendResultListener;

	/**
	 * 设置并创建存储目录：存储卡已挂载时在其 Child/ 下，否则在应用私有目录下
	 */
	public static void checkSD(Context context) {
		File base;
		// For example, with storage mounted the image cache ends up at Child/cache/image under the
		// external storage root.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = new File(Environment.getExternalStorageDirectory(), "Child");
		} else {
			base = new File(context.getFilesDir(), "Child");
		}
		ImageSaveDir = makeDir(base, "image");
		ImageCacheDir = makeDir(base, "cache/image");
		MusicCacheDir = makeDir(base, "cache/music");
		SoundSaveDir = makeDir(base, "sound");
		VideoSaveDir = makeDir(base, "video");
		VideoCacheDir = makeDir(base, "cache/video");
		FileSaveDir = makeDir(base, "file");
	}

	private static String makeDir(File base, String name) {
		File dir = new File(base, name);
		if (!dir.exists()) {
			// mkdirs also creates any missing parents, such as cache for cache/image.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
