/*
 * Application subclass that runs once per process start and sets up the static state the rest of
 * the app reads. onCreate stores the instance for getInstance, builds the image-loading options
 * and configuration, fills the PATH_ file prefixes, then starts the push and chat SDKs and the
 * chat helper. Many public static fields hold session values such as ids, tokens, names and class
 * info, and any code can read or overwrite them. The contact, user name, password and logout
 * methods all pass straight through to the single static hxSDKHelper. Anything that calls
 * getInstance or reads the image options depends on onCreate having run first.
 */
package cc.ixvaVia.childTeacher.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.ServerTime;
import cc.ixvaVia.childTeacher.bean.chat.ChatBean;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.util.DemoHXSDKHelper;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.User;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listed as the application class, it is created before any activity, so its static fields are set
 * up early.
 */
public class AppContext extends Application {

    private final String TAG = "<AppContext>";
    /**
     * Relative folder name that initImageLoader passes to StorageUtils.getOwnCacheDirectory to
     * find the disk cache directory.
     */
    public static String cache_default = "ChildCloud/Teacher/ImageCaches";
    public static String HTTPURL = "HTTPURL";
    public static String companyname = "companyname";
    public static String company_id = "company_id";
    public static boolean ISloginHX = false;
    public static ImageLoaderConfiguration cofig_default;
    public static boolean locationIsAvailable = false;
    public static boolean locationIsDefault = false;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options_icon;
    public static DisplayImageOptions options_icon_T;
    public static DisplayImageOptions options_bigPic;
    public static DisplayImageOptions options_thumbnails;
    public static DisplayImageOptions options_thumbnails_noCacheInDisk;
    public static long versions;
    public static String versionslog = "";
    public static String updatePath = "";
    public static String teacherid = "";
    public static String school_id = "";
    public static String is_boss = "";
    public static String userid;
    public static ServerTime serverTime;
    public static String user_id;
    public static String token;
    public static String name;
    public static String logo;
    public static String tel;
    public static String thumb_url;
    public static String username;
    public static String HX_nickname;
    public static ChatBean bean;
    public static String HX_name;
    public static String HX_PSD;
    public static String babyIds = "";
    public static String parentIds = "";
    public static String nv = "";
    //dynamic总条数
    public static int dynamic_count = 0;
    //dynamic总条数
    public static int dynamic_count_is = 0;

    //班级信息
    public static List<ClassBean> classInfos;
    public static String model_mask;

    public static int edutype;

    //选择本地视频时会出错的设备型号
    public static java.util.HashSet<String> selectLocalVideoErrorList = new HashSet<String>();

    public static String d_ids;

    public static Activity hasVideoListActivity = null;

    /**
     * Built once in initImageLoader from the values pauseOnScroll and pauseOnFling hold at that
     * moment, so changing those flags later does not affect this listener.
     */
    public static PauseOnScrollListener mPauseOnScrollListener;
    /**
     * Assigned in onCreate; until then getInstance returns null.
     */
    private static AppContext instance;

    /**
     * Each PATH_ value is an absolute path inside the app's private files directory, set in
     * onCreate. All of them except PATH_News end in "_json_" and serve as file name prefixes.
     */
    public static String PATH_Home;
    public static String PATH_BabyNews;
    public static String PATH_ClassNotification;
    public static String PATH_News;
    public static String PATH_EventRegistration;
    public static String PATH_FamilyWork;
    public static String PATH_BabyRollcall_Statistics;
    public static String PATH_Nursery_Noti;

