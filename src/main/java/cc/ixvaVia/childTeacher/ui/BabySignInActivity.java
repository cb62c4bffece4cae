/*
 * Runs a per-class attendance screen where a teacher marks children as signed in or signed out,
 * one class per page of a ViewPager kept in step with a title pager. GetBabyTask posts a class id
 * to URLs.lookSignUrl, parses the children and their sign-in and sign-out id lists, and fills
 * babysMap. resetSignInBabys then derives signInBabysMap, signOutBabysMap and the header counts
 * from it. Taps and the select-all button collect children in selectBabys; the bottom bar's button
 * builds a comma-joined id list for a confirm dialog, and SignInTask posts that list to
 * URLs.signMethodUrl and marks the children locally on success. Per-class lists are created once
 * and then cleared and refilled in place, because each BabysAdapter keeps references to them, and
 * mode decides which list the grids show and which counts the header reports.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.ClassTitlePagerAdapter;
import cc.ixvaVia.childTeacher.bean.BabyBean;
import cc.ixvaVia.childTeacher.bean.BabyBeanWithOtherInfor;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.ClassViewHolder;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.GroupedStringUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.MyDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 幼儿签到
 * 
 */
public class BabySignInActivity extends BaseActivity implements ViewPager.OnPageChangeListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<GridView>{

	
	private static final String TAG = "<BabySignInActivity>";
	/** 签到模式*/
	private static final int MODE_SIGN_IN = 0;
	/** 签退模式*/
	private static final int MODE_LOGOUT = 1;
	/**
	 * classTitleViewPager shows class names and classViewPager holds one grid page per entry of
	 * classInfors, both at the same index.
	 */
	private ViewPager classTitleViewPager,classViewPager;
	/**
	 * Arrow buttons step currentPositon by one; onPageSelected hides the left one on the first
	 * page and the right one on the last page.
	 */
	private View toLeftButton,toRightButton;
	/**
	 * Select-all toggle for the current class; its background shows checked or normal, and
	 * resetSelectAll returns it to normal together with both isquanxuan flags.
	 */
	private Button btn_all;
	/**全选状态（default select）*/
	private boolean isquanxuan = true;
	/**签退全选状态（default select）*/
	private boolean isquanxuan2 = true;
	/**
	 * Copy of AppContext.classInfos taken in initView; a list index equals a pager position, and
	 * onRefresh relies on the two lists matching by index.
	 */
	private List<ClassBean> classInfors = new ArrayList<ClassBean>();
	/** 选中的宝宝*/
	private HashMap<String, BabyBeanWithOtherInfor> selectBabys = new HashMap<String, BabyBeanWithOtherInfor>();
	/**
	 * Adapter per class id, created by instantiateItem and reused when a page is rebuilt; a mode
	 * change notifies every adapter here because getCount depends on mode.
	 */
	private HashMap<String, BabysAdapter> adapterMap = new HashMap<String, BabysAdapter>();
	/** 当前班级签到的宝宝*/
	private HashMap<String, List<BabyBeanWithOtherInfor>> signInBabysMap = new HashMap<String, List<BabyBeanWithOtherInfor>>();
	/**
	 * View holder of each class page by class id; instantiateItem overwrites the entry each time
	 * the page is built, and destroyItem leaves it in place.
	 */
	private HashMap<String, ClassViewHolder> viewMap = new HashMap<String, ClassViewHolder>();
	/** 当前班级所有的宝宝*/
	private HashMap<String, List<BabyBeanWithOtherInfor>> babysMap = new HashMap<String, List<BabyBeanWithOtherInfor>>();
	/**
	 * Index of the shown class in classInfors and in both pagers; starts at 0 and is updated by
	 * onPageSelected and the arrow buttons.
	 */
	private int currentPositon;
	
