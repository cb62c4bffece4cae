/*
 * Edits an existing class dynamic that arrives as a serialized DynamicBean extra, posts the
 * changes to the server and hands the edited bean back to the caller. initView fills the form from
 * the bean and, when the bean has a video, binds BindDownloadVideoService. onClick then changes
 * the selected children, text, voice, photos or video, and most of these handlers edit dynamicBean
 * in place. Voice playback runs through playVoiceClick, downloadVoice and playVoice, and
 * releaseMediaPlayer resets the shared mMediaPlayer, mAnim, mTimerCount and mIsPlaying state. The
 * send button builds a parameter map for sendBabyNewsTask, which on success returns result code
 * 913 with the updated bean.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.DynamicBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.FileDownloadDAO;
import cc.ixvaVia.childTeacher.common.VideoDownloadDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.service.BindDownloadVideoService;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.ActivityManager;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.MD5Utils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.HorizontalListView;
import cc.ixvaVia.childTeacher.view.MyDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 编辑儿童动态的界面
 * 
 */
public class DynamicManageEditActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Self-reference used as the Context inside anonymous listeners and callbacks, where "this"
	 * would mean the inner object.
	 */
	private Activity activity = this;
	private TextView tv_txtcount;
	private TextView personsTextView;
	private TextView photosCountTextView;
	private TextView videoLengthTextView;
	private ImageView videoImageView;
	private EditText content;
	private HorizontalListView photos;
	private PhotosAdapter adapter;
	private View photosContainer;
	private View videoContainer;
	/**
	 * Image URLs parsed from the bean's comma-separated img field; it stays null when the bean has
	 * no images, and the photo viewer's result can shrink it.
	 */
	private ArrayList<String> photosList;
	/**
	 * IDs of the selected children, first split from the bean's babyid and later replaced by the
	 * selection screen's result; sending is blocked while it is empty.
	 */
	private  ArrayList<String> babys;
	private static final String TAG="<NewMsgActivity>";

	private ImageView iv_voice;//音频播放
	private TextView tv_voice;//音频时长
	private ProgressBar pb_voice;//音频下载进度
	private MediaPlayer mMediaPlayer; //媒体播放器类
	private AnimationDrawable mAnim;//音频播放动画
	/**
	 * Play toggle: while true, a tap on the voice icon releases the player instead of starting it
	 * again.
	 */
	private boolean mIsPlaying;//是否正在播放音频
	private MyTimerCount mTimerCount;//音频剩余时长计时器
	/**
	 * Voice length in whole seconds; it sets both the label and the countdown duration, and a tap
	 * only plays when it is above zero.
	 */
	private int voiceTime=0;//音频时长
	private int videoCount;
	private static final int REQUEST_CODE_SELECT_PERSION = 10;
	private static final int REQUEST_CODE_MEDIA = 11;
	/**
	 * Edited in place by the delete actions and by send, then returned to the caller, so it must
	 * reflect exactly what was posted.
	 */
	private DynamicBean dynamicBean;//要修改得班级动态
	/**
	 * Holds the return value of bindService; onDestroy only unbinds when this is true.
	 */
	private boolean videoServiceBound;//是否已绑定视频下载服务
	private TextView tv_downloadstatus;
	private ProgressBar pb_downloadprogress;
	
	/**
	 * Detaches the progress views from the binder before unbinding, so the service holds no
	 * widgets of this destroyed activity.
	 */
	protected void onDestroy() {
		if(videoServiceBound){
			//1.清空界面引用
			if(binderList.size()>0&&binderList.get(0)!=null){
				binderList.get(0).clearDownloadView();	
			}
			//2.解绑Service
			activity.unbindService(conn);
		}	
		super.onDestroy();
	}
	protected void initView() {
		// Without this extra, none of the form below is filled in from a bean.
		dynamicBean=(DynamicBean) getIntent().getSerializableExtra("dynamicBean");
		//1.对于视频服务的判断
		if(dynamicBean!=null&&!StringUtils.isEmpty(dynamicBean.getVideo())){
			Intent intent = new Intent(activity,BindDownloadVideoService.class);
			// Binding is asynchronous, so binderList stays empty until conn.onServiceConnected
			// runs.
			videoServiceBound=activity.bindService(intent, conn, BIND_AUTO_CREATE);// 绑定视频下载服务
		}
		LogUtils.d(TAG, "initView=====>");
		setContentView(R.layout.activity_dynamic_manage_edit);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText("发布动态");
		tv_txtcount = (TextView) findViewById(R.id.activity_new_msg_content_tv_txtcount);
		content  = (EditText) findViewById(R.id.activity_new_msg_content_edittext);
		photos  = (HorizontalListView) findViewById(R.id.activity_new_msg_photos_horizontallistview);
		photos.setOnItemClickListener(this);
		personsTextView = (TextView) findViewById(R.id.activity_new_msg_preson_count_textview);
		photosCountTextView = (TextView) findViewById(R.id.activity_new_msg_photos_count_textview);
		videoLengthTextView = (TextView) findViewById(R.id.activity_new_msg_video_textview);
		videoImageView = (ImageView) findViewById(R.id.activity_new_msg_video_picture_imageview);
		photosContainer = findViewById(R.id.activity_new_msg_photo_container);
		videoContainer  = findViewById(R.id.activity_new_msg_video_container);
		iv_voice  = (ImageView) findViewById(R.id.activity_new_msg_camera_iv_voice);
		tv_voice  = (TextView) findViewById(R.id.activity_new_msg_camera_tv_voice);
		pb_voice  = (ProgressBar) findViewById(R.id.activity_new_msg_camera_pb_voice);
		findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
		tv_downloadstatus = (TextView) findViewById(R.id.activity_new_msg_video_tv_downloadstatus);
		pb_downloadprogress = (ProgressBar) findViewById(R.id.activity_new_msg_video_pb_downloadprogress);

		if(dynamicBean!=null){//从动态管理界面来的
			LogUtils.d(TAG, "来自动态管理=====>");
			babys = new ArrayList<String>();
			if(dynamicBean.getBabyid()!=null){
				// A babyid of "12,15" yields two entries and the count label shows 2; a null
				// babyid leaves the list empty and shows 0.
				for (String string : dynamicBean.getBabyid().split(",")) {
					babys.add(string);
				}
			}
			personsTextView.setText(babys.size()+"");
			content.setText(dynamicBean.getContent()!=null?dynamicBean.getContent():"");
			//1.语音
			if(!StringUtils.isEmpty(dynamicBean.getVoice())){
				iv_voice.setVisibility(View.VISIBLE);
				tv_voice.setVisibility(View.VISIBLE);
				if(!StringUtils.isEmpty(dynamicBean.getVoice_length())){
					try{
						// If the stored length is not numeric, the length falls back to 0 and the
						// bean is rewritten to "0", so a later send posts a number.
						voiceTime=Integer.parseInt(dynamicBean.getVoice_length());	
					}catch(NumberFormatException e){
						e.printStackTrace();
						voiceTime=0;
						dynamicBean.setVoice_length("0");
					}			
				}else{
					voiceTime=0;
				}
				// The two apostrophes mark seconds, so a length of 8 shows as 8''.
				tv_voice.setText(voiceTime+"''");
			}
			//2.图片
			if(!StringUtils.isEmpty(dynamicBean.getImg())){
				photosList = new ArrayList<String>();
				// Drops one leading comma, the form that send writes back (",a,b" becomes "a,b"),
				// so splitting yields no empty first entry.
				if(dynamicBean.getImg()!=null&&dynamicBean.getImg().startsWith(",")){
					dynamicBean.setImg(dynamicBean.getImg().substring(1));
				}
				//如果以逗号隔开
				if(dynamicBean.getImg().indexOf(",")!=-1){	
					for (String string : dynamicBean.getImg().split(",")) {
						photosList.add(string);
					}
				}else{//没有逗号
					photosList.add(dynamicBean.getImg());
				}			
				// Only the photo strip is shown when images exist; the video branch below is
				// reached only when there are no images.
				photosContainer.setVisibility(View.VISIBLE);			
				adapter = new PhotosAdapter();				
				photos.setAdapter(adapter);
				photosCountTextView.setText("共有" + photosList.size() + "张图片");
			}else{
				//3.视频
				if(!StringUtils.isEmpty(dynamicBean.getVideo())){
					videoContainer.setVisibility(View.VISIBLE);
					// Loads the video thumbnail with an _upt query value that
					// StringUtils.makeToUpyunKey derives from the image URL.
					AppContext.imageLoader.displayImage(dynamicBean.getVideo_img()+"?_upt="+StringUtils.makeToUpyunKey(dynamicBean.getVideo_img()), videoImageView);
					if(!StringUtils.isEmpty(dynamicBean.getVideo_length())){
						videoCount=Integer.parseInt(dynamicBean.getVideo_length());
					}else{
						videoCount=0;
					}
					
					videoLengthTextView.setText(videoCount + "秒");
				}
			}	
			
		}
	}
	
	/**
	 * Registers this activity as the click handler, so every listed view is routed through
	 * onClick.
	 */
	protected void setListener() {
		iv_voice.setOnClickListener(this);
		tv_txtcount.setOnClickListener(this);
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		findViewById(R.id.activity_new_msg_preson_button).setOnClickListener(this);
		findViewById(R.id.activity_new_msg_send_button).setOnClickListener(this);
		findViewById(R.id.activity_new_msg_video_picture_play_button).setOnClickListener(this);
		findViewById(R.id.activity_new_msg_video_picture_delete_button).setOnClickListener(this);
		content.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the characters left out of 140; for example, 25 typed characters show 115,
				// and at exactly 140 the text and counter shake and the counter turns red.
				tv_txtcount.setText("您还可以输入" + (140 - s.length()) + "字");
				if(s.length()==140){
					Animation anim = AnimationUtils.loadAnimation(activity, R.anim.cycle_shake);
					content.startAnimation(anim);
					tv_txtcount.setTextColor(getResources().getColor(R.color.red));
					tv_txtcount.startAnimation(anim);
				}else{
					tv_txtcount.setTextColor(getResources().getColor(R.color.black));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {			
			}
		});
	}
	
	/**
	 * The base class handles the click first, then the view id picks the branch.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_title_bar_left_button:	
				finish();
			break;
			case R.id.activity_new_msg_content_tv_txtcount://清空文字
				// Offers to clear the text only when there is text, so tapping the counter on an
				// empty box does nothing.
				if(!StringUtils.isEmpty(content.getText().toString())){
					AlertDialog alertDialog=new AlertDialog.Builder(activity)
					.setTitle("温馨提示")
					.setMessage("您要清空文字吗？")
					.setNegativeButton("清空文字", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							content.setText("");
						}
					})
					.setPositiveButton("取消操作", null).create();
					// Showing a dialog for an activity that is finishing can fail because its
					// window is going away.
					if(!activity.isFinishing()){
						alertDialog.show();
					}
				}
			break;	
			case R.id.activity_new_msg_preson_button://选择发布的人
				Intent intent = new Intent(this, ClassActivityT.class);
				// Opens the child picker in mode 1 with the current selection; the new list comes
				// back in onActivityResult.
				intent.putExtra("mode", 1);
				intent.putExtra("data", babys);
				startActivityForResult(intent, REQUEST_CODE_SELECT_PERSION);
			break;
			case R.id.activity_new_msg_camera_iv_voice://播放录音
				// Acts only when the bean still has a voice URL with a positive length; a tap
				// after the voice is deleted does nothing.
				if(!StringUtils.isEmpty(dynamicBean.getVoice())&&voiceTime>0){
					if(mIsPlaying){//如果正在播放
						releaseMediaPlayer();
					}else{
						MyDialog dialog=new MyDialog(activity, "提示", "您要做什么？", "删除", "播放", new MyDialog.ClickListener() {
							@Override
							public void rightClick() {
								playVoiceClick();	
							}
							@Override
							public void leftClick() {
								// Clearing the URL makes send drop music_url and post the voice
								// length as "0".
								dynamicBean.setVoice(null);
								iv_voice.setVisibility(View.GONE);
								tv_voice.setVisibility(View.GONE);
							}
						});
						dialog.setLeftColor(getResources().getColor(R.color.red1));
						if(!activity.isFinishing()){
							dialog.show();
						}
					}
				}
			break;
			case R.id.activity_new_msg_video_picture_delete_button://删除视频
				// Clearing both URL and thumbnail makes the send branch skip the video parameters
				// and zero the length.
				dynamicBean.setVideo(null);
				dynamicBean.setVideo_img(null);
				videoContainer.setVisibility(View.GONE);	
			break;
			case R.id.activity_new_msg_video_picture_play_button://视频播放
				playVideoClick(v);
			break;					
			case R.id.activity_new_msg_send_button:	
				if(!(babys == null || babys.size() == 0)){
					// Send requires at least one of text, video, voice or photos.
					if (!(StringUtils.isEmpty(content.getText().toString())&&StringUtils.isEmpty(dynamicBean.getVideo())
							&&StringUtils.isEmpty(dynamicBean.getVoice())&&(photosList == null || photosList.size() == 0))) {
						Map<String,String> params=new HashMap<String,String>();
						StringBuilder sb=new StringBuilder();
						for (String s:babys ){
							sb.append(s).append(",");
						}
						// Removes the trailing comma left by the loop, so ["3","7"] becomes "3,7";
						// the list is known to be non-empty here.
						sb.deleteCharAt(sb.length()-1);
						params.put("bid", sb.toString());
						// The bean mirrors every posted value so the copy returned to the caller
						// matches the server.
						dynamicBean.setBabyid(sb.toString());
						if(!StringUtils.isEmpty(content.getText().toString())){ //文本
							params.put("content",content.getText().toString());
							dynamicBean.setContent(content.getText().toString());
						}else{
							dynamicBean.setContent(null);
						}
						if(!StringUtils.isEmpty(dynamicBean.getVideo())&&!StringUtils.isEmpty(dynamicBean.getVideo_img())){
							// Keeps the path from "public" on, so "x/public/v/a.mp4" becomes
							// "public/v/a.mp4"; without "/public", indexOf gives -1 and the +1
							// keeps the whole string.
							params.put("move", dynamicBean.getVideo().substring(dynamicBean.getVideo().indexOf("/public")+1));
							params.put("movie_length",dynamicBean.getVideo_length());
							params.put("move_img", dynamicBean.getVideo_img().substring(dynamicBean.getVideo_img().indexOf("/public")+1));
						}else{
							dynamicBean.setVideo(null);
							dynamicBean.setVideo_img(null);
							dynamicBean.setVideo_length("0");
						}
						// Video needs both URL and thumbnail; otherwise it is cleared from the
						// bean before the photos are handled.
						if(photosList != null && photosList.size() > 0){
							String img_url = "";
							String oldImgUrl="";
							for (String url : photosList) {	
								// Each photo adds a leading comma in two strings: the server list
								// gets trimmed paths and the bean keeps full URLs.
								img_url += "," + url.substring(url.indexOf("/public")+1);
								oldImgUrl+=","+url;
							}
							// For ["x/public/a.jpg"] img_url is ",public/a.jpg" and becomes
							// "public/a.jpg", while the bean keeps ",x/public/a.jpg" for initView
							// to strip.
							if(img_url!=null&&img_url.substring(0,1).contains(",")){
								img_url=img_url.substring(1,img_url.length());
							}
							params.put("img_url", img_url);
							dynamicBean.setImg(oldImgUrl);
						}else{
							dynamicBean.setImg(null);
						}
						if(!StringUtils.isEmpty(dynamicBean.getVoice())){
							// Trims the voice URL the same way as the video paths and sends the
							// bean's stored length as timecount.
							params.put("music_url",dynamicBean.getVoice().substring(dynamicBean.getVoice().indexOf("/public")+1));
							params.put("timecount",dynamicBean.getVoice_length());
						}else{
							dynamicBean.setVoice(null);
							dynamicBean.setVoice_length("0");
						}
						// Identifies the dynamic being edited and its publisher; the login token
						// is added later in the task.
						params.put("dt_id", dynamicBean.getId());
						params.put("tid",dynamicBean.getPublishe_id());
						params.put("school_id",AppContext.school_id);
						new sendBabyNewsTask().start(params);
					}else{
						ToastUtils.showLongToast(activity, "亲，不要太懒哦，不能发送空动态~");
					}
				}else{
					ToastUtils.showShortToast(this, "亲，请先选择小朋友再发送动态~");
				}
			break;		
		}
	}
	

	/********************************** 视频播放  ********************************/
	private List<BindDownloadVideoService.DownloadBinder> binderList=new ArrayList<BindDownloadVideoService.DownloadBinder>(1);
	
	/**
	 * onServiceConnected stores the binder at index 0 and turns the service's status for this
	 * video URL into the label and progress bar: 1 waiting, 2 downloading, 3 done, 4 failed, and
	 * no entry means not downloaded.
	 */
	private ServiceConnection conn=new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.d(TAG, "onServiceDisconnected=====>"+name);
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.d(TAG, "onServiceConnected----->"+service);
			binderList.add(0, (BindDownloadVideoService.DownloadBinder) service);
			if(binderList.size()>0&&binderList.get(0)!=null){
				// Both views are tagged with the video URL before any of them is handed to the
				// binder.
				pb_downloadprogress.setTag(dynamicBean.getVideo());
				tv_downloadstatus.setTag(dynamicBean.getVideo());
				//1.说明服务绑定成功	
				if(binderList.get(0).getDownloadStatus().containsKey(dynamicBean.getVideo())){//下载内存缓存中是否存在该视频
					switch (binderList.get(0).getDownloadStatus().get(dynamicBean.getVideo())) {
						case 1://等待下载
							pb_downloadprogress.setVisibility(View.GONE);
							tv_downloadstatus.setText("等待下载...");
							tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
							tv_downloadstatus.setVisibility(View.VISIBLE);
							//更新下载等待下载视图
							binderList.get(0).setDownloadView(dynamicBean.getVideo(),pb_downloadprogress,tv_downloadstatus);
							break;
						case 3://已下载
							pb_downloadprogress.setVisibility(View.GONE);
							tv_downloadstatus.setText("已下载");
							tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_start));
							tv_downloadstatus.setVisibility(View.VISIBLE);
							break;
						case 4://下载失败
							pb_downloadprogress.setVisibility(View.GONE);
							tv_downloadstatus.setText("下载失败");
							tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
							tv_downloadstatus.setVisibility(View.VISIBLE);
							break;
						case 2://正在下载
							pb_downloadprogress.setVisibility(View.VISIBLE);
							tv_downloadstatus.setVisibility(View.GONE);
							//绑定
							binderList.get(0).setDownloadView(dynamicBean.getVideo(),pb_downloadprogress,tv_downloadstatus);
							break;
					}
				}else{
					pb_downloadprogress.setVisibility(View.GONE);
					tv_downloadstatus.setText("未下载");
					tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
					tv_downloadstatus.setVisibility(View.VISIBLE);
				}
			}else{
				LogUtils.d(TAG, "binder=====>");
				pb_downloadprogress.setVisibility(View.GONE);
				tv_downloadstatus.setText("未下载");
				tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
				tv_downloadstatus.setVisibility(View.VISIBLE);
			}	
		}
	};
	
	/**
	 * With no video URL it shows a toast; with no connected binder it does nothing. Status 3 plays
	 * the cached file, any other recorded status except 4 reports an active download, and no
	 * record or a failure leads to the network check.
	 */
	private void playVideoClick(View v){
		if(StringUtils.isEmpty(dynamicBean.getVideo())){
			ToastUtils.showLongToast(activity, "该视频不存在~");
		}else if(binderList.size()>0&&binderList.get(0)!=null){
			//1.该视频已经下载完成
			if(binderList.get(0).getDownloadStatus().containsKey(dynamicBean.getVideo())&&(binderList.get(0).getDownloadStatus().get(dynamicBean.getVideo())==3)){	
				//直接播放本地视频
				File saveFile=new File(Constants.VideoCacheDir,MD5Utils.md5(dynamicBean.getVideo())+".mp4");
				// The cached file is named by the MD5 of the video URL plus ".mp4" in
				// Constants.VideoCacheDir.
				if (saveFile!=null&&saveFile.exists()) {
					LogUtils.d(TAG, "播放本地视频=====>");
					playVideo(saveFile.getAbsolutePath());			
				} else {
					LogUtils.d(TAG, "文件不存在，标记为失败=====>");
					//如果文件不存在，标记为失败
					binderList.get(0).getDownloadStatus().put(dynamicBean.getVideo(), 4);
					VideoDownloadDAO.getInstance().updateData(dynamicBean.getVideo(), 4, 0);
					pb_downloadprogress.setVisibility(View.GONE);
					tv_downloadstatus.setText("下载失败");
					tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
					tv_downloadstatus.setVisibility(View.VISIBLE);
				}	
			}else if(binderList.get(0).getDownloadStatus().containsKey(dynamicBean.getVideo())&&binderList.get(0).getDownloadStatus().get(dynamicBean.getVideo())!=4){
				ToastUtils.showLongToast(activity, "该视频正在下载...");
			}else{
				int type=NetUtils.getNetworkType(activity);
				// Type 0 means no network and 1 means wifi; any other value gets a mobile-data
				// warning first, and its negative "确定" button continues to the same choice dialog.
				if (type == 0) {// 网络失败
					ToastUtils.showLongToast(activity, R.string.netfail);
				}else if(type==1){//wifi
					showSelectDialog();
				}else{//2G/3G网络
					new AlertDialog.Builder(activity).setTitle("温馨提醒").setMessage("您当前使用的是2G/3G网络，观看或下载视频将会产生较多流量，确认继续？").setPositiveButton("取消", null).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showSelectDialog();
						}
					}).create().show();
				}
			}
		}
	}
	/*
	 * 选择视频播放的方式
	 */
	private void showSelectDialog() {
		// Item 0 starts a download through the service, item 1 streams the remote URL directly.
		CharSequence[] strText = {"下载视频","在线播放"};
		AlertDialog videoAlertDialog = new AlertDialog.Builder(activity).setTitle(null).setItems(strText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				  case 0:
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
						// Before the download starts, the status label is set to the waiting text
						// and the views are registered with the binder.
						tv_downloadstatus.setText("等待下载...");
						if(binderList.size()>0&&binderList.get(0)!=null){
							//1.更新下载等待下载视图
							binderList.get(0).setDownloadView(dynamicBean.getVideo(),pb_downloadprogress,tv_downloadstatus);
						}
						Intent intent = new Intent(activity, BindDownloadVideoService.class);
						intent.putExtra("downloadUrl",dynamicBean.getVideo());
						// startService runs the download independently of this binding, with the
						// URL passed as the downloadUrl extra.
						activity.startService(intent);
					}else{
						ToastUtils.showLongToast(activity, "请检查SDcard是否存在或安装是否正确~");
					}		
				  break;
				  case 1:
					 playVideo(dynamicBean.getVideo());
				  break;
				}
		}
		}).create();			
		if(!activity.isFinishing()){
			videoAlertDialog.show();
		}
	}
	
	/*
	 * 播放视频
	 */
	private void playVideo(String videoUrl){
		// Requires mounted external storage even when videoUrl is a remote URL for online
		// playback.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			Intent intent=new Intent(activity,VideoPlayerActivity.class);
			intent.putExtra("videoUrl", videoUrl);
			activity.startActivity(intent);
		}else{
			ToastUtils.showLongToast(activity, "请检查SDcard是否存在或安装是否正确~");
		}	
	}
	/*********************************** 音频播放 *******************************/
	/**
	 * 用户点击播放音频
	 */
	private void playVoiceClick(){
		// Toggles playback, then resolves the cached file, named by the MD5 of the voice URL plus
		// ".amr" in Constants.MusicCacheDir.
		if(mIsPlaying){
			releaseMediaPlayer();
		}else{
			Constants.checkSD(activity);//判断存储卡是否存在
			File musicFile=new File(Constants.MusicCacheDir,MD5Utils.md5(dynamicBean.getVoice())+".amr");
			if(musicFile.exists()){//文件存在
				// The lookup key pairs the URL with the file's hashCode, the same value
				// downloadVoice stores on success. Result 0 downloads, 1 means a download is under
				// way and the tap is ignored, 2 plays.
				int result=FileDownloadDAO.getInstance().queryData(dynamicBean.getVoice(), musicFile.hashCode());
				/******判断下载情况******/
				switch (result) {
				case 0://不存在，去下载
					LogUtils.d(TAG, "音频不存在，从网络下载");
					downloadVoice(musicFile, dynamicBean.getVoice());
				break;
				case 1://正在下载中
					LogUtils.d(TAG, "音频不存在，正在下载中...");
				break;
				case 2://文件存在，直接播放，播放完毕，恢复成未播放状态
					LogUtils.d(TAG, "音频存在，开始播放");
					initPlayView();
					playVoice(musicFile.getAbsolutePath());
				break;		
				}
			}else{	
				LogUtils.d(TAG, "音频不存在，从网络下载");
				//文件不存在，去下载
				downloadVoice(musicFile, dynamicBean.getVoice());
			}	
		}		
	}
	
	private void initPlayView(){
		pb_voice.setVisibility(View.GONE);	
		iv_voice.setVisibility(View.VISIBLE);
	}
	/**
	 * 下载音频
	 * @param musicFile
	 * @param url
	 */
	private void downloadVoice(final File musicFile,final String url){
		// Without a network only a toast is shown. Otherwise the icon is swapped for a progress
		// bar until the download succeeds or fails.
		if(!NetUtils.checkNetwork(activity)) {
			ToastUtils.showShortToast(activity, R.string.netfail);
		}else{
			pb_voice.setVisibility(View.VISIBLE);//显示进度条
			iv_voice.setVisibility(View.GONE);//隐藏播放图片
			FinalHttp fh = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			// The _upt value derived from the URL is sent as a request parameter with the
			// download.
			ajaxParams.put("_upt", StringUtils.makeToUpyunKey(url));
			fh.download(url, ajaxParams, musicFile.getAbsolutePath(), false, new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File saveFile) {
					super.onSuccess(saveFile);		
					LogUtils.d(TAG, "音频下载成功----->");
					if(saveFile!=null&&saveFile.exists()){
						// Records state 2 with the file size and hashCode, which lets
						// playVoiceClick play the cached copy on later taps.
						FileDownloadDAO.getInstance().updateData(url, saveFile.length(), saveFile.hashCode(), 2);
						initPlayView();
						playVoice(saveFile.getAbsolutePath());
					}else{
						//删掉下载记录
						FileDownloadDAO.getInstance().deleteData(url);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogUtils.d(TAG, "strMsg----->"+strMsg);
					initPlayView();
					ToastUtils.showLongToastOnUI(activity, "抱歉，音频下载失败，请重试！");
					//删掉下载记录
					FileDownloadDAO.getInstance().deleteData(url);			
				}
				@Override
				public void onStart() {
					// onStart records state 0 and onLoading records state 1 with the bytes
					// received so far, so a tap during the download finds state 1 and is ignored.
					FileDownloadDAO.getInstance().insertData(url, 0, 0, 0);					
				}
				@Override
				public void onLoading(long count, long current) {
					FileDownloadDAO.getInstance().updateData(url, current, 0, 1);
				}
			});			
		}
	}
	
	/**
	 * 播放音频
	 */
	private void playVoice(String urlVoice){
		// The flag is set before preparation, so a second tap during loading releases the player.
		this.mIsPlaying=true;
		iv_voice.setBackgroundResource(R.anim.anim_playmusic);
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			FileInputStream fis = new FileInputStream(urlVoice);
			try {
				// The player takes the descriptor during this call, so the stream can be closed
				// right after.
				mMediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The animation is the background set at the start of this method; the
					// countdown, animation and playback only start once preparation ends.
					mAnim = (AnimationDrawable) iv_voice.getBackground();
					mAnim.start();
					LogUtils.d(TAG, "开始播放动画------->");
					// The countdown runs voiceTime seconds in one-second ticks; for 8 seconds that
					// is 8000 ms, and a tick at 6400 ms shows 6''.
					mTimerCount = new MyTimerCount(voiceTime * 1000, 1000,tv_voice, voiceTime);
					mTimerCount.start();
					LogUtils.d(TAG, "开始播放倒计时------>"+voiceTime);
					mMediaPlayer.start();
					mMediaPlayer
							.setOnCompletionListener(new VoiceCompletionListener());
					LogUtils.d(TAG, "开始播放音频-------->");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in setup releases the player, then resets the timer, icon and flag.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			releaseMediaPlayer();
		}
	}
	
	/**
	 * 释放资源方法
	 */
	public void releaseMediaPlayer() {
		// Every member is checked and set to null, so repeated calls are harmless.
		LogUtils.d(TAG, "停止播放，释放资源------>");
		if (mTimerCount != null) {
			// Calling onFinish by hand restores the full-length label, because cancel alone would
			// leave the last tick showing.
			mTimerCount.onFinish();
			mTimerCount.cancel();
			mTimerCount = null;
		}
		if (mAnim != null && mAnim.isRunning()) {
			mAnim.stop();
			mAnim = null;
		}
		if (iv_voice != null)
			iv_voice.setBackgroundResource(R.drawable.voice3);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsPlaying = false;
	}	
	@Override
	protected void onStop() {
		// Stops and releases audio whenever the activity leaves the screen.
		releaseMediaPlayer();
		super.onStop();
	}
	 /**
     * 音频剩余时长倒数计时器
     */
    class MyTimerCount extends CountDownTimer {
		/**
		 * Keeps its own copy of the total seconds so onFinish can restore the original label.
		 */
		private TextView textView;
		private int voiceTime;
		public MyTimerCount(long millisInFuture, long countDownInterval, TextView textView, int voiceTime) {
			super(millisInFuture,countDownInterval);
			this.textView = textView;
			this.voiceTime = voiceTime;
		}
		@Override
		public void onFinish() {
			// Restores the full duration, e.g. 8''.
			textView.setText(voiceTime + "''");
			LogUtils.d(TAG, "倒计时完毕------>");
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 6400 ms left shows 6''.
			textView.setText(millisUntilFinished / 1000 + "''");
		}
    }
    /**
     * 音频播放完成监听器 
     */
	private class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
		/**
		 * When playback ends naturally, it takes the same release path as a manual stop.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			releaseMediaPlayer();
		}	
	}
	/**
	 * Posts the map built in onClick on a background thread, showing a loading dialog until the
	 * reply arrives.
	 */
	class sendBabyNewsTask extends BaseTask<Map<String, String>, Void, String> {		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}
		@Override
		protected String doInBackground(Map<String, String>... params) {	
			// The token is added here, after all the form parameters are in place.
			params[0].put("token", AppContext.token);		
			String[] results = NetUtils.postRequest(ActivityManager.getScreenManager().currentActivity(),null,null, URLs.oneupDynamicUrl, null,params[0], null, true);
			// Only the second element of the request result is used as the reply text.
			return results[1];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeLoadDialog();
			if (StringUtils.isEmpty(result)==false) {
				// Success is detected by the reply containing "成功"; any other non-empty reply is
				// shown to the user as is.
				if (result.contains("成功")) {
					ToastUtils.showLongToast(activity, "修改成功");
					Intent intent=new Intent();
					intent.putExtra("dynamicBean", dynamicBean);
					// Result code 913 carries the edited bean back to the screen that started this
					// one.
					setResult(913, intent);
					finish();
				} else {
					ToastUtils.showLongToast(activity, result);
				}
			} else {
				ToastUtils.showLongToast(activity, "修改失败~");
			}
		}
	}
	/**
	 * Handles results from the child picker (REQUEST_CODE_SELECT_PERSION) and from the delete-only
	 * photo viewer (976).
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		if(requestCode==REQUEST_CODE_SELECT_PERSION){		
			if(responseCode==Activity.RESULT_OK){
					// The picker's list replaces the selection only on RESULT_OK, so a cancelled
					// pick keeps the old children.
					babys=data.getStringArrayListExtra("data");
					personsTextView.setText(""+babys.size());
			}
		}else if (requestCode==976&&data!=null) {
			LogUtils.d(TAG, "来自图片删除=====>");
			ArrayList<String> photos=data.getStringArrayListExtra("data");
			if (photos!=null) {
				// The same list instance is refilled because the adapter reads photosList
				// directly.
				photosList.clear();
				photosList.addAll(photos);
			}
			adapter.notifyDataSetChanged();	
			if(photosList!=null&&photosList.size()!=0){
				photosCountTextView.setText("共有" + photosList.size() + "张图片");
			}else{
				// With every photo deleted the strip is hidden; send then finds the list empty and
				// clears img in the bean.
				photosContainer.setVisibility(View.GONE);
			}
		}
	}
	//渲染图片
	private class PhotosAdapter extends BaseAdapter{

		/**
		 * Shows photosList as thumbnails; getItem and getItemId return fixed values, and each row
		 * reads the list by position.
		 */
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
			if(convertView==null){
				// Inflates a new row only when none is being recycled.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_msgphoto_item, null);
			}
			ImageView iv=(ImageView) convertView.findViewById(R.id.cameraphoto_item_iv);
			// Requests the thumbnail by appending "!300" and an _upt value from
			// makeToUpyunKey_thumb to the photo URL.
			AppContext.imageLoader.displayImage(photosList.get(position)+"!300?_upt="+StringUtils.makeToUpyunKey_thumb(photosList.get(position)),iv,AppContext.options_thumbnails);
			return convertView;
		}
		
	}
	
	/**
	 * Opens the tapped photo in ViewPhotosActivity with only deletion enabled; the remaining list
	 * comes back under request code 976.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ViewPhotosActivity.class);
		intent.putExtra("selection", position);
		intent.putExtra("onlyDel", true);
		intent.putStringArrayListExtra("photos", photosList);
		startActivityForResult(intent, 976);
	}
}
