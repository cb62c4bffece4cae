/*
 * Builds a photo picker dialog anchored to the bottom of the screen, with cancel,
 * import-from-album and take-photo buttons plus an optional third action, and forwards each choice
 * to a Myclick callback. The constructor runs init, initView and setListener in that order: the
 * dialog and its content layout must exist before views are looked up, and the views must exist
 * before listeners are attached. Showing plays a slide-in with a fade-in on summery_layout. Each
 * close action in this class goes through dismissDia, which plays the reverse animation and closes
 * the window only when the slide-out ends. Album and camera choices first delete the cached temp
 * image.
 */
package cc.ixvaVia.childTeacher.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.ApplicationData;

import java.io.File;

/**
 * 拍照和相册
 */
public class TakePicForDialog {
    public static final int DEFALUT_WIDTH = 640;//发状态时，图片默认宽度
    public static final int DEFALUT_HEIGHT = 480;//发状态时，图片默认高度
    //发状态
    public static final int RCODE_FROM_CAMERA = 300;//相机
    public static final int RCODE_FROM_ALBUME = 301;//相册
    public static final int RCODE_FROM_CORP = 302;//截图
    //发状态
    public static final int PHOTO_RESOULT = 302;// 发状态 结果
    public TextView mBtnCancel;//取消
    public TextView mBtnImport;//导入图片
    public TextView mBtnTakePhoto;//拍照
    public TextView mBtnVoice;//拍视频
    public File mCurrentPhotoFile;//拍照的路径
    public BaseDialog actionDialog;
    public static final String TEMP_IMG = "tmp.jpg";
    private Context context;
    private boolean isVis;
    private String btnStr;
    private Myclick click;
    private int getPicWidth;
    private int getPicHeight;
    private File sdcardTempFile;


    /**
     * isVis decides whether the third button is shown, and a non-null btnStr replaces its text.
     * click is called by the button listeners without a null check, so it must be non-null.
     */
    public TakePicForDialog(Context context, boolean hasdel, boolean isVis, String btnStr, Myclick click) {
        this.context = context;
        this.isVis = isVis;
        this.btnStr = btnStr;
        this.click = click;
        init();
        initView();
        setListener();
    }

