/*
 * Composes a message to one or more children, made of up to 140 characters of text, either photos
 * or one video, and an optional voice clip. initView fills the form either from a SendBabyNews
 * record passed in (outbox or drafts) or from camera extras. After that, the fields photosList,
 * video, strVoicePath and babys hold the draft, and every dialog and result handler reads or
 * clears them. Sending copies those fields into sbn, saves it through Send_BabyNewsDAO with a
 * status, and starts SendBabyNewsService when the network is up; otherwise the record is saved as
 * a draft. Voice recording runs as a tap-driven state machine kept in statue, and playback uses a
 * MediaPlayer that releaseMediaPlayer tears down.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.camera.CameraActivity;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.SendBabyNewsUtils;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.HorizontalListView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * 发送新消息界面
 */
public class NewMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "<" + NewMsgActivity.class.getSimpleName() + ">";

    private HorizontalListView photos;
    private TextView personsTextView;
    private TextView photosCountTextView;
    private TextView recordTimeTextView;
    private TextView videoLengthTextView;
    private ImageView videoImageView;
    private View photosContainer;
    private View videoContainer;
    private TextView tv_txtcount;
    private EditText content;
    private Button recordButton;
    /**
     * Shared with PhotosAdapter, which reads it directly. Camera results replace the whole list;
     * results from the photo viewer copy into the existing list in place.
     */
    private ArrayList<String> photosList;// 照片的路径数组
    /**
     * Path of the attached video. Whether StringUtils.isEmpty sees this as empty decides if a
     * video is attached, in the send, exit and media-choice paths.
     */
    private String video;// 视频的路径
    /**
     * Video length in seconds, shown through t_general_ui_84 and stored as the record's movie
     * length.
     */
    private int videoCount;// 视频时长(s)
    private PhotosAdapter adapter;
    /**
     * Chosen child ids, stored as one comma-joined string in the record and split on commas when a
     * record is loaded. Send refuses to go on while this is null or empty.
     */
    private ArrayList<String> babys;
    /**
     * Null for a brand-new message. Once set, either passed in or created on send or save, the
     * same record is filled and saved again.
     */
    private SendBabyNews sbn;
    private MediaPlayer mMediaPlayer;
    /** 录音时长(s) */
    private int voiceTime = 0;
    /** 录音存放路径 */
    private String strVoicePath = "";
    /**
     * Non-null only from takeVoice until a stop, timer finish, error or failure resets and
     * releases it.
     */
    private MediaRecorder recorder;
    /**
     * Built once by showVoiceAlertDialog, then shown again on later recordings, so its views
     * (tv_count, tv_text, iv_recording) stay bound to the first inflated layout.
     */
    private AlertDialog voiceAlertDialog;// 录音弹出的对话框
    private TextView tv_count;
    private TextView tv_text;
    private ImageView iv_recording;
    /** 录音动画 */
    private AnimationDrawable animDrawable;
    /** 计时 */
    private VoiceTimerCount timerCount;
    /** 动画 */
    private AnimationDrawable mAnim;
    /** 录音是否在录制的状态 */
    private int statue;

    /**
     * iv_voice is the playback button and tv_voice its duration label. Both become visible once a
     * recording finishes and are hidden when the voice is cleared.
     */
    private ImageView iv_voice;
    private TextView tv_voice;
    /** 计时 */
    private MyTimerCount mTimerCount;
    /**
     * Set at the start of playVoice and cleared in releaseMediaPlayer. A tap on iv_voice while
     * this is true stops playback instead of starting it again.
     */
    private boolean mIsPlaying;
    /**
     * Lets the anonymous listeners below reach the activity without writing NewMsgActivity.this.
     */
    private Activity activity = this;

    /**
     * Restores the form from one of two sources. A "sendBabyNews" extra reloads a saved record.
     * Otherwise the "photos", "video", "videoCounts" and "babys" extras from the camera flow are
     * used.
     */
    @Override
    protected void initView() {
        LogUtils.d(TAG, "initView=====>");
        setContentView(R.layout.activity_new_msg);

        ((TextView) this.findViewById(R.id.view_title_bar_title_textview)).setText(R.string.t_main_ui_1);

        tv_txtcount = (TextView) this.findViewById(R.id.activity_new_msg_content_tv_txtcount);
        content = (EditText) this.findViewById(R.id.activity_new_msg_content_edittext);
        photos = (HorizontalListView) this.findViewById(R.id.activity_new_msg_photos_horizontallistview);
        photos.setOnItemClickListener(this);
        personsTextView = (TextView) this.findViewById(R.id.activity_new_msg_preson_count_textview);
        recordTimeTextView = (TextView) this.findViewById(R.id.activity_new_msg_record_textview);
        photosCountTextView = (TextView) this.findViewById(R.id.activity_new_msg_photos_count_textview);
        videoLengthTextView = (TextView) this.findViewById(R.id.activity_new_msg_video_textview);
        videoImageView = (ImageView) this.findViewById(R.id.activity_new_msg_video_picture_imageview);
        photosContainer = this.findViewById(R.id.activity_new_msg_photo_container);
        videoContainer = this.findViewById(R.id.activity_new_msg_video_container);
        recordButton = (Button) findViewById(R.id.activity_new_msg_record_button);
        iv_voice = (ImageView) findViewById(R.id.activity_new_msg_camera_iv_voice);
        tv_voice = (TextView) findViewById(R.id.activity_new_msg_camera_tv_voice);

        Intent data = getIntent();

        // The drafts button starts INVISIBLE here and becomes GONE when a saved record is loaded.
        // setListener still attaches the click handler to it.
        Button b = (Button) findViewById(R.id.view_title_bar_right_button);
        b.setVisibility(View.INVISIBLE);
        b.setBackgroundResource(R.drawable.caogaoxiang_button);
        b.setText(R.string.t_setting_ui_1);

        // A non-null record selects the outbox/drafts branch, and sbn stays set, so a later send
        // or save updates this record rather than inserting a new one.
        sbn = (SendBabyNews) data.getSerializableExtra("sendBabyNews");
        if (sbn != null) {// 来自发件箱、草稿箱
            LogUtils.d(TAG, "来自发件箱=====>");

            findViewById(R.id.view_title_bar_right_button).setVisibility(View.GONE);

            babys = new ArrayList<String>();
            if (sbn.getBabyIds() != null) {
                // Reverses the join done when saving. For example, "3,7" becomes the list [3, 7]
                // and the person count shows 2. With no ids the list stays empty and the count
                // shows 0.
                String[] ids = sbn.getBabyIds().split(",");

                for (String s : ids) {
                    babys.add(s);
                }
            }
            personsTextView.setText(babys.size() + "");

            content.setText(sbn.getDescription());

            // Voice is restored only when the stored path is non-empty, and its length comes from
            // the record's timecount.
            if (!StringUtils.isEmpty(sbn.getMusic())) {
                strVoicePath = sbn.getMusic();
                voiceTime = sbn.getTimecount();
                recordTimeTextView.setText(voiceTime + "");
                iv_voice.setVisibility(View.VISIBLE);
            }

            // Photos take priority. A record holding both photos and a video shows only the photos
            // here.
            if (sbn.getImgs() != null && sbn.getImgs().size() > 0) {
                photosList = sbn.getImgs();

                photosContainer.setVisibility(View.VISIBLE);
                adapter = new PhotosAdapter();
                photos.setAdapter(adapter);
                photosCountTextView.setText(String.format(getString(R.string.t_general_ui_80), photosList.size()));
            } else if (!StringUtils.isEmpty(sbn.getMove())) {
                videoContainer.setVisibility(View.VISIBLE);
                video = sbn.getMove();
                // Builds the preview from the local file path. The same call is repeated wherever
                // a video is attached.
                videoImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MINI_KIND));
                videoCount = sbn.getMovie_length();
                videoLengthTextView.setText(String.format(getString(R.string.t_general_ui_84), videoCount));
            }

        } else {// 来自相机
            LogUtils.d(TAG, "来自相机=====>");

            // Camera flow: the camera returns either a photo list or a video path, and the first
            // non-empty one wins.
            photosList = data.getStringArrayListExtra("photos");
            video = data.getStringExtra("video");

            if (photosList != null && photosList.size() > 0) {
                LogUtils.d(TAG, "photosList----->" + photosList);
                photosContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                adapter = new PhotosAdapter();
                photos.setAdapter(adapter);
                photosCountTextView.setText(String.format(getString(R.string.t_general_ui_80), photosList.size()));
            } else if (!StringUtils.isEmpty(video)) {
                LogUtils.d(TAG, "video----->" + video);
                videoContainer.setVisibility(View.VISIBLE);
                photosContainer.setVisibility(View.GONE);
                videoImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MINI_KIND));
                videoCount = data.getIntExtra("videoCounts", 0);
                videoLengthTextView.setText(String.format(getString(R.string.t_general_ui_84), videoCount));
            }

            // The camera flow can preselect a single child. Its whole id string becomes the one
            // list entry and the count is fixed at "1". Without the extra, babys stays null.
            String babysStr = data.getStringExtra("babys");
            if (!StringUtils.isEmpty(babysStr)) {
                babys = new ArrayList<String>();
                babys.add(babysStr);
                personsTextView.setText("1");
            }
        }

    }

    /**
     * Asks before leaving only when some content exists (photos, video, voice or text); otherwise
     * it finishes at once. The neutral button saves a draft, the positive button discards, and the
     * negative button just closes the dialog.
     */
    public void exitConfirm() {
        if ((photosList != null && photosList.size() > 0) || !StringUtils.isEmpty(video) || !StringUtils.isEmpty(strVoicePath) ||
                !StringUtils.isEmpty(content.getText().toString())) {

            AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(R.string.t_general_ui_1).setMessage(R.string.t_send_ui_1)
                    .setNeutralButton(R.string.t_send_ui_2, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (sbn == null) {
                                sbn = new SendBabyNews();
                            }

                            // Fills the record with the same rules as the send path. The
                            // difference is that the record is always saved with the draft flag.
                            sbn.setTeaid(AppContext.userid);
                            if (babys != null && babys.size() > 0) {
                                // Joins the ids with commas and drops the trailing one. For
                                // example, [3, 7] gives "3,7," and then "3,7". The size check
                                // keeps deleteCharAt from getting index -1.
                                StringBuilder sb = new StringBuilder();

                                for (String s : babys) {
                                    sb.append(s).append(",");
                                }
                                sb.deleteCharAt(sb.length() - 1);
                                sbn.setBabyIds(sb.toString());
                            }

                            // Empty text is stored as null, not as an empty string.
                            String contentText = content.getText().toString();
                            if (!StringUtils.isEmpty(contentText)) {
                                sbn.setDescription(contentText);
                            } else {
                                sbn.setDescription(null);
                            }

                            if (!StringUtils.isEmpty(strVoicePath)) {
                                sbn.setMusic(strVoicePath);
                                sbn.setTimecount(voiceTime);
                            } else {
                                sbn.setMusic(null);
                                sbn.setTimecount(0);
                            }

                            // Photos and video exclude each other in the record. The video fields
                            // are written only when there are no photos.
                            if (photosList != null && photosList.size() > 0) {
                                sbn.setImgs(photosList);
                            } else {
                                sbn.setImgs(null);

                                if (!StringUtils.isEmpty(video)) {
                                    sbn.setMove(video);
                                    sbn.setMovie_length(videoCount);
                                } else {
                                    sbn.setMove(null);
                                    sbn.setMovie_length(0);
                                }
                            }

                            // Passing true marks the record status 9, and saveBaseInfo then
                            // inserts or updates it depending on mode.
                            saveBaseInfo(sbn, true);

                            finish();
                        }
                    }).setPositiveButton(R.string.t_send_ui_3, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(R.string.t_send_ui_4, null).create();
            // Skips showing the dialog once the activity is finishing, so no window is attached to
            // a closing activity.
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
        } else {
            finish();
        }
    }

    /**
     * Sends every button click through onClick and keeps the remaining-character counter in step
     * with the text.
     */
    @Override
    protected void setListener() {
        iv_voice.setOnClickListener(this);
        tv_txtcount.setOnClickListener(this);
        findViewById(R.id.new_msg_btn_selectvideo).setOnClickListener(this);
        findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
        findViewById(R.id.activity_new_msg_camera_button).setOnClickListener(this);
        findViewById(R.id.activity_new_msg_record_button).setOnClickListener(this);
        findViewById(R.id.activity_new_msg_preson_button).setOnClickListener(this);
        findViewById(R.id.activity_new_msg_send_button).setOnClickListener(this);
        findViewById(R.id.activity_new_msg_video_picture_play_button).setOnClickListener(this);
        findViewById(R.id.activity_new_msg_video_picture_delete_button).setOnClickListener(this);
        findViewById(R.id.view_title_bar_right_button).setOnClickListener(this);

        content.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows characters left out of 140. For example, 130 typed characters display 10.
                // At exactly 140 the field and counter shake and the counter turns red; any other
                // length sets it back to black.
                tv_txtcount.setText(String.format(getString(R.string.t_general_ui_85), (140 - s.length())));

                if (s.length() == 140) {// 动画抖动
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.cycle_shake);

                    content.startAnimation(animation);
                    tv_txtcount.setTextColor(getResources().getColor(R.color.red));
                    tv_txtcount.startAnimation(animation);
                } else {
                    tv_txtcount.setTextColor(getResources().getColor(R.color.black));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The system back key goes through the same save-or-discard prompt as the title bar back
     * button.
     */
    @Override
    public void onBackPressed() {
        exitConfirm();
    }

    /** 本地视频 */
    private static final int REQUEST_CODE_LOCALVIDEO = 12;

    /**
     * 录制视频
     */
    private void openVidoCameraActivity() {
        // Opens the camera in video mode. Its result comes back under REQUEST_CODE_MEDIA, the same
        // code the photo camera uses.
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("needReturnData", true);
        intent.putExtra("isVideo", true);
        startActivityForResult(intent, REQUEST_CODE_MEDIA);
    }

    /**
     * 选择视频
     */
    private void selectLocalVideo() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            Uri uri = Uri.fromFile(Environment.getExternalStorageDirectory());
            intent.setDataAndType(uri, "video/*");
            startActivityForResult(intent, REQUEST_CODE_LOCALVIDEO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the base handler first, then dispatches on the clicked view id.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_title_bar_left_button:
                exitConfirm();
                break;
            case R.id.view_title_bar_right_button:
                // Opens the drafts list with isDrafts set.
                Intent intent = new Intent(this, DraftsTActivity.class);
                intent.putExtra("isDrafts", true);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
                break;
            // Tapping the character counter offers to clear the text, but only when there is text.
            case R.id.activity_new_msg_content_tv_txtcount:
                String contentText = content.getText().toString();
                if (!StringUtils.isEmpty(contentText)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(R.string.t_general_ui_1).setMessage(R.string.t_general_ui_86)
                            .setNegativeButton(R.string.t_general_ui_87, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    content.setText("");
                                }
                            }).setPositiveButton(R.string.t_general_ui_2, null).create();
                    if (!activity.isFinishing()) {
                        alertDialog.show();
                    }
                }
                break;
            // Passes the current selection so the chooser can show it. Request code 10 equals
            // REQUEST_CODE_SELECT_PERSION and is handled in onActivityResult.
            case R.id.activity_new_msg_preson_button:
                Intent intent1 = new Intent(this, ClassActivityT.class);
                intent1.putExtra("mode", 1);
                intent1.putExtra("data", babys);// 已经选过的数据
                startActivityForResult(intent1, 10);
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
                break;
            // Plays only when a voice path exists and its length is above zero. A tap during
            // playback stops it and returns without reaching the break.
            case R.id.activity_new_msg_camera_iv_voice:// 播放
                if (!StringUtils.isEmpty(strVoicePath) && voiceTime > 0) {
                    if (mIsPlaying) {
                        releaseMediaPlayer();
                        return;
                    }
                    playVoice(strVoicePath);
                }
                break;
            // Removing the video clears only the path and hides the preview. videoCount keeps its
            // old value, which the save paths ignore while video is empty.
            case R.id.activity_new_msg_video_picture_delete_button:
                video = null;
                videoContainer.setVisibility(View.GONE);
                break;
            case R.id.activity_new_msg_video_picture_play_button:
                Intent i = new Intent(this, VideoPlayerActivityNew.class);
                i.putExtra("videoUrl", video);
                startActivity(i);
                break;
            // Checks in order: the message must have some content, then at least one recipient.
            // Each failure shows a toast and leaves the screen open.
            case R.id.activity_new_msg_send_button:
                String content = this.content.getText().toString();
                if (StringUtils.isEmpty(content) && StringUtils.isEmpty(strVoicePath) && StringUtils.isEmpty(video) &&
                        (photosList == null || photosList.size() <= 0)) {
                    ToastUtils.showShortToast(this, R.string.t_send_ui_8);
                    return;
                }
                if (babys == null || babys.size() <= 0) {
                    ToastUtils.showShortToast(this, R.string.t_send_ui_7);
                    return;
                }

                // A new record gets mode 0, which saveBaseInfo treats as an insert. A loaded
                // record keeps its own mode and is updated.
                if (sbn == null) {
                    sbn = new SendBabyNews();
                    sbn.setMode(0);
                }

                sbn.setTeaid(AppContext.userid);
                StringBuilder sb = new StringBuilder();
                for (String s : babys) {
                    sb.append(s).append(",");
                }
                // The recipients check above guarantees at least one id, so removing the trailing
                // comma is always in range here.
                sb.deleteCharAt(sb.length() - 1);
                sbn.setBabyIds(sb.toString());
                if (!StringUtils.isEmpty(content)) {
                    sbn.setDescription(content);
                } else {
                    sbn.setDescription(null);
                }
                if (!StringUtils.isEmpty(strVoicePath)) {
                    sbn.setMusic(strVoicePath);
                    sbn.setTimecount(voiceTime);
                } else {
                    sbn.setMusic(null);
                    sbn.setTimecount(0);
                }

                if (photosList != null && photosList.size() > 0) {
                    sbn.setImgs(photosList);
                } else {
                    sbn.setImgs(null);

                    if (!StringUtils.isEmpty(video)) {
                        sbn.setMove(video);
                        sbn.setMovie_length(videoCount);
                    } else {
                        sbn.setMove(null);
                        sbn.setMovie_length(0);
                    }
                }

                // When online, the record is saved with status 8 and handed to
                // SendBabyNewsService. When offline, it is saved as a draft (status 9) and a long
                // toast is shown. Either way the screen then closes.
                if (NetUtils.checkNetwork(this)) {
                    // The status is read before saveBaseInfo overwrites it. A 9 here means the
                    // record was last saved as unsent, and only in that case is
                    // SendBabyNewsUtils.countSend called.
                    if (sbn.getStatus() == 9) {// 在草稿箱点击发送
                        SendBabyNewsUtils.countSend(getApplicationContext());
                    }

                    saveBaseInfo(sbn, false);// 已发送发件箱

                    Intent service = new Intent(this, SendBabyNewsService.class);
                    service.putExtra("sendBabyNews", sbn);
                    startService(service);

                    ToastUtils.showShortToast(this, R.string.t_send_ui_5);
                } else {
                    saveBaseInfo(sbn, true);
                    ToastUtils.showLongToast(this, R.string.t_send_ui_6);
                }

                finish();
                break;
            case R.id.activity_new_msg_record_button:// 录制语音
                showAndCheckVoiceDialog();
                break;
            case R.id.activity_new_msg_camera_button:
                // With a video attached, the user must first agree to drop it (video2camera).
                // Otherwise the camera opens with the current photos so it can add to them.
                if (!StringUtils.isEmpty(video)) {
                    video2camera();
                } else {
                    Intent intent2 = new Intent(this, CameraActivity.class);
                    intent2.putStringArrayListExtra("photos", photosList);
                    intent2.putExtra("needReturnData", true);
                    startActivityForResult(intent2, REQUEST_CODE_MEDIA);
                }
                break;
            case R.id.new_msg_btn_selectvideo:
                showAndCheckVideoDialog();
                break;
        }
    }

    /**
     * Sets mIsPlaying before anything else, so a second tap stops playback even while it is still
     * preparing. The file is opened through a descriptor, and the stream is closed once
     * setDataSource returns. prepareAsync defers the start to onPrepared, which runs the
     * animation, the countdown and playback together.
     */
    private void playVoice(String urlVoice) {
        mIsPlaying = true;

        // Sets the animation drawable as the background now so onPrepared can cast getBackground()
        // to AnimationDrawable.
        iv_voice.setBackgroundResource(R.anim.anim_playmusic);

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            FileInputStream fis = new FileInputStream(urlVoice);
            try {
                mMediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mMediaPlayer.prepareAsync(); // 准备
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 播放动画
                    mAnim = (AnimationDrawable) iv_voice.getBackground();
                    mAnim.start();
                    LogUtils.d(TAG, "开始播放动画------->");

                    // 播放的时间
                    mTimerCount = new MyTimerCount(voiceTime * 1000, 1000, tv_voice, voiceTime);
                    mTimerCount.start();
                    LogUtils.d(TAG, "开始播放倒计时------>" + voiceTime);

                    // 播放音频
                    mMediaPlayer.start();
                    mMediaPlayer.setOnCompletionListener(new VoiceCompletionListener());
                    LogUtils.d(TAG, "开始播放音频-------->");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            releaseMediaPlayer();
        }
    }

    /** 播放完毕 */
    private class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {

        /**
         * Natural end of playback runs the same teardown as a manual stop.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            releaseMediaPlayer();
        }

    }

    /**
     * Can be called in any state, because each resource is checked for null. It is called on stop
     * taps, on completion, on errors and from onStop.
     */
    public void releaseMediaPlayer() {
        LogUtils.d(TAG, "停止播放，释放资源------>");

        if (mTimerCount != null) {
            // Calling onFinish directly puts tv_voice back to the full clip length before the
            // timer is cancelled.
            mTimerCount.onFinish();// 直接走onFinish恢复显示
            mTimerCount.cancel();
            mTimerCount = null;
        }

        if (mAnim != null && mAnim.isRunning()) {
            mAnim.stop();
            mAnim = null;
        }
        // Restores the static voice icon in place of the playback animation drawable.
        if (iv_voice != null) {
            iv_voice.setBackgroundResource(R.drawable.voice3);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mIsPlaying = false;
    }

    @Override
    protected void onStop() {
        // Playback is stopped whenever the activity leaves the foreground.
        releaseMediaPlayer();
        super.onStop();
    }

    /**
     * 保存基本数据给草稿箱、发件箱
     * @param sendBabyNews
     * @param noSended 是否未发送
     */
    private void saveBaseInfo(SendBabyNews sendBabyNews, boolean noSended) {
        // noSended true stores status 9 and false stores status 8; the send path checks for 9
        // later. The teacher's name and thumbnail from AppContext are copied on every save.
        if (noSended) {
            sendBabyNews.setStatus(9);
        } else {
            sendBabyNews.setStatus(8);
        }

        sendBabyNews.setTeaname(AppContext.name);
        sendBabyNews.setTeathumb(AppContext.thumb_url);

        // Mode 0 means the record is not in the database yet. It gets the teacher id and the
        // current time in milliseconds as a string, then is inserted. Any other mode updates the
        // existing row.
        if (sendBabyNews.getMode() == 0) {
            sendBabyNews.setTeaid(AppContext.userid);
            sendBabyNews.setInputtime(System.currentTimeMillis() + "");
            Send_BabyNewsDAO.getInstance().insertData(sendBabyNews);
        } else {
            Send_BabyNewsDAO.getInstance().updateData(sendBabyNews);
        }
    }

    /** code for ClassActivityT */
    private static final int REQUEST_CODE_SELECT_PERSION = 10;
    /** code for CameraActivity */
    private static final int REQUEST_CODE_MEDIA = 11;

    /**
     * Request codes: 10 is the person chooser, 11 the camera (photos or video), 976 the photo
     * viewer, and 12 the local video picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_PERSION) {// 从孩子选择界面返回
            if (resultCode == RESULT_OK) {
                // The chooser returns the full new selection under "data", and it replaces babys
                // entirely.
                babys = data.getStringArrayListExtra("data");
                personsTextView.setText(babys.size() + "");
            }
        } else if (requestCode == REQUEST_CODE_MEDIA) {// 返回相机/视频都走这里
            if (resultCode == RESULT_OK) {
                // A camera result replaces both media fields. Both previews are hidden first, then
                // the one for the returned media is shown again.
                videoContainer.setVisibility(View.GONE);
                photosContainer.setVisibility(View.GONE);

                photosList = data.getStringArrayListExtra("photos");
                video = data.getStringExtra("video");

                LogUtils.d(TAG, "photosList=====>" + photosList);
                LogUtils.d(TAG, "video=====>" + video);

                if (photosList != null && photosList.size() > 0) {
                    photosContainer.setVisibility(View.VISIBLE);
                    adapter = new PhotosAdapter();
                    photos.setAdapter(adapter);
                    photosCountTextView.setText(String.format(getString(R.string.t_general_ui_80), photosList.size()));
                } else if (!StringUtils.isEmpty(video)) {
                    // Attaching a video removes the voice clip, because the form keeps video and
                    // voice apart.
                    strVoicePath = "";
                    recordTimeTextView.setText("");

                    videoContainer.setVisibility(View.VISIBLE);
                    videoImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MINI_KIND));
                    videoCount = data.getIntExtra("videoCounts", 0);
                    videoLengthTextView.setText(String.format(getString(R.string.t_general_ui_84), videoCount));
                }
            }
        } else if (requestCode == 976 && data != null) {// 图片旋转或删除等
            // The viewer returns the edited list under "data" after rotating or deleting photos.
            // It is copied into the existing list, so the adapter bound to that list sees the
            // change.
            LogUtils.d(TAG, "来自图片旋转或删除等=====>");

            ArrayList<String> photos = data.getStringArrayListExtra("data");
            if (photos != null) {
                photosList.clear();
                photosList.addAll(photos);
            }
            // If every photo was deleted, the count text is cleared and the photo strip hidden.
            if (photosList.size() == 0) {
                photosCountTextView.setText(null);
                photosContainer.setVisibility(View.GONE);
            } else {
                photosCountTextView.setText(String.format(getString(R.string.t_general_ui_80), photosList.size()));
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CODE_LOCALVIDEO) {
            LogUtils.d(TAG, "选择视频=====>");

            if (data == null) {
                return;
            }
            Uri selectedVideoUrl = data.getData();
            if (selectedVideoUrl != null) {
                Cursor localVideoCursor = getContentResolver().query(selectedVideoUrl, null, null, null, null);
                if (localVideoCursor != null && localVideoCursor.moveToNext()) {
                    /*
                     * Gets the video filename
                     */
                    String strVideoPath = localVideoCursor.getString(localVideoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    int duration = localVideoCursor.getInt(localVideoCursor.getColumnIndex(MediaStore.Video.Media.DURATION)); // 毫秒
                    String mime_type = localVideoCursor.getString(localVideoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    if (duration >= 0) {
                        LogUtils.d(TAG, "视频原始时长duration----->" + duration);
                        // Converts milliseconds to whole seconds by integer division. For example,
                        // 61500 ms gives 61 and 62000 ms gives 62.
                        duration = duration / 1000;
                    }
                    LogUtils.d(TAG, "选取视频strVideoPath----->" + strVideoPath + "---时长：" + duration + "---类型：" + mime_type);

                    if (localVideoCursor != null && !localVideoCursor.isClosed()) {
                        localVideoCursor.close();
                    }

                    // Only "video/mp4" is accepted; any other type, including a missing one, shows
                    // a toast.
                    if (!"video/mp4".equals(mime_type)) {
                        ToastUtils.showShortToast(activity, R.string.t_send_msg_1);
                        return;
                    }

                    // Lengths up to 61 seconds pass this check. The toast for longer videos is
                    // formatted with 60.
                    if (duration > 61) {// 视频过长
                        ToastUtils.showShortToast(activity, String.format(getString(R.string.t_send_msg_2), 60));
                        return;
                    }
                    if (!StringUtils.isEmpty(strVideoPath)) {
                        File videoFile = new File(strVideoPath);
                        // The picked file must exist on disk before it replaces the current video
                        // and clears the voice clip.
                        if (videoFile.exists()) {
                            this.video = strVideoPath;
                            videoCount = duration;

                            strVoicePath = "";
                            recordTimeTextView.setText("");

                            videoContainer.setVisibility(View.VISIBLE);
                            videoImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MINI_KIND));
                            videoLengthTextView.setText(String.format(getString(R.string.t_general_ui_84), videoCount));
                        } else {
                            ToastUtils.showLongToast(activity, R.string.t_send_msg_3);
                        }
                    }
                } else if (localVideoCursor != null) {
                    localVideoCursor.close();
                }
            }
        }
    }

    /**
     * Shows the seconds left of voice playback on the given label with a '' suffix. onFinish sets
     * the label back to the full length, and releaseMediaPlayer also calls it directly for that
     * purpose.
     */
    class MyTimerCount extends CountDownTimer {

        private TextView textView;
        private int voiceTime;

        public MyTimerCount(long millisInFuture, long countDownInterval, TextView textView, int voiceTime) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
            this.voiceTime = voiceTime;
        }

        @Override
        public void onFinish() {

            textView.setText(voiceTime + "''");
            LogUtils.d(TAG, "倒计时完毕------>");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left. For example, 4300 ms shows "4''".
            textView.setText(millisUntilFinished / 1000 + "''");
        }

    }

    /**
     * Reads photosList live on every call, so the view only updates after notifyDataSetChanged or
     * after a new adapter is set. getItem and getItemId return fixed placeholders.
     */
    private class PhotosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photosList != null ? photosList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new item view only when no recycled view is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_msgphoto_item, null);
            }

            ImageView iv = (ImageView) convertView.findViewById(R.id.cameraphoto_item_iv);
            AppContext.imageLoader.displayImage("file://" + photosList.get(position), iv, AppContext.options_thumbnails_noCacheInDisk);

            return convertView;
        }
    }

    /**
     * Opens the full-screen viewer at the tapped photo. Its edited list comes back under request
     * code 976.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ViewPhotosActivity.class);
        intent.putExtra("selection", position);
        intent.putStringArrayListExtra("photos", photosList);
        startActivityForResult(intent, 976);
    }

    // 释放音频资源
    private void releaseVoice() {
        // Stops a recording and is used both when the user taps while recording and when the
        // dialog is cancelled. timerCount.onFinish works out voiceTime, releases the recorder and
        // dismisses the dialog, so the recorder block below runs only when no timer exists.
        LogUtils.d(TAG, "释放音频资源----->");

        if (tv_text != null) {
            tv_text.setText(R.string.t_send_ui_9);
        }
        // 401 is the stopped state; the next tap on the dialog view starts a new recording.
        statue = 401;
        if (timerCount != null) {
            timerCount.onFinish();
            timerCount.cancel();
            timerCount = null;
        }
        if (animDrawable != null) {
            animDrawable.stop();
        }
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Builds the recording dialog at 0.7 alpha with the background dimmed. Tapping its view starts
     * recording when statue is 0 (the initial int value) or 401, and stops it when statue is 402.
     * Cancelling the dialog also stops recording.
     */
    private void showVoiceAlertDialog() {
        View viewVoice = View.inflate(this, R.layout.common_view_recording, null);
        tv_count = (TextView) viewVoice.findViewById(R.id.common_recording_tv_count);
        tv_count.setText(R.string.t_send_ui_10);
        tv_text = (TextView) viewVoice.findViewById(R.id.common_recording_tv_text);
        tv_text.setText(R.string.t_send_ui_11);
        iv_recording = (ImageView) viewVoice.findViewById(R.id.common_recording_ib);

        voiceAlertDialog = new AlertDialog.Builder(this).setTitle(null).setView(viewVoice).create();
        WindowManager.LayoutParams lp = voiceAlertDialog.getWindow().getAttributes();
        lp.alpha = 0.7f; // 透明度
        voiceAlertDialog.getWindow().setAttributes(lp);
        voiceAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (!isFinishing())
            voiceAlertDialog.show();

        viewVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statue == 0 || statue == 401) {
                    tv_text.setText(R.string.t_send_ui_12);
                    // The state is set to 402 before takeVoice, which sets it back to 401 if
                    // starting fails.
                    statue = 402;
                    takeVoice();
                } else if (statue == 402) {
                    releaseVoice();
                }
            }
        });

        voiceAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                releaseVoice();
            }
        });
    }

    /** 录音 */
    private void takeVoice() {
        // Configures MediaRecorder in the order the API requires: source, output format, encoder,
        // output file, then prepare. The file is named after the current time in milliseconds with
        // an .amr extension under Constants.SoundSaveDir. The animation and countdown start before
        // recording begins.
        try {
            Constants.checkSD(activity);

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            strVoicePath = Constants.SoundSaveDir + File.separator + System.currentTimeMillis() + ".amr";
            LogUtils.d(TAG, "录音保存路径----->" + strVoicePath);
            recorder.setOutputFile(strVoicePath);
            recorder.prepare();

            // 录制动画
            animDrawable = (AnimationDrawable) iv_recording.getBackground();
            animDrawable.start();

            // Caps a recording at 300 seconds. When the countdown runs out,
            // VoiceTimerCount.onFinish stops and saves it.
            timerCount = new VoiceTimerCount(300 * 1000, 1000);
            timerCount.start();

            recorder.start();

            // A recorder error shows a toast, releases the recorder, deletes the partial file,
            // clears the path and closes the dialog.
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    ToastUtils.showShortToast(NewMsgActivity.this, R.string.t_general_msg_31);

                    recorder.reset();
                    recorder.release();
                    recorder = null;

                    if (!StringUtils.isEmpty(strVoicePath) && new File(strVoicePath).exists()) {
                        new File(strVoicePath).delete();
                    }

                    strVoicePath = "";

                    if (voiceAlertDialog != null) {
                        voiceAlertDialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            // A failure while setting up undoes every step taken so far: it stops the timer and
            // animation, releases the recorder, deletes any created file, clears the path and
            // returns the state to 401 with the start prompt.
            e.printStackTrace();
            ToastUtils.showShortToast(NewMsgActivity.this, R.string.t_general_msg_31);
            if (timerCount != null) {
                timerCount.cancel();
                timerCount = null;
            }
            if (animDrawable != null) {
                animDrawable.stop();
            }
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            if (!StringUtils.isEmpty(strVoicePath) && new File(strVoicePath).exists()) {
                new File(strVoicePath).delete();
            }
            strVoicePath = "";
            statue = 401;
            if (tv_text != null) {
                tv_text.setText(R.string.t_send_ui_11);
            }
        }
    }

    /**
     * Counts down the recording limit and keeps the last seconds-left value in currentTime.
     * onFinish, whether it runs at the limit or is called by releaseVoice, takes the recorded
     * length as total minus remaining. For example, 300 − 288 gives 12 seconds.
     */
    class VoiceTimerCount extends CountDownTimer {

        private int currentTime;
        private int totalTime;

        public VoiceTimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Whole seconds of the limit. For example, 300000 ms gives 300.
            totalTime = Integer.parseInt(millisInFuture / 1000 + "");
        }

        @Override
        public void onFinish() {
            voiceTime = totalTime - currentTime;

            LogUtils.d(TAG, "倒计时完毕------>" + voiceTime);

            // Shows the finished length next to the playback button and makes both visible.
            tv_voice.setText(voiceTime + "''");
            tv_voice.setVisibility(View.VISIBLE);
            iv_voice.setVisibility(View.VISIBLE);

            tv_count.setText(String.format(getString(R.string.t_general_msg_35), 0));

            // Returns to the stopped state, releases the recorder and dismisses the dialog so the
            // file is finalized.
            statue = 401;
            recordTimeTextView.setText(voiceTime + "\"");
            if (animDrawable != null) {
                animDrawable.stop();
            }
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            if (voiceAlertDialog != null) {
                voiceAlertDialog.dismiss();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stores whole seconds remaining, for example 287999 ms becomes 287, and shows it on
            // the dialog counter.
            currentTime = Integer.parseInt(millisUntilFinished / 1000 + "");
            tv_count.setText(String.format(getString(R.string.t_general_msg_35), currentTime));
        }

    }

    /**
     * Confirms dropping the attached video before opening the photo camera. The neutral button
     * dismisses; the negative button clears the video and opens the camera with the current
     * photos.
     */
    private void video2camera() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.t_general_ui_1).setMessage(R.string.t_send_ui_13)
                .setNeutralButton(R.string.t_general_ui_88, null).setNegativeButton(R.string.t_general_ui_89, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        video = null;
                        videoCount = 0;

                        videoContainer.setVisibility(View.GONE);

                        Intent intent = new Intent(activity, CameraActivity.class);
                        intent.putStringArrayListExtra("photos", photosList);
                        intent.putExtra("needReturnData", true);
                        startActivityForResult(intent, REQUEST_CODE_MEDIA);
                    }
                }).create();
        if (!isFinishing())
            alertDialog.show();
    }

    /**
     * Keeps a video apart from other media. An existing video is confirmed and cleared, and then
     * the check runs again. Existing voice or photos are confirmed and cleared before the picker
     * opens. With nothing attached, the picker opens directly.
     */
    private void showAndCheckVideoDialog() {
        if (!StringUtils.isEmpty(video)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.t_general_ui_1).setMessage(R.string.t_send_ui_14)
                    .setNeutralButton(R.string.t_general_ui_88, null).setNegativeButton(R.string.t_general_ui_90, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            video = null;
                            videoCount = 0;

                            videoContainer.setVisibility(View.GONE);

                            showAndCheckVideoDialog();// 重新走检查
                        }
                    }).create();
            if (!isFinishing())
                alertDialog.show();
        } else if (!StringUtils.isEmpty(strVoicePath) || (photosList != null && photosList.size() > 0)) {

            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.t_general_ui_1).setMessage(R.string.t_send_ui_15)
                    .setNeutralButton(R.string.t_general_ui_88, null).setNegativeButton(R.string.t_general_ui_90, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            strVoicePath = null;
                            voiceTime = 0;
                            recordTimeTextView.setText("");

                            tv_voice.setText("");
                            tv_voice.setVisibility(View.GONE);
                            iv_voice.setVisibility(View.GONE);

                            photosList = null;
                            photosContainer.setVisibility(View.GONE);

                            showVideoDialog();
                        }
                    }).create();
            if (!isFinishing()) {
                alertDialog.show();
            }
        } else {
            showVideoDialog();
        }
    }

    /**
     * Offers two choices: item 0 records a new video through the camera, and item 1 picks one from
     * storage.
     */
    private void showVideoDialog() {
        CharSequence[] strText = { getString(R.string.t_general_ui_91), getString(R.string.t_general_ui_92) };

        AlertDialog videoAlertDialog = new AlertDialog.Builder(activity).setTitle(null).setItems(strText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.d(TAG, "拍照选择----->" + which);
                switch (which) {
                    case 0:
                        openVidoCameraActivity();
                        break;
                    case 1:
                        selectLocalVideo();
                        break;
                }
            }
        }).create();
        if (activity != null && !activity.isFinishing()) {
            videoAlertDialog.show();
        }
    }

    /**
     * If a voice clip exists, the negative button clears it and runs this check again, leading to
     * a new recording. The neutral button only clears it, and the positive button dismisses. If a
     * video exists, it must be removed before recording. Otherwise the recording dialog opens.
     */
    private void showAndCheckVoiceDialog() {

        if (!StringUtils.isEmpty(strVoicePath)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.t_general_ui_1).setMessage(R.string.t_send_ui_16)
                    .setNegativeButton(R.string.t_general_ui_93, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            strVoicePath = null;
                            voiceTime = 0;
                            recordTimeTextView.setText("");

                            tv_voice.setText("");
                            tv_voice.setVisibility(View.GONE);
                            iv_voice.setVisibility(View.GONE);

                            showAndCheckVoiceDialog();
                        }
                    }).setNeutralButton(R.string.t_general_ui_94, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            strVoicePath = null;
                            voiceTime = 0;
                            recordTimeTextView.setText("");

                            tv_voice.setText("");
                            tv_voice.setVisibility(View.GONE);
                            iv_voice.setVisibility(View.GONE);
                        }
                    }).setPositiveButton(R.string.t_general_ui_88, null).create();
            if (!isFinishing()) {
                alertDialog.show();
            }
        } else if (!StringUtils.isEmpty(video)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.t_general_ui_1).setMessage(R.string.t_send_ui_17)
                    .setNeutralButton(R.string.t_general_ui_88, null).setNegativeButton(R.string.t_general_ui_95, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            video = null;
                            videoCount = 0;

                            videoContainer.setVisibility(View.GONE);

                            // The recording dialog is built only the first time; after that it is
                            // shown again with its counter reset to 300.
                            if (voiceAlertDialog == null) {
                                showVoiceAlertDialog();
                            } else if (!isFinishing()) {
                                tv_count.setText(String.format(getString(R.string.t_general_msg_35), 300));
                                voiceAlertDialog.show();
                            }
                        }
                    }).create();

            if (!isFinishing()) {
                alertDialog.show();
            }
        } else {
            if (voiceAlertDialog == null) {
                showVoiceAlertDialog();
            } else if (!isFinishing()) {
                tv_count.setText(String.format(getString(R.string.t_general_msg_35), 300));
                voiceAlertDialog.show();
            }
        }
    }

}
