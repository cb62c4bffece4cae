/*
 * Shows the posts that need review in one tab and the posts already sent in another, and switches
 * between them with a radio group. Background tasks load pages from the server, approve, delete,
 * comment on and like posts, and switch whether review is required. Their onPostExecute methods
 * then update the shared lists `listNeedAudit`, `listSent` and `list`; `list` is set to whichever
 * of the two the adapter currently shows. Items picked for batch approval are kept in
 * `checkedSet`, and the bottom bar slides in or out when that set fills or empties. Videos
 * download through a bound service whose binder sits in `binderList`, and voice clips are
 * downloaded, then played through `mHandler`, a MediaPlayer and a countdown timer.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.kind.child.impl.OnShowLast;
import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.AutoLoadingListAdapter;
import cc.ixvaVia.childTeacher.bean.BabyNews;
import cc.ixvaVia.childTeacher.bean.Comment;
import cc.ixvaVia.childTeacher.bean.DynamicBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.FileDownloadDAO;
import cc.ixvaVia.childTeacher.common.VideoDownloadDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.service.BindDownloadVideoService;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.MD5Utils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;
import cc.ixvaVia.childTeacher.view.CircleImageView;
import cc.ixvaVia.childTeacher.view.MyDialog;
import cc.ixvaVia.childTeacher.view.MyListDialog;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 审核动态
 *
 */