	private View backButton;
	/**
	 * Read only in initView to pick the mode button's first icon; it starts true.
	 */
	private boolean isPad = true;
	/** 签到=0, 签退=1*/
	private int mode;
	/**
	 * Button on the bottom bar that playAnimationTranslateIn last slid in; null until then, so
	 * setCheckedCounts does nothing before the first bar appears.
	 */
	private Button btn_checked;
	/**
	 * Toggles mode; onClick swaps its icon between the sign-in and sign-out drawables.
	 */
	private ImageView modeButton;
	/**
	 * While false, BabysAdapter.getView leaves avatar images as they are; code that redraws grids
	 * during selection or bar animations clears it and posts message 1, which sets it back after
	 * 300 ms.
	 */
	private boolean loadPic = true;
	/**
	 * Number of children marked signed out, per class id; filled by resetSignInBabys and read by
	 * initTopPromptText in sign-out mode.
	 */
	private HashMap<String, Integer> signOutBabysMap = new HashMap<String, Integer>();
	/**
	 * Created with the activity on the UI thread, so its messages run there; message 1 is the only
	 * one it acts on.
	 */
	private Handler delayHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what== 1){
				loadPic = true;
			}
		}
	};
	/**
	 * Pixel width of one grid cell, computed in initView and used by getView to size each row.
	 */
	private int itemSize;
	/**
	 * No-children prompt, shown by refreshUI for an empty class and hidden on a page change or
	 * when children arrive.
	 */
	private LinearLayout fl_prompt;
	/**
	 * Header counters for the current class in the current mode: total, done, and still to do.
	 */
	private TextView tv_total;
	private TextView tv_send;
	private TextView tv_nosend;
	private TextView tv_prompt;
	/**
	 * Number of ids in the last submit; set when the bottom button is pressed and read again when
	 * the dialog's confirm runs.
	 */
	private int selectbabyCount;
	private String selectBabyNames;
	
	@Override
	protected void initView() {
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Cell width is the screen width minus the configured spacing, split over the configured
		// cells per row; for example 1080 px minus 40 px over 4 cells gives 260 px, truncated to
		// int.
		itemSize = (int) ((dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.commno_view_baby_item_spacing)) / (getResources().getInteger(R.integer.common_babyline_counts) * 1.0f));
		setContentView(R.layout.activity_baby_sign_in);
		
		fl_prompt = (LinearLayout) findViewById(R.id.fl_prompt);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		
		this.backButton = findViewById(R.id.view_title_bar_left_button);
		((TextView)findViewById(R.id.view_title_bar_title_textview)).setText(R.string.t_main_ui_4);
		
		View view_history = findViewById(R.id.activity_baby_sign_in_ll_history);
		TextView tv_month = (TextView) findViewById(R.id.activity_baby_sign_in_tv_month);
		TextView tv_year = (TextView) findViewById(R.id.activity_baby_sign_in_tv_year);
		// Shows today's day and month beside the history button, which opens the statistics
		// screen.
		tv_month.setText(DateTimeUtil.parseDay(System.currentTimeMillis()));
		tv_year.setText("/" + DateTimeUtil.parseMonth(System.currentTimeMillis())+getString(R.string.t_general_ui_76));
		// The history button pulses between 0.85 and 1.1 scale, starting one second after the
		// screen opens.
		ObjectAnimator ll_historyAnim = Utils.getPulseAnimator(view_history, 0.85f, 1.1f);
		ll_historyAnim.setStartDelay(1000);
		ll_historyAnim.start();
		
		this.classTitleViewPager = (ViewPager) findViewById(R.id.activity_baby_sign_in_class_name_viewpager);
		this.classViewPager = (ViewPager) findViewById(R.id.activity_baby_sign_in_class_list_viewpager);
		this.toLeftButton = findViewById(R.id.activity_baby_sign_in_to_left_button);
		this.toRightButton = findViewById(R.id.activity_baby_sign_in_to_right_button);
		this.btn_all = (Button) findViewById(R.id.activity_baby_sign_in_btn_all_);
		
		// When the shared class list is null or empty, classInfors stays empty and the pager has
		// no pages.
		if(AppContext.classInfos!=null && AppContext.classInfos.size()>0){
			classInfors.addAll(AppContext.classInfos);
		}
		this.classViewPager.setAdapter(new ClassPagerAdapter());
		this.classViewPager.setOnPageChangeListener(this);
		
		this.classTitleViewPager.setAdapter(new ClassTitlePagerAdapter(classInfors));
		// Selecting a title moves the grid pager; the grid pager's own onPageSelected moves the
		// title back to the same index, which is already current, so no further event follows.
		this.classTitleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				BabySignInActivity.this.classViewPager.setCurrentItem(index,true);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		this.classViewPager.setCurrentItem(0);
		
		modeButton = (ImageView) findViewById(R.id.activity_baby_sign_in_mode_button);
		if(isPad){
			modeButton.setImageDrawable(getResources().getDrawable(R.drawable.baby_sign_new));
		}else{
			modeButton.setImageDrawable(getResources().getDrawable(R.drawable.baby_sign));
		}
		
		tv_total = (TextView) findViewById(R.id.activity_baby_sign_in_tv_total);
		tv_send = (TextView) findViewById(R.id.activity_baby_sign_in_tv_send);
		tv_nosend = (TextView) findViewById(R.id.activity_baby_sign_in_tv_nosend);
	}


	@Override
	protected void setListener() {
		// Every button routes to onClick; the bottom sign-in button of each page is wired in
		// instantiateItem instead, because it lives inside the page layout.
		this.btn_all.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.toLeftButton.setOnClickListener(this);
		this.toRightButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);
		findViewById(R.id.activity_baby_sign_in_ll_history).setOnClickListener(this);
	}


	@Override
	protected void fillData() {
		// After the base step, the children of the class at currentPositon are fetched; on first
		// entry that is page 0, which is why the left arrow is hidden.
		super.fillData();
		if(classInfors.size()>0) {
			ClassBean cb = classInfors.get(currentPositon);
			if(cb!=null&& cb.getId()!=null) {
				GetBabyTask gbt = new GetBabyTask(cb.getId(), TYPE_NORMAL);
				gbt.start();
			}
		}
		this.classTitleViewPager.setCurrentItem(currentPositon, true);
		this.toLeftButton.setVisibility(View.INVISIBLE);
		// With a single class, index 0 is also the last one, so both arrows end up hidden.
		if (currentPositon == classInfors.size() - 1) {
			this.toRightButton.setVisibility(View.INVISIBLE);
		} else {
			this.toRightButton.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	/**
	 * 初始化顶部数据
	 */
	private void initTopPromptText() {
		
		// Writes the header for the current class from the cached maps; an index outside
		// classInfors, or a class whose lists are not built yet, blanks all three counters.
		if(currentPositon < classInfors.size()) {
			String classid = classInfors.get(currentPositon).getId();
			if (signInBabysMap.get(classid) == null || babysMap.get(classid) == null) {
				tv_total.setText(null);
				tv_send.setText(null);
				tv_nosend.setText(null);
				return;
			}
			//总人数
			tv_total.setText(String.format(getString(R.string.t_general_ui_71), babysMap.get(classid).size()));
			// Sign-in mode counts signed-in children; for 20 children with 15 signed in, the
			// header shows 20, 15 and 5.
			if (mode == 0) {
				//已签数
				tv_send.setText(String.format(getString(R.string.t_signin_ui_2), signInBabysMap.get(classid).size()));
				//待签数
				tv_nosend.setText(String.format(getString(R.string.t_signin_ui_3), (babysMap.get(classid).size() - signInBabysMap.get(classid).size())));
			} else {
				// Sign-out mode counts signed-out children; with no entry yet for the class it
				// shows 0 done and the whole class still to do.
				if (signOutBabysMap.get(classid) != null) {
					//已签数
					tv_send.setText(String.format(getString(R.string.t_signin_ui_4), signOutBabysMap.get(classid)));
					//待签数
					tv_nosend.setText(String.format(getString(R.string.t_signin_ui_5), (babysMap.get(classid).size() - signOutBabysMap.get(classid))));
				} else {
					//已签数
					tv_send.setText(String.format(getString(R.string.t_signin_ui_4), 0));
					//待签数
					tv_nosend.setText(String.format(getString(R.string.t_signin_ui_5), babysMap.get(classid).size()));
				}
			}
		} else {
			tv_total.setText(null);
			tv_send.setText(null);
			tv_nosend.setText(null);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
			// Opens the attendance statistics screen with a slide-in transition.
			case R.id.activity_baby_sign_in_ll_history:{
				Intent intent = new Intent(this,BabySignInStatisticsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
			}
			break;
		case R.id.activity_baby_sign_in_mode_button:
			//切换模式时，清空选择状态
			hideBottomView();
			// selectBabys is keyed by baby id and spans all classes, so clearing it drops
			// selections on every page, not just the current one.
			selectBabys.clear();
			resetSelectAll();
			ImageView btn = (ImageView) v;
			if (mode == MODE_SIGN_IN) {
				mode = MODE_LOGOUT;
				btn.setImageDrawable(getResources().getDrawable(R.drawable.baby_logout_new));
			} else {
				mode = MODE_SIGN_IN;
				btn.setImageDrawable(getResources().getDrawable(R.drawable.baby_sign_new));
			}
			//重置顶部的签到状态信息
			initTopPromptText();
			//重置所有grid的显示
			for (Map.Entry<String, BabysAdapter> entry : adapterMap.entrySet()) {
				if (entry.getValue() != null) {
					entry.getValue().notifyDataSetChanged();
				}
			}
			break;
		case R.id.activity_baby_sign_in_to_left_button:
			// Moves only within 0 to size-1; the pager's onPageSelected then updates the arrows,
			// the header and the data.
			if (currentPositon > 0) {
				currentPositon--;
				this.classViewPager.setCurrentItem(currentPositon, true);
			}
			break;
			
		case R.id.activity_baby_sign_in_to_right_button:
			if (currentPositon < classInfors.size() - 1) {
				currentPositon++;
				this.classViewPager.setCurrentItem(currentPositon, true);
			}
			break;
			//全选
		case R.id.activity_baby_sign_in_btn_all_:
			// Select-all needs the current class's children to be loaded; with none, the press
			// does nothing.
			if(classInfors!=null && classInfors.size()>0) {
				if(babysMap!=null && babysMap.size()>0) {
					List<BabyBeanWithOtherInfor> list = babysMap.get(classInfors.get(currentPositon).getId());
					if(list!=null && list.size()>0) {
						if(mode==MODE_SIGN_IN) {
							// When every child is already signed in there is nothing to select, so
							// the press is ignored.
							if(signInBabysMap!=null
									&& signInBabysMap.get(classInfors.get(currentPositon).getId())!=null
									&& signInBabysMap.get(classInfors.get(currentPositon).getId()).size()==list.size()) {
								LogUtils.d(TAG, "已经全部签到=====>");
								return;
							}else {
								// isquanxuan true means the next press selects; it flips on each
								// press and resets on a page or mode change.
								if(isquanxuan) {
									isquanxuan = false;
									this.playAnimationTranslateIn();
									// Only children not yet signed in are added; children already
									// signed in are sent anyway by the submit step.
									for (BabyBeanWithOtherInfor bean : list) {
										if(bean!=null && !bean.isSign()){
											selectBabys.put(bean.getId(), bean);
										}
									}
									btn_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_yellow_checked));
									setCheckedCounts();
									if(adapterMap!=null && adapterMap.get(classInfors.get(currentPositon).getId())!=null){
										// Avatar loading is paused for this redraw and restored
										// 300 ms later by delayHandler.
										loadPic = false;
										adapterMap.get(classInfors.get(currentPositon).getId()).notifyDataSetChanged();
										delayHandler.sendEmptyMessageDelayed(1,300);
									}
								}else {
									isquanxuan = true;
									btn_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_yellow_normal));
									// Deselecting clears the whole map, including selections made
									// on other class pages.
									selectBabys.clear();
									if(adapterMap!=null && adapterMap.get(classInfors.get(currentPositon).getId())!=null){
										loadPic = false;
										adapterMap.get(classInfors.get(currentPositon).getId()).notifyDataSetChanged();
										delayHandler.sendEmptyMessageDelayed(1,300);
									}
									this.playAnimationTranslateOut();
								}
							}
						}else {
							// Counts signed-in children who have also signed out; if that equals
							// the signed-in count, the press is ignored, and a class with nobody
							// signed in gives 0 == 0 and is ignored as well.
							if(signInBabysMap!=null
									&& signInBabysMap.get(classInfors.get(currentPositon).getId())!=null){
								int logout = 0;
								for (BabyBeanWithOtherInfor bean : signInBabysMap.get(classInfors.get(currentPositon).getId())) {
									if(bean!=null && (bean.isSign() && bean.isLogout())){
										logout ++;
									}
								}
								if(signInBabysMap.get(classInfors.get(currentPositon).getId()).size()==logout) {
									LogUtils.d(TAG, "已经全部签退=====>");
									return;
								}
							}
							if(isquanxuan2) {
								isquanxuan2 = false;
								this.playAnimationTranslateIn();
								// In sign-out mode only children who are signed in and not yet
								// signed out are selected.
								for (BabyBeanWithOtherInfor bean : list) {
									if(bean!=null && (bean.isSign() && !bean.isLogout())){
										selectBabys.put(bean.getId(), bean);
									}
								}
								btn_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_yellow_checked));
								setCheckedCounts();
								if(adapterMap!=null && adapterMap.get(classInfors.get(currentPositon).getId())!=null){
									loadPic = false;
									adapterMap.get(classInfors.get(currentPositon).getId()).notifyDataSetChanged();
									delayHandler.sendEmptyMessageDelayed(1,300);
								}
							}else {
								isquanxuan2 = true;
								btn_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_yellow_normal));
								selectBabys.clear();
								if(adapterMap!=null && adapterMap.get(classInfors.get(currentPositon).getId())!=null){
									loadPic = false;
									adapterMap.get(classInfors.get(currentPositon).getId()).notifyDataSetChanged();
									delayHandler.sendEmptyMessageDelayed(1,300);
								}
								this.playAnimationTranslateOut();
							}
						}
					}
				}
			}
			break;
			
			//#############开始签到/签退按钮
		case R.id.activity_baby_sign_in_btn:
			//处理数据
			if (classInfors != null && classInfors.size() > 0) {
				//签到模式下的操作
				if (mode == MODE_SIGN_IN) {
					// The sign-in id list carries every selected child plus every child already
					// signed in, while the dialog names only the selected ones. For A signed in, B
					// selected and C neither, sb is "A,B,", selectbabyCount is 2 and the names
					// read "B".
					ClassBean cb = classInfors.get(currentPositon);
					if(cb!=null){
						List<BabyBeanWithOtherInfor> babys = babysMap.get(cb.getId());
						if(babys!=null){
							StringBuilder sb = new StringBuilder();
							selectbabyCount = 0;
							selectBabyNames = "";
							for(int i=0;i<babys.size();i++) {
								BabyBeanWithOtherInfor bb = babys.get(i);
								//选中的宝宝与已签到的宝宝一起提交，名字只列出选中的宝宝
								if (selectBabys.get(bb.getId()) != null || bb.isSign()) {
									sb.append(bb.getId()).append(",");
									selectbabyCount++;
									if (selectBabys.get(bb.getId()) != null) {
										selectBabyNames +=babys.get(i).getName()+"，";
									}
								}
							}
							
							// The dialog appears only when at least one child of this class is
							// selected; the trailing full-width comma is cut from the names.
							if(selectbabyCount!=0 && selectBabyNames.length()>0){
								selectBabyNames = selectBabyNames.substring(0,selectBabyNames.length()-1);
								MyDialog dialog = new MyDialog(this,getString(R.string.t_signin_ui_1),getString(R.string.t_signin_ui_6), selectBabyNames, getString(R.string.t_general_ui_2), getString(R.string.t_signin_ui_1), new MyDialog.ClickListener() {
									@Override
									public void rightClick() {
										// The trailing comma is removed only on confirm;
										// SignInTask takes positional arguments, here the sign-in
										// count and ids, with the sign-out slots null and the
										// class size as head count.
										sb.deleteCharAt(sb.length() - 1);
										SignInTask sit = new SignInTask();
										sit.start(AppContext.token,cb.getId(),selectbabyCount+"",sb.toString(),null,null,babys.size()+"",null);
									}

									@Override
									public void leftClick() {

									}
								});
								// No dialog is shown once the activity is finishing.
								if(!isFinishing()){
									dialog.show();
								}
							}
						}
					}
				} else {
					//签退模式下的操作
					ClassBean cb = classInfors.get(currentPositon);
					if (cb != null) {
						List<BabyBeanWithOtherInfor> babys = babysMap.get(cb.getId());
						if (babys != null) {
							StringBuilder sb = new StringBuilder();
							selectbabyCount = 0;
							selectBabyNames = "";
							// Sign-out submit works the same way, pairing the selected children
							// with those already signed out.
							for (int i=0;i<babys.size();i++) {
								BabyBeanWithOtherInfor bb = babys.get(i);
								if (selectBabys.get(bb.getId()) != null || bb.isLogout()) {
									sb.append(bb.getId()).append(",");
									selectbabyCount++;
									if (selectBabys.get(bb.getId()) != null) {
										selectBabyNames +=babys.get(i).getName()+"，";
									}
								}
							}
							if(selectbabyCount!=0 && selectBabyNames.length()>0){
								selectBabyNames = selectBabyNames.substring(0,selectBabyNames.length()-1);
								MyDialog dialog = new MyDialog(this,getString(R.string.t_signin_ui_7), getString(R.string.t_signin_ui_8), selectBabyNames, getString(R.string.t_general_ui_2), getString(R.string.t_signin_ui_7), new MyDialog.ClickListener() {
									@Override
									public void rightClick() {
										// Here the sign-in slots are null, and the sign-out count
										// and ids fill slots 4 and 5, which makes SignInTask send
										// type signout.
										sb.deleteCharAt(sb.length() - 1);
										SignInTask sit = new SignInTask();
										sit.start(AppContext.token,cb.getId(),null,null,selectbabyCount+"",sb.toString(),babys.size()+"","1");
									}

									@Override
									public void leftClick() {

									}
								});
								if(!isFinishing()){
									dialog.show();
								}
							}
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pageIndex) {
		
		// The select-all toggle resets on each page change but selectBabys keeps its entries, so
		// returning to a page can show its bar again through resetSignInBabys.
		currentPositon = pageIndex;
		resetSelectAll();
		fl_prompt.setVisibility(View.GONE);
		
		if(pageIndex < classInfors.size()){
			ClassBean cb = classInfors.get(pageIndex);
			if(cb!=null){
				String classid = cb.getId();
				if(classid!=null){
					// Cached children are re-evaluated locally; an empty or missing list starts a
					// network fetch.
					List<BabyBeanWithOtherInfor> babys = babysMap.get(classid);
					if(babys!=null && babys.size()!=0) {
						resetSignInBabys(classid, true);
					}else {
						GetBabyTask gbt = new GetBabyTask(classid, TYPE_NORMAL);
						gbt.start();
					}
					
				}
			}
		}
		this.classTitleViewPager.setCurrentItem(pageIndex, true);
		// Arrows hide at either end; for three classes the left one hides on page 0 and the right
		// one on page 2.
		if (pageIndex == 0) {
			this.toLeftButton.setVisibility(View.INVISIBLE);
		} else {
			this.toLeftButton.setVisibility(View.VISIBLE);
		}
		
		if (classInfors != null && pageIndex == classInfors.size() - 1) {
			this.toRightButton.setVisibility(View.INVISIBLE);
		} else {
			this.toRightButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideBottomView() {
		// Acts only while something is selected and the index is below both viewMap's size and
		// classInfors' size; it hides the bar and spacer without animation.
		if (selectBabys.size() > 0 && currentPositon >= 0 &&currentPositon < viewMap.size()&&currentPositon < classInfors.size()) {
			String classid = classInfors.get(currentPositon).getId();
			if(viewMap.get(classid)!=null){
				viewMap.get(classid).view_gvbottom.setVisibility(View.GONE);
				viewMap.get(classid).view_bottom.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Rewrites the bottom button's label with the number of selected children in the current
	 * class, using the sign-in or sign-out text by mode.
	 */
	private void setCheckedCounts() {
		if(btn_checked!=null) {
			if (mode == MODE_SIGN_IN) {
				btn_checked.setText(String.format(getString(R.string.t_signin_ui_9), countSelectedInCurrentClass()));
			} else {
				btn_checked.setText(String.format(getString(R.string.t_signin_ui_10), countSelectedInCurrentClass()));
			}
		}
	}

	/**
	 * Counts entries of selectBabys found among the current class's children, so selections on
	 * other pages are not counted; returns 0 when the class or its list is missing.
	 */
	private int countSelectedInCurrentClass() {
		int counts = 0;
		if (currentPositon >= 0 && currentPositon < classInfors.size()) {
			List<BabyBeanWithOtherInfor> babys = babysMap.get(classInfors.get(currentPositon).getId());
			if (babys != null) {
				for (BabyBeanWithOtherInfor bean : babys) {
					if (selectBabys.containsKey(bean.getId())) {
						counts++;
					}
				}
			}
		}
		return counts;
	}

	/**
	 * Both flags go back to true, meaning the next select-all press selects; the selection itself
	 * is untouched.
	 */
	private void resetSelectAll() {
		isquanxuan = true;
		isquanxuan2 = true;
		btn_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_yellow_normal));
	}

	/**
	 * 播放对话框进入的动画
	 */
	private void playAnimationTranslateIn() {
		
		// Slides the current page's bottom bar in only while it is hidden, so repeated calls while
		// it is shown do nothing.
		if(currentPositon >= 0 && currentPositon < classInfors.size()) {
			
			final String classid = classInfors.get(currentPositon).getId();
			
			if(viewMap.get(classid)!=null && viewMap.get(classid).view_bottom.getVisibility()==View.GONE) {
				
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_bottom_in_baby_signin);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation anim) {
						
						// The button is looked up at animation start and kept in btn_checked, so
						// later setCheckedCounts calls update this page's button.
						btn_checked = (Button) viewMap.get(classid).view_bottom.findViewById(R.id.activity_baby_sign_in_btn);
						if (mode == MODE_SIGN_IN) {
							btn_checked.setText(String.format(getString(R.string.t_signin_ui_9), countSelectedInCurrentClass()));
							btn_checked.setBackgroundResource(R.drawable.selector_btn_signin);
						} else {
							btn_checked.setText(String.format(getString(R.string.t_signin_ui_10), countSelectedInCurrentClass()));
							btn_checked.setBackgroundResource(R.drawable.selector_btn_signout);
						}
						viewMap.get(classid).view_bottom.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationEnd(Animation anim) {
						// The grid's lower spacer appears only after the slide finishes, with
						// avatar loading paused across that layout change.
						loadPic = false;
						viewMap.get(classid).view_gvbottom.setVisibility(View.VISIBLE);
						delayHandler.sendEmptyMessageDelayed(1,300);
					}
				});
				viewMap.get(classid).view_bottom.startAnimation(animation);
			}
		}
		
	}
	
	private void playAnimationTranslateOut() {
		
		// Reverse of playAnimationTranslateIn, only while the bar is shown; the spacer goes first,
		// the bar itself at the end, and avatar loading resumes directly at the end rather than
		// through delayHandler.
		if(currentPositon >= 0 && currentPositon < classInfors.size()) {
			
			final String classid = classInfors.get(currentPositon).getId();
			
			if(viewMap.get(classid)!=null && viewMap.get(classid).view_bottom.getVisibility()==View.VISIBLE) {
				
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_bottom_out_baby_signin);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation anim) {
						loadPic = false;
						viewMap.get(classid).view_gvbottom.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					@Override
					public void onAnimationEnd(Animation anim) {
						viewMap.get(classid).view_bottom.setVisibility(View.GONE);
						loadPic = true;
					}
				});
				viewMap.get(classid).view_bottom.startAnimation(animation);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// getItem returns null, so the clicked child is read from the tag_first tag that getView
		// stores, and the holder from the plain tag.
		Object firstTag = view.getTag(R.id.tag_first);
		Object holder = view.getTag();
		
		if(firstTag!=null && firstTag instanceof BabyBean
				&& holder!=null && holder instanceof BabysAdapter.ViewHolder) {
			
			BabyBeanWithOtherInfor bb = (BabyBeanWithOtherInfor) firstTag;
			BabysAdapter.ViewHolder vh = (BabysAdapter.ViewHolder) holder;
			
			// In sign-in mode only children not yet signed in toggle; tapping a signed-in child
			// does nothing.
			if(!bb.isSign() && mode == MODE_SIGN_IN){
				if (selectBabys.get(bb.getId()) == null) {
					playAnimationTranslateIn();
					// The bar animation starts before the put, but its label is filled in
					// onAnimationStart, and setCheckedCounts refreshes it at once when a bar
					// button is already known.
					selectBabys.put(bb.getId(), bb);
					vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
					setCheckedCounts();
					playAnimationScale(vh);
				} else {
					selectBabys.remove(bb.getId());
					vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_normal);
					setCheckedCounts();
					//判断是否需要收起底部view
					if(selectBabys.size()>0) {
						if(currentPositon >= 0 && currentPositon < classInfors.size()) {
							String classId = classInfors.get(currentPositon).getId();
							List<BabyBeanWithOtherInfor> allBabys = babysMap.get(classId);
							if(allBabys!=null){
								int counts = 0;
								for (BabyBeanWithOtherInfor babyBean : allBabys) {
									if(selectBabys.containsKey(babyBean.getId())){
										counts++;
										break;
									}
								}
								if(counts==0){
									playAnimationTranslateOut();
								}
							}
						}
					}else {
						playAnimationTranslateOut();
					}
				}
			}
			// In sign-out mode the grid lists signed-in children only, and those already signed
			// out do not toggle.
			if (!bb.isLogout() && mode == MODE_LOGOUT) {
				if (selectBabys.get(bb.getId()) == null) {
					playAnimationTranslateIn();
					selectBabys.put(bb.getId(), bb);
					vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
					setCheckedCounts();
					playAnimationScale(vh);
				} else {
					selectBabys.remove(bb.getId());
					vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_normal);
					setCheckedCounts();
					//判断是否需要收起底部view
					if(selectBabys.size()>0) {
						if(currentPositon >= 0 && currentPositon < classInfors.size()) {
							String classId = classInfors.get(currentPositon).getId();
							List<BabyBeanWithOtherInfor> allBabys = babysMap.get(classId);
							if(allBabys!=null){
								int counts = 0;
								for (BabyBeanWithOtherInfor babyBean : allBabys) {
									if(selectBabys.containsKey(babyBean.getId())){
										counts++;
										break;
									}
								}
								if(counts==0){
									playAnimationTranslateOut();
								}
							}
						}
					}else {
						playAnimationTranslateOut();
					}
				}
			}
		}
	}


	/**
	 * 播放缩放动画
	 * @param vh
	 */
	private void playAnimationScale(BabysAdapter.ViewHolder vh) {
		// Pulses the name between 0.85 and 1.1 and the avatar between 0.95 and 1.05, both after
		// 100 ms.
		ObjectAnimator nameAnim = Utils.getPulseAnimator(vh.name, 0.85f, 1.1f);
		nameAnim.setStartDelay(100);
		nameAnim.start();
		ObjectAnimator picAnim = Utils.getPulseAnimator(vh.head, 0.95f, 1.05f);
		picAnim.setStartDelay(100);
		picAnim.start();
	}
	
	/**
	 * 重置签到/未签到宝宝的状态
	 * @param classID
	 */
	public void resetSignInBabys(String classID, boolean checkBottomView) {
		
		// Rebuilds the signed-in list in place so the adapter holding it sees the change, and
		// counts signed-out and selected children in the same pass.
		List<BabyBeanWithOtherInfor> allBabys = babysMap.get(classID);
		List<BabyBeanWithOtherInfor> signInBabys = signInBabysMap.get(classID);
		
		if(allBabys!=null) {
			if(signInBabys==null) {
				// A missing list is created and registered before use, so later calls find the
				// same object.
				signInBabys = new ArrayList<BabyBeanWithOtherInfor>();;
				signInBabysMap.put(classID, signInBabys);
			}
			signInBabys.clear();
			
			int counts = 0;
			int signOutCounts = 0;
			for (BabyBeanWithOtherInfor babyBean : allBabys) {
				if(babyBean.isSign()) {
					signInBabys.add(babyBean);
				}
				if (babyBean.isLogout()) {
					signOutCounts++;
				}
				if(selectBabys.containsKey(babyBean.getId())) {
					counts ++;
				}
				
			}
			
			// Stored for initTopPromptText, which reads it when the mode is switched.
			signOutBabysMap.put(classID,signOutCounts);
			
			//判断底部布局显示情况
			if(checkBottomView && viewMap.get(classID)!=null) {
				
				if (counts > 0) {
					loadPic = false;
					viewMap.get(classID).view_gvbottom.setVisibility(View.VISIBLE);
					if (mode == MODE_SIGN_IN) {
						Button btn = (Button) viewMap.get(classID).view_bottom.findViewById(R.id.activity_baby_sign_in_btn);
						btn.setText(R.string.t_signin_ui_1);
						btn.setBackgroundResource(R.drawable.selector_btn_signin);
						viewMap.get(classID).view_bottom.setVisibility(View.VISIBLE);
					} else {
						Button btn = (Button) viewMap.get(classID).view_bottom.findViewById(R.id.activity_baby_sign_in_btn);
						btn.setText(R.string.t_signin_ui_7);
						btn.setBackgroundResource(R.drawable.selector_btn_signout);
						viewMap.get(classID).view_bottom.setVisibility(View.VISIBLE);
					}
					delayHandler.sendEmptyMessageDelayed(1, 300);
				} else {
					viewMap.get(classID).view_gvbottom.setVisibility(View.GONE);
					viewMap.get(classID).view_bottom.setVisibility(View.GONE);
				}
			}
			
			//刷新各种状态
			if (currentPositon < classInfors.size() && classID != null && !classID.equals(classInfors.get(currentPositon).getId())) {
				return;
			}
			//总人数
			tv_total.setText(String.format(getString(R.string.t_general_ui_71), allBabys.size()));
			// In sign-out mode, 20 children with 4 signed out give 20, 4 and 16.
			if(mode == 0){
				//已签数
				tv_send.setText(String.format(getString(R.string.t_signin_ui_2), signInBabys.size()));
				//待签数
				tv_nosend.setText(String.format(getString(R.string.t_signin_ui_3),(allBabys.size() - signInBabys.size())));
			}else{
				//已签数
				tv_send.setText(String.format(getString(R.string.t_signin_ui_4), signOutCounts));
				//待签数
				tv_nosend.setText(String.format(getString(R.string.t_signin_ui_5),(allBabys.size() - signOutCounts)));
			}
			
		}else {
			// A class without a loaded list blanks the counters.
			tv_total.setText(null);
			tv_send.setText(null);
			tv_nosend.setText(null);
		}
		
	}
	
	/**
	 * Grid adapter for one class; it holds the same list objects stored in babysMap and
	 * signInBabysMap, so those lists must be refilled in place rather than replaced.
	 */
	private class BabysAdapter extends BaseAdapter {
		
		private List<BabyBeanWithOtherInfor> babys;
		private List<BabyBeanWithOtherInfor> signBabys;
		private BabyBeanWithOtherInfor bb;
		
		public BabysAdapter(List<BabyBeanWithOtherInfor> babys, List<BabyBeanWithOtherInfor> signBabys) {
			super();
			this.babys = babys;
			this.signBabys = signBabys;
		}

		@Override
		public int getCount() {
			// Sign-in mode lists every child, sign-out mode only the signed-in children.
			int i = 0;
			if(mode==MODE_SIGN_IN) {
				if(babys!=null){
					i = babys.size();
				}
			}else {
				if(signBabys!=null){
					i = signBabys.size();
				}
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			// Items are not exposed here; onItemClick reads the child from the view tag instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			ViewHolder vh;
			// New cells are inflated once and given a fixed height of itemSize plus the name
			// height and avatar margin.
			if (view == null) {
				vh = new ViewHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_baby_sign_in_baby_item4, null);
				vh.iv_bkg = (ImageView) view.findViewById(R.id.view_baby_sign_in_baby_item_iv_bkg);
				vh.head = (ImageView) view.findViewById(R.id.view_baby_sign_in_baby_item_head_imageview);
				vh.state_left = (ImageView) view.findViewById(R.id.view_baby_sign_in_baby_item_state_imageview_left);
				vh.state_right = (ImageView) view.findViewById(R.id.view_baby_sign_in_baby_item_state_imageview_right);
				vh.name = (TextView) view.findViewById(R.id.view_baby_sign_in_baby_item_name_textview);
				view.setTag(vh);
				
				AbsListView.LayoutParams lpp = new AbsListView.LayoutParams(0, 0);
				lpp.width = -1;
				lpp.height = itemSize + (getResources().getDimensionPixelSize(R.dimen.commno_view_baby_name_height) + getResources().getDimensionPixelSize(R.dimen.commno_view_baby_avatar_margin));
				view.setLayoutParams(lpp);
				
			} else {
				vh = (ViewHolder) view.getTag();
			}
			
			if(mode==MODE_SIGN_IN) {
				// The list is picked by mode, the same choice getCount makes, so position stays in
				// range.
				this.bb = babys.get(position);
			}else {
				this.bb = signBabys.get(position);
			}
			
			// While loadPic is false the avatar is not set, so the cell keeps the image it already
			// shows.
			if(loadPic) {
				if (!StringUtils.isEmpty(bb.getThumb())) {
					// Avatars use the thumb URL with a size suffix and a query value from
					// StringUtils.makeToUpyunKey_thumb; an empty thumb shows the default avatar.
					AppContext.imageLoader.displayImage(bb.getThumb() + "!t150" + "?_upt="
							+StringUtils.makeToUpyunKey_thumb(bb.getThumb(), "!iOSAvator"), vh.head, AppContext.options_icon);
				}else {
					vh.head.setImageResource(R.drawable.avatar_default_big);
				}
			}
			
			vh.name.setText(bb.getName());
			
			// Sign-in mode states: signed out shows both marks, signed in shows the left mark,
			// selected shows only the checked box, and the rest get the empty box.
			if(mode==MODE_SIGN_IN){
				if(bb.isLogout()){
					vh.state_left.setVisibility(View.VISIBLE);
					vh.state_right.setVisibility(View.VISIBLE);
					vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
				}else if (bb.isSign()) {
					vh.state_right.setVisibility(View.GONE);
					vh.state_left.setVisibility(View.VISIBLE);
					vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
				}else if (selectBabys.get(bb.getId()) != null){
					vh.state_right.setVisibility(View.GONE);
					vh.state_left.setVisibility(View.GONE);
					vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
				} else {
					vh.state_right.setVisibility(View.GONE);
					vh.state_left.setVisibility(View.GONE);
					vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_normal);
				}
				
			}else{
                // Every child listed in sign-out mode is signed in, so the left mark always shows;
                // signed out adds the right mark, and selected or signed out checks the box.
                if(bb.isLogout()){
                    vh.state_left.setVisibility(View.VISIBLE);
                    vh.state_right.setVisibility(View.VISIBLE);
                    vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
                }else if (selectBabys.get(bb.getId()) != null){
                	Log.e("selectBabys.get(bb","bb.isLogout()=="+bb.getId());
                    vh.state_left.setVisibility(View.VISIBLE);
                    vh.state_right.setVisibility(View.GONE);
                    vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_checked);
                }else {
                    vh.state_left.setVisibility(View.VISIBLE);
                    vh.state_right.setVisibility(View.GONE);
					vh.iv_bkg.setImageResource(R.drawable.checkbox_yellow_normal);
                }
			}
			
			// Stores the bound child on the view for onItemClick, since getItem does not return
			// it.
			view.setTag(R.id.tag_first, bb);
			
			return view;
		}
		
		private class ViewHolder {
			public TextView name;
			public ImageView head;
			public ImageView state_left;
			public ImageView state_right;
			public ImageView iv_bkg;
		}
		
	}

	/**
	 * TYPE_REFRESH makes refreshUI end the pull-to-refresh animation; TYPE_NORMAL does not.
	 */
	public static final int TYPE_NORMAL = 0, TYPE_REFRESH = 1, TYPE_LOCAL = 2;
	
	/**
	 * @description 获取幼儿列表
	 * 
	 */
	private class GetBabyTask extends BaseTask<Void, Void, List<BabyBeanWithOtherInfor>>{
		
		private String classID;
		private int type;
		private List<BabyBeanWithOtherInfor> parseData = null;
		private String inputtime;
		
		public GetBabyTask(String classID, int type) {
			this.classID = classID;
			this.type = type;
			inputtime = DateTimeUtil.parseTime(System.currentTimeMillis());
		}
		
		@Override
		protected List<BabyBeanWithOtherInfor> doInBackground(Void... params) {
			// Runs off the UI thread; parseData stays null on any reply that is neither a success
			// nor the no-data message, and refreshUI treats null as a network error.
			loadDataFromNet();
			return parseData;
		}

		/** 从网络获得数据*/
		private void loadDataFromNet() {
			LogUtils.d(TAG, "从网络加载数据=====>");
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("token", AppContext.token);
			postParams.put("class", classID);
			postParams.put("userid",AppContext.teacherid);
			// Posts the token, class id and teacher id to lookSignUrl.
			String[] result = NetUtils.postRequest(BabySignInActivity.this, null,null, URLs.lookSignUrl,null,postParams,null, true);
			Log.e("aaaaaaaaaaaaa",result[0]);
			// On status IM_000 the body is parsed; a body with the no-data text gives an empty
			// list, which refreshUI shows as a class with no children.
			if("IM_000".equals(result[0])) {
				parseData = parserData(result[1]);
			}else if(!StringUtils.isEmpty(result[1])&&result[1].contains("没有数据")){
				parseData = new ArrayList<BabyBeanWithOtherInfor>();
			}
		}
		
		/** 解析请求的数据*/
		private List<BabyBeanWithOtherInfor> parserData(String result){
            closeLoadDialog();
            closeProgressLoadingDialog();

			List<BabyBeanWithOtherInfor> babys = null;
			// The reply's data array carries one object: counts, the comma-joined sign_in_baby and
			// sign_out_baby id lists, and the children under keys "0" to counts-1.
			Object data = JSON.parseObject(result).get("data");
			if(data instanceof JSONArray){
				JSONArray jArray = (JSONArray) data;
				if(jArray.size() > 0) {
					babys = new ArrayList<BabyBeanWithOtherInfor>();
					JSONObject dataObject = jArray.getJSONObject(0);
					int counts = dataObject.getIntValue("counts");
					String signInBaby = dataObject.getString("sign_in_baby");
					String[] signInBabyIds = null;
					if(signInBaby!=null) {
						// The id lists are sorted so binarySearch can test membership; both use
						// String order, so "12,3,7" sorts to 12, 3, 7 and a search for 7 still
						// hits.
						signInBabyIds = signInBaby.split(",");
						if (signInBabyIds!=null) {
							Arrays.sort(signInBabyIds);
						}
					}
					
					String signOutBaby = dataObject.getString("sign_out_baby");
					String[] signOutBabyIds = null;
					if(signOutBaby!=null) {
						signOutBabyIds = signOutBaby.split(",");
						if (signOutBabyIds!=null) {
							Arrays.sort(signOutBabyIds);
						}
					}
					
					// Keys that are missing or not objects are skipped, so the result can hold
					// fewer than counts children.
					for (int i = 0; i < counts; i++) {
						data = dataObject.get(""+i);
						if(data instanceof JSONObject){
							JSONObject babyObject = (JSONObject) data;
							BabyBeanWithOtherInfor bb = new BabyBeanWithOtherInfor();
							bb.setId(babyObject.getString("id"));
							bb.setName(babyObject.getString("title"));
							bb.setThumb(babyObject.getString("thumb"));
							if(signInBabyIds!=null) {
								if(Arrays.binarySearch(signInBabyIds, bb.getId()) >= 0) {
									bb.setSign(true);
								}
							}
							
							if(signOutBabyIds!=null) {
								if(Arrays.binarySearch(signOutBabyIds, bb.getId()) >= 0) {
									bb.setLogout(true);
								}
							}
							
							babys.add(bb);
						}
					}
					
					// If GroupedStringUtil.srot2 throws, the exception is printed and the list is
					// returned in its current order.
					try {
						GroupedStringUtil.srot2(babys);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Returns null when data is not an array or is empty.
			return babys;
		}

		@Override
		protected void onPostExecute(List<BabyBeanWithOtherInfor> result) {
			super.onPostExecute(result);
			closeLoadDialog();
            closeProgressLoadingDialog();

			Log.e("wwwwwwwww","wwwwwwwww");
			refreshUI(result);
		}
		
		/**
		 * @effect 刷新界面
		 */
		private synchronized void refreshUI(List<BabyBeanWithOtherInfor> result) {
			// Runs on the UI thread after the fetch; cvh is null when the class page has not been
			// built.
			ClassViewHolder cvh = viewMap.get(classID);
			if (type == TYPE_REFRESH&&cvh!=null) {
				cvh.gv.onRefreshComplete();
			}
			
			if(result!=null){
				if(result.size()>0){
					
					fl_prompt.setVisibility(View.GONE);
					
					List<BabyBeanWithOtherInfor> babys = babysMap.get(classID);
					// A reply that comes before the class's page leaves the list for instantiateItem.
					if(babys==null){
						babys = new ArrayList<BabyBeanWithOtherInfor>();
						babysMap.put(classID, babys);
					}
					// Refilled in place rather than replaced, since a BabysAdapter may already
					// hold this list.
					babys.clear();
					babys.addAll(result);
					
					// false leaves the bottom bar alone here; only the lists and, for the shown
					// class, the header are updated.
					resetSignInBabys(classID, false);
					
					BabysAdapter adapter = adapterMap.get(classID);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					
					if(cvh!=null){
						cvh.errorView.setVisibility(View.INVISIBLE);
						cvh.progressView.setVisibility(View.INVISIBLE);
						cvh.gv.setAdapter(adapter);
					}
					
				}else {
					//班级没有宝宝
					if(cvh!=null){
						cvh.progressView.setVisibility(View.INVISIBLE);
					}
					// An empty class shows the prompt and sets every counter to 0.
					fl_prompt.setVisibility(View.VISIBLE);
					tv_prompt.setText(getResources().getString(R.string.t_general_msg_47));
					
					//总人数
					if (mode == MODE_SIGN_IN) {
						int num = 0;
						tv_total.setText(String.format(getString(R.string.t_general_ui_71), num));
						//已签数
						tv_send.setText(String.format(getString(R.string.t_signin_ui_2), num));
						//待签数
						tv_nosend.setText(String.format(getString(R.string.t_signin_ui_3), num));
					} else {
						int num = 0;
						tv_total.setText(String.format(getString(R.string.t_general_ui_71), num));
						//已签数
						tv_send.setText(String.format(getString(R.string.t_signin_ui_4), num));
						//待签数
						tv_nosend.setText(String.format(getString(R.string.t_signin_ui_5), num));
					}
					BabysAdapter adapter = adapterMap.get(classID);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					
				}
			}else{
				
				// A null result means the request or the parse failed: the counters are blanked
				// and a network-error message shows in the bottom area.
				tv_total.setText(null);
				tv_send.setText(null);
				tv_nosend.setText(null);
				
				if(cvh!=null){
					cvh.errorView.setVisibility(View.INVISIBLE);
					cvh.progressView.setVisibility(View.INVISIBLE);
					Crouton.cancelAllCroutons();
					Crouton.showText(BabySignInActivity.this, getString(R.string.net_error), Style.INFO,R.id.activity_baby_sign_in_rootbottom);
				}else{
					Crouton.cancelAllCroutons();
					Crouton.showText(BabySignInActivity.this, getString(R.string.net_error), Style.INFO,R.id.activity_baby_sign_in_rootbottom);
				}
			}
		}
	}
	
	
	/**
	 * @description 登入登出
	 * 
	 */
	private class SignInTask extends BaseTask<String, Void, String[]>{
		
		private String classID;
		private String signOutBaby;
		private String signInBaby;

		@Override
		protected String[] doInBackground(String... params) {
			// Arguments are positional: token, class id, sign-in count, sign-in ids, sign-out
			// count, sign-out ids, head count and a type string; null slots are left out of the
			// request.
			String token = params[0];
			classID = params[1];
			String signInCount = params[2];
			signInBaby = params[3];

			String signOutCount = params[4];
			signOutBaby = params[5];

			String headCount = params[6];
			String type = params[7];
			
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("token", token);
			param.put("userid",AppContext.teacherid);
			param.put("school_id",AppContext.school_id);
			if(classID!=null){
				param.put("class", classID);
			}
			if(signInCount!=null){
				param.put("sign_in_count", signInCount);
			}
			if(signInBaby!=null){
				param.put("sign_in_baby", signInBaby);
				// type is signin when sign-in ids are given and signout when sign-out ids are
				// given; the signout put comes later, so it would win if both were set.
				param.put("type", "signin");
			}
			if(signOutCount!=null){
				param.put("sign_out_count", signOutCount);
			}
			if(signOutBaby!=null){
				param.put("type", "signout");
				param.put("sign_out_baby", signOutBaby);
			}
			if (headCount!=null) {
				param.put("head_count", headCount);
			}
			return NetUtils.postRequest(BabySignInActivity.this, null,null, URLs.signMethodUrl,null,param,null, false);
		}
		
		public SignInTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog cannot be dismissed while the request runs.
			mLoadingDialog.setCancelable(false);
			showLoadDialog();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			
			closeLoadDialog();
			// result[2] is parsed as JSON, and responseStatus 1001 is handled as success.
			if(result[2] != null){
				JSONObject dataObject = JSONObject.parseObject(result[2]).getJSONObject("data");
				List<BabyBeanWithOtherInfor> babys = babysMap.get(classID);
				if(dataObject.getIntValue("responseStatus") == 1001) {
					//将操作成功的结果进行缓存,签到与签退状态
					if (signInBaby != null && babys != null) {
						// Each sent id is marked signed in locally and removed from the selection;
						// the list also holds children already signed in, which changes nothing
						// for them.
						String[] signInB = signInBaby.split(",");
						if (signInB != null) {
							if (signInB.length > 0) {
								List<String> lists = Arrays.asList(signInB);
								for (BabyBeanWithOtherInfor bean : babys) {
									if (lists.contains(bean.getId())) {
										bean.setSign(true);
										selectBabys.remove(bean.getId());
									}
								}
							}
						}
					}
					if (signOutBaby != null && babys != null) {
						String[] signOutB = signOutBaby.split(",");
						if (signOutB != null) {
							if (signOutB.length > 0) {
								List<String> lists = Arrays.asList(signOutB);
								for (BabyBeanWithOtherInfor bean : babys) {
									if (lists.contains(bean.getId())) {
										bean.setLogout(true);
										selectBabys.remove(bean.getId());
									}
								}
							}
						}
					}
					resetSelectAll();
				}
				// The server's responseMsg is shown whether or not the status was 1001.
				String responseMSG = dataObject.getString("responseMsg");
				if(responseMSG!=null) {
					Crouton.cancelAllCroutons();
					Crouton.showText(BabySignInActivity.this, responseMSG, Style.INFO,R.id.activity_baby_sign_in_rootbottom);
				}
			}else{
				// Without a JSON body, result[1] is shown as the message.
				if(result[1] != null){
					Crouton.cancelAllCroutons();
					Crouton.showText(BabySignInActivity.this, result[1], Style.INFO,R.id.activity_baby_sign_in_rootbottom);
				}
			}
			
			
			BabysAdapter adapter = adapterMap.get(classID);
			//更新签到/未签宝宝数据
			resetSignInBabys(classID, true);
			if(adapter!=null){
				// The grid is redrawn with avatar loading paused for 300 ms.
				loadPic = false;
				adapter.notifyDataSetChanged();
				delayHandler.sendEmptyMessageDelayed(1, 300);
			}
			
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// Reloads the current class by index into AppContext.classInfos; initView copied that list
		// into classInfors, so both name the same class while it is unchanged.
		if(AppContext.classInfos!=null && currentPositon >= 0 &&currentPositon < AppContext.classInfos.size()) {
			GetBabyTask gbt = new GetBabyTask(AppContext.classInfos.get(currentPositon).getId(), TYPE_REFRESH);
			gbt.start();
		}
	}
	
	/**
	 * Builds one page per class; the data, adapter and view holder of each page are kept in maps
	 * keyed by class id, so a page rebuilt after destroyItem reuses its data and adapter.
	 */
	private class ClassPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the maps keep the class's lists, adapter and holder.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return classInfors!=null?classInfors.size():0;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(View container, int position) {
			
			View classLayout = getLayoutInflater().inflate(R.layout.view_class_layout, null);
			ClassViewHolder cvh = new ClassViewHolder();
			cvh.gv = (PullToRefreshGridView) classLayout.findViewById(R.id.view_class_layout_babys_gridview);
			cvh.view_bottom = classLayout.findViewById(R.id.view_class_layout_babys_bottom);
			cvh.view_gvbottom = classLayout.findViewById(R.id.view_class_layout_babys_gvbottom);
			// The bottom bar and spacer start hidden; a selection or resetSignInBabys shows them.
			cvh.view_bottom.setVisibility(View.GONE);
			cvh.view_gvbottom.setVisibility(View.GONE);

			((ViewPager) container).addView(classLayout,0);
			String classID = classInfors.get(position).getId();
			List<BabyBeanWithOtherInfor> babys = babysMap.get(classID);
			// The list is created here if no reply has arrived yet, so the adapter and a later
			// refreshUI share the same object.
			if(babys==null){
				babys = new ArrayList<BabyBeanWithOtherInfor>();
				babysMap.put(classID, babys);
			}
			
			// resetSignInBabys runs only when the signed-in list is first created; at that point
			// viewMap does not yet hold this page's holder.
			List<BabyBeanWithOtherInfor> signBabys = signInBabysMap.get(classID);
			if(signBabys==null){
				signBabys = new ArrayList<BabyBeanWithOtherInfor>();
				signInBabysMap.put(classID, signBabys);
				//初始化签到/未签到宝宝
				resetSignInBabys(classID, true);
			}

			BabysAdapter adapter = adapterMap.get(classID);
			if(adapter==null){
				adapter = new BabysAdapter(babys, signBabys);
			}
			cvh.gv.setAdapter(adapter);
			cvh.gv.setOnItemClickListener(BabySignInActivity.this);
			cvh.gv.setOnScrollListener(AppContext.mPauseOnScrollListener);
			// The grid's inner view carries the bottom bar as its tag.
			cvh.gv.getRefreshableView().setTag(cvh.view_bottom);
			cvh.gv.setOnRefreshListener(BabySignInActivity.this);
			classLayout.findViewById(R.id.activity_baby_sign_in_btn).setOnClickListener(BabySignInActivity.this);
			
			adapterMap.put(classID, adapter);
			
			cvh.progressView = classLayout.findViewById(R.id.view_class_layout_progress_view);
			cvh.errorView = classLayout.findViewById(R.id.view_class_layout_error_view);
			cvh.errorMessage = (TextView) classLayout.findViewById(R.id.view_class_layout_progress_error_message);
			cvh.reloadButton = (Button) classLayout.findViewById(R.id.view_class_layout_progress_reload_button);
			
			classLayout.setTag(cvh);
			Log.e("babys.size()",babys.size()+"");
			// An empty list means the data is still loading, so the progress view shows until
			// refreshUI hides it.
			if(babys.size()==0){
				cvh.progressView.setVisibility(View.VISIBLE);
				cvh.errorView.setVisibility(View.INVISIBLE);
			}else{
				cvh.progressView.setVisibility(View.INVISIBLE);
				cvh.errorView.setVisibility(View.INVISIBLE);
			}
			
			// Registered last, after every holder field is set, and replacing any holder from an
			// earlier build of this page.
			viewMap.put(classID, cvh);
			
			return classLayout;
		}
		
	}
	
	public static final int NODATAINT = 1131;
	
}