    /**
     * 单例模式
     *
     * @return
     */
    public static AppContext getInstance() {
        // Returns null if called before onCreate, so callers that run in other processes or
        // earlier hooks must not rely on it.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.d(TAG, "创建Application");
        // Set before any further setup so that code reached later in this method can already use
        // getInstance.
        instance = this;

        // Because the list is a HashSet, adding the model again on another process start does not
        // create a duplicate.
        selectLocalVideoErrorList.add("SM-T310");

        // 初始化ImageLoader图片工具类
        initImageLoader();

        // getFilesDir is app-private internal storage, so these paths work whether or not external
        // storage is mounted.
        PATH_BabyNews = getFilesDir().getAbsolutePath() + File.separator + "babynews_json_";
        PATH_ClassNotification = getFilesDir().getAbsolutePath() + File.separator + "classnotification_json_";
        PATH_News = getFilesDir().getAbsolutePath() + File.separator + "news";
        PATH_EventRegistration = getFilesDir().getAbsolutePath() + File.separator + "eventregistration_json_";
        PATH_Home = getFilesDir().getAbsolutePath() + File.separator + "home_json_";
        PATH_FamilyWork = getFilesDir().getAbsolutePath() + File.separator + "familywork_json_";
        PATH_BabyRollcall_Statistics = getFilesDir().getAbsolutePath() + File.separator + "babyrollcall_Statistics_json_";
        PATH_Nursery_Noti = getFilesDir().getAbsolutePath() + File.separator + "nursery_noti_json_";
        Constants.checkSD(this);

        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true);
        // 初始化 JPush
        JPushInterface.init(this);
        // Below API 16 this posts a task to the main looper that forces the AsyncTask class to
        // load, so its static setup happens on the main thread. The task runs after onCreate
        // returns, not inline.
        if (Build.VERSION.SDK_INT < 16){
            //在主线程预先加载AsyncTask类
            Looper mainLooper = Looper.getMainLooper();
            Handler handler = new Handler(mainLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class.forName("android.os.AsyncTask");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        EMChat.getInstance().init(this);

        EMChat.getInstance().setDebugMode(true);//在做打包混淆时，要关闭debug模式，避免消耗不必要的资源
        // Runs after EMChat has been initialized and put into debug mode, and receives this
        // application as its context.
        hxSDKHelper.onInit(this);

    }

    /**
     * Builds all four DisplayImageOptions first, because the configuration below uses options_icon
     * as its default. It then initializes the ImageLoader singleton once and wraps it in the
     * scroll listener.
     */
    private void initImageLoader() {

        // Same decoding as options_thumbnails, but it caches in memory only, never on disk, and
        // shows image_fail instead of a plain color for empty or failed URIs.
        options_thumbnails_noCacheInDisk = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)// 启用内存缓存
                .showImageForEmptyUri(R.drawable.image_fail).showImageOnLoading(R.color.img_bkg_color)
                .showImageOnFail(R.drawable.image_fail).build();

        // Avatar options with default_big placeholders. Through defaultDisplayImageOptions they
        // also apply to any displayImage call that gives no options of its own.
        options_icon = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_default_big)
                .showImageForEmptyUri(R.drawable.avatar_default_big)
                .showImageOnFail(R.drawable.avatar_default_big)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)// 启用内存缓存
                .cacheOnDisc(true)// 启用外存缓存
                .imageScaleType(ImageScaleType.EXACTLY).build();
        options_icon_T = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.login_header)
                .showImageForEmptyUri(R.drawable.login_header)
                .showImageOnFail(R.drawable.login_header).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)// 启用内存缓存
                .cacheOnDisc(true)// 启用外存缓存
                .imageScaleType(ImageScaleType.EXACTLY).build();
        options_thumbnails = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.img_bkg_color)
                .showImageOnLoading(R.color.img_bkg_color)
                .showImageOnFail(R.color.img_bkg_color)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .cacheOnDisc(true)// 启用外存缓存
                .build();

        // Resolves cache_default against the device storage through StorageUtils.
        // UnlimitedDiscCache below never evicts files from this directory.
        File cacheDir_default = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                cache_default);

        cofig_default = new ImageLoaderConfiguration.Builder(getApplicationContext())

                .memoryCacheExtraOptions(1280, 1280)
                // maxwidth, max height，即保存的每个缓存文件的最大长宽

                .discCacheExtraOptions(1280, 1280, null)
                // Can slow ImageLoader, use it carefully (Better don't use
                // it)/设置缓存的详细信息，最好不要设置这个

                .threadPoolSize(5)
                // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()

                .memoryCacheSizePercentage(15)
                .discCache(new UnlimitedDiscCache(cacheDir_default))// 自定义缓存路径
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())// 用URI的hashCode命名缓存文件
                .defaultDisplayImageOptions(options_icon)
                .build();

        // ImageLoader is a process-wide singleton, and init configures it with cofig_default for
        // every later displayImage call.
        imageLoader = ImageLoader.getInstance();
        // 初始化imageLoader
        imageLoader.init(cofig_default);

        // With pauseOnScroll false and pauseOnFling true, loading goes on during a slow drag and
        // pauses only while a list is flung.
        mPauseOnScrollListener = new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling);
    }

    /**
     * Static initializers run when the class loads, which is before onCreate, so initImageLoader
     * already sees these values.
     */
    public static boolean pauseOnScroll = false;
    public static boolean pauseOnFling = true;


    /**
     * Scans the running processes for the one whose pid matches and returns its process name, or
     * null if none matches. getApplicationInfo throws for a process name that is not an installed
     * package name, and the empty catch then skips that entry, so such a process yields null. The
     * label it fetches is discarded.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
                    .next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm
                            .getApplicationInfo(info.processName,
                                    PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public static String currentUserNick = "";
    /**
     * Created when the class loads and shared by every caller. The contact, HX id, password and
     * logout methods below only delegate to it.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

    public Map<String, User> getContactList() {
        return hxSDKHelper.getContactList();
    }

    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }

    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * Passes the caller's callback straight to the helper, which reports the result of the logout.
     */
    public void logout(final EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
    }

}