public class DynamicManageFragment extends BaseFragment implements View.OnClickListener,
		PullToUpdateListView.onRefresh,RadioGroup.OnCheckedChangeListener,OnShowLast{
	/**
	 * Tag passed to every LogUtils call in this fragment.
	 */
	private static final String TAG="<DynamicManageFragment>"; 
	private PullToUpdateListView lv;
	private DynamicAdapter adapter;
	/**
	 * The list the adapter reads. It is reassigned to listNeedAudit or listSent on a tab switch
	 * and after each load, so it is usually the same object as one of them, and a later remove on
	 * both references finds nothing the second time.
	 */
	private List<DynamicBean> list;
	/**
	 * Pending-review items. It stays null until the first load for this tab, and onCheckedChanged
	 * uses that null to decide whether to fetch or to reuse what it has.
	 */
	private List<DynamicBean> listNeedAudit;
	/**
	 * Already-sent items. It stays null until the sent tab is first loaded, so approvals made
	 * before then are not appended here; the next load of that tab fetches them from the server.
	 */
	private List<DynamicBean> listSent;
	private ImageView im_prompt;
	private View fl_prompt;
	private TextView tv_prompt;
	/**
	 * The select-all toggle. Its tag holds the Integer 0 (off) or 1 (on), which onClick reads to
	 * decide which way to flip it.
	 */
	private View view_cb;
	private FrameLayout fl_bottom;
	private Button  btn_bottom;
	/**
	 * When false, getMyView and showImage skip every imageLoader call. Select-all sets it false
	 * for one redraw, and delayHandler sets it back to true 300 ms later.
	 */
	private boolean loadPic=true;
	private Button btn_top1,btn_top2;
	/**
	 * Current tab, compared against MODE_MANAGE and MODE_SEND everywhere; getMyView also reads it
	 * to choose the row layout.
	 */
	private int mode;//0 待审核   1已发送
	private ImageView action;
	private TextView back;
	private MyListDialog listDialog;
	/**
	 * The review setting as last read by GetStatus or written by UpdateStatus. A value of 0
	 * preselects the first item of the action dialog and any other value the second; it starts at
	 * 1 until GetStatus succeeds.
	 */
	private int being=1;
	private MediaPlayer mMediaPlayer;
	
	
	/**
	 * URL of the last voice clip clicked. Clicking the same URL again while it plays only stops
	 * playback.
	 */
	private String mCurrentUrl;
	/**
	 * Countdown shown on the playing voice row; it is cancelled and nulled in releaseMediaPlayer.
	 */
	private MyTimerCount mTimerCount;
	/**
	 * True from the moment mHandler accepts a play message until releaseMediaPlayer runs. It
	 * blocks a second clip from starting and makes voiceClick stop the current one first.
	 */
	private boolean mIsPlaying;
	
	private final int MODE_MANAGE=0;//审核列表
	private final int MODE_SEND=1;//已发送列表
	
	/**
	 * Load types passed to GetDynamic. TYPE_NORMAL shows the loading dialog, TYPE_REFRESH ends the
	 * pull-to-refresh and clears the selection, and TYPE_LOADMORE appends to the list instead of
	 * replacing it.
	 */
	private final int TYPE_NORMAL=0;//最初的加载
	private final int TYPE_REFRESH=1;//刷新
	private final int TYPE_LOADMORE=2;//加载更多
	/**
	 * Posts picked for batch approval. Being a HashSet, membership uses DynamicBean's equals and
	 * hashCode, and its iteration order, which sets the order of ids sent in a batch, is
	 * unspecified.
	 */
	private HashSet<DynamicBean> checkedSet=new HashSet<DynamicBean>(); // 选中的动态
	
	//服务
	private List<BindDownloadVideoService.DownloadBinder> binderList=new ArrayList<BindDownloadVideoService.DownloadBinder>(1);
	
	/**
	 * Receives the download service binder. Until onServiceConnected runs, binderList is empty,
	 * and every video path checks size()>0 and skips its binder work.
	 */
	private ServiceConnection conn=new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.d(TAG,"onServiceDisconnected=====>"+name);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.d(TAG, "onServiceConnected----->"+service);
			// Inserted at index 0 because every reader takes get(0), so the most recently
			// connected binder is the one used.
			binderList.add(0, (BindDownloadVideoService.DownloadBinder) service);
		}
	};
	
	/**
	 * Binds the download service before inflating; BIND_AUTO_CREATE creates the service if it is
	 * not running. The matching unbindService is in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//绑定服务
		Intent intent=new Intent(activity,BindDownloadVideoService.class);
		activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
		return inflater.inflate(R.layout.fragment_dynamic_manage, null);
	}
	
	/**
	 * Calls clearDownloadView on the binder first, while the fragment still holds the connection,
	 * and only then unbinds and lets the base class tear down the view.
	 */
	@Override
	public void onDestroyView() {
		//防止内存泄露
		if(binderList.size()>0&&binderList.get(0)!=null){
			binderList.get(0).clearDownloadView();
		}
		
		//解绑服务
		activity.unbindService(conn);
		super.onDestroyView();
	}
	
	/**
	 * Looks up the views once after the layout exists. list starts as listNeedAudit, which is
	 * normally still null here, so the adapter reports 0 rows until the first load finishes.
	 */
	@Override
	protected void findViewById() {
		lv = (PullToUpdateListView) getView().findViewById(R.id.fragment_dynamic_manage_listview);
		list=listNeedAudit;
		adapter=new DynamicAdapter();
		lv.setMyAdapter(adapter);
		view_cb=getView().findViewById(R.id.fragment_dynamic_manage_view_cb);
		// Tag 0 means select-all is off; onClick expects an Integer here, never null.
		view_cb.setTag(0);
		fl_bottom=(FrameLayout) getView().findViewById(R.id.fragment_dynamic_manage_bottom);
		btn_bottom=(Button) getView().findViewById(R.id.fragment_dynamic_manage_btn);
		fl_prompt=getView().findViewById(R.id.fl_prompt);
		im_prompt=(ImageView) getView().findViewById(R.id.im_prompt);
		tv_prompt=(TextView) getView().findViewById(R.id.tv_prompt);
		btn_top1=(Button) getView().findViewById(R.id.fragment_dynamic_manage_rb1);
		btn_top2=(Button) getView().findViewById(R.id.fragment_dynamic_manage_rb2);
		back = (TextView) getView().findViewById(R.id.back);
		back.setOnClickListener(this);
		action = (ImageView) getView().findViewById(R.id.action);
		action.setOnClickListener(this);
	}
	
	/**
	 * Listeners must be attached before the first radio button is checked. setChecked(true) fires
	 * onCheckedChanged, which starts the first pending-list load; without the listener nothing
	 * would load.
	 */
	@Override
	protected void setListener() {
		super.setListener();
		btn_bottom.setOnClickListener(this);
		view_cb.setOnClickListener(this);
		adapter.setOnShowLast(this);
		lv.setRefresher(this);
		
		
		RadioGroup rg=(RadioGroup) getView().findViewById(R.id.fragment_dynamic_manage_rg);
		rg.setOnCheckedChangeListener(this);
		((RadioButton)rg.getChildAt(0)).setChecked(true);
	}
	
	/**
	 * Switches tabs. It restyles the two header buttons, sets mode, adds or removes the footer
	 * spacer and bottom bar, and either reuses the cached list for that tab or starts a
	 * TYPE_NORMAL load.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.fragment_dynamic_manage_rb1://未审核
			fl_prompt.setVisibility(View.GONE);
			btn_top1.setBackgroundDrawable(getResources().getDrawable(R.drawable.left));
			btn_top2.setBackgroundDrawable(getResources().getDrawable(R.drawable.right));
			mode=MODE_MANAGE;
			
			view_cb.setVisibility(View.INVISIBLE);
			// Adds a spacer to the list footer, sized to the bottom-button dimension, for as long
			// as the review tab is shown.
			addChildViewToListView();
			
			//是否显示底部布局
			if(checkedSet.size()>0){
				fl_bottom.setVisibility(View.VISIBLE);
				btn_bottom.setVisibility(View.VISIBLE);
			}
			if(listNeedAudit!=null){
				list=listNeedAudit;
				changeAndCheckView();
			}else{
				// First page of pending posts: refreshTime is null, and status 0 is sent to the
				// server. Status 0 also makes GetDynamic overwrite AppContext.dynamic_count.
				new GetDynamic(TYPE_NORMAL,0,null,URLs.getNoReleaseUrl,0).start();
			}
			break;
		case R.id.fragment_dynamic_manage_rb2://已发送
			fl_prompt.setVisibility(View.GONE);
			btn_top1.setBackgroundDrawable(getResources().getDrawable(R.drawable.left2));
			btn_top2.setBackgroundDrawable(getResources().getDrawable(R.drawable.right2));
			mode=MODE_SEND;
			view_cb.setVisibility(View.GONE);
			
			removeChildViewToListView();
			//是否显示底部布局
			if(fl_bottom.getVisibility()==View.VISIBLE){
				fl_bottom.setVisibility(View.GONE);
				btn_bottom.setVisibility(View.GONE);
			}
			if(listSent!=null){
				list=listSent;
				changeAndCheckView();
			}else{
				// First page of sent posts, requested with status 1.
				new GetDynamic(TYPE_NORMAL,1,null,URLs.getReleaseUrl,1).start();
			}
			break;
		}
	}
	
	/**
	 * Refreshes the paging flag and the empty prompt after list has been swapped without a reload.
	 */
	private void changeAndCheckView(){
		Log.e("wwwwwwwww", "changeAndCheckView");
		//根据list调整auloading
		if(list!=null&&list.size()>=30){
			adapter.setAutoLoading(true);
		}else{
			adapter.setAutoLoading(false);
		}
		//加载提示
		if(list==null||list.size()==0){
			// An empty tab hides the footer and shows an empty-state prompt whose image and text
			// depend on the tab.
			if(lv.getBottomView()!=null){
				lv.getBottomView().setVisibility(View.INVISIBLE);
			}
			fl_prompt.setVisibility(View.VISIBLE);
			if(mode==MODE_MANAGE){
				im_prompt.setImageDrawable(getResources().getDrawable(R.drawable.load_happy));
				tv_prompt.setText(R.string.t_general_msg_43);
			}else{
				im_prompt.setImageDrawable(getResources().getDrawable(R.drawable.no_data));
				tv_prompt.setText(R.string.t_general_msg_44);
			}
		}else{
			if(lv.getBottomView()!=null){
				lv.getBottomView().setVisibility(View.VISIBLE);
			}
			fl_prompt.setVisibility(View.GONE);
		}
	}

	/**
	 * Pull-to-refresh reloads the first page of the current tab. When it finishes, GetDynamic
	 * clears the selection and calls refreshCompleted.
	 */
	@Override
	public void refresh() {
		if(mode==MODE_MANAGE){
			new GetDynamic(TYPE_REFRESH,mode,null,URLs.getNoReleaseUrl,0).start();
		}else{
			new GetDynamic(TYPE_REFRESH,mode,null,URLs.getReleaseUrl,1).start();
		}
	}
	
	/**
	 * Called by the adapter when the last row shows; the type argument is ignored. The next page
	 * is requested only when the current tab holds 30 or more items, and the last item's inputtime
	 * is sent as refreshTime, the paging cursor.
	 */
	@Override
	public void onShowLast(int type) {
		LogUtils.d(TAG, "加载更多=====>");
		if(mode==MODE_MANAGE){
			if(listNeedAudit!=null&&listNeedAudit.size()>=30){
				new GetDynamic(TYPE_LOADMORE,mode,listNeedAudit.get(listNeedAudit.size()-1).getInputtime(),URLs.getNoReleaseUrl,0).start();
			}
		}else{
			if(listSent!=null&&listSent.size()>=30){
				new GetDynamic(TYPE_LOADMORE,mode,listSent.get(listSent.size()-1).getInputtime(),URLs.getReleaseUrl,1).start();
			}
		}
	}
	
	/**
	 * Handles the edit screen started with request code 913. If it returns a DynamicBean, the
	 * pending item with the same id is dropped from the pending list, the selection and, in review
	 * mode, list. The returned bean is appended to listSent when that list is loaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==913&&data!=null){
			Serializable serializable=data.getSerializableExtra("dynamicBean");
			if(serializable!=null&&serializable instanceof DynamicBean&&listNeedAudit!=null){
				DynamicBean modifyDynamicBean=(DynamicBean)serializable;
				for (DynamicBean dynamicBean : listNeedAudit) {
					if(modifyDynamicBean.getId().equals(dynamicBean.getId())){
						// Removing while iterating with for-each is only allowed because the loop
						// breaks right after; continuing would throw
						// ConcurrentModificationException.
						listNeedAudit.remove(dynamicBean);
						checkedSet.remove(dynamicBean);
						if(mode==MODE_MANAGE&&list!=null){
							list.remove(dynamicBean);
						}
						if(listSent!=null){
							listSent.add(modifyDynamicBean);
						}
						break;
					}
				}
				adapter.notifyDataSetChanged();
				if(listSent!=null){
					// Collections.sort uses DynamicBean's natural ordering, so the appended item
					// moves to its place by that order instead of staying at the end.
					Collections.sort(listSent);//排序
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * After the base data setup, GetStatus reads the school's review setting into being, which the
	 * action dialog uses for its preselected item.
	 */
	@Override
	protected void fillData() {
		super.fillData();
		
		new GetStatus().start();
	}
	
	/**
	 * One click handler for the header, the bottom bar and every row view. Row views carry their
	 * data in tags set by getMyView, showImage and addCommentView, and each case casts them back
	 * in the same slots.
	 */
	@Override
	public void onClick(final View v) {
		// Collects the ids for a batch approval; it starts empty and is only used by the
		// bottom-button case.
		String dt_id="";
		switch (v.getId()) {
		case R.id.id_text:
			commentTextClick(v);
			break;
		case R.id.back:
			NurseryManageActivity.instance.finish();
			break;
		case R.id.action://业务操作
			// The three dialog entries; positions 0 and 1 map to the status strings "0" and "1",
			// and position 2 does nothing when chosen.
			String[] items1 = { activity.getString(R.string.t_general_ui_99),
					activity.getString(R.string.t_general_ui_100),
					activity.getString(R.string.t_general_ui_2) };
			AdapterView.OnItemClickListener listener1 = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing the item that is already checked leaves the dialog open and sends
					// nothing; any other choice dismisses it before running the chosen branch.
					if (position != listDialog.getCheckedPosition()) {
						// 收起弹出框
						try {
							if (!activity.isFinishing()) {
								listDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						switch (position) {
						case 0:// 更新为需要审核

							new UpdateStatus().start("0");
							break;
						case 1:// 更新为不需要审核

							new UpdateStatus().start("1");
							break;
						case 2:

							break;
						}
					}
				}
			};

			listDialog = new MyListDialog(activity, true,
					activity.getString(R.string.t_general_ui_2),
					activity.getString(R.string.t_send_ui_18), items1, listener1);
			// being is 0 only when review is switched on, so any other value, including the
			// starting 1, marks the second item.
			if(being==0){
				listDialog.setCheckedPosition(0);
			}else{
				listDialog.setCheckedPosition(1);
			}
			
			if (!activity.isFinishing()) {
				listDialog.show();
			}
			break;
		case R.id.fragment_dynamic_manage_view_cb://全选
			Object tag=view_cb.getTag();
			if(tag!=null){
				// 0 means currently off, so this branch selects every row of the visible list; the
				// else branch clears everything.
				int flag=(Integer)tag;
				if(flag==0){
					view_cb.setTag(1);
					view_cb.setBackgroundResource(R.drawable.btn_check_on);
					checkedSet.clear();
					// With an empty list the tag still flips to 1, but nothing is selected and the
					// bar does not animate in.
					if(list!=null&&list.size()>0){
						for (DynamicBean dynamicBean : list) {
							checkedSet.add(dynamicBean);
						}
						if(adapter!=null){
							// Image loading is paused for this redraw so that only the checkboxes
							// change; delayHandler message 1 turns it back on after 300 ms.
							loadPic=false;
							adapter.notifyDataSetChanged();
							delayHandler.sendEmptyMessageDelayed(1, 300);
						}
						playAnimationTranslateIn();
					}
				}else{
					view_cb.setTag(0);
					view_cb.setBackgroundResource(R.drawable.btn_check_off);
					checkedSet.clear();
					if(adapter!=null){
						loadPic=false;
						adapter.notifyDataSetChanged();
						delayHandler.sendEmptyMessageDelayed(1, 300);
					}
					
					playAnimationTranslateOut();
					
				}
			}
			break;
		case R.id.fragment_dynamic_manage_btn:
			// Builds a comma list from the selection. For example, ids 12 and 15 give ",12,15",
			// and substring(1) turns that into "12,15".
			if(checkedSet.size()>0){
				for (DynamicBean dynamicBean : checkedSet) {
					dt_id+=","+dynamicBean.getId();
				}
				dt_id=dt_id.substring(1);
				// A null bean tells AuditDynamic this is a batch, so it works through checkedSet
				// on success.
				new AuditDynamic(null).start(dt_id);
			}
			break;
		case R.id.view_babyhome_item_video_playbutton://播放视频
			playVideoClick(v);
			break;
		case R.id.view_babyhome_item_pictur_0:
		case R.id.view_babyhome_item_pictur_1:
		case R.id.view_babyhome_item_pictur_2:
		case R.id.view_babyhome_item_pictur_3:
		case R.id.view_babyhome_item_pictur_4:
		case R.id.view_babyhome_item_pictur_5:
		case R.id.view_babyhome_item_pictur_6:
		case R.id.view_babyhome_item_pictur_7:
		case R.id.view_babyhome_item_pictur_8://照片浏览
			// showImage stores the whole URL array in tag_first and this picture's index in
			// tag_second; the viewer opens at that index and cannot edit.
			Object tag0=v.getTag(R.id.tag_first);
			if(tag0!=null&&tag0 instanceof String[]){
				String[] imgs=(String[]) tag0;
				Intent i = new Intent(activity,ViewPhotosActivity.class);
				ArrayList<String> imgsArrayList=new ArrayList<String>();
				for (String string : imgs) {
					imgsArrayList.add(string);
				}
				i.putStringArrayListExtra("photos", imgsArrayList);
				i.putExtra("allowEdit", false);
				i.putExtra("selection", (Integer)v.getTag(R.id.tag_second));
				startActivity(i);
				activity.overridePendingTransition(R.anim.translate_right_in,
						R.anim.translate_left_out);
			}
			break;
		case R.id.babyhome_item_ll_voice://音频点击
			voiceClick(v);
			break;
		// Like row: it acts only when tag_first is a BabyNews with a nonzero like count. A visible
		// liker list is hidden; otherwise SendFlowerTask fetches the names and shows them.
		case R.id.view_babyhome_item_ll_flower://点赞
			Object tag1 = v.getTag(R.id.tag_first);
			Object tag2 = v.getTag(R.id.tag_second);
			Object tag3=v.getTag(R.id.tag_three);

			if (tag1 != null && tag1 instanceof BabyNews && tag2 != null && tag3!=null) {
				BabyNews babyNews =(BabyNews) tag1;
				if (babyNews.getLikenum() != 0) {
					LinearLayout tv_flowerlistLinear=(LinearLayout) tag3;
					TextView tv_flowerlist = (TextView) tag2;
					if (tv_flowerlist.getVisibility() == View.VISIBLE) {
						tv_flowerlist.setVisibility(View.GONE);
						tv_flowerlistLinear.setVisibility(View.GONE);
					} else {
						new SendFlowerTask(tv_flowerlist, babyNews,tv_flowerlistLinear).start();
					}
				}
			}
			break;
		case R.id.view_babyhome_item_dianping://展开评论列表
		case R.id.view_babyhome_item_dianpingLinear:
			commentShowClick(v);
			break;
		case R.id.babynews_item_btn_send://发送评论
			commentSendClick(v);
			break;
		case R.id.view_babyhome_item_view_cb://选中
			// Toggles one row in checkedSet. The animation helpers guard themselves, so the bar
			// only moves when the set goes from empty to non-empty or back.
			Object tag5=v.getTag();
			if(tag5!=null&&tag5 instanceof DynamicBean){
				if(checkedSet.contains(tag5)){
					checkedSet.remove(tag5);
					v.setBackgroundResource(R.drawable.btn_check_off);
					playAnimationTranslateOut();
				}else{
					checkedSet.add((DynamicBean)tag5);
					v.setBackgroundResource(R.drawable.btn_check_on);
					playAnimationTranslateIn();
				}
			}
			break;
		case R.id.view_babyhome_item_iv_edit://编辑
			// Opens the edit screen with request code 913; onActivityResult reads its result.
			Object tag6=v.getTag();
			if(tag6!=null&&tag6 instanceof DynamicBean){
				Intent intent=new Intent(activity,DynamicManageEditActivity.class);
				intent.putExtra("dynamicBean", (DynamicBean)tag6);
				startActivityForResult(intent,913);
				activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
			}
			break;
		case R.id.view_babyhome_item_iv_del://删除
			// Asks first. The left, red button runs DeleteDynamic for the tagged post, and the
			// right button only closes the dialog.
			final Object tag7=v.getTag();
			if(tag7!=null&&tag7 instanceof DynamicBean){
				MyDialog dialog=new MyDialog(activity,activity.getString(R.string.t_general_ui_1), activity.getString(R.string.t_send_ui_19),
								activity.getString(R.string.t_general_ui_16), activity.getString(R.string.t_general_ui_2),
								new MyDialog.ClickListener() {
									
									@Override
									public void rightClick() {
										
									}
									
									@Override
									public void leftClick() {
										new DeleteDynamic((DynamicBean)tag7).start();
									}
								});
				dialog.setLeftColor(getResources().getColor(R.color.red1));
				if(!activity.isFinishing()){
					dialog.show();
				}
			}
			break;
		case R.id.view_babyhome_item_iv_send://发送
			Object tag8=v.getTag();
			// Single approval: the bean is passed so onPostExecute removes just this item, and its
			// id alone forms the dt_ids parameter.
			if(tag8!=null&&tag8 instanceof DynamicBean){
				new AuditDynamic((DynamicBean)tag8).start(((DynamicBean)tag8).getId());
			}
			break;
		// These two ids send the same status values as positions 0 and 1 of the action dialog.
		case R.id.view_pop_tv_need :
			new UpdateStatus().start("0");
			break;
		case R.id.view_pop_tv_noneed :
			new UpdateStatus().start("1");
			break;
		}
	}
	
	/**
	 * Acts only on a String URL in tag_first. The binder's status map decides what happens: 3
	 * means the file should exist locally, another recorded status except 4 means a download is
	 * queued or running, and no entry or 4 offers a new download based on the network type.
	 */
	private void playVideoClick(View v){
		if(v.getTag(R.id.tag_first)!=null&&v.getTag(R.id.tag_first) instanceof String){
			String downloadUrl=(String) v.getTag(R.id.tag_first);
			
			// An empty video URL shows the t_download_msg_1 notice and stops.
			if(StringUtils.isEmpty(downloadUrl)){
				Crouton.cancelAllCroutons();
				Crouton.showText(activity, R.string.t_download_msg_1, Style.INFO,R.id.fragment_dynamic_manage_fl);
				return;
			}
			
			// Nothing happens until the service is bound or if the row's progress bar and label
			// tags are missing.
			if(binderList.size()>0&&binderList.get(0)!=null){
				Object tag3=v.getTag(R.id.tag_three);
				Object tag4=v.getTag(R.id.tag_four);
				
				if(tag3!=null&&tag4!=null){
					final ProgressBar pb=(ProgressBar) tag3;
					final TextView tv=(TextView) tag4;

					if (binderList.get(0).getDownloadStatus().containsKey(downloadUrl)
							&& binderList.get(0).getDownloadStatus().get(downloadUrl)==3) {
						//已下载
						//查询本地是否存在文件
						File saveFile=new File(Constants.VideoCacheDir, MD5Utils.md5(downloadUrl)+".mp4");
						if (saveFile!=null&&saveFile.exists()) {
							LogUtils.d(TAG, "播放本地视频=====>");
							// 拼装链接播放
							playVideo(saveFile.getAbsolutePath());
						} else {
							// The record says 3 but the file is gone, so both the in-memory map
							// and VideoDownloadDAO are reset to 4. The row shows the
							// t_download_ui_1 label again, and the next click takes the download
							// path.
							LogUtils.d(TAG, "文件不存在，标记为失败=====>");
							binderList.get(0).getDownloadStatus().put(downloadUrl, 4);
							VideoDownloadDAO.getInstance().updateData(downloadUrl, 4, 0L);
							pb.setVisibility(View.GONE);
							tv.setText(R.string.t_download_ui_1);
							tv.setBackgroundColor(activity.getResources()
									.getColor(R.color.progress_bkg));
							tv.setVisibility(View.VISIBLE);
						}
					} else if (binderList.get(0).getDownloadStatus().containsKey(downloadUrl)
							&& binderList.get(0).getDownloadStatus().get(downloadUrl)!=4) {
						Crouton.cancelAllCroutons();
						Crouton.showText(activity, R.string.t_download_msg_2, Style.INFO,R.id.fragment_dynamic_manage_fl);
					} else {
						// Network type 0 shows the netfail message, type 1 opens the download/play
						// choice at once, and any other type first asks for confirmation with
						// t_net_msg12.
						int type = NetUtils.getNetworkType(activity);
						if (type == 0) {
							Crouton.cancelAllCroutons();
							Crouton.showText(activity, R.string.netfail, Style.INFO,R.id.fragment_dynamic_manage_fl);
						} else if(type==1){
							showSelectDialog(downloadUrl,pb,tv);
						}else{
							final String url=downloadUrl;
							MyDialog dialog=new MyDialog(activity, activity.getString(R.string.t_general_ui_1),
											activity.getString(R.string.t_net_msg12),
											activity.getString(R.string.t_general_ui_5),
											activity.getString(R.string.t_general_ui_2),
											new MyDialog.ClickListener() {
												
												@Override
												public void rightClick() {
												}
												
												@Override
												public void leftClick() {
													showSelectDialog(url,pb,tv);
												}
											});
							if(!activity.isFinishing()){
								dialog.show();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 选择下载或播放视频
	 * @param videoUrl
	 */
	private void showSelectDialog(final String videoUrl,final ProgressBar pb,final TextView tv){
		// Item 0 downloads and item 1 streams the remote URL through playVideo.
		CharSequence[] strText={activity.getString(R.string.t_download_ui_8),activity.getString(R.string.t_download_ui_9)};
		
		AlertDialog videoAlertDialog = new AlertDialog.Builder(activity)
				.setTitle(null)
				.setItems(strText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0://下载
							//判断sd卡是否存在
							if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
								ToastUtils.showCrouton(activity, R.id.fragment_dynamic_manage_fl, activity.getString(R.string.t_download_msg_4));
							}else{
								tv.setText(R.string.t_download_ui_10);
								
								//设置textview
								if(binderList.size()>0&&binderList.get(0)!=null){
									// Hands the row's progress bar and label to the binder before
									// the service starts, so the service has views to update;
									// onDestroyView clears them again.
									binderList.get(0).setDownloadView(videoUrl, pb, tv);
								}
								//启动服务
								Intent intent=new Intent(activity,BindDownloadVideoService.class);
								intent.putExtra("downloadUrl", videoUrl);
								activity.startService(intent);
							}
							break;
						case 1://播放
							playVideo(videoUrl);
							break;
						}
					}
				}).create();
		if(!activity.isFinishing()){
			videoAlertDialog.show();
		}
	}
	
	/**
	 * Starts the player screen with a local path or a remote URL. It still requires mounted
	 * external storage even when streaming.
	 */
	private void playVideo(String videoUrl){
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			ToastUtils.showCrouton(activity, R.id.fragment_dynamic_manage_fl, activity.getString(R.string.t_download_msg_4));
		}else{
			// 拼装链接播放
			Intent intent=new Intent(activity,VideoPlayerActivity.class);
			intent.putExtra("videoUrl", videoUrl);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Footer child count 1 means the spacer is missing, so calling this again on each tab switch
	 * adds at most one spacer.
	 */
	private void addChildViewToListView() {
		View bottomView = lv.getBottomView();
		if (bottomView != null) {
			LinearLayout ll_footer = (LinearLayout) bottomView
					.findViewById(R.id.list_view_footer_notice);
			if (ll_footer.getChildCount() == 1) {
				View child = new View(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						getResources()
								.getDimensionPixelSize(
										R.dimen.activity_baby_sign_in_all_btn_signin_height));
				child.setLayoutParams(params);
				ll_footer.addView(child);
			}
		}
	}
	
	/**
	 * Removes the spacer only when exactly two children are present, mirroring
	 * addChildViewToListView.
	 */
	private void removeChildViewToListView() {
		View bottomView = lv.getBottomView();
		if (bottomView != null) {
			LinearLayout ll_footer = (LinearLayout) bottomView
					.findViewById(R.id.list_view_footer_notice);
			if (ll_footer.getChildCount() == 2) {
				ll_footer.removeViewAt(1);
			}
		}
	}
	
	/**
	 * Runs only when something is selected and the bar is hidden, so checking more rows does not
	 * restart the animation. The bar becomes visible when the animation starts so it slides in
	 * visibly.
	 */
	private void playAnimationTranslateIn() {
		if (checkedSet.size() > 0 && fl_bottom.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.translate_bottom_in_baby_signin);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					fl_bottom.setVisibility(View.VISIBLE);
					btn_bottom.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			fl_bottom.startAnimation(animation);
		}
	}

	/**
	 * Runs only when the selection is empty and the bar is showing. The bar is hidden when the
	 * animation ends, so the slide-out stays visible until then.
	 */
	private void playAnimationTranslateOut() {
		if (checkedSet.size() <= 0 && fl_bottom.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.translate_bottom_out_baby_signin);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					fl_bottom.setVisibility(View.GONE);
					btn_bottom.setVisibility(View.GONE);
				}
			});
			fl_bottom.startAnimation(animation);
		}
	}

	/**
	 * 列表
	 *
	 */
	class DynamicAdapter extends AutoLoadingListAdapter{
		/**
		 * Strings cached once per adapter so each bind and scroll event does not look them up
		 * again.
		 */
		private final String t_general_ui_59=activity.getString(R.string.t_general_ui_59);
		private final String t_general_ui_61=activity.getString(R.string.t_general_ui_61);
		private final String t_general_ui_63=activity.getString(R.string.t_general_ui_63);;
		/**
		 * Scratch fields for the row being bound; each getMyView call overwrites them, so they
		 * hold only the last bound row.
		 */
		private DynamicBean bn;//数据
		private String[] imgs;//当前图片地址
		private String img;//当前图片地址字符串
		
		public DynamicAdapter(){
			// When the user starts dragging and an EditText has focus, its draft comment is
			// cleared and the item at the position in its tag_first loses its reply target.
			AbsListView.OnScrollListener customListener=new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){//手指拖拽
						View currentFocus=activity.getWindow().getCurrentFocus();
						if(currentFocus!=null&&currentFocus instanceof EditText){
							EditText et=(EditText)currentFocus;
							et.setText("");
							et.setHint(t_general_ui_59);
							et.setTag(R.id.tag_second, null);
							Object tag=et.getTag(R.id.tag_first);
							if(tag!=null&&tag instanceof Integer&&list!=null){
								int clickPosition=(Integer) tag;
								list.get(clickPosition).setReplyComment(null);
								list.get(clickPosition).setClick(false);
							}
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			};
			// Wrapped in PauseOnScrollListener so the image loader pauses according to
			// AppContext.pauseOnScroll and pauseOnFling while still passing events to the custom
			// listener.
			lv.setMyScrollListener(new PauseOnScrollListener(AppContext.imageLoader, AppContext.pauseOnScroll, AppContext.pauseOnFling, customListener));
		}
		
		@Override
		public int getMyCount() {
			// A null list, as before the first load, counts as 0 rows.
			return list!=null?list.size():0;
		}

		/**
		 * Binds one row using a recycled ViewHolder. Every mode-dependent visibility, text and tag
		 * is set again on each call because a recycled row still carries the previous item's
		 * state.
		 */
		@Override
		public View getMyView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_babyhome_item2, null);
				holder = new ViewHolder();
				holder.pics = new ImageView[9];
				holder.pics[0] = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_pictur_0);
				holder.pics[1] = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_pictur_1);
				holder.pics[2] = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_pictur_2);
				holder.pics[3] = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_pictur_3);
				holder.pics[4] = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_pictur_4);
				holder.pics[5] = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_pictur_5);
				holder.pics[6] = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_pictur_6);
				holder.pics[7] = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_pictur_7);
				holder.pics[8] = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_pictur_8);
				
				// All nine pictures share the fragment as listener; onClick tells them apart by
				// view id and finds the image array in the tags.
				for (ImageView imageView : holder.pics) {
					imageView.setOnClickListener(DynamicManageFragment.this);
				}
				
				holder.content = (TextView) convertView
						.findViewById(R.id.view_babyhome_item_title);
				holder.iv_teapic = (CircleImageView) convertView
						.findViewById(R.id.view_babyhome_item_iv_teapic);
				holder.tv_teaname=(TextView) convertView
						.findViewById(R.id.view_babyhome_item_tv_teaname);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.view_babyhome_item_tv_time);
				holder.mediaCount=(TextView) convertView.findViewById(R.id.view_babyhome_item_media_count);
				holder.videoView=convertView.findViewById(R.id.view_babyhome_item_video_view);
				holder.videoThub=(ImageView) convertView.findViewById(R.id.view_babyhome_item_video_thub);
				holder.playButton=(Button) convertView.findViewById(R.id.view_babyhome_item_video_playbutton);
				holder.playButton.setOnClickListener(DynamicManageFragment.this);//播放视频
				
				holder.ll_voice=(LinearLayout)convertView.findViewById(R.id.babyhome_item_ll_voice);
				holder.tv_voice=(TextView)convertView.findViewById(R.id.babyhome_item_tv_voice);
				
				holder.dianpinglinear=(LinearLayout)convertView.findViewById(R.id.view_babyhome_item_dianpingLinear);
				holder.dianPing=(Button) convertView.findViewById(R.id.view_babyhome_item_dianping);
				holder.ll_comment=(LinearLayout) convertView.findViewById(R.id.babynews_item_ll_comment);
				holder.et_comment=(EditText) convertView.findViewById(R.id.babynews_item_et_comment);
				holder.btn_send=(Button) convertView.findViewById(R.id.babynews_item_btn_send);
				
				holder.tv_flower=(TextView) convertView.findViewById(R.id.view_babyhome_item_tv_flower);
				holder.iv_flower=(ImageView) convertView.findViewById(R.id.view_babyhome_item_iv_flower);
				holder.view_cb=convertView.findViewById(R.id.view_babyhome_item_view_cb);
				holder.view_line=convertView.findViewById(R.id.view_babyhome_item_view_line);
				holder.ll_bottomBtns=(LinearLayout) convertView.findViewById(R.id.view_babyhome_item_ll_bottomBtns);
				holder.iv_edit=(ImageView) convertView.findViewById(R.id.view_babyhome_item_iv_edit);
				holder.iv_del=(ImageView) convertView.findViewById(R.id.view_babyhome_item_iv_del);
				holder.iv_send=(ImageView) convertView.findViewById(R.id.view_babyhome_item_iv_send);
				
				holder.tv_downloadstatus=(TextView) convertView.findViewById(R.id.view_babyhome_item_video_tv_downloadstatus);
				holder.pb_downloadprogress=(ProgressBar) convertView.findViewById(R.id.view_babyhome_item_video_pb_downloadprogress);
				
				holder.tv_flowerlistLienar = (LinearLayout) convertView.findViewById(R.id.babynews_item_tv_flowerlistLinear);
				holder.tv_flowerlist = (TextView) convertView
						.findViewById(R.id.babynews_item_tv_flowerlist);
				holder.view_flower=convertView.findViewById(R.id.view_babyhome_item_ll_flower);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			bn = list.get(position);
			holder.tv_flowerlistLienar.setVisibility(View.GONE);
			holder.tv_flowerlist.setVisibility(View.GONE);
			// The liker label is tagged with the item id. SendFlowerTask compares against it
			// before writing, so a row recycled to another item while the request runs is not
			// overwritten.
			holder.tv_flowerlist.setTag(bn.getId());
			holder.tv_flowerlistLienar.setTag(bn.getId() + 1001);
			holder.view_flower.setTag(R.id.tag_three, holder.tv_flowerlistLienar);
			holder.view_flower.setTag(R.id.tag_first, bn);
			holder.view_flower.setTag(R.id.tag_second, holder.tv_flowerlist);
			holder.view_flower.setOnClickListener(DynamicManageFragment.this);
			
			if(!StringUtils.isEmpty(bn.getContent())){
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(bn.getContent());
			}else{
				holder.content.setVisibility(View.GONE);
			}
			
			// Avatars load only while loadPic is true. An empty avatar URL shows the default
			// picture; otherwise the URL gets "!t150" and an _upt token from makeToUpyunKey_thumb.
			if (loadPic) {
				if (!StringUtils.isEmpty(bn.getTeathumb())) {
					AppContext.imageLoader.displayImage(bn.getTeathumb() + "!t150?_upt="
							+ StringUtils.makeToUpyunKey_thumb(bn.getTeathumb(), "!t150"),
							holder.iv_teapic, AppContext.options_icon);
				} else {
					holder.iv_teapic
							.setImageResource(R.drawable.avatar_default_big);
				}
			}
			holder.tv_teaname.setText(bn.getTeaname());
			
			// An empty inputtime clears the label so a recycled row shows no stale time.
			if(!StringUtils.isEmpty(bn.getInputtime())){
				holder.tv_time
				.setText(DateTimeUtil.parseTimestampToDateTime(bn.getInputtime()));
			}else{
				holder.tv_time.setText("");
			}

			// Sent rows show likes and comments and hide the checkbox, divider and
			// edit/delete/send buttons; the else branch does the opposite.
			if (mode == MODE_SEND) {
				holder.view_cb.setVisibility(View.GONE);
				holder.view_line.setVisibility(View.GONE);
				holder.ll_bottomBtns.setVisibility(View.GONE);
				holder.tv_flower.setVisibility(View.VISIBLE);
				holder.iv_flower.setVisibility(View.VISIBLE);
				holder.tv_flower.setText(bn.getLikenum() + "");

				// The like block is shown only when likenum is above 0, so onClick never sees a
				// zero-like click from here.
				if (bn.getLikenum() > 0) {
					holder.view_flower.setVisibility(View.VISIBLE);
					holder.iv_flower.setImageResource(R.drawable.icon_like);
				} else {
					holder.view_flower.setVisibility(View.GONE);
					holder.iv_flower.setImageResource(R.drawable.icon_unlike);
				}

				// The row position in tag_first is how the scroll listener and commentSendClick
				// find this item in list.
				holder.et_comment.setTag(R.id.tag_first, position);
				holder.et_comment.setText("");
				// An open comment box shows "reply to name" as its hint when a reply target is
				// stored on the bean, and the default prompt otherwise.
				if (bn.isCommentIsOpened()) {
					if (bn.getReplyComment() != null) {
						holder.et_comment
								.setTag(R.id.tag_second, bn.getReplyComment());
						holder.et_comment.setHint(t_general_ui_61
								+ bn.getReplyComment().getComment_name());
					} else {
						holder.et_comment.setHint(t_general_ui_59);
						holder.et_comment.setTag(R.id.tag_second, null);
					}
					bn.isClick();
				} else {
					holder.et_comment.setHint(t_general_ui_59);
					holder.et_comment.setTag(R.id.tag_second, null);
				}

				// Slots read back by commentSendClick: position, comment container, input field,
				// count button.
				holder.btn_send.setTag(R.id.tag_first, position);
				holder.btn_send.setTag(R.id.tag_second, holder.ll_comment);
				holder.btn_send.setTag(R.id.tag_three, holder.et_comment);
				holder.btn_send.setTag(R.id.tag_four, holder.dianPing);
				holder.btn_send
						.setOnClickListener(DynamicManageFragment.this);

				holder.dianPing.setVisibility(View.VISIBLE);
				// Same slots as btn_send, except tag_four holds the send button, which
				// commentShowClick shows or hides together with the input.
				holder.dianPing.setTag(R.id.tag_first, position);
				holder.dianPing.setTag(R.id.tag_second, holder.ll_comment);
				holder.dianPing.setTag(R.id.tag_three, holder.et_comment);
				holder.dianPing.setTag(R.id.tag_four, holder.btn_send);
				holder.dianPing.setOnClickListener(DynamicManageFragment.this);
				holder.dianPing.setText(bn.getComment_count() + "");
				holder.dianpinglinear
						.setOnClickListener(DynamicManageFragment.this);

				// Open comment sections are rebuilt on every bind; loadCommentList empties the
				// container first, so nothing is duplicated.
				if (bn.isCommentIsOpened()) {
					holder.ll_comment.setVisibility(View.VISIBLE);
					holder.et_comment.setVisibility(View.VISIBLE);
					holder.btn_send.setVisibility(View.VISIBLE);
					loadCommentList(position, holder.ll_comment,
							holder.et_comment, holder.dianPing);
				} else {
					holder.ll_comment.setVisibility(View.GONE);
					holder.et_comment.setVisibility(View.GONE);
					holder.btn_send.setVisibility(View.GONE);
				}
			} else {
				//复选框
				holder.view_cb.setTag(bn);
				holder.view_cb.setVisibility(View.VISIBLE);
				holder.view_cb.setOnClickListener(DynamicManageFragment.this);
				// The checkbox image follows membership in checkedSet, so a recycled row never
				// shows another item's check state.
				if(checkedSet.contains(bn)){
					holder.view_cb.setBackgroundResource(R.drawable.btn_check_on);
				}else{
					holder.view_cb.setBackgroundResource(R.drawable.btn_check_off);
				}
				
				holder.tv_flower.setVisibility(View.GONE);
				holder.iv_flower.setVisibility(View.GONE);
				holder.dianPing.setVisibility(View.GONE);
				holder.ll_comment.setVisibility(View.GONE);
				holder.et_comment.setVisibility(View.GONE);
				holder.btn_send.setVisibility(View.GONE);
				holder.view_line.setVisibility(View.VISIBLE);
				holder.ll_bottomBtns.setVisibility(View.VISIBLE);
				
				//编辑 删除 发送
				holder.iv_edit.setTag(bn);
				// Edit, delete and send all carry the bean itself in the plain tag, and onClick
				// checks it with instanceof DynamicBean.
				holder.iv_del.setTag(bn);
				holder.iv_send.setTag(bn);
				holder.iv_edit.setOnClickListener(DynamicManageFragment.this);
				holder.iv_del.setOnClickListener(DynamicManageFragment.this);
				holder.iv_send.setOnClickListener(DynamicManageFragment.this);
			}

			// Images win over video. For example, img "a.jpg,b.jpg" splits into 2 entries and the
			// label reads "共2张"; an empty img leaves imgs null and falls through to the video
			// branch.
			img = bn.getImg();
			if (!StringUtils.isEmpty(img)) {
				imgs = img.split(",");
			} else {
				img=null;
				imgs=null;
			}
			if (imgs != null) {
				holder.videoView.setVisibility(View.GONE);
				showImage(holder.pics, imgs);
				holder.mediaCount.setVisibility(View.VISIBLE);
				holder.mediaCount.setText("共" + imgs.length + "张");
			} else if(!StringUtils.isEmpty(bn.getVideo())){
				// An empty array hides all nine picture slots for a video post.
				showImage(holder.pics, new String[0]);
				
				//设置按钮tag
				holder.playButton.setTag(R.id.tag_first, bn.getVideo());
				holder.playButton.setTag(R.id.tag_three, holder.pb_downloadprogress);
				holder.playButton.setTag(R.id.tag_four, holder.tv_downloadstatus);
				
				// 视频，视频图片以及视频时长
				holder.mediaCount.setVisibility(View.VISIBLE);
				// A video length of null, "" or "0" hides the label; "15", for example, gives
				// "共15秒".
				if(bn.getVideo_length()==null||bn.getVideo_length().equals("")||bn.getVideo_length().equals("0")){
					holder.mediaCount.setVisibility(View.GONE);
				}else{
					holder.mediaCount.setText("共" + bn.getVideo_length() + "秒");
				}
				holder.videoView.setVisibility(View.VISIBLE);
				// The thumbnail follows loadPic like the other images; an empty video_img shows
				// the failure picture.
				if (loadPic) {
					if(!StringUtils.isEmpty(bn.getVideo_img())){
						AppContext.imageLoader.displayImage(
								bn.getVideo_img() + "?_upt="
										+ StringUtils.makeToUpyunKey(bn.getVideo_img()),
								holder.videoThub,
								AppContext.options_thumbnails);
					}else{
						holder.videoThub.setImageResource(R.drawable.image_fail);
					}
				}
				
				//设置下载状态
				String downloadUrl=bn.getVideo();
				// The progress bar and status label are tagged with the video URL of the item they
				// now show.
				holder.pb_downloadprogress.setTag(downloadUrl);
				holder.tv_downloadstatus.setTag(downloadUrl);
				
				// Status 1 and 2 register this row's views with the binder again, so progress
				// reaches the recycled row. Status 3 and 4 only set a label, and no entry shows
				// "未下载". Before the service is bound the labels are left as they were.
				if(binderList.size()>0&&binderList.get(0)!=null){
					if(binderList.get(0).getDownloadStatus().containsKey(downloadUrl)){
						//包含下载任务
						switch (binderList.get(0).getDownloadStatus().get(downloadUrl)) {
						case 1://等待下载
							holder.pb_downloadprogress.setVisibility(View.GONE);
							holder.tv_downloadstatus.setText("等待下载...");
							holder.tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
							holder.tv_downloadstatus.setVisibility(View.VISIBLE);
							
							binderList.get(0).setDownloadView(downloadUrl, holder.pb_downloadprogress, holder.tv_downloadstatus);
							break;
						case 2://下载中
							holder.pb_downloadprogress.setVisibility(View.VISIBLE);
							holder.tv_downloadstatus.setVisibility(View.GONE);
							
							binderList.get(0).setDownloadView(downloadUrl, holder.pb_downloadprogress, holder.tv_downloadstatus);
							break;
						case 3://下载完成
							holder.pb_downloadprogress.setVisibility(View.GONE);
							holder.tv_downloadstatus.setText("已下载");
							holder.tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_start));
							holder.tv_downloadstatus.setVisibility(View.VISIBLE);
							break;
						case 4://下载失败
							holder.pb_downloadprogress.setVisibility(View.GONE);
							holder.tv_downloadstatus.setText("下载失败");
							holder.tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
							holder.tv_downloadstatus.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}else{
						holder.pb_downloadprogress.setVisibility(View.GONE);
						holder.tv_downloadstatus.setText("未下载");
						holder.tv_downloadstatus.setBackgroundColor(activity.getResources().getColor(R.color.progress_bkg));
						holder.tv_downloadstatus.setVisibility(View.VISIBLE);
					}
				}else{
					//服务异常
					LogUtils.d(TAG, "binder=====>");
				}
				
			} else{
				showImage(holder.pics, new String[0]);
				holder.mediaCount.setVisibility(View.GONE);
				holder.videoView.setVisibility(View.GONE);
			}
			
			// voiceClick acts only when both tags are Strings: tag_first holds the clip URL and
			// tag_second the length shown as seconds.
			if (!StringUtils.isEmpty(bn.getVoice())) {
				holder.tv_voice.setText(bn.getVoice_length() + "\"");
				holder.ll_voice.setTag(R.id.tag_first, bn.getVoice());
				holder.ll_voice
						.setTag(R.id.tag_second, bn.getVoice_length());
				holder.ll_voice
						.setOnClickListener(DynamicManageFragment.this);
				holder.ll_voice.setVisibility(View.VISIBLE);
			} else {
				holder.ll_voice.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Always walks exactly 9 slots, so imageViews must hold 9 views and any picture past the
		 * ninth is not shown. For "a,,b" the array is ["a","","b"]: slot 1 is hidden and b keeps
		 * index 2; trailing empty entries are already dropped by split.
		 */
		public void showImage(ImageView[] imageViews, String[] pics) {
			for (int i = 0; i < 9; i++) {
				ImageView iv = imageViews[i];
				if (i < pics.length) {
					if (!StringUtils.isEmpty(pics[i])) {
						// With loadPic false the slot keeps whatever bitmap it had, while
						// visibility and tags are still updated.
						if (loadPic) {
							AppContext.imageLoader.displayImage(pics[i]
									+ "!300?_upt=" + StringUtils.makeToUpyunKey_thumb(pics[i]),
									iv, AppContext.options_thumbnails);
							Log.e("wwwwwwwwwww", pics[i]
									+ "!300?_upt=" + StringUtils.makeToUpyunKey_thumb(pics[i])+
									"           " + pics[i]);
						}
						iv.setVisibility(View.VISIBLE);
						// The whole array plus this index is what onClick passes to
						// ViewPhotosActivity.
						iv.setTag(R.id.tag_first, pics);
						iv.setTag(R.id.tag_second, i);
					} else {
						iv.setVisibility(View.GONE);
					}
				} else {
					iv.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Holds the views of one row; it is stored in convertView's tag and reused when the row is
	 * recycled.
	 */
	class ViewHolder {
		public View headerView;
		public TextView name, content, scores, tv_school, tv_time, comfrom,tv_teaname,tv_flower;
		public ImageView head, iv_flower;
		public ImageView[] pics;
		public TextView mediaCount;//媒体个数
		public View videoView;//视频
		public Button playButton;//播放器
		public ImageView videoThub;//视频略缩图
		
		public CircleImageView iv_teapic;
		public LinearLayout ll_voice,ll_bottomBtns,dianpinglinear;
		public TextView tv_voice;
		public Button dianPing, btn_send;
		public EditText et_comment;
		public View view_cb,view_line,view_flower;
		public ImageView iv_edit,iv_del,iv_send;
		public TextView tv_downloadstatus;//下载状态
		public ProgressBar pb_downloadprogress;//下载进度
		
		public LinearLayout tv_flowerlistLienar;// 布局
		public LinearLayout ll_comment;
		public TextView tv_flowerlist;
	}

	/**
	 * Loads one page of posts for a tab and puts it into the matching list. Both tab buttons stay
	 * disabled from onPreExecute until onPostExecute finishes, so the tab cannot change during a
	 * load.
	 */
	class GetDynamic extends BaseTask<Void, Void, List<DynamicBean>> {
		private int type;
		private int mode;
		private String refreshTime;
		private String url;
		private int status;
		
		/**
		 * The mode passed here, not the fragment's current mode, decides which list gets the
		 * result; the field has the same name as the fragment's and hides it inside this class.
		 */
		public GetDynamic(int type,int mode,String refreshTime,String url,int status) {
			this.type=type;
			this.mode=mode;
			this.refreshTime=refreshTime;
			this.url=url;
			this.status=status;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btn_top1.setEnabled(false);
			btn_top2.setEnabled(false);
			if(type==TYPE_NORMAL){
				showLoadDialog();
			}
		}

		@Override
		protected List<DynamicBean> doInBackground(Void... params) {
			// Null means a request or network failure and leads to the error state; an empty list
			// means the server returned no posts.
			List<DynamicBean> parserData = null;
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("school_id", AppContext.school_id);
			netParams.put("status", status+"");
			if (!StringUtils.isEmpty(refreshTime)) {
				netParams.put("refreshTime", refreshTime);
			}

			// results[0] is the response code and results[1] the body or message; only the code
			// IM_000 gets parsed.
			String results[] = NetUtils.postRequest(activity, null, null,
					url, null, netParams, null, true);
 			Log.e("动态审核(未审核)列表", results[1]+"");
			if ("IM_000".equals(results[0])) {
				JSONObject jsonObject;
				int counts = 0;
				try {
					jsonObject = new JSONObject(results[1]);
					// data[0] holds "counts" and one object per post keyed by its index as a
					// string. For example, counts 2 reads the keys "0" and "1".
					JSONObject data = jsonObject.getJSONArray("data")
							.getJSONObject(0);
					counts = data.getInt("counts");
					// Only the pending query (status 0) updates the shared pending count
					// AppContext.dynamic_count.
					if(status==0){
						AppContext.dynamic_count=counts;
					}
					LogUtils.d(TAG, "counts=====>"+counts);
					parserData = new ArrayList<DynamicBean>();
					DynamicBean bean=null;
					for (int i = 0; i < counts; i++) {
						JSONObject tempObj = data.getJSONObject(i + "");
						if (tempObj != null) {
							bean = new DynamicBean();
							bean.setComment_count(tempObj
									.getInt("comment_count"));
							bean.setCount(tempObj.getInt("count"));
							bean.setContent(tempObj.getString("content"));
							bean.setLikeids(tempObj.getString("likeids"));
							bean.setLikenum(tempObj.getInt("likenum"));
							bean.setId(tempObj.getString("id"));
							bean.setImg(tempObj.getString("img"));
							bean.setInputtime(tempObj.getString("inputtime"));
							bean.setVideo(tempObj.getString("video"));
							bean.setVideo_img(tempObj.getString("video_img"));
							bean.setVideo_length(tempObj.getString("video_length"));
							bean.setVoice(tempObj.getString("voice"));
							bean.setPublishe_id(tempObj.getString("publishe_id"));//作者id
							bean.setTeaname(tempObj.getString("teaname"));
							bean.setTeathumb(tempObj.getString("teathumb"));
							bean.setVoice_length(tempObj.getString("voice_length"));
							bean.setBabyid(tempObj.getString("baby_id"));
							
							// getJSONArray throws when "comment" is missing, like any other
							// missing field. The catch then shows t_net_msg11, and the posts
							// parsed before that one are still returned.
							JSONArray jsonArray = tempObj.getJSONArray("comment");
							if (jsonArray != null && jsonArray.length() > 0) {
								List<Comment> comments = new ArrayList<Comment>();
								for (int j = 0; j < jsonArray.length(); j++) {
									// Each comment element is turned back into a string and mapped
									// by fastjson onto Comment.
									comments.add(JSON.parseObject(
											jsonArray.getString(j),
											Comment.class));
								}
								bean.setComment(comments);
							}
							parserData.add(bean);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showCroutonOnUI(activity,
							R.id.fragment_dynamic_manage_fl,
							activity.getString(R.string.t_net_msg11));
				}
			} else {
				// 网络异常
				if(!StringUtils.isEmpty(results[1])){
					parserData=new ArrayList<DynamicBean>();
					Log.e("wwwwwww", "fl_prompt            s");
				}
				
			}
			return parserData;
		}

		@Override
		protected void onPostExecute(List<DynamicBean> result) {
			super.onPostExecute(result);
			// Skips all view work once the fragment is detached, because the views and resources
			// are no longer available.
			if (isAdded()) {
				// 设置数据
				if (result != null) {
					if(result.size()!=0&&lv.getBottomView() != null){
						lv.getBottomView().setVisibility(View.VISIBLE);
					}
					
					// An empty page from load-more keeps the prompt hidden, because the rows
					// loaded before it are still shown.
					if(result.size()==0&&type!=TYPE_LOADMORE){
						if(mode==MODE_MANAGE){
							im_prompt.setImageDrawable(getResources().getDrawable(R.drawable.load_happy));
							tv_prompt.setText(R.string.t_general_msg_43);
						}else{
							im_prompt.setImageDrawable(getResources().getDrawable(R.drawable.no_data));
							tv_prompt.setText(R.string.t_general_msg_44);
						}
						fl_prompt.setVisibility(View.VISIBLE);
					}else{
						fl_prompt.setVisibility(View.GONE);
					}
					
					// Normal and refresh loads replace the tab's list, and load-more appends to
					// it. Paging stays on while the total reaches 30 after a replace, or while the
					// last page alone had 30; for example, a load-more page of 12 turns it off.
					switch (type) {
					case TYPE_NORMAL:
					case TYPE_REFRESH:
						if(mode==MODE_MANAGE){
							listNeedAudit=result;
							list=listNeedAudit;
						}else{
							listSent=result;
							list=listSent;
						}
						if(list.size()>=30){
							adapter.setAutoLoading(true);
						}else{
							adapter.setAutoLoading(false);
						}
						break;
					case TYPE_LOADMORE:
						if(mode==MODE_MANAGE){
							if(listNeedAudit==null){
								listNeedAudit=new ArrayList<DynamicBean>();
							}
							listNeedAudit.addAll(result);
							list=listNeedAudit;
						}else{
							if(listSent==null){
								listSent=new ArrayList<DynamicBean>();
							}
							listSent.addAll(result);
							list=listSent;
						}
						if(result.size()>=30){
							adapter.setAutoLoading(true);
						}else{
							adapter.setAutoLoading(false);
						}
						break;
					}
				} else {
					//异常
					adapter.setNetError(true);
					//最外层加载更多异常忽略
					if(type!=TYPE_LOADMORE){
						// A failed load-more only sets the adapter's net-error flag; the
						// full-screen prompt is used only for first loads and refreshes.
						fl_prompt.setVisibility(View.VISIBLE);
						tv_prompt.setText(R.string.t_net_msg3);
					}
				}
				
				// The loading dialog is closed only for TYPE_NORMAL, which opened it. A refresh
				// also resets the whole selection, including the select-all toggle and the bottom
				// bar.
				if(type==TYPE_NORMAL){
					closeLoadDialog();
				}else if(type==TYPE_REFRESH){
					lv.refreshCompleted();
					checkedSet.clear();
					view_cb.setTag(0);
					view_cb.setBackgroundResource(R.drawable.btn_check_off);
					playAnimationTranslateOut();
				}
				btn_top1.setEnabled(true);
				btn_top2.setEnabled(true);
			}
		}
	}
	
	/**
	 * Reads the school's review setting from data[0].dynamicAudit. -1 marks any failure, and in
	 * that case being keeps its old value.
	 */
	class GetStatus extends BaseTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			// This local variable hides the fragment field of the same name; the field is only
			// assigned in onPostExecute, on the UI thread.
			int being=-1;
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("school_id", AppContext.school_id);
			String results[] = NetUtils.postRequest(activity, null, null,
					URLs.getBeingUrl, null, netParams, null, true);
			if("IM_000".equals(results[0])){
				try {
					JSONObject jsonObject = new JSONObject(results[1]);
					JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
					being=data.getInt("dynamicAudit");
					LogUtils.d(TAG, "being=====>"+being);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// A failed code shows the server's message as a notice.
				ToastUtils.showCroutonOnUI(activity, R.id.fragment_dynamic_manage_fl, results[1]);
			}
			return being;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result!=-1){
				being=result;
			}
		}
		
	}
	
	/**
	 * Sends the new review setting, "0" or "1". Success is judged only by the response text
	 * containing "成功", and on success the value is copied into being and t_send_msg_4 is shown.
	 */
	class UpdateStatus extends BaseTask<String, Void, Integer>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog cannot be dismissed by the user while the setting changes.
			mLoadingDialog.setCancelable(false);
			showLoadDialog();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String>  postParams=new HashMap<String, String>();
			postParams.put("school_id", AppContext.school_id);
			postParams.put("status", params[0]);
			// The parsed value goes to the fragment field be, which onPostExecute copies into
			// being; parseInt would throw for anything but a number, and only "0" or "1" are
			// passed here.
			be=Integer.parseInt(params[0]);
			String[] results=NetUtils.postRequest(activity, null, null, URLs.updateBeingUrl, null, postParams, null, true);
			if(StringUtils.isEmpty(results[1])||!results[1].contains("成功")){
				return -1;
			}
			return be;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Log.e("safsadfsadfs", ""+result);
			if(result!=-1){
				being=be;
				ToastUtils.showCrouton(activity, R.id.fragment_dynamic_manage_fl, activity.getString(R.string.t_send_msg_4));
			}
			closeLoadDialog();
		}
	}
	
	/**
	 * Approves posts. A null bean means a batch of checkedSet; otherwise only that bean is
	 * handled. The start argument is the dt_ids value, one id or a comma-joined list.
	 */
	class AuditDynamic extends BaseTask<String, Void, String>{
		private DynamicBean checkedDynamicBean;
		
		public AuditDynamic(DynamicBean checkedDynamicBean) {
			this.checkedDynamicBean=checkedDynamicBean;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String s=null;
			HashMap<String, String>  postParams=new HashMap<String, String>();
			postParams.put("dt_ids", params[0]);
			// Any non-empty response is shown as a notice and returned; onPostExecute then looks
			// for "成功" to decide whether it worked.
			String[] results=NetUtils.postRequest(activity, null, null, URLs.onereDynamicUrl, null, postParams, null, true);
			if(!StringUtils.isEmpty(results[1])){
				ToastUtils.showCroutonOnUI(activity, R.id.fragment_dynamic_manage_fl, results[1]);
				s=results[1];
			}else{
				ToastUtils.showCroutonOnUI(activity, R.id.fragment_dynamic_manage_fl, activity.getString(R.string.t_send_msg_5));
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success the pending counter drops by the number approved, for example 3 for a
			// batch of 3, and AppContext.dynamic_count_is is set to 1.
			if(!StringUtils.isEmpty(result)&&result.contains("成功")){
				AppContext.dynamic_count_is=1;
				AppContext.dynamic_count-=checkedDynamicBean==null?checkedSet.size():1;
				if(checkedDynamicBean==null){//全选
					// The loop walks checkedSet, not the lists it removes from, so removing is
					// allowed here. The set is cleared only afterwards.
					for (DynamicBean dynamicBean : checkedSet) {
						listNeedAudit.remove(dynamicBean);
						list.remove(dynamicBean);
						if(listSent!=null){
							listSent.add(dynamicBean);
						}
					}
					checkedSet.clear();
					view_cb.setTag(0);
					view_cb.setBackgroundResource(R.drawable.btn_check_off);
				}else{
					checkedSet.remove(checkedDynamicBean);
					listNeedAudit.remove(checkedDynamicBean);
					list.remove(checkedDynamicBean);
					if(listSent!=null){
						listSent.add(checkedDynamicBean);
					}
				}
				
				// An emptied tab shows t_general_msg_8 rather than the usual empty-state text and
				// image.
				if(list.size()==0){
					if(lv.getBottomView()!=null){
						lv.getBottomView().setVisibility(View.INVISIBLE);
					}
					fl_prompt.setVisibility(View.VISIBLE);
					tv_prompt.setText(R.string.t_general_msg_8);
				}else{
					fl_prompt.setVisibility(View.GONE);
					if(lv.getBottomView()!=null){
						lv.getBottomView().setVisibility(View.VISIBLE);
					}
				}
				
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				
				// Approved items were appended at the end; sorting puts them in DynamicBean order.
				if(listSent!=null){
					Collections.sort(listSent);//排序
				}
			}
			closeLoadDialog();
		}
	}
	
	/**
	 * Deletes one pending post by id for the current school. On a response containing "成功" it
	 * removes the post everywhere it is listed and lowers the pending count by 1.
	 */
	class DeleteDynamic extends BaseTask<Void, Void, String>{
		private DynamicBean checkedDynamicBean;
		
		public DeleteDynamic(DynamicBean checkedDynamicBean) {
			this.checkedDynamicBean=checkedDynamicBean;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String s=null;
			HashMap<String, String>  postParams=new HashMap<String, String>();
			postParams.put("school_id", AppContext.school_id);
			postParams.put("dt_ids", checkedDynamicBean.getId());
			String[] results=NetUtils.postRequest(activity, null, null, URLs.onedelDynamicUrl, null, postParams, null, true);
			if(!StringUtils.isEmpty(results[1])){
				ToastUtils.showCroutonOnUI(activity, R.id.fragment_dynamic_manage_fl, results[1]);
				s=results[1];
			}else{
				ToastUtils.showCroutonOnUI(activity, R.id.fragment_dynamic_manage_fl, activity.getString(R.string.t_general_msg_9));
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Deletion is only offered in the review tab, so the post is removed from the pending
			// list and list, never from listSent.
			if(!StringUtils.isEmpty(result)&&result.contains("成功")){
				AppContext.dynamic_count_is=1;
				AppContext.dynamic_count--;
				checkedSet.remove(checkedDynamicBean);
				listNeedAudit.remove(checkedDynamicBean);
				list.remove(checkedDynamicBean);
				
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			closeLoadDialog();
		}
	}
	
	/**
	 * 音频点击：停止当前播放，本地已有则播放，否则下载
	 */
	private void voiceClick(View view) {
		// Stops any current clip, then plays the tapped one from the cache or downloads it first.
		// Both tags must be Strings, the URL and the length in seconds, or nothing happens.
		Object tag1 = view.getTag(R.id.tag_first);
		Object tag2 = view.getTag(R.id.tag_second);

		if (tag1 != null && tag1 instanceof String && tag2 != null
				&& tag2 instanceof String) {
			final String musicUrl = (String) tag1;
			String voiceTime = (String) tag2;
			LogUtils.d(TAG, "点击了播放音频------->" + musicUrl);

			// Tapping while a clip plays always stops it. If it was the same URL, the tap stops
			// there; otherwise the new clip continues to load.
			if (mIsPlaying) {
				LogUtils.d(TAG, "停止当前，播放另一个------->");
				// 当前正在播放，就停止
				releaseMediaPlayer();

				if (musicUrl.equals(mCurrentUrl)) {
					LogUtils.d(TAG, "点击了同一个按钮，停止播放------->");
					// 这里是如果点击正在播放的
					return;
				}
			}

			mCurrentUrl = musicUrl;// 当前音频
			LinearLayout ll_voice = (LinearLayout) view;

			// 初始化界面
			final ImageView iv_voice = (ImageView) ll_voice .getChildAt(1);
			// The voice row's children must be, in order, the length text (0), the icon (1) and a
			// progress bar (2); mHandler relies on the same order.
			final ProgressBar pb_voice= (ProgressBar) ll_voice.getChildAt(2);
			iv_voice.setVisibility(View.GONE);
			pb_voice.setVisibility(View.VISIBLE);

			// 存储路径
			Constants.checkSD(activity);
			// The cache name is the MD5 of the URL plus ".amr" inside Constants.MusicCacheDir,
			// after checkSD has prepared storage.
			final File musicFile = new File(Constants.MusicCacheDir,
					MD5Utils.md5(musicUrl) + ".amr");
			// For a file that exists, FileDownloadDAO is asked with the URL and the file's
			// hashCode: 0 downloads again, 1 does nothing and leaves the spinner showing, and 2
			// restores the icon and queues playback.
			if (musicFile.exists()) {
				// 数据表查询状态
				int result = FileDownloadDAO.getInstance().queryData(musicUrl,
						musicFile.hashCode());
				switch (result) {
				case 0:
					LogUtils.d(TAG, "音频不存在，从网络下载");
					downloadVoice(musicUrl, musicFile, iv_voice, pb_voice, voiceTime, ll_voice);
					break;
				case 1:
					LogUtils.d(TAG, "音频不存在，正在下载中...");
					// 存在文件记录，不继续操作
					break;
				case 2:
					LogUtils.d(TAG, "音频存在，开始播放");
					// 下载完成,但是需要延时刷新状态
					initPlayView(iv_voice, pb_voice);
					// 加入队列
					sendPlayMsg(voiceTime, ll_voice, musicFile);
					break;
				}
			} else {
				LogUtils.d(TAG, "音频不存在，从网络下载");
				downloadVoice(musicUrl, musicFile, iv_voice, pb_voice, voiceTime, ll_voice);
			}
		}
	}
	
	/**
	 * Posts a comment or reply on the item at clickPosition. On success it appends the returned
	 * Comment to that item's list and row, and updates the count button.
	 */
	private class SubmitComment extends BaseTask<Void, Void, Comment> {

		private int clickPosition;
		private String content;
		private LinearLayout ll_comment;
		private Button btn_comment;
		private EditText et_comment;
		private Comment replyComment;

		public SubmitComment(int clickPosition, String content,
				Comment replyComment,LinearLayout ll_comment,
				Button btn_comment,EditText et_comment) {
			this.clickPosition = clickPosition;
			this.content=content;
			this.ll_comment = ll_comment;
			this.btn_comment=btn_comment;
			this.et_comment=et_comment;
			this.replyComment=replyComment;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected Comment doInBackground(Void... params) {
			Comment comment = null;
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("token", AppContext.token);
			netParams.put("content", content);
			// The item's id is read from list in the background with the position taken when the
			// user tapped.
			netParams.put("dt_id", list.get(clickPosition).getId());
			netParams.put("userid", AppContext.teacherid);
			// A reply sends the target's name, its id as ident_id and type "reply". A top-level
			// comment sends an empty name, ident_id "0" and type "comment".
			if (replyComment != null) {
				netParams.put("to_name", replyComment.getComment_name());
				netParams.put("comment_type", "reply");
				netParams.put("ident_id", replyComment.getId());
			} else {
				netParams.put("to_name", "");
				netParams.put("ident_id", "0");
				netParams.put("comment_type", "comment");
			}

			String results[] = NetUtils.postRequest(activity, null, null,
					URLs.addDynamicCommentUrl, null, netParams, null, true);
			if ("IM_000".equals(results[0])) {
				try {
					JSONObject jsonObject = new JSONObject(results[1]);
					// data[0] is the new comment as a JSON string, which fastjson maps onto
					// Comment.
					String data = jsonObject.getJSONArray("data").getString(0);
					comment = JSON.parseObject(data, Comment.class);

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showCroutonOnUI(activity,
							R.id.fragment_dynamic_manage_fl, "解析数据错误~");
				}
			} else {
				ToastUtils.showCroutonOnUI(activity,
						R.id.fragment_dynamic_manage_fl, results[1]);
			}

			return comment;
		}

		@Override
		protected void onPostExecute(Comment comment) {
			super.onPostExecute(comment);
			if (comment != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
				params.gravity = Gravity.LEFT;
				params.setMargins(0, 0, 0, 10);
				addCommentView(ll_comment, comment, et_comment, clickPosition,
						btn_comment);

				// The count button shows the size of the bean's comment list after the append,
				// formatted with t_general_ui_63.
				if (list.get(clickPosition).getComment() == null) {
					list.get(clickPosition).setComment(new ArrayList<Comment>());
				}
				list.get(clickPosition).getComment().add(comment);
				int comment_count = list.get(clickPosition).getComment().size();
				list.get(clickPosition).setComment_count(comment_count);
				btn_comment.setText(String.format(getString(R.string.t_general_ui_63),comment_count));
			}
			closeLoadDialog();
		}
	}
	
	/**
	 * Opens or closes a sent row's comment section by flipping the item's commentIsOpened flag.
	 * Closing also empties the container, and opening rebuilds it with the tapped view as the
	 * count button.
	 */
	private void commentShowClick(View v) {
		Object tag1 = v.getTag(R.id.tag_first);
		Object tag2 = v.getTag(R.id.tag_second);
		Object tag3 = v.getTag(R.id.tag_three);
		Object tag4 = v.getTag(R.id.tag_four);
		LogUtils.d(TAG, "展开评论列表=====>");
		if (tag1 != null && tag2 != null && tag3 != null && tag4 != null) {
			LinearLayout ll_comment = (LinearLayout) tag2;
			int clickPosition = (Integer) tag1;
			EditText et_comment = (EditText) tag3;
			Button btn_send = (Button) tag4;
			if (list.get(clickPosition).isCommentIsOpened()) {
				ll_comment.removeAllViews();
				ll_comment.setVisibility(View.GONE);
				et_comment.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
				list.get(clickPosition).setCommentIsOpened(false);
			} else {
				ll_comment.setVisibility(View.VISIBLE);
				et_comment.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.VISIBLE);
				list.get(clickPosition).setCommentIsOpened(true);
				loadCommentList(clickPosition, ll_comment, et_comment,
						(Button) v);
			}
		}
	}
	
	/**
	 * Sends the typed text. Empty input only shakes the field and focuses it. The reply target is
	 * read from tag_second before the field is reset, so the next comment is top-level unless a
	 * reply is picked again.
	 */
	private void commentSendClick(View v) {
		Object tag1 = v.getTag(R.id.tag_first);
		Object tag2 = v.getTag(R.id.tag_second);
		Object tag3 = v.getTag(R.id.tag_three);
		Object tag4 = v.getTag(R.id.tag_four);
		if (tag1 != null && tag2 != null && tag3 != null && tag4 != null) {
			int clickPosition = (Integer) tag1;
			LinearLayout ll_comment = (LinearLayout) tag2;
			EditText et_comment = (EditText) tag3;
			Button tv_comment = (Button) tag4;
			if (StringUtils.isEmpty(et_comment.getText().toString())) {
				Animation an = AnimationUtils.loadAnimation(activity,
						R.anim.cycle_shake);
				et_comment.startAnimation(an);
				et_comment.requestFocus();
			} else {
				String content = et_comment.getText().toString();

				Comment replyComment = null;
				if (et_comment.getTag(R.id.tag_second) != null
						&& et_comment.getTag(R.id.tag_second) instanceof Comment) {
					replyComment = (Comment) et_comment.getTag(R.id.tag_second);
				}
				et_comment.setText("");
				et_comment.setTag(R.id.tag_first, clickPosition);
				et_comment.setTag(R.id.tag_second, null);
				list.get(clickPosition).setClick(false);
				list.get(clickPosition).setReplyComment(null);
				et_comment.setHint("我也要说一句...");
				new SubmitComment(clickPosition, content, replyComment,
						ll_comment, tv_comment, et_comment).start();

			}

		}
	}

	/**
	 * Acts on a tap on a comment line. The teacher's own comment (comment_id equal to
	 * AppContext.teacherid) can only be deleted, another teacher's comment is replied to at once,
	 * and a parent's comment offers delete (left) or reply (right).
	 */
	private void commentTextClick(View v) {
		Object tag1 = v.getTag(R.id.tag_first);
		Object tag2 = v.getTag(R.id.tag_second);
		Object tag3 = v.getTag(R.id.tag_three);
		Object tag4 = v.getTag(R.id.tag_four);
		Object tag5 = v.getTag(R.id.tag_five);
		if (tag1 != null && tag2 != null && tag3 != null && tag4 != null
				&& tag5 != null) {
			final Comment comment = (Comment) tag1;
			final EditText et_comment = (EditText) tag2;
			final LinearLayout ll_comment = (LinearLayout) tag3;
			final int clickPosition = (Integer) tag4;
			final Button btn_comment = (Button) tag5;
			// 如果是自己的评论则删除
			if (comment.getComment_id().equals(AppContext.teacherid)) {
				MyDialog dialog = new MyDialog(activity, "提示", "您确定要删除该评论吗？",
						"删除", "取消", new MyDialog.ClickListener() {
							
							@Override
							public void rightClick() {
							}
							
							@Override
							public void leftClick() {
								new DeleteComment(comment, ll_comment, et_comment,clickPosition, btn_comment).start();
							}
						});
				dialog.setLeftColor(getResources().getColor(R.color.red1));
				if(!activity.isFinishing()){
					dialog.show();
				}
			} else {
				// 是老师则回复
				if ("teacher".equals(comment.getStatus())) {
					// Storing the target on the bean lets getMyView show the same "reply to" hint
					// after the row is rebound.
					list.get(clickPosition).setReplyComment(comment);
					list.get(clickPosition).setClick(true);
					et_comment.setText("");
					et_comment.setTag(R.id.tag_first, clickPosition);
					et_comment.setTag(R.id.tag_second, comment);
					et_comment.setHint("回复 " + comment.getComment_name());
					et_comment.requestFocus();
				} else {
					// 是家长则弹出框
					MyDialog dialog = new MyDialog(activity, "提示",
							"您确定要回复或删除该评论吗？", "删除", "回复",
							new MyDialog.ClickListener() {
								@Override
								public void rightClick() {
									list.get(clickPosition).setReplyComment(
											comment);
									list.get(clickPosition).setClick(true);
									et_comment.setText("");
									et_comment.setTag(R.id.tag_first,
											clickPosition);
									et_comment.setTag(R.id.tag_second, comment);
									et_comment.setHint("回复 "
											+ comment.getComment_name());
									et_comment.requestFocus();
								}

								@Override
								public void leftClick() {
									new DeleteComment(comment, ll_comment,et_comment, clickPosition,btn_comment).start();
								}
							});
					dialog.setLeftColor(getResources().getColor(R.color.red1));
					if(!activity.isFinishing()){
						dialog.show();
					}
				}
			}
		}
	}
	
	/**
	 * Fetches the names of people who liked a post and shows them under the row, joined by commas.
	 */
	private class SendFlowerTask extends BaseTask<String, Void, String> {
		private TextView tv_flowerlist;
		private BabyNews babyNews;
		private LinearLayout tv_flowerlistLinear;
		
		public SendFlowerTask(TextView tv_flowerlist, BabyNews babyNews,LinearLayout tv_flowerlistLinear) {
			this.tv_flowerlist = tv_flowerlist;
			this.babyNews = babyNews;
			this.tv_flowerlistLinear=tv_flowerlistLinear;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("dy_id", babyNews.getId());

			String results[] = NetUtils.postRequest(activity, this, null,
					URLs.flowerListUrl, null, netParams, null, true);

			String flowerNames = null;
			if ("IM_000".equals(results[0])) {
				flowerNames = paraseData(results[1]);
			} else {
				if (!StringUtils.isEmpty(results[1])) {
					// Failures are shown in a different container,
					// R.id.activity_babyhome_babyitem_fl_prompt, from the one other tasks here
					// use.
					ToastUtils.showCroutonOnUI(activity,
							R.id.activity_babyhome_babyitem_fl_prompt,
							results[1]);
				}
			}

			return flowerNames;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("result=======", result+"  w");
			if (!StringUtils.isEmpty(result)) {
				// The label's tag must still be this post's id; a recycled row now bound to
				// another post is left alone.
				Object tag = tv_flowerlist.getTag();
				if (tag != null && tag instanceof String) {
					String id = (String) tag;
					if (babyNews.getId().equals(id)) {
						// The names are built with a leading comma, which substring(1) drops;
						// ",A,B" becomes "A,B".
						tv_flowerlist.setText(result.substring(1));
						tv_flowerlist.setVisibility(View.VISIBLE);
						tv_flowerlistLinear.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		/**
		 * Reads data[0].counts and the objects keyed "0", "1", and so on, appending
		 * ",title的impact" for each. A parse error is caught, and the names collected so far are
		 * returned.
		 */
		private String paraseData(String json) {
			String flowerNames = "";
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject data = jsonObject.getJSONArray("data")
						.getJSONObject(0);
				int counts = data.getInt("counts");
				if (counts > 0) {
					for (int i = 0; i < counts; i++) {
						JSONObject jsonObject1 = data.getJSONObject(i + "");
						if (jsonObject1.getString("impact") != null) {
							flowerNames = flowerNames + "," + jsonObject1.getString("title")
									+ "的" + jsonObject1.getString("impact");
						} else {
							flowerNames = flowerNames + "," + jsonObject1.getString("title");
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flowerNames;
		}
	};
	
	/**
	 * Appends a relation label to a name: impact 1 to 6 each map to one string resource, and any
	 * other value appends "的家长". For example, "name" with impact 2 becomes "name" plus the mother
	 * string.
	 */
	private String getImpact(String text, int impact) {
		switch (impact) {
		case 1:
			text +=activity.getString(R.string.father);
			break;
		case 2:
			text += activity.getString(R.string.mother);
			break;
		case 3:
			text += activity.getString(R.string.yeye);
			break;
		case 4:
			text += activity.getString(R.string.nainai);
			break;
		case 5:
			text += activity.getString(R.string.waipo);
			break;
		case 6:
			text += activity.getString(R.string.waigong);
			break;
		default:
			text += "的家长";
			break;
		}
		return text;
	}

	/**
	 * Rebuilds the comment lines of one item: it empties the container, then adds one view per
	 * stored comment, or none when the list is null or empty.
	 */
	private void loadCommentList(int clickPosition, LinearLayout ll_comment,
			EditText et_comment, Button btn_commentCounts) {
		ll_comment.removeAllViews();
		if (list.get(clickPosition) != null) {
			List<Comment> comments = list.get(clickPosition).getComment();
			if (comments != null && comments.size() > 0) {
				for (Comment comment : comments) {
					addCommentView(ll_comment, comment, et_comment,
							clickPosition, btn_commentCounts);
				}
			}
		}
	}
	
	/**
	 * Builds one comment line as "from: content" or "from 回复 to: content" and colours the names
	 * blue. For "A" replying to "B" with "hi", the text is "A 回复 B: hi", fromEnd is 1, toStart is
	 * 5 and toEnd is 6.
	 */
	private void addCommentView(LinearLayout ll_comment, Comment comment,
			EditText et_comment, int clickPosition, Button btn_commentCounts) {
		String text;
		if (StringUtils.isEmpty(comment.getComment_name())) {
			// A comment with no name is shown as from "宝宝".
			text = "宝宝";
		} else {
			text = comment.getComment_name();
		}

		// Only parent senders and parent targets get the relation label from getImpact, so it
		// falls inside the blue span.
		if ("parent".equals(comment.getStatus())) {
			text = getImpact(text, comment.getFrom_impact());
		}
		int fromEnd = text.length();
		int toStart = 0, toEnd = 0;
		if (!StringUtils.isEmpty(comment.getTo_name())) {
			text += " 回复 ";
			toStart = text.length();
			text += comment.getTo_name();

			if ("parent".equals(comment.getTo_type())) {
				text = getImpact(text, comment.getTo_impact());
			}
			toEnd = text.length();
			text += ": " + comment.getContent();
		} else {
			text += ": " + comment.getContent();
		}

		TextView textView = new TextView(activity);
		textView.setId(R.id.id_text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		params.gravity = Gravity.LEFT;
		params.setMargins(0, 0, 0, 6);

		textView.setTextColor(activity.getResources().getColor(R.color.black));
		textView.setBackgroundResource(R.drawable.selector_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(
						R.dimen.common_list_item_littletxt_fontsize));
		textView.setPadding(0, 2, 0, 2);

		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.blue_2)), 0, fromEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// toStart stays 0 unless a target name exists, so top-level comments get only the sender
		// span.
		if (toStart > 0) {
			builder.setSpan(new ForegroundColorSpan(activity.getResources()
					.getColor(R.color.blue_2)), toStart, toEnd,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(builder);
		
		// commentTextClick reads these five tags in the same order: comment, input, container,
		// position, count button.
		textView.setTag(R.id.tag_first, comment);
		textView.setTag(R.id.tag_second, et_comment);
		textView.setTag(R.id.tag_three, ll_comment);
		textView.setTag(R.id.tag_four, clickPosition);
		textView.setTag(R.id.tag_five, btn_commentCounts);
		textView.setOnClickListener(this);

		ll_comment.addView(textView, params);
	}
	
	/**
	 * Deletes one comment by id. The server answers with the item's remaining comments, which
	 * replace the stored list and redraw the row.
	 */
	private class DeleteComment extends BaseTask<Void, Void, List<Comment>> {

		private Comment comment;
		private int clickPosition;
		private LinearLayout ll_comment;
		private EditText et_comment;
		private Button btn_comment;

		public DeleteComment(Comment comment, LinearLayout ll_comment,
				EditText et_comment, int clickPosition,Button btn_comment) {
			this.comment = comment;
			this.et_comment = et_comment;
			this.clickPosition = clickPosition;
			this.ll_comment = ll_comment;
			this.btn_comment=btn_comment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected List<Comment> doInBackground(Void... params) {
			List<Comment> result = null;
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("comm_id", comment.getId());

			String results[] = NetUtils.postRequest(activity, null, null,
					URLs.savaDynamicCommentUrl, null, netParams, null, true);
			if ("IM_000".equals(results[0])) {
				try {
					JSONObject jsonObject = new JSONObject(results[1]);
					// A comment field that exists but is empty gives an empty list, so the row is
					// redrawn with no comments rather than left unchanged.
					JSONArray jsonArray = jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("comment");
					result=new ArrayList<Comment>();
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int j = 0; j < jsonArray.length(); j++) {
							result.add(JSON.parseObject(
									jsonArray.getString(j),
									Comment.class));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showCroutonOnUI(activity,
							R.id.fragment_dynamic_manage_fl, "解析数据错误~");
				}
			} else {
				ToastUtils.showCroutonOnUI(activity,
						R.id.fragment_dynamic_manage_fl, results[1]);
			}
			
			return result;

		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			super.onPostExecute(result);
			if(result!=null){
				// The position is checked against the current list, which may have been reloaded
				// or shortened since the tap.
				if(clickPosition>=0&&clickPosition<list.size()){
					list.get(clickPosition).setComment(result);
					btn_comment.setText(String.format(activity.getString(R.string.t_general_ui_63),result.size()));
					loadCommentList(clickPosition, ll_comment,et_comment, btn_comment);
				}
			}
			closeLoadDialog();
		}
	}
	
	/**
	 * Stops any voice playback when the fragment stops, so audio, animation and timer do not keep
	 * running in the background.
	 */
	@Override
	public void onStop() {
		releaseMediaPlayer();
		super.onStop();
	}

	/**
	 * 停止播放，释放资源
	 */
	public void releaseMediaPlayer() {
		// Clears the playing flag first, then frees the player, stops the animation and resets the
		// icon to voice3.
		LogUtils.d(TAG, "停止播放，释放资源------>");
		mIsPlaying = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mAnim != null && mAnim.isRunning()) {
			mAnim.stop();
			mAnim = null;
		}
		if (iv != null) {
			iv.setBackgroundResource(R.drawable.voice3);
			iv = null;
		}
		if (mTimerCount != null) {
			// onFinish is called by hand before cancel so the label goes back to the full length
			// instead of a partial countdown.
			mTimerCount.onFinish();
			mTimerCount.cancel();
			mTimerCount = null;
		}
	}

	private void downloadVoice(final String musicUrl, final File musicFile,
			final ImageView iv_voice, final ProgressBar pb_voice,
			final String voiceTime, final LinearLayout ll_voice) {
		// Without a network only a notice is shown, and the spinner set by voiceClick stays
		// visible.
		if (!NetUtils.checkNetwork(activity)) {
			ToastUtils.showCrouton(activity,
					R.id.fragment_dynamic_manage_fl,
					getString(R.string.netfail));
		} else {
			HttpUtils httpUtils = new HttpUtils();
			// 加上又拍云验证
			String musicString = musicUrl + "?_upt="
					+ StringUtils.makeToUpyunKey_Voice(musicUrl);
			// The clip URL gets an _upt token from makeToUpyunKey_Voice. On success the DAO stores
			// status 2 with the file's hashCode, the same key voiceClick queries, and playback is
			// queued.
			httpUtils.download(musicString, musicFile.getAbsolutePath(),
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(
								ResponseInfo<File> responseInfo) {
							LogUtils.d(TAG, "音频下载成功----->");
							// 文件是否存在以及是否下载完成
							if (musicFile != null && musicFile.exists()) {
								// 存数据库（下载成功）
								FileDownloadDAO.getInstance().updateData(
										musicUrl, musicFile.length(),
										musicFile.hashCode(), 2);

								initPlayView(iv_voice, pb_voice);
								// 加入队列，然后再播放准备
								sendPlayMsg(voiceTime, ll_voice,
										musicFile);
							} else {
								// 下载失败,删除文件记录
								FileDownloadDAO.getInstance()
										.deleteData(musicUrl);
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							LogUtils.d(TAG, "strMsg----->" + msg);
							// A failed download restores the icon, shows t_general_msg_14 and
							// removes the record, so the next tap tries again.
							initPlayView(iv_voice, pb_voice);
							ToastUtils.showCroutonOnUI(
									activity,
									R.id.activity_babyhome_babyitem_fl_prompt,
									getString(R.string.t_general_msg_14));

							FileDownloadDAO.getInstance().deleteData(
									musicUrl);
						}
					});
		}
	}

	private void initPlayView(final ImageView iv_voice, final ProgressBar pb_voice) {
		// Posted to the UI thread so it can be called from the download callbacks as well as from
		// click handling.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				iv_voice.setVisibility(View.VISIBLE);
				pb_voice.setVisibility(View.GONE);
			}
		});
	}

	private void sendPlayMsg(String voiceTime, LinearLayout ll,
			File fileSaveDir) {
		// Message 2 carries the row as obj and the file path plus the length text in its bundle;
		// mHandler only accepts that code.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = ll;
		Bundle data = new Bundle();
		data.putString("voiceDownloadUrl", fileSaveDir.getAbsolutePath());
		data.putString("voiceTime", voiceTime);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Icon and animation of the row now playing; releaseMediaPlayer resets and clears both.
	 */
	private ImageView iv;
	private AnimationDrawable mAnim;
	
	/**
	 * Plays queued voice clips on the main thread. A message is ignored while mIsPlaying is set,
	 * and the flag is set before preparing, so two quick taps cannot start two players.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2 && !mIsPlaying) {
				mIsPlaying = true;
				try {
					String voiceDownloadUrl = msg.getData().getString("voiceDownloadUrl");
					String voiceTime=msg.getData().getString("voiceTime");
					LinearLayout ll = (LinearLayout) msg.obj;

					iv = (ImageView) ll.getChildAt(1);
					final TextView tv = (TextView) ll.getChildAt(0);

					// The icon gets the animation resource now; onPrepared later casts its
					// background to AnimationDrawable and starts it.
					iv.setBackgroundResource(R.anim.anim_playmusic);
					
					//播放音频
					playVoice(voiceDownloadUrl, voiceTime,tv);
				} catch (Exception e) {
					e.printStackTrace();
					// On any error the player is freed and releaseMediaPlayer resets the flag and
					// icon, so the next tap can play again.
					if (mMediaPlayer != null) {
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					releaseMediaPlayer();
					ToastUtils.showCrouton(activity,
							R.id.fragment_dynamic_manage_fl,
							activity.getString(R.string.t_general_msg_13));
				}
			}
		}

		private void playVoice(String voiceDownloadUrl,
				final String voiceTime, final TextView tv)
				throws IOException {
			// The stream is closed right after setDataSource takes its descriptor. prepareAsync
			// returns at once, and onPrepared starts the animation, the countdown and the audio
			// together.
			LogUtils.d(TAG, "播放音频----->" + voiceDownloadUrl);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			FileInputStream fis = new FileInputStream(voiceDownloadUrl);
			try {
				mMediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mMediaPlayer.prepareAsync();// prepare之后自动播放
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						// 当prepare完成后，该方法触发，在这里播放音频
						@Override
						public void onPrepared(MediaPlayer mp) {
							mAnim = (AnimationDrawable) iv
									.getBackground();
							mAnim.start();

							LogUtils.d(TAG, "开始播放动画------->");
							// A non-numeric length falls back to 0, which gives a 0 ms timer. "8"
							// gives 8000 ms with a tick each second.
							int time=0;
							try {
								time = Integer.parseInt(voiceTime);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							mTimerCount = new MyTimerCount(time*1000, 1000, tv,time+"");
							mTimerCount.start();
							LogUtils.d(TAG, "开始播放倒计时------>");

							// 开始播放音频
							mMediaPlayer.start();
							// The completion listener is attached only after start, and it calls
							// releaseMediaPlayer when the clip ends.
							mMediaPlayer
									.setOnCompletionListener(new VoiceCompletionListener());
							LogUtils.d(TAG, "开始播放音频-------->");
						}
					});
		}
	};

	/**
	 * 播放完毕，释放资源
	 * 
	 */
	private class VoiceCompletionListener implements
			MediaPlayer.OnCompletionListener {

		/**
		 * At the natural end of a clip this resets the player, animation, icon and countdown in
		 * the same way as a manual stop.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
			releaseMediaPlayer();
		}

	}

	/**
	 * 语音播放倒计时
	 * 
	 */
	class MyTimerCount extends CountDownTimer {

		/**
		 * The length label of the playing row; voiceTime is the full length restored when the
		 * countdown ends.
		 */
		private TextView textView;
		private String voiceTime;

		public MyTimerCount(long millisInFuture, long countDownInterval,
				TextView textView, String voiceTime) {
			super(millisInFuture, countDownInterval);
			this.textView = textView;
			this.voiceTime = voiceTime;
		}

		/**
		 * Puts back the full length, for example "8''", both when the countdown ends and when
		 * releaseMediaPlayer calls it directly.
		 */
		@Override
		public void onFinish() {
			textView.setText(voiceTime + "''");
			LogUtils.d(TAG, "倒计时完毕------>");
		}

		/**
		 * Shows whole seconds left, rounded down: 7400 ms left shows "7''".
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			textView.setText((millisUntilFinished / 1000) + "''");
		}
	}

	/**
	 * 全选刷新后延迟恢复图片加载
	 */
	private Handler delayHandler=new Handler(){
		// Message 1, sent 300 ms after a select-all redraw, turns image loading back on for later
		// binds.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadPic=true;
				break;
			}
		}
	};
	/**
	 * The setting value last sent by UpdateStatus, written in the background and copied into being
	 * only when the server confirms.
	 */
	int be=0;
}
