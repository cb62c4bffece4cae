/*
 * Runs a combined photo and video capture screen that hands its result to a message-composing
 * screen. A MediaRecorderManager owns the camera. The activity gives it the SurfaceView, opens the
 * camera and preview when the surface is created, and releases everything when the surface is
 * destroyed, while the manager reports back through state, error and picture callbacks. In picture
 * mode, captured or gallery-picked image paths collect in imgs, are shown through a
 * CameraPhotoAdapter list and are capped at nine. In video mode the output is either a recording
 * that a countdown stops after sixty seconds or a picked local mp4/3gp file. nextStep then
 * forwards the photos, or the video path and its length, by starting NewMsgActivity or by
 * returning a result to it.
 */
package cc.ixvaVia.childTeacher.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.CameraPhotoAdapter;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.ui.NewMsgActivity;
import cc.ixvaVia.childTeacher.ui.SelectPictureActivity;
import cc.ixvaVia.childTeacher.ui.ViewPhotosActivity;
import cc.ixvaVia.childTeacher.util.ActivityManager;
import cc.ixvaVia.childTeacher.util.FileUtils;
import cc.ixvaVia.childTeacher.util.ImageUtils;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.LoadingRotationDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 相机activity
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, MediaRecorderManager.OnStateChangedListener, View.OnClickListener, MediaRecorderManager.TakePictureCallBack,
        AdapterView.OnItemClickListener {

    /**
     * Extra key for the photo path list, read in init and sent to SelectPictureActivity; nextStep
     * and onItemClick use the same literal "photos".
     */
    public static final String INTENT_KEY_PHOTOS = "photos";
    public static final int MODE_PICTURE = 0;
    public static final int MODE_VIDEO = 1;
    private static final String TAG = "<CameraActivity>";
    /**
     * Holds this activity so the anonymous and inner classes can pass it where a Context or
     * Activity is needed.
     */
    private Activity activity = this;

    private int mode = MODE_PICTURE;                    //当前是拍照还是录像模式
    private Button btn_changeMode, btn_send;
    private View openGalleryButton, switchCameraButton, recordButton, mSurfaceViewContainer;
    /**
     * Paths of the current photos. The list is edited in place and the adapter is then notified,
     * so the object given to the adapter keeps holding the current paths.
     */
    private ArrayList<String> imgs;
    private CameraPhotoAdapter adapter;
    private SurfaceView surfaceView;
    private ListView lv;
    private TextView tv_img, tv_video, tv_timer;
    /**
     * Number of cameras reported by the manager. Only a value above one shows the switch button
     * and lets onStateChanged hide and restore it during recording.
     */
    private int cameraCount;
    private OrientationEventListener mOrientationListener;
    private MediaRecorderManager manager;
    /**
     * Countdown for the running recording; it is null when no recording is running.
     */
    private MyTimerCount myTimerCount;
    /**
     * Seconds of video reported to the next screen: the whole seconds elapsed in a recording, set
     * by MyTimerCount, or the picked file's length in seconds.
     */
    private int videoCounts;
    /**
     * String taken from the starting intent and forwarded unchanged as the babys extra when it is
     * not empty.
     */
    private String babys;

    /**
     * Modal spinner shown while picked photos are processed; neither back nor an outside touch can
     * cancel it.
     */
    protected LoadingRotationDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDialog = new LoadingRotationDialog(this, "请稍后...");
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        DisplayMetrics metric = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metric);


        // The display rotation is read once here and becomes the base that the orientation
        // listener combines with sensor angles.
        defaultRotation = display.getRotation();
        LogUtils.d(TAG, "defaultRotation=====>" + defaultRotation);
        LogUtils.d(TAG, "" + metric.widthPixels + "===手机分辨率==" + metric.heightPixels);
        setContentView(R.layout.activity_camera);
        // The manager must have its listener, picture callback and surface before surfaceCreated
        // fires, because that callback opens the camera through it.
        manager = new MediaRecorderManager(this);
        manager.setListener(this);
        manager.setmTakePictureCallBack(this);//设置拍照回调
        surfaceView = (SurfaceView) findViewById(R.id.activity_camera_surfaceview);

        //设置surfaceView缓冲区
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setKeepScreenOn(true);
        // Registering this activity as the holder callback ties opening the camera to
        // surfaceCreated and releasing it to surfaceDestroyed.
        surfaceView.getHolder().addCallback(this);
        manager.setmSurfaceView(surfaceView);

        switchCameraButton = findViewById(R.id.activity_camera_switch_camera);
        openGalleryButton = findViewById(R.id.activity_camera_open_gallery);
        recordButton = findViewById(R.id.activity_camera_record);

        tv_timer = (TextView) findViewById(R.id.activity_camera_pictures_tv_timer);
        lv = (ListView) findViewById(R.id.activity_camera_pictures_lv);
        btn_send = (Button) findViewById(R.id.activity_camera_switch_next);
        tv_img = (TextView) findViewById(R.id.activity_camera_tv_img);
        tv_video = (TextView) findViewById(R.id.activity_camera_tv_video);
        mSurfaceViewContainer = findViewById(R.id.surfaceViewContainer);
        btn_changeMode = (Button) findViewById(R.id.activity_camera_btn_change);
        // Tapping a photo thumbnail opens ViewPhotosActivity through onItemClick.
        lv.setOnItemClickListener(this);

        if (getIntent() != null) {
            babys = getIntent().getStringExtra("babys");
        }

        // init runs only after every view is looked up, since it wires listeners to them and
        // styles them for the starting mode.
        init();
    }


    public void init() {
        //获取摄像头数量
        cameraCount = manager.getCameraCount();
        // With a single camera the button is also hidden and never gets a click listener, so
        // onClick can toggle the camera id only on devices with two or more cameras.
        if (cameraCount > 1) { //只有一个时禁用
            switchCameraButton.setEnabled(true);
            switchCameraButton.setVisibility(View.VISIBLE);
            switchCameraButton.setOnClickListener(this);
        } else {
            switchCameraButton.setEnabled(false);
            switchCameraButton.setVisibility(View.GONE);
        }
        recordButton.setOnClickListener(this);
        openGalleryButton.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        tv_img.setOnClickListener(this);
        btn_changeMode.setOnClickListener(this);
        tv_video.setOnClickListener(this);

        if (getIntent() != null) {
            // The isVideo extra picks the starting mode. This applies the same styling as
            // switchFunction but does not call reOpen, since the camera is opened later in
            // surfaceCreated.
            boolean isVideo = getIntent().getBooleanExtra("isVideo", false);
            if (isVideo) {//录像
                ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                // Video mode starts with a fixed 320 by 240 pixel view; surfaceCreated later
                // resizes it through adjustSurfaceView.
                lp.width = 320;
                lp.height = 240;
                surfaceView.setLayoutParams(lp);

                mode = MODE_VIDEO;
                tv_img.setTextColor(getResources().getColor(R.color.white));
                tv_video.setTextColor(getResources().getColor(R.color.orange));
                btn_changeMode.setBackgroundResource(R.drawable.btn_switch_video);
                recordButton.setBackgroundResource(R.drawable.selector_send_video);
                lv.setVisibility(View.GONE);
                openGalleryButton.setBackgroundResource(R.drawable.selector_btn_select_localvideo);
                tv_timer.setVisibility(View.VISIBLE);
                tv_timer.setText("");
            } else {//照相
                ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                surfaceView.setLayoutParams(lp);
                mode = MODE_PICTURE;
                tv_img.setTextColor(getResources().getColor(R.color.orange));
                tv_video.setTextColor(getResources().getColor(R.color.white));
                btn_changeMode.setBackgroundResource(R.drawable.btn_switch_camera);
                recordButton.setBackgroundResource(R.drawable.selector_send_camera);
                lv.setVisibility(View.VISIBLE);
                openGalleryButton.setBackgroundResource(R.drawable.selector_send_photos);
                tv_timer.setVisibility(View.GONE);
                tv_timer.setText("");
            }
            // A photo list passed in by the caller seeds the screen. Without one the list starts
            // empty, so the later add, size and clear calls never see null.
            imgs = getIntent().getStringArrayListExtra(INTENT_KEY_PHOTOS);
            if (imgs == null) {
                imgs = new ArrayList<String>();
            }
            adapter = new CameraPhotoAdapter(activity, imgs, true);
            lv.setAdapter(adapter);
        }
    }

    /**
     * 切换功能
     *
     * @param mode 目标模式
     */
    @SuppressWarnings("deprecation")
    public void switchFunction(int mode) {
        // A call that targets the current mode does nothing. A real switch restyles the controls,
        // calls reOpen on the manager and refits the view against the container's measured size.
        // Photo mode uses the preview width-to-height ratio and video mode uses the video size
        // ratio.
        if (mode == MODE_PICTURE) {
            if (this.mode == MODE_VIDEO) { // 从录像切换到拍照
                this.mode = MODE_PICTURE;
                tv_img.setTextColor(getResources().getColor(R.color.orange));
                tv_video.setTextColor(getResources().getColor(R.color.white));
                btn_changeMode.setBackgroundResource(R.drawable.btn_switch_camera);
                recordButton.setBackgroundResource(R.drawable.selector_send_camera);
                lv.setVisibility(View.VISIBLE);
                openGalleryButton.setBackgroundResource(R.drawable.selector_send_photos);
                manager.reOpen();
                tv_timer.setVisibility(View.GONE);
                tv_timer.setText("");
                adjustSurfaceView((float) manager.getPreviewWidth() / (float) manager.getPreviewHeight(), mSurfaceViewContainer.getMeasuredWidth(), mSurfaceViewContainer.getMeasuredHeight());
            }
        } else {
            if (this.mode == MODE_PICTURE) {//从照相切换到录像
                this.mode = MODE_VIDEO;
                tv_img.setTextColor(getResources().getColor(R.color.white));
                tv_video.setTextColor(getResources().getColor(R.color.orange));
                btn_changeMode.setBackgroundResource(R.drawable.btn_switch_video);
                recordButton.setBackgroundResource(R.drawable.selector_send_video);
                openGalleryButton.setBackgroundResource(R.drawable.selector_btn_select_localvideo);
                lv.setVisibility(View.GONE);
                manager.reOpen();
                tv_timer.setVisibility(View.VISIBLE);
                tv_timer.setText("");
                adjustSurfaceView((float) manager.getVideoWidth() / (float) manager.getVideoHeight(), mSurfaceViewContainer.getMeasuredWidth(), mSurfaceViewContainer.getMeasuredHeight());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_camera_switch_next:
                nextStep();
                break;
            case R.id.activity_camera_switch_camera:
                // Toggles between camera ids 0 and 1, and any id other than 0 goes back to 0;
                // reOpen then applies the new id.
                if (manager.getmCameraID() == 0) {
                    manager.setmCameraID(1);
                    manager.reOpen();
                } else {
                    manager.setmCameraID(0);
                    manager.reOpen();
                }
                break;
            case R.id.activity_camera_tv_img:
                switchFunction(MODE_PICTURE);
                break;
            case R.id.activity_camera_tv_video:
                // Moving to video when photos already exist asks for confirmation first; with no
                // photos it switches at once.
                if (imgs == null || imgs.size() == 0) {
                    switchFunction(MODE_VIDEO);
                } else {
                    showSwitchConfirmDialog(MODE_VIDEO);
                }
                break;
            // The mode button toggles straight away, without the confirmation dialog the video
            // label can show.
            case R.id.activity_camera_btn_change:
                if (mode == MODE_PICTURE) {
                    switchFunction(MODE_VIDEO);
                } else {
                    switchFunction(MODE_PICTURE);
                }
                break;
            case R.id.activity_camera_record:
                if (mode == MODE_PICTURE) {//照相
                    // Nine photos is the cap: a press at nine or more only shows a toast.
                    if (imgs != null && imgs.size() >= 9) {
                        ToastUtils.showShortToast(activity, "亲，最多只能拍9张照片哦~");
                        return;
                    }
                    // A picture is taken only while the manager reports state 1. The record button
                    // stays disabled until onTakePicture re-enables it, so another press cannot
                    // start a second capture in the meantime.
                    if (manager.getState() == 1) {
                        manager.tackPicture(true);
                        enableOrDisableView(v, false);
                    }
                } else {//录像
                    if (manager.getState() == 1) { // 录像时禁用切换摄像头按钮
                        LogUtils.d(TAG, "开始录制=====>");
                        // Format type 0 is set before the file name is built, because
                        // getOutPutFileName picks the extension from the manager's format type.
                        // The camera switch button is then disabled, so the camera cannot change
                        // mid-recording. Any state other than 1 stops recording instead, and the
                        // results arrive in onStateChanged.
                        manager.setFormatType(0);
                        manager.setmOutPutFile(getOutPutFileName());
                        manager.startRecord();
                        enableOrDisableView(switchCameraButton, false);
                    } else {
                        LogUtils.d(TAG, "停止录制=====>");
                        manager.stopRecord();
                    }
                }
                break;
            case R.id.activity_camera_open_gallery:
                if (mode == MODE_PICTURE) {
                    // Picture mode opens SelectPictureActivity with the current paths; its result
                    // comes back under request code 901.
                    Intent intent = new Intent(this, SelectPictureActivity.class);
                    intent.putStringArrayListExtra(INTENT_KEY_PHOTOS, imgs);
                    startActivityForResult(intent, 901);
                } else {
                    try {
                        // Video mode asks any app to pick a video under external storage, and the
                        // choice comes back under request code 911. A launch failure is only
                        // printed, and the switch then ends through its break.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        Uri uri = Uri.fromFile(Environment.getExternalStorageDirectory());
                        intent.setDataAndType(uri, "video/*");
                        startActivityForResult(intent, 911);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    // 下一步
    public void nextStep() {
        // If ActivityManager already tracks a NewMsgActivity, the data goes back as this
        // activity's result instead of starting a second one; either way this screen finishes.
        // Photo mode sends the path list, and video mode sends the manager's output file and
        // videoCounts.
        if (!ActivityManager.getScreenManager().findActivity(NewMsgActivity.class)) {
            // 调发送说说页面
            Intent intent = new Intent(CameraActivity.this, NewMsgActivity.class);
            if (mode == MODE_PICTURE) {
                intent.putStringArrayListExtra("photos", imgs);
            } else {
                if (manager != null) {
                    intent.putExtra("video", manager.getmOutPutFile());
                    intent.putExtra("videoCounts", videoCounts);
                    LogUtils.d(TAG, "videoCounts----->" + videoCounts);
                }
            }

            // babys is forwarded only on the path that starts a new NewMsgActivity.
            if (!StringUtils.isEmpty(babys)) {
                intent.putExtra("babys", babys);
            }

            startActivity(intent);
            finish();
        } else { // finish回到发送消息页
            Intent intent = new Intent();
            if (mode == MODE_PICTURE) {
                intent.putStringArrayListExtra("photos", imgs);
            } else {
                if (manager != null) {
                    intent.putExtra("video", manager.getmOutPutFile());
                    intent.putExtra("videoCounts", videoCounts);
                    LogUtils.d(TAG, "videoCounts----->" + videoCounts);
                }
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 调整 预览 控件大小
     *
     * @param ratio 横比竖（宽比高）
     */
    public void adjustSurfaceView(float ratio, int w, int h) {
        // Fits a box with the given width-to-height ratio inside w by h without cropping. If the
        // camera is narrower than the container, the height fills it and the width shrinks;
        // otherwise the width fills it. For a 1080 by 1920 container, a ratio of 0.5 is below
        // 0.5625, so the view becomes 960 by 1920, while a ratio of 0.75 gives 1080 by 1440.
        float surfaceViewRatio = (float) w / (float) h;
        int viewWidth = w;
        int viewHeight = h;
        if (ratio < surfaceViewRatio) {
            viewHeight = h;
            viewWidth = (int) (h * ratio); // 根据视频（Camera）宽高比计算宽度
        } else {
            viewWidth = w;
            viewHeight = (int) (w / ratio);
        }

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = viewWidth;
        lp.height = viewHeight;
        surfaceView.setLayoutParams(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 901 carries the photos chosen in SelectPictureActivity, and they replace the
        // whole current list rather than extend it.
        if (requestCode == 901 && data != null) { // 来自相册
            LogUtils.d(TAG, "来自相册=====>");
            // 从相册获取图片
            final ArrayList<String> checkList = data.getStringArrayListExtra("photos");
            if (checkList != null && checkList.size() >= 0) {
                // imgs is cleared and refilled instead of reassigned, so the list object already
                // given to the adapter stays the one that is edited.
                imgs.clear();
                imgs.addAll(checkList);

                // Rotation rewrites image files, so it runs in the task's background hook between
                // showing and closing the loading dialog, and the adapter is refreshed in the
                // post-execute hook.
                new BaseTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        showLoadDialog();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // 旋转有角度的图片
                        for (String path : imgs) {
                            int degree = ImageUtils.readPictureDegree(path);
                            if (degree > 0) {
                                LogUtils.d(TAG, path + "=====" + degree);
                                // The file is overwritten at the same path, so the list entries
                                // stay valid after rotation; 768 and 350 * 1024 are passed to
                                // ZoomAndSave unchanged.
                                ImageUtils.ZoomAndSave(path, path, 768, 350 * 1024, degree);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (adapter == null) {
                            adapter = new CameraPhotoAdapter(activity, imgs, true);
                            lv.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        closeLoadDialog();
                    }

                }.start();
            }
        } else if (requestCode == 976 && data != null) { // 来自图片旋转
            // Request 976 returns from ViewPhotosActivity with the list under the key data; if
            // that list is missing, the current photos stay as they are.
            LogUtils.d(TAG, "来自图片旋转=====>");
            ArrayList<String> photos = data.getStringArrayListExtra("data");
            if (photos != null) {
                imgs.clear();
                imgs.addAll(photos);
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == 911 && data != null) {
            LogUtils.d(TAG, "来自选择本地视频=====>");

            // Request 911 returns a content Uri for the picked video. Its path, duration and mime
            // type are read from the first row that a query on it returns.
            Uri selectedVideoUrl = data.getData();
            if (selectedVideoUrl != null) {
                Cursor localVideoCursor;
                localVideoCursor = getContentResolver().query(selectedVideoUrl, null, null, null, null);
                try {
                if (localVideoCursor != null && localVideoCursor.moveToNext()) {
                    // 视频播放路径
                    String strVideoPath = localVideoCursor.getString(localVideoCursor.getColumnIndex("_data"));
                    // 视频时长
                    int duration = localVideoCursor.getInt(localVideoCursor.getColumnIndex("duration"));
                    // 视频类型：mime_type
                    String mime_type = localVideoCursor.getString(localVideoCursor.getColumnIndex("mime_type"));
                    // The duration is read in milliseconds and truncated to whole seconds. For
                    // example, 61500 becomes 61 and passes the check below, which rejects only
                    // values above 61, while 62000 becomes 62 and is rejected.
                    if (duration >= 0) {
                        LogUtils.d(TAG, "视频原始时长duration----->" + duration);
                        duration = duration / 1000;
                    }
                    LogUtils.d(TAG, "选取视频strVideoPath----->" + strVideoPath + "---时长："
                            + duration + "---类型：" + mime_type);
                    // 释放内存
                    if (localVideoCursor != null && !localVideoCursor.isClosed()) {
                        localVideoCursor.close();
                    }
                    // 判断格式、时长
                    if ("video/mp4".equals(mime_type) || "video/3gpp".equals(mime_type)) {
                        if (duration > 61) {
                            ToastUtils.showLongToast(activity, "亲，您选择的视频大于60秒，请重新选择！");
                        } else if (!StringUtils.isEmpty(strVideoPath)) {
                            if (new File(strVideoPath).exists()) {
                                // An accepted file becomes the manager's output file and its
                                // seconds become videoCounts, so nextStep forwards it just like a
                                // fresh recording.
                                manager.setmOutPutFile(strVideoPath);
                                videoCounts = duration;
                                System.out.println("==========>" + Build.MODEL);
                                System.out.println(AppContext.selectLocalVideoErrorList.toString());
                                //列表中的机型需要延时500毫秒
                                if (AppContext.selectLocalVideoErrorList != null && AppContext.selectLocalVideoErrorList.contains(Build.MODEL)) {
                                    System.out.println("xxxxxxxxxxx");
                                    // This pause runs on the main thread that delivers activity
                                    // results, so the screen does not respond for that half
                                    // second.
                                    SystemClock.sleep(500);
                                }

                                nextStep();
                            } else {
                                ToastUtils.showLongToast(activity, "您选择的视频不存在，可能已被删除！");
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(activity, "亲，您选择的视频不是MP4/3gp格式，请重新选择！");
                    }
                }
                } finally {
                    // The finally block closes the cursor on every path through the try, including
                    // the toast branches and any exception; the isClosed check skips it when the
                    // cursor was already closed above.
                    if (localVideoCursor != null && !localVideoCursor.isClosed()) {
                        localVideoCursor.close();
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The listener is null if the surface was never created, so it is checked before
        // disabling.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        super.onDestroy();
    }

    /**
     * surfaceView--创建回调(加载数据后，进行初始化操作)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (manager != null) {

            // The listener and surface are set again because this callback runs every time the
            // surface is recreated, after surfaceDestroyed has released the camera.
            manager.setmSurfaceView(surfaceView);
            manager.setListener(this);
            // The container's measured size is handed to the manager as the preview size. The
            // ratio for adjustSurfaceView is then read back through the manager's preview getters.
            manager.setPreviewWidth(mSurfaceViewContainer.getMeasuredWidth());
            manager.setPreviewHeight(mSurfaceViewContainer.getMeasuredHeight());

            manager.asynOpenCamera();
            manager.startPreviewDisplay();
            adjustSurfaceView((float) manager.getPreviewWidth() / (float) manager.getPreviewHeight(), mSurfaceViewContainer.getMeasuredWidth(), mSurfaceViewContainer.getMeasuredHeight());

            // A new orientation listener is built on each surface creation and is disabled again
            // in surfaceDestroyed.
            mOrientationListener = new OrientationEventListener(activity) {

                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation != ORIENTATION_UNKNOWN) {

                        int roundOrientationTmp;

                        //后摄像头
                        if (manager.getmCameraID() == 0) {
                            // The back and front cameras map the same sensor angle to different
                            // values. For example, with defaultRotation 0 an angle of 100 gives 90
                            // for the back camera and 270 for the front camera.
                            roundOrientationTmp = roundBackOrientation(orientation, defaultRotation);
                        } //前摄像头
                        else {
                            roundOrientationTmp = roundFrontOrientation(orientation, defaultRotation);
                        }

                        LogUtils.d(TAG, "orientation----->" + roundOrientationTmp);
                        // The manager is updated only when the snapped value changes, so the many
                        // sensor events within one 90 degree band lead to no further calls on it.
                        if (roundOrientationTmp != manager.getOrientation()) {

                            manager.setOrientation(roundOrientationTmp);
                        }
                    }
                }
            };

            mOrientationListener.enable();
        }
    }

    @SuppressWarnings("deprecation")
    public void showSwitchConfirmDialog(final int mode) {
        // The button labelled 确定 is set as the negative button and runs switchFunction with the
        // requested mode. 取消 has no listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage("放弃当前所做的操作吗？");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchFunction(mode);
            }
        });
        builder.setPositiveButton("取消", null);
        builder.show();
    }

    /**
     * surfaceView尺寸改变
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.d(TAG, "surfaceChanged=====>" + width + "---" + height);
    }


    /**
     * surfaceView--销毁（最后进行资源释放）
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (manager != null) {

            // A running recording is stopped first. After that, both branches run the same release
            // order: perpareRelese, stopPreviewDisplay, then release.
            if (manager.isRecording()) {
                manager.stopRecord();
                manager.perpareRelese();
                manager.stopPreviewDisplay();
                manager.release();

            } else {
                manager.perpareRelese();
                manager.stopPreviewDisplay();
                manager.release();
            }
            // Orientation updates stop while there is no camera; surfaceCreated builds and enables
            // a fresh listener.
            mOrientationListener.disable();
        }
    }


    public void enableOrDisableView(View v, boolean enableOrDisable) {
        if (v != null) {
            v.setEnabled(enableOrDisable);
        }
    }

    /**
     * 录制不同格式 不同后缀的文件
     **/
    private String getOutPutFileName() {
        // The extension follows the manager's format type: .mp4 only when it equals
        // MediaRecorder.OutputFormat.MPEG_4, and .3gp otherwise, including when there is no
        // manager. Names are the current time in milliseconds under Constants.VideoSaveDir.
        String fileName = "";
        if (manager != null) {
            if (manager.getFormatType() == MediaRecorder.OutputFormat.MPEG_4) {
                fileName = new File(Constants.VideoSaveDir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
            } else {
                fileName = new File(Constants.VideoSaveDir, System.currentTimeMillis() + ".3gp").getAbsolutePath();
            }
        } else {
            fileName = new File(Constants.VideoSaveDir, System.currentTimeMillis() + ".3gp").getAbsolutePath();
        }
        return fileName;
    }


    @Override
    public void onTakePicture(byte[] data, Camera camera) {
        LogUtils.d(TAG, "拍照完成=====>");
        // Re-enables the record button that onClick disabled before the capture, whether or not
        // the returned data is usable.
        enableOrDisableView(recordButton, true);//拍照完毕

        //拍摄数据
        if (data != null && data.length > 0) {
            //保存照片文件
            File savePicFile = new File(Constants.ImageSaveDir, System.currentTimeMillis() + ".jpg");
            // The data is written to a millisecond-timestamped .jpg under Constants.ImageSaveDir.
            // The path is added to imgs only if the file exists afterwards, so a failed save adds
            // nothing.
            FileUtils.SaveFile(data, savePicFile);

            //检测文件是否生成
            if (savePicFile.exists()) {

                int degree = ImageUtils.readPictureDegree(savePicFile.getAbsolutePath());

                //需要旋转图片
                if (degree > 0) {

                    // As with gallery photos, rotation overwrites the same file, so the stored
                    // path stays valid.
                    ImageUtils.ZoomAndSave(savePicFile.getAbsolutePath(), savePicFile.getAbsolutePath(), 768, 350 * 1024, degree);
                }

                imgs.add(savePicFile.getAbsolutePath());

                if (adapter == null) {
                    adapter = new CameraPhotoAdapter(activity, imgs, true);
                    lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }
        } else {
            LogUtils.d(TAG, "拍照失败=====>" + data);
        }
    }

    /**
     * Display rotation read in onCreate and passed to the orientation helpers. While it is -1 it
     * matches no Surface.ROTATION_* case, and the helpers return 0.
     */
    private int defaultRotation = -1;

    /**
     * 后摄像头
     */
    public int roundBackOrientation(int orientationInput, int defaultRotation) {
        // Snaps a sensor angle to a quarter turn using 45 degree bands, then adds 90 for each step
        // of defaultRotation, modulo 360. For example, with ROTATION_90 an angle of 100 falls in
        // the 45 to 135 band and gives 180, while an angle of 350 is in the last band and gives
        // 90.
        int orientation = orientationInput;
        // An unknown angle counts as 0, and the modulo keeps the input within 0 to 359.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            orientation = 0;
        }
        orientation = orientation % 360;
        int retVal = 0;
        switch (defaultRotation) {

            case Surface.ROTATION_0:
                if (orientation < (0 * 90) + 45) {
                    retVal = 0;
                } else if (orientation < (1 * 90) + 45) {
                    retVal = 90;
                } else if (orientation < (2 * 90) + 45) {
                    retVal = 180;
                } else if (orientation < (3 * 90) + 45) {
                    retVal = 270;
                } else {
                    retVal = 0;
                }
                break;
            case Surface.ROTATION_90:
                if (orientation < (0 * 90) + 45) {
                    retVal = 90;
                } else if (orientation < (1 * 90) + 45) {
                    retVal = 180;
                } else if (orientation < (2 * 90) + 45) {
                    retVal = 270;
                } else if (orientation < (3 * 90) + 45) {
                    retVal = 0;
                } else {
                    retVal = 90;
                }
                break;
            case Surface.ROTATION_180:
                if (orientation < (0 * 90) + 45) {
                    retVal = 180;
                } else if (orientation < (1 * 90) + 45) {
                    retVal = 270;
                } else if (orientation < (2 * 90) + 45) {
                    retVal = 0;
                } else if (orientation < (3 * 90) + 45) {
                    retVal = 90;
                } else {
                    retVal = 180;
                }
                break;
            case Surface.ROTATION_270:
                if (orientation < (0 * 90) + 45) {
                    retVal = 270;
                } else if (orientation < (1 * 90) + 45) {
                    retVal = 0;
                } else if (orientation < (2 * 90) + 45) {
                    retVal = 90;
                } else if (orientation < (3 * 90) + 45) {
                    retVal = 180;
                } else {
                    retVal = 270;
                }
                break;
            default:
                break;
        }

        return Math.abs(retVal);
    }

    /**
     * 前摄像头
     */
    public int roundFrontOrientation(int orientationInput, int defaultRotation) {
        // Uses the same 45 degree bands as roundBackOrientation but turns the other way: the
        // result is 360 minus the snapped angle minus 90 per rotation step, modulo 360. For
        // example, with ROTATION_0, 100 gives 270 and 200 gives 180, and with ROTATION_270, 100
        // gives 0.
        int orientation = orientationInput;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            orientation = 0;
        }
        orientation = orientation % 360;
        int retVal = 0;
        switch (defaultRotation) {

            case Surface.ROTATION_0:
                if (orientation < (0 * 90) + 45) {
                    retVal = 0;
                } else if (orientation < (1 * 90) + 45) {
                    retVal = 270;
                } else if (orientation < (2 * 90) + 45) {
                    retVal = 180;
                } else if (orientation < (3 * 90) + 45) {
                    retVal = 90;
                } else {
                    retVal = 0;
                }
                break;
            case Surface.ROTATION_90:
                if (orientation < (0 * 90) + 45) {
                    retVal = 270;
                } else if (orientation < (1 * 90) + 45) {
                    retVal = 180;
                } else if (orientation < (2 * 90) + 45) {
                    retVal = 90;
                } else if (orientation < (3 * 90) + 45) {
                    retVal = 0;
                } else {
                    retVal = 270;
                }
                break;
            case Surface.ROTATION_180:
                if (orientation < (0 * 90) + 45) {
                    retVal = 180;
                } else if (orientation < (1 * 90) + 45) {
                    retVal = 90;
                } else if (orientation < (2 * 90) + 45) {
                    retVal = 0;
                } else if (orientation < (3 * 90) + 45) {
                    retVal = 270;
                } else {
                    retVal = 180;
                }
                break;
            case Surface.ROTATION_270:
                if (orientation < (0 * 90) + 45) {
                    retVal = 90;
                } else if (orientation < (1 * 90) + 45) {
                    retVal = 0;
                } else if (orientation < (2 * 90) + 45) {
                    retVal = 270;
                } else if (orientation < (3 * 90) + 45) {
                    retVal = 180;
                } else {
                    retVal = 90;
                }
                break;
            default:
                break;
        }

        return retVal;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens ViewPhotosActivity at the tapped position with every path, and the edited list
        // comes back under request code 976.
        Intent intent = new Intent(this, ViewPhotosActivity.class);
        intent.putExtra("selection", position);
        intent.putStringArrayListExtra("photos", imgs);
        startActivityForResult(intent, 976);
    }


    /**
     * 状态改变
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onStateChanged(int state) {

        LogUtils.d(TAG, "状态改变=====>" + state);
        switch (state) {
            // On start, the gallery, camera switch, send and mode label controls are hidden, and a
            // 60 second countdown with 1 second ticks begins.
            case 0: // 开始录制
                LogUtils.d(TAG, "录制视频开始ACTION_START_RECORD=====>");

                openGalleryButton.setVisibility(View.GONE);

                recordButton.setBackgroundResource(R.drawable.selector_send_videoing);

                if (cameraCount > 1) {
                    switchCameraButton.setVisibility(View.GONE);
                }
                btn_send.setVisibility(View.GONE);
                tv_img.setVisibility(View.GONE);
                tv_video.setVisibility(View.GONE);

                // The record button is re-enabled so that a second press reaches stopRecord.
                enableOrDisableView(recordButton, true);

                myTimerCount = new MyTimerCount(60000, 1000);
                myTimerCount.start();

                break;
            case 1: // 停止录制
                LogUtils.d(TAG, "录制视频完毕ACTION_STOP_RECORD=====>");
                openGalleryButton.setVisibility(View.VISIBLE);

                recordButton.setBackgroundResource(R.drawable.selector_send_video);

                if (cameraCount > 1) {
                    switchCameraButton.setVisibility(View.VISIBLE);
                }
                btn_send.setVisibility(View.VISIBLE);

                // The countdown is ended by calling its onFinish directly, which sets the finished
                // label and calls manager.stopRecord. It is then cancelled and dropped, so later
                // ticks cannot change videoCounts.
                if (myTimerCount != null) {
                    myTimerCount.onFinish();
                    myTimerCount.cancel();
                    myTimerCount = null;
                }

                enableOrDisableView(recordButton, true);
                enableOrDisableView(switchCameraButton, true);

                if (manager != null) {
                    String outputFilePath = manager.getmOutPutFile();
                    if (StringUtils.isEmpty(outputFilePath)) {
                        LogUtils.d(TAG, "录制视频失败，文件为空=====>" + outputFilePath);
                    } else {
                        File outputFile = new File(outputFilePath);
                        if (outputFile.exists()) {
                            LogUtils.d(TAG, "录制视频成功=====>" + outputFilePath);
                            // Only an existing output file counts as success. nextStep is skipped
                            // once the activity is finishing, so a stop reported during teardown
                            // does not launch the next screen.
                            if (!activity.isFinishing())
                                nextStep();
                        } else {
                            LogUtils.d(TAG, "录制视频失败，文件不存在=====>" + outputFilePath);
                        }
                    }

                }
                break;
            default:
                break;
        }

    }


    /**
     * 内部错误，比如压缩文件失败等
     */
    @Override
    public void onError(Exception e) {
        // This callback only shows a toast and keeps the screen open, unlike onCameraError and
        // onCameraFail, which also finish it.
        ToastUtils.showLongToast(activity, "相机出错，请重试~");
    }


    /**
     * 照相，录制视频出错退出当前activity
     */
    @Override
    public void onCameraError(int error, Camera camera) {
        ToastUtils.showLongToast(activity, "相机出错，请重试~");
        finish();
    }


    /**
     * 没有拍照权限
     */
    @Override
    public void onCameraFail() {
        ToastUtils.showLongToast(activity, "没有设置拍照权限，请到设置里面设置权限");
        finish();
    }


    /**
     * 监控录制视频时间
     */
    class MyTimerCount extends CountDownTimer {

        /**
         * Total duration, kept so onTick can compute the elapsed seconds.
         */
        private long millisInFuture;

        /**
         * @param millisInFuture    毫秒 倒计时时长
         * @param countDownInterval 毫秒 执行onTick时间间隔
         */
        public MyTimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.millisInFuture = millisInFuture;
            // The starting label shows 60 seconds, matching the 60000 that the only caller passes.
            tv_timer.setText("还能录制" + 60 + "''");
        }

        @Override
        public void onFinish() {
            // Runs when the countdown expires, so a recording is stopped automatically at the time
            // limit; onStateChanged also calls it when a recording stops.
            tv_timer.setText("录像完毕");
            manager.stopRecord();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time is the difference of the two truncated second counts. For example, with
            // 60000 in total and 42000 left, videoCounts becomes 18 and the label shows 42.
            videoCounts = (int) (millisInFuture / 1000 - millisUntilFinished / 1000);
            tv_timer.setText("还能录制" + millisUntilFinished / 1000 + "''");
        }

    }

    protected void onPause() {
        try {
            // A showing loading dialog is dismissed when the activity pauses, unless it is
            // finishing; any exception from dismissing is only printed.
            if (!isFinishing() && mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    protected void closeLoadDialog() {
        try {
            if (!isFinishing() && mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void showLoadDialog() {
        try {
            // The dialog is shown only when it is not already showing, so repeated calls leave a
            // single dialog.
            if (!isFinishing() && mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
