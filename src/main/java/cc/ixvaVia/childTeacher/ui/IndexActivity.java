package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.IndexAdapter;
import cc.ixvaVia.childTeacher.bean.DynamicBean;
import cc.ixvaVia.childTeacher.bean.IndexData;
import cc.ixvaVia.childTeacher.bean.PollStatus;
import cc.ixvaVia.childTeacher.bean.SendBabyNewsListener;
import cc.ixvaVia.childTeacher.bean.UmengVersion;
import cc.ixvaVia.childTeacher.bean.chat.ChatBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.CustomMultiPartEntity;
import cc.ixvaVia.childTeacher.common.SP;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.service.DownloadService;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.upyun.UpYunException;
import cc.ixvaVia.childTeacher.upyun.UpYunUtils;
import cc.ixvaVia.childTeacher.util.ActivityManager;
import cc.ixvaVia.childTeacher.util.CountUtils;
import cc.ixvaVia.childTeacher.util.DemoHXSDKHelper;
import cc.ixvaVia.childTeacher.util.HXSDKHelper;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.CircleImageView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  IndexActivity extends BaseActivity {

    private IndexAdapter indexAdapter;
    public static final String CHILDTEACHERISUPDATA = "childTeacherisupdata";
    public static final String CHILDTEACHERUP_DATA = "";

    private int messagecount;
    private int dynamiccount;
    private PollStatus pollStatus = new PollStatus();
    private Activity activity = IndexActivity.this;
    private TextView back, action;
    private CircleImageView teacherHead;
    private GridView gridView;
    public static final int REQUEST_CODE_PICK_PIC_FROM_LOCAL = 1;
    public static final int REQUEST_CODE_PICK_PIC_FROM_CAMERA = 2;
    public static final int REQUEST_CODE_IMAGE_CROP = 3;
    private DisplayImageOptions options_icon;
    private File headFileTemp;

    private TextView teacherName;
    private TextView schoolName;
    private TextView tv_count;
    private TextView tv_sendmsgcounts;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    private IndexData indexData;
    private int TYPE_NORMAL = 0;

    private static final String TAG = "<IndexActivityextends>";
    int MODE_MANAGE = 0;
    private TextView tv_nurseryManage, tv_msgcounts;
    private ExecutorService threadPool_msgcount;

    MyConnectionListener connectionListener;
    Dialog alertDialog;
    private String model_mask;
    private List<IndexData> indexlist = new ArrayList<IndexData>();
    int scrwidth;// 屏幕宽度

    public static IndexActivity instance;

    protected void initView() {
        instance = this;
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();

        connectionListener = new MyConnectionListener();
        EMChatManager.getInstance().addConnectionListener(connectionListener);

        //添加该界面到堆中方便结束时的处理
        sdkHelper.pushActivity(this);
        SP spUtil = new SP(IndexActivity.this, "ChildCloudTeacher", 0);
        pollStatus.setWorks_state(spUtil.getInt("works_state", 0));
        setContentView(R.layout.indexlayout);

        WindowManager wm = getWindowManager();
        scrwidth = wm.getDefaultDisplay().getWidth();

        back = (TextView) findViewById(R.id.back);
        action = (TextView) findViewById(R.id.action);
        tv_sendmsgcounts = (TextView) findViewById(R.id.index_draft_number);

        teacherName = (TextView) findViewById(R.id.activity_main_menu_teacher_name);
        schoolName = (TextView) findViewById(R.id.activity_main_menu_school_name);
        teacherHead = (CircleImageView) findViewById(R.id.activity_main_menu_teacher_head);
        gridView = (GridView) findViewById(R.id.index_listview);
        teacherName.setText(AppContext.username);
        schoolName.setText(AppContext.companyname);
        tv_count = (TextView) findViewById(R.id.index_message_number);
        HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);

        if (AppContext.ISloginHX) {
            runOnUiThread(new Runnable() {
                public void run() {
                    updateUnreadLabel();
                }
            });
            getdata(); //环信聊天
        }
        showModel();
        String selectLocalVideoErrorList = MobclickAgent.getConfigParams(IndexActivity.this, "selectLocalVideoErrorList");
        LogUtils.d(TAG, "selectLocalVideoErrorList=====>" + selectLocalVideoErrorList);
        if (!StringUtils.isEmpty(selectLocalVideoErrorList)) {
            if (selectLocalVideoErrorList.indexOf(",") != -1) {
                String[] split = selectLocalVideoErrorList.split(",");
                if (split != null) {
                    for (String str : split) {
                        AppContext.selectLocalVideoErrorList.add(str);
                    }
                }
            } else {
                AppContext.selectLocalVideoErrorList.add(selectLocalVideoErrorList);
            }
        }

        if (AppContext.dynamic_count == 0) {
            new GetDynamic(URLs.getNoReleaseUrl).start();
        }
    }

    private void showModel() {
        if (AppContext.model_mask != null && AppContext.model_mask.length() >= 13) {
            model_mask = AppContext.model_mask;
            Log.e("model_mask", model_mask);
            int length = model_mask.length();
            for (int i = 0; i < length; i++) {
                indexData = new IndexData();
                char switchChar = model_mask.charAt(i);
                if ((('1' == switchChar) && i < 13)) {
                    indexData.setViewposition(i + 1);
                    indexData.setMesageint(0);
                    indexlist.add(indexData);
                }
            }
            indexAdapter = new IndexAdapter(IndexActivity.this, indexlist, pollStatus.getWorks_state(), scrwidth);
            //显示列表
            gridView.setAdapter(indexAdapter);
        }

    }

    class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            //环信连接成功
        }

        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 显示帐号在其他设备登录
                    if (error != -1023 && error == -1014) {
                        alertDialog = new AlertDialog.Builder(IndexActivity.this).setTitle("")
                                .setMessage("您的帐号在其他设备登录").setIcon(R.drawable.logo)
                                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        logout();
                                        ActivityManager.getScreenManager().popAllActivity();
                                        Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("account_removed", true);
                                        startActivity(intent);
                                    }
                                }).create();
                        alertDialog.show();
                    }
                }

            });
        }
    }

    class GetDynamic extends BaseTask<Void, Void, List<DynamicBean>> {

        private String url;

        public GetDynamic(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DynamicBean> doInBackground(Void... params) {
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("school_id", AppContext.school_id);
            postParams.put("status", "0");
            String[] results = NetUtils.postRequest(activity, null, null, url, null, postParams, null, true);
            Log.e("动态审核(未审核)列表", "" + results[1]);
            List<DynamicBean> dynamicBeanList = null;
            if ("IM_000".equals(results[0])) {
                try {
                    JSONObject jsonObject = new JSONObject(results[1]);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject job = jsonArray.getJSONObject(0);
                    int counts = job.getInt("counts");
                    LogUtils.d(TAG, "counts=====>" + counts);
                    AppContext.dynamic_count = counts;
                    indexAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return dynamicBeanList;
        }

        @Override
        protected void onPostExecute(List<DynamicBean> result) {
            super.onPostExecute(result);
        }
    }

    MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "cc.ixvaVia.childTeacher.MESSAGE_RECEIVED_ACTION";

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                Log.e("aaaaaaaaaaaa", "接受广播");
                GetCookiesTask getCookiesTask = new GetCookiesTask();
                getCookiesTask.start();  //环信的名片
            }
        }
    }

    protected void setListener() {

        back.setOnClickListener(this);
        teacherHead.setOnClickListener(this);
    }

    protected void fillData() {
        super.fillData();
        options_icon = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.login_header)
                .showImageOnFail(R.drawable.login_header)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        sharedPreferences = getSharedPreferences(CHILDTEACHERISUPDATA, MODE_PRIVATE);
        if (sharedPreferences.getString(CHILDTEACHERUP_DATA, "").equals("") || sharedPreferences.getString(CHILDTEACHERUP_DATA, "") == null) {
            checkOptionUpdate();
        } else {
            if (Long.parseLong(sharedPreferences.getString(CHILDTEACHERUP_DATA, "")) < AppContext.versions) {
                checkOptionUpdate();
            }
        }
        if (getIntent() != null) {
            boolean defaultPassword = getIntent().getBooleanExtra("defaultPassword", false);
            if (defaultPassword) {
                Intent intent = new Intent(IndexActivity.this, PasswordActivity.class);
                intent.putExtra("isclose", "1");
                intent.putExtra("defaultPassword", defaultPassword);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
                ToastUtils.showLongToast(this, getString(R.string.t_login_msg_2));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppContext.dynamic_count_is > 0) {
            AppContext.dynamic_count_is = 0;
            indexAdapter.notifyDataSetChanged();
        }
        if (AppContext.ISloginHX) {
            GetCookiesTask getCookiesTask = new GetCookiesTask();
            getCookiesTask.start();
            updateUnreadLabel();
        }
        Constants.sendListener = new SendBabyNewsListener() {
            @Override
            public void onReceive() {
                queryDrafts();
            }
        };
        queryDrafts();
        if (threadPool_msgcount == null || threadPool_msgcount.isShutdown()) {
            threadPool_msgcount = Executors.newSingleThreadExecutor();
        }

        if (AppContext.classInfos != null && AppContext.classInfos.size() > 0) {
            if (tv_msgcounts != null) {
                tv_msgcounts.setText("");
                tv_msgcounts.setVisibility(View.GONE);
            }
            if (tv_nurseryManage != null) {
                tv_nurseryManage.setText("");
                tv_nurseryManage.setVisibility(View.GONE);
            }
            messagecount = 0;
            dynamiccount = 0;
            threadPool_msgcount.submit(new QueryUnreadMsgCountsThread());
        }
        if (!StringUtils.isEmpty(AppContext.thumb_url)) {
            AppContext.imageLoader.displayImage(AppContext.thumb_url + "!t150?_upt="
                            + StringUtils.makeToUpyunKey_thumb(AppContext.thumb_url, "!t150"), teacherHead,
                    options_icon);
        } else {
            teacherHead.setImageResource(R.drawable.login_header);
        }
        checkForceUpdate();
        registerMessageReceiver();
    }

    // 接收 MESSAGE_RECEIVED_ACTION 广播
    private void registerMessageReceiver() {
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
    protected void onPause() {
        super.onPause();
        if (threadPool_msgcount != null && !threadPool_msgcount.isShutdown()) {
            threadPool_msgcount.shutdownNow();
            threadPool_msgcount = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        //取消广播接受者
        unregisterReceiver(mMessageReceiver);
        logout();
    }

    private void queryDrafts() {
        int counts = Send_BabyNewsDAO.getInstance().countsData(AppContext.userid);
        LogUtils.d(TAG, "counts----->" + counts);
        if (counts > 0) {
            if (counts > 99) {
                tv_sendmsgcounts.setText("99+");
            } else {
                tv_sendmsgcounts.setText(counts + "");
            }
            tv_sendmsgcounts.setVisibility(View.VISIBLE);
        } else {
            tv_sendmsgcounts.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
                break;
            case R.id.activity_main_menu_teacher_head:
                intent = new Intent(activity, TeacherHomeActivity.class);
                startActivity(intent);
                break;
            case R.id.action:
                intent = new Intent(this, ChooseChatActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
                break;
        }
    }

    public void showPickPicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.t_general_ui_17));
        builder.setItems(new String[]{getString(R.string.t_general_ui_18), getString(R.string.t_general_ui_19)},
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent takePhoto = new Intent(
                                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            headFileTemp = new File(Constants.ImageSaveDir + "/" + System.currentTimeMillis() + ".jpg");
                            Uri outPutFile = Uri.fromFile(headFileTemp);
                            takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, outPutFile);
                            startActivityForResult(takePhoto,
                                    REQUEST_CODE_PICK_PIC_FROM_CAMERA);
                        } else {
                            Intent choosePicture = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            choosePicture.setType("image/*");
                            startActivityForResult(choosePicture,
                                    REQUEST_CODE_PICK_PIC_FROM_LOCAL);
                        }
                    }
                });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            String[] projection;
            String sourcePath = null;
            String srcUri;
            int index;
            Uri uri;
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case REQUEST_CODE_PICK_PIC_FROM_LOCAL:
                    if (resultCode == RESULT_OK) {
                        uri = data.getData();
                        if (null != uri) {
                            projection = new String[]{MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor
                                            .getColumnIndex(projection[0]);
                                    sourcePath = cursor.getString(columnIndex);
                                }
                                cursor.close();
                            } else {
                                srcUri = uri.toString();
                                index = srcUri.indexOf("file://");
                                if (index != -1 && index + 7 < srcUri.length()) {
                                    sourcePath = srcUri.substring(index + 7, srcUri.length());
                                }

                            }
                            Intent intent = new Intent("com.android.camera.action.CROP");
                            intent.setDataAndType(Uri.fromFile(new File(sourcePath)), "image/*");
                            intent.putExtra("crop", "true");
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            intent.putExtra("outputX", 400);
                            intent.putExtra("outputY", 400);
                            headFileTemp = new File(Constants.ImageSaveDir + "/" + System.currentTimeMillis() + ".jpg");
                            Uri outPutFile = Uri.fromFile(headFileTemp);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFile);
                            startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
                        }
                    }
                    break;
                case REQUEST_CODE_PICK_PIC_FROM_CAMERA:
                    try {
                        if (resultCode == RESULT_OK) {
                            if (headFileTemp.exists()) {
                                Intent intent = new Intent("com.android.camera.action.CROP");
                                intent.setDataAndType(Uri.fromFile(headFileTemp), "image/*");
                                intent.putExtra("crop", "true");
                                intent.putExtra("aspectX", 1);
                                intent.putExtra("aspectY", 1);
                                intent.putExtra("outputX", 400);
                                intent.putExtra("outputY", 400);
                                headFileTemp = new File(Constants.ImageSaveDir + "/" + System.currentTimeMillis() + ".jpg");
                                Uri outPutFile = Uri.fromFile(headFileTemp);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFile);
                                startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(this, R.string.t_general_msg_2);
                    }
                    break;
                case REQUEST_CODE_IMAGE_CROP:
                    if (resultCode == RESULT_OK) {
                        if (headFileTemp.exists()) {
                            AppContext.imageLoader.displayImage("file://" + headFileTemp.getAbsolutePath(), teacherHead,
                                    AppContext.options_thumbnails);
                            new UploadHeadImageTask()
                                    .start(new String[]{headFileTemp.getAbsolutePath()});
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ToastUtils.showShortToast(this, "选取图片过程中出现异常");

        }
    }

    /**
     * @Description: 强制升级
     */
    private void checkForceUpdate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("cc.ixvaVia.childTeacher", 0);
            int versionCode = packageInfo.versionCode;//取出版本号
            if (AppContext.versions > versionCode) {
                if(!StringUtils.isEmpty(AppContext.versionslog)){
                    if(AppContext.versionslog.contains(getString(R.string.t_general_ui_20))){
                        showForceUpdateDialog(AppContext.versionslog, AppContext.updatePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description: 可选升级
     */
    private void checkOptionUpdate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            if (AppContext.versions > versionCode) {
                if (StringUtils.isEmpty(AppContext.versionslog)
                        || !AppContext.versionslog.contains(getString(R.string.t_general_ui_20))) {
                    sharedPreferences = getSharedPreferences(CHILDTEACHERISUPDATA, MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString(CHILDTEACHERUP_DATA, AppContext.versions + "");
                    editor.commit();
                    showOptionUpdateDialog(AppContext.versionslog, AppContext.updatePath);
                }
            }else {//友盟喊话
                List<UmengVersion> version_codeList = new ArrayList<>();
                String version_code_company_id = MobclickAgent.getConfigParams(this, "version_code_c" + AppContext.company_id);
                LogUtils.d(TAG, "version_code_company_id:" + version_code_company_id);
                if (!StringUtils.isEmpty(version_code_company_id)) {
                    int intCode = Integer.parseInt(version_code_company_id);
                    if (intCode > versionCode) {
                        addUmengVersion("version_log_c" + AppContext.company_id, "version_url_c" + AppContext.company_id,
                                version_code_company_id, version_codeList);
                    }
                }
                String version_code_model = MobclickAgent.getConfigParams(this, "version_code_" + Build.MODEL);
                LogUtils.d(TAG, "version_code_model:" + version_code_model);
                if (!StringUtils.isEmpty(version_code_model)) {
                    int intCode = Integer.parseInt(version_code_model);
                    if (intCode > versionCode) {
                        addUmengVersion("version_log_" + Build.MODEL, "version_url_" + Build.MODEL,
                                version_code_model, version_codeList);
                    }
                }
                String version_code_userid = MobclickAgent.getConfigParams(this, "version_code_u" + AppContext.userid);
                LogUtils.d(TAG, "version_code_userid:" + version_code_userid);
                if (!StringUtils.isEmpty(version_code_userid)) {
                    int intCode = Integer.parseInt(version_code_userid);
                    if (intCode > versionCode) {
                        addUmengVersion("version_log_u" + AppContext.userid, "version_url_u" + AppContext.userid,
                                version_code_userid, version_codeList);
                    }
                }

                if (version_codeList.size() > 0) {
                    Comparator<UmengVersion> comparator = new Comparator<UmengVersion>() {
                        @Override
                        public int compare(UmengVersion o1, UmengVersion o2) {
                            return o1.getVersion_code() < o2.getVersion_code() ? -1 : o1.getVersion_code() == o2.getVersion_code() ? 0 : 1;
                        }
                    };
                    Collections.sort(version_codeList, comparator);
                    final UmengVersion maxUmengVersion = Collections.max(version_codeList, comparator);
                    if (maxUmengVersion != null) {
                        LogUtils.d(TAG, "maxUmengVersion=====>" + maxUmengVersion.toString());
                        if (maxUmengVersion.getVersion_log().contains(getString(R.string.t_general_ui_20))) {
                            showForceUpdateDialog(maxUmengVersion.getVersion_log(), maxUmengVersion.getVersion_url());
                        } else {
                            showOptionUpdateDialog(maxUmengVersion.getVersion_log(), maxUmengVersion.getVersion_url());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼接友盟版本更新
     */
    private void addUmengVersion(String logName, String urlName, String version_code,
                                 List<UmengVersion> version_codeList) {
        String version_log = MobclickAgent.getConfigParams(this, logName);
        String version_url = MobclickAgent.getConfigParams(this, urlName);
        if (!StringUtils.isEmpty(version_log) && !StringUtils.isEmpty(version_url)) {
            UmengVersion umengVersion = new UmengVersion(Integer.parseInt(version_code), version_log, version_url);
            version_codeList.add(umengVersion);
        }
    }

    private void showForceUpdateDialog(String descriptions, final String path) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.t_general_ui_21))
                .setCancelable(false)
                .setMessage(descriptions)
                .setNegativeButton(getString(R.string.t_general_ui_22), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!NetUtils.checkNetwork(activity)) {
                            ToastUtils.showShortToast(activity, R.string.netfail);
                            return;
                        }
                        if (!StringUtils.isEmpty(path)) {
                            Intent intent = new Intent(activity, DownloadService.class);
                            intent.putExtra("canCancel", false);
                            intent.putExtra("url", path);
                            activity.startService(intent);
                        } else {
                            ToastUtils.showLongToast(activity, R.string.t_general_msg_5);
                        }
                    }
                }).create();
        alertDialog.show();
    }

    private void showOptionUpdateDialog(String descriptions, final String path) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.t_general_ui_21))
                .setCancelable(false)
                .setMessage(descriptions)
                .setPositiveButton(getString(R.string.t_general_ui_2), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.t_general_ui_23), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!NetUtils.checkNetwork(activity)) {
                            ToastUtils.showShortToast(activity, R.string.netfail);
                            return;
                        }
                        if (!StringUtils.isEmpty(path)) {
                            Intent intent = new Intent(activity, DownloadService.class);
                            intent.putExtra("canCancel", true);
                            intent.putExtra("url", path);
                            activity.startService(intent);
                        } else {
                            ToastUtils.showLongToast(activity, R.string.t_general_msg_5);
                        }
                    }
                }).create();
        alertDialog.show();
    }

    // Back key 3s 内双击返回键 退出应用程序
    private int keyBackClickCount;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            DoubleClickExit();
        }
        return true;
    }

    private void DoubleClickExit() {
        switch (keyBackClickCount++) {
            case 0:
                ToastUtils.showShortToast(activity, R.string.t_general_msg_6);
                // 3秒后清空计数
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        keyBackClickCount = 0;
                        timer.cancel();
                    }
                }, 3000);
                break;
            case 1:
                if (Constants.isSending) {  //记录正在发布一条信息
                    new AlertDialog.Builder(activity).setTitle(getString(R.string.t_general_ui_1)).setMessage(getString(R.string.t_general_msg_7))
                            .setPositiveButton(getString(R.string.t_general_ui_24), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityManager.getScreenManager().popAllActivity();
                                }
                            }).setNegativeButton(getString(R.string.t_general_ui_25), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                        }
                    }).create().show();
                } else {
                    ActivityManager.getScreenManager().popAllActivity();
                }

                AppContext.imageLoader.clearMemoryCache();
                logout();
                break;

            default:
                break;
        }
    }

    private static class Menu {
        public int menuIndex;
        public int iconID;
        public String menuName;
        public int menuColor;

        public Menu(int iconID, String menuName, int menuColor) {
            super();
            this.iconID = iconID;
            this.menuName = menuName;
            this.menuColor = menuColor;

        }
    }

    private void getdata() {
        GetCookiesTask getCookiesTask = new GetCookiesTask();
        getCookiesTask.start();
    }

    /**
     * 环信获取名片信息 AppContext.bean
     */
    class GetCookiesTask extends BaseTask<Void, Void, Integer> {

        private String errorMsg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            //请求服务器返回的RESULT_JSON数据(名片集合)
            Map<String, String> par = new HashMap<String, String>();
            par.put("token", AppContext.token);
            par.put("userid", AppContext.teacherid);
            String[] results = NetUtils.postRequest1(IndexActivity.this, null, null, URLs.GET_SCHOOL_HX_GROUP, null, par, null, true);
            int allCounts;
            try {
                String optString = new JSONObject(results[1]).optString("data");
                Gson g = new Gson(); //这是正常的解析过程
                Type listType = new TypeToken<ChatBean>() {
                }.getType();
                ChatBean fromJson = g.fromJson(optString, listType);
                Log.e("aaaaaaaaaaaaaaaaa", fromJson.toString() + "");
                AppContext.bean = fromJson;
                Log.e("aaaaaaaaaaaa", AppContext.bean.toString() + "");
                allCounts = CountUtils.getAllCounts(AppContext.bean);
            } catch (JSONException e) {
                e.printStackTrace();
                allCounts = 0;
            }

            return allCounts;//多个数量相加
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.e("aaaaaaaaaaaaaa=========>", result + "");
            if (result != 0) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(result + "");
            } else {
                tv_count.setVisibility(View.GONE);
            }
            //  对聊天进行点击事件
            action.setOnClickListener(IndexActivity.this);
        }
    }

    public void updateUnreadLabel() {

    }

    /**
     * 获取未读消息数
     */
    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
                chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
        }
        return unreadMsgCountTotal - chatroomUnreadMsgCount;
    }

    private void logout() {
        AppContext.thumb_url = null;
        AppContext.bean = null;
        AppContext.user_id = null;
        AppContext.d_ids = null;
        AppContext.token = null;
        AppContext.userid = null;
        AppContext.username = null;
        AppContext.nv = null;
        AppContext.school_id = null;
        AppContext.teacherid = null;
        AppContext.versionslog = null;
        AppContext.updatePath = null;
        AppContext.tel = null;
        AppContext.serverTime = null;
        AppContext.model_mask = null;
        AppContext.HX_nickname = null;
        AppContext.HX_name = null;
        AppContext.HX_PSD = null;
        //移除别名user_id
        JPushInterface.setAliasAndTags(this, null, null);
        JPushInterface.stopPush(this);

    }

    /**
     * 异步任务：上传头像
     */
    private class UploadHeadImageTask extends BaseTask<String, Long, String> implements CustomMultiPartEntity.ProgressListener {

        @Override
        protected String doInBackground(String... params) {
            String policy = "";
            try {
                long EXPIRATION = System.currentTimeMillis() / 1000 + 5000000;
                policy = UpYunUtils.makePolicy(StringUtils.makeToSAVE_KEY_IMG(1), EXPIRATION, "dorvivio-img");
            } catch (UpYunException e1) {
                e1.printStackTrace();
            }
            String signature = UpYunUtils.signature((policy) + "&" + "YOUR_UPYUN_FORM_API_KEY");
            String[] results = NetUtils.upload(policy, signature, "dorvivio-img", params[0], this);
            if ("IM_000".equals(results[0]) && !StringUtils.isEmpty(results[1])) {
                Map<String, String> netParams = new HashMap<String, String>();
                netParams.put("token", AppContext.token);
                netParams.put("userid", AppContext.teacherid);
                netParams.put("b_thumb", results[1].substring(1));
                results = NetUtils.postRequest(ActivityManager.getScreenManager().currentActivity(), null, null, URLs.teacherThumbUrl, null, netParams, null, true);
                if ("IM_000".equals(results[0])) {
                    String s = null;
                    try {
                        JSONObject jsonObject = new JSONObject(results[1]);
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        JSONObject job = jsonArray.getJSONObject(0);
                        s = job.getString("responseStatus");
                        if ("1001".equals(s)) {
                            AppContext.thumb_url = job.getString("avatar");
                            ToastUtils.showLongToastOnUI(IndexActivity.this, getString(R.string.t_general_msg_3));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (ActivityManager.getScreenManager() != null) {
                        HashMap<String, String> sendMsg = new HashMap<String, String>();
                        sendMsg.put("SCHOOL_NAME", AppContext.companyname + "_" + AppContext.company_id);
                        MobclickAgent.onEvent(ActivityManager.getScreenManager().currentActivity(), "T_Android_Picture", sendMsg);
                    }

                    return s;
                }
            } else {
                ToastUtils.showLongToastOnUI(IndexActivity.this, getString(R.string.t_general_msg_4));
            }
            return null;
        }

        @Override
        public void transferred(long num) {
            publishProgress(num);
        }

        @Override
        protected void onPostExecute(String result) {
            AppContext.imageLoader.displayImage(AppContext.thumb_url + "!t150?_upt="
                            + StringUtils.makeToUpyunKey_thumb(AppContext.thumb_url, "!t150"), teacherHead,
                    options_icon);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            LogUtils.i("upload", "progress:" + values[0]);
        }
    }

    /**
     * 查询员工未读留言数量(自主查询)
     */
    private class QueryUnreadMsgCountsThread extends Thread {
        private int totalCounts; //总数量
        private int nurseryCounts;//园务管理数量

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Map<String, String> netParams = new HashMap<String, String>();
            netParams.put("school_id", AppContext.school_id);
            SP spUtil = new SP(getApplicationContext(), "ChildCloudTeacher", 0);
            spUtil.getString("mess_time", null);
            if (Constants.teacher != null) {
                if ("1".equals(Constants.teacher.getIs_boos())) {
                    netParams.put("shenhe", "1");
                } else {
                    netParams.put("shenhe", "0");
                }
            } else {
                netParams.put("shenhe", "0");
            }
            String[] results = NetUtils.postRequest(activity, null, null, URLs.getNoReadSumUrl, null, netParams,
                    null, true);
            if ("IM_000".equals(results[0])) {
                try {
                    JSONObject jsonObject = new JSONObject(results[1]);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    JSONObject job = jsonArray.getJSONObject(0);
                    totalCounts = job.getInt("sendmsgcount");
                    messagecount = job.getInt("messagecount");
                    dynamiccount = job.getInt("dynamiccount");
                    nurseryCounts = messagecount + dynamiccount;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e(TAG, "总未读留言数量=====>" + totalCounts);
            if (totalCounts > 0) {
                if (AppContext.model_mask != null && AppContext.model_mask.length() >= 13) {
                    indexlist.clear();
                    model_mask = AppContext.model_mask;
                    Log.e("model_mask", model_mask);
                    int length = model_mask.length();
                    for (int i = 0; i < length; i++) {
                        indexData = new IndexData();
                        char switchChar = model_mask.charAt(i);
                        if ((('1' == switchChar) && i < 13)) {
                            indexData.setViewposition(i + 1);
                            indexData.setMesageint(totalCounts);
                            indexlist.add(indexData);
                        }
                    }
                    indexAdapter.notifyDataSetChanged();
                }
            }
            if ((nurseryCounts > 0 && tv_nurseryManage != null) ||
                    (totalCounts > 0 && tv_msgcounts != null)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (totalCounts > 0 && tv_msgcounts != null) {
                            if (totalCounts > 99) {
                                tv_msgcounts.setText("99+");
                            } else {
                                tv_msgcounts.setText(totalCounts + "");
                            }
                            tv_msgcounts.setVisibility(View.VISIBLE);
                        }
                        if (nurseryCounts > 0 && tv_nurseryManage != null) {
                            if (nurseryCounts > 99) {
                                tv_nurseryManage.setText("99+");
                            } else {
                                tv_nurseryManage.setText(nurseryCounts + "");
                            }
                            tv_nurseryManage.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            //查询作业式样  (作为上传的标识)
            Map<String, String> statusNetParams = new HashMap<String, String>();
            statusNetParams.put("token", AppContext.token);
            String[] statusResults = NetUtils.postRequest(activity, null, null, URLs.getWorksStateUrl,
                                                          null, statusNetParams, null, true);
            if ("IM_000".equals(statusResults[0])) {
                try {
                    JSONObject jsonObject = new JSONObject(statusResults[1]);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    JSONObject job = jsonArray.getJSONObject(0);
                    pollStatus.setWorks_state(job.getInt("works_state"));
                    pollStatus.setPoll(job.getInt("poll"));
                    pollStatus.setMessagetime(job.getString("messagetime"));
                    pollStatus.setUnread_sum(job.getInt("unread_sum"));
                    spUtil.put("works_state", pollStatus.getWorks_state());
                    spUtil.put("poll", pollStatus.getPoll());
                    spUtil.put("unread_sum", pollStatus.getUnread_sum());
                    spUtil.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