    /**
     * 创建对话框
     */
    private void init() {
        // The path is a string concatenation of the temp photo directory and tmp.jpg;
        // deleteCacheFile is the only reader.
        sdcardTempFile = new File(ApplicationData.getTempPhotoPath() + TEMP_IMG);//图片路径
        actionDialog = new BaseDialog(context, R.style.half_transbac);
        Window window = actionDialog.getWindow();
        // Bottom gravity, together with BaseDialog.show stretching the window to the display
        // width, makes the panel sit along the lower edge.
        window.setGravity(Gravity.BOTTOM);
        // Back is intercepted so the dialog leaves through the slide-out animation. Other keys
        // return false, and because BaseDialog then skips its superclass, no default key handling
        // runs for them.
        actionDialog.setOnKeyDownListener(new BaseDialog.onKeyDownListner() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean isLimit = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDia();
                    isLimit = true;
                }
                return isLimit;
            }
        });
        // The content must be set here, before initView, because the findViewById lookups on the
        // dialog search this layout.
        actionDialog.setContentView(R.layout.dialogue_select_photo);
    }

    /**
     * 展示
     */
    public void showDialog() {
        // The window animation and the panel animation are set up before show, so they apply to
        // this appearance.
        startAnim();//开始动画
        actionDialog.show();//显示
    }

    /**
     * 展示
     *
     * @param w
     * @param h
     */
    public void showDialog(int w, int h) {
        startAnim();//开始动画
        actionDialog.show();//显示
        // The requested size is stored after showing. The no-argument showDialog leaves any
        // earlier values, which are zero if never set.
        getPicWidth=w;
        getPicHeight=h;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mBtnCancel = (TextView) actionDialog.findViewById(R.id.btn_cancel);
        mBtnImport = (TextView) actionDialog.findViewById(R.id.btn_import);
        mBtnVoice = (TextView) actionDialog.findViewById(R.id.btn_take_voice);
        mBtnTakePhoto = (TextView) actionDialog.findViewById(R.id.btn_take_photo);
        // A null btnStr keeps the text from the layout.
        if (btnStr != null)
            mBtnVoice.setText(btnStr);
        // GONE also removes the button's space from the panel.
        if (isVis)
            mBtnVoice.setVisibility(View.VISIBLE);
        else
            mBtnVoice.setVisibility(View.GONE);
    }

    /**
     * 设置点击监听
     */
    private void setListener() {
        // A tap on the others view closes the dialog with the same animation as Cancel.
        actionDialog.findViewById(R.id.others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDia();
            }
        });
        //取消
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDia();
            }
        });

        //选择相册
        mBtnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stale tmp.jpg is removed before the callback runs, and the callback runs
                // before the dismiss animation starts.
                deleteCacheFile();
                click.seleckPhoto();
                dismissDia();
            }
        });

        //拍照
        mBtnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCacheFile();
                click.makePhoto();
                dismissDia();

            }
        });
        //录像
        mBtnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the two photo actions, this path leaves the cached temp image in place.
                click.makeVideo();
                dismissDia();
            }
        });
    }

    /**
     * The result of delete is ignored, and a missing file is simply skipped.
     */
    private void deleteCacheFile() {
        // 先删除临时缓存文件
        if (sdcardTempFile.exists())
            sdcardTempFile.delete();
    }

    //开始动画
    private void startAnim() {
        Window window = actionDialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);// 添加动画
        Animation mShowAction = AnimationUtils.loadAnimation(context,
                R.anim.slide_bottom_in);
        // A 500 ms fade runs alongside slide_bottom_in. The true flag makes both children share
        // the set's interpolator.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(mShowAction);
        animationSet.addAnimation(animation);
        // Only the summery_layout panel moves; the window itself is animated separately through
        // the style set above.
        actionDialog.findViewById(R.id.summery_layout).startAnimation(
                animationSet);// summery_layout为界面中需要移动的布局id
    }

    /**
     * The window stays open while the slide-out and fade play. actionDialog.dismiss runs only from
     * the slide-out's end callback.
     */
    public void dismissDia() {
        Animation mHiddenAction = AnimationUtils.loadAnimation(context,
                R.anim.slide_bottom_out);
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(mHiddenAction);// 从底部到被隐藏
        animationSet.addAnimation(animation);
        actionDialog.findViewById(R.id.summery_layout).startAnimation(
                animationSet);// summery_layout为界面中需要移动的布局id
        // The listener is on the slide-out child, not the set; when that child ends, the real
        // dismiss follows.
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {// 为动画加监听，达到隐藏dialog的效果

            @Override
            public void onAnimationEnd(Animation a) {
                actionDialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation a) {

            }

            @Override
            public void onAnimationStart(Animation a) {

            }
        });
    }public interface Myclick {
        /**
         * Each of the three actions is called from its button listener just before dismissDia.
         */
        void seleckPhoto();
        void makePhoto();
        void makeVideo();
    }

    /**
     * This returns null until getPicFromCapture has assigned the header.png file.
     */
    public File getmCurrentPhotoFile() {
        return mCurrentPhotoFile;
    }

    //拍照处理
    private void getPicFromCapture() {

        // The camera is asked to write header.png in the temp photo directory. The result reaches the
        // Activity with RCODE_FROM_CAMERA, and the context must be an Activity.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mCurrentPhotoFile = new File(ApplicationData.getTempPhotoPath(), "header.png");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            //mCurrentPhotoFile设置好了;
            ((Activity) this.context).startActivityForResult(intent,
                    RCODE_FROM_CAMERA);
        } else {
            // This is reached when external storage is not mounted; no camera intent is sent.
            Toast.makeText(context, "没有sd卡", Toast.LENGTH_LONG).show();
        }

    }

    //相册处理方法
    private void getPicFromContent() {
        // The catch turns any failure into one generic toast, for example a context that is not an
        // Activity, or no app able to handle the pick.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            ((Activity) this.context).startActivityForResult(intent,
                    RCODE_FROM_ALBUME);
        } catch (Exception e) {
            Toast.makeText(context, "错误", Toast.LENGTH_LONG).show();
        }
    }
}
