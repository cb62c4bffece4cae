/*
 * Shows the school's video-monitoring list. initView loads the layout, joins the ids of
 * AppContext.classInfos into class_id, registers this screen in AppContext.hasVideoListActivity,
 * and starts GetCookiesTask. The task posts school_id to URLs.getSchoolMonitoring and turns the
 * reply into VideoBean objects through parseData. Errors go through mHanlder as SHOW_MSG messages
 * to showErrorMsg. onPostExecute hides the spinner and attaches a baiduvideoadapter when videos
 * came back. onDestroy clears the static registration so that the next instance can register
 * itself.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.baiduvideoadapter;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.VideoBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表 界面
 */
public class VideoListActivity extends BaseActivity {

	/**
	 * Message codes for mHanlder; in this class only SHOW_MSG is ever sent, and UPDUI has no
	 * action in the handler.
	 */
	private static final int UPDUI=101;
	private static final int CLOSE_LOADING=102;
	private static final int SHOW_MSG=103;

	public static boolean isSend=false;
	protected static final String TAG = "<VideoListActivity>";

	private String mStrUsername="";
	private String mStrPassword="";
	
	/**
	 * `width` is the display width read in initView and passed to the adapter.
	 */
	private HashMap<String, Integer> hmDev = new HashMap<String, Integer>();
	int width;
	private ListView lvVideo;
	SharedPreferences m_prefs; 
	private LinearLayout mLayoutTree;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private baiduvideoadapter videoAdapter;

	private String baiduuid="";
	private String baiduuss="";
	private List<ClassBean> classInfors = new ArrayList<ClassBean>();
	String class_id = "";
	/**
	 * Writes isOpen=true to the "SharedPrefs" file on every stop; m_prefs stays null until
	 * initView runs, hence the null check.
	 */
	protected void onStop(){
		super.onStop();
		if(m_prefs!=null){
			SharedPreferences.Editor editor = m_prefs.edit();
			editor.putBoolean("isOpen", true);
			editor.commit();
		}
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void initView() {
		m_prefs = getSharedPreferences("SharedPrefs", MODE_PRIVATE);
		
		setContentView(R.layout.video_list_activity);
		WindowManager wm = getWindowManager();
		
		Log.e("百度艾耳目视频监控", "VideoListActivity");
 		width = wm.getDefaultDisplay().getWidth();
 		 
		findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText("视频监控");
		
		mLayoutTree = (LinearLayout) findViewById(R.id.tree_layout_rect);
		mProgressBar = (ProgressBar) findViewById(R.id.pbar_tree);
		mTextView = (TextView) findViewById(R.id.text_tips);
		lvVideo=(ListView) findViewById(R.id.lvVideo);
		
		
		
		// Copies the shared class list so later changes to AppContext.classInfos don't alter this
		// screen's list.
		if(AppContext.classInfos!=null && AppContext.classInfos.size()>0){
			classInfors.addAll(AppContext.classInfos);
		}
		Log.e("fffffffffffffff",String.valueOf(AppContext.classInfos)+"  w");
		
		
		// Builds a comma-joined id string; for ids "3", "7", "9" the loop gives "3", then "3,7",
		// then "3,7,9". An empty list leaves class_id as "".
		for (int i = 0; i < classInfors.size(); i++) {
			Log.e("safasdfasdf", "i=="+i+"   ="+classInfors.get(i).toString());
			if(i==0){
				class_id=classInfors.get(i).getId();
			}else {
				class_id=class_id+","+classInfors.get(i).getId();
			}
		}

		
		// If an earlier instance is still registered, that one is finished, and this one neither
		// registers itself nor shows the connecting tip. The task still starts in both cases.
		if (AppContext.hasVideoListActivity != null) {
			AppContext.hasVideoListActivity.finish();
		} else {
			AppContext.hasVideoListActivity = this;
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.tip_conning_baidu);
			mTextView.setVisibility(View.VISIBLE);
		}
		new GetCookiesTask().start();
		
	}
	 
	/**
	 * An empty message falls back to the generic load-error string; the list is hidden so that
	 * only the tip shows.
	 */
	private void showErrorMsg(String msg) {
		 
		if (StringUtils.isEmpty(msg))
			mTextView.setText(R.string.load_video_error);
		else
			mTextView.setText(msg);
		mTextView.setVisibility(View.VISIBLE);
		lvVideo.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Loads the video list off the UI path and hands the result to onPostExecute; errorMsg carries
	 * the error state between the two.
	 */
	class GetCookiesTask extends BaseTask<Void, Void, List<VideoBean>> {

		private String errorMsg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<VideoBean> doInBackground(Void... params) {

			// Stays null unless parsing gives at least one video, so onPostExecute sets no adapter
			// for an empty or failed reply.
			List<VideoBean> list = null;
			Map<String, String> par=new HashMap<String, String>();
			par.put("school_id", AppContext.school_id);
			
			// By how it is used here, results[0] is a status code and results[1] is either the
			// reply body or an error text.
			String[] results = NetUtils.postRequest(VideoListActivity.this, null, null, URLs.getSchoolMonitoring, null, par, null, true);
			Log.e("wwwwwwwwwwwww", results[1]+"");
			if ("IM_000".equals(results[0])) {
				try {
					
					// parseData swallows JSONException itself, but a fastjson failure on a bean
					// escapes to the catch below and shows t_net_msg10.
					List<VideoBean> resultList=parseData(results[1]);
					if (resultList != null && resultList.size() != 0) {
						list = resultList;
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (AppContext.getInstance() != null) {
						errorMsg = AppContext.getInstance().getString(
								R.string.t_net_msg10);
						
						Message msg1=new Message();
						msg1.what=SHOW_MSG;
						msg1.obj=errorMsg;
						// sendMessageAtFrontOfQueue puts the error ahead of any pending handler
						// messages, so the tip updates before queued work runs.
						mHanlder.sendMessageAtFrontOfQueue(msg1);
						
					}
				}
			} else if ("IM_001".equals(results[0])) {
				// For "IM_001" no message is sent; with errorMsg null, onPostExecute also hides
				// the tip.
				errorMsg = null;
			}else {
				// Any other status shows results[1] as the error text.
				errorMsg=results[1];
				Message msg1=new Message();
				msg1.what=SHOW_MSG;
				msg1.obj=errorMsg;
				mHanlder.sendMessageAtFrontOfQueue(msg1);
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<VideoBean> result) {
			super.onPostExecute(result);
			// The spinner is hidden in every outcome; the tip stays when an error text was shown.
			// An adapter is set only when at least one video came back.
			mProgressBar.setVisibility(View.GONE);
			if (errorMsg == null) {
				mTextView.setVisibility(View.GONE);
			}
			
			if (result !=null) {
				videoAdapter=new baiduvideoadapter(VideoListActivity.this, result, width);
				lvVideo.setAdapter(videoAdapter);
			}
			
		}

		

		

	}
	
	/**
	 * Expects {"data":[{"counts":n,"0":...,"1":...}]}, where each numbered key holds a JSON string
	 * that fastjson maps to a VideoBean. For counts=2, keys "0" and "1" are read. If counts is
	 * zero or less, null is returned. On a JSONException partway through the loop, the list built
	 * so far is returned.
	 */
	private List<VideoBean> parseData(String json){
		
		List<VideoBean> list=null;
		
		
		try {
			
			JSONObject jsonObject=new JSONObject(json);
			
			JSONArray array =  jsonObject.optJSONArray("data");
			JSONObject object = array.getJSONObject(0);
			int counts = object.getInt("counts");
			
			if (counts>0) {
				list =new ArrayList<VideoBean>();

				for (int i = 0; i < counts; i++) {
					String value = object.getString(i+"");
					VideoBean bean = JSON.parseObject(value, VideoBean.class);
					list.add(bean);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		return list;
	}
	@Override
	protected void setListener() {
		// The left title-bar button closes the screen.
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	 
	
	@Override
	protected void fillData() {
		super.fillData();
		
		
		
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference lets the next VideoListActivity register itself; the image
		// loader's memory cache is freed as well.
		AppContext.hasVideoListActivity = null;
		AppContext.imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The cache is also cleared on each start, so images are reloaded after returning to the
		// screen.
		AppContext.imageLoader.clearMemoryCache();
	}

	/**
	 * Created on the thread that builds the activity, so the view changes in handleMessage run
	 * there.
	 */
	private Handler mHanlder = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// CLOSE_LOADING hides both the spinner and the tip.
			case CLOSE_LOADING:
				mProgressBar.setVisibility(View.GONE);
				mTextView.setVisibility(View.GONE);
				break;

			case SHOW_MSG:
				showErrorMsg(msg.obj.toString());
				break;
			case UPDUI:
				break;
			default:
				break;
			}
		};
	};
}
