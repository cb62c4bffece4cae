/*
 * Lets a teacher record one child's day in six categories (diet, water, sleep, bowel, temperature,
 * mood), each with three options, add a note, and post it, or shows an already submitted day
 * read-only. fillData reads the "baby" and "isCommit" extras: edit mode loads today's draft from
 * BabyStateDao, while commit mode starts GetCommentsDayInfos, which uses a submitted local record
 * or asks the server. The list picks the category held in currentSelectState, and the three tiles
 * show and set its option in the shared mBabyState. Sending runs sendData, which marks the state
 * as sent and stores it; onStop saves unsent drafts, and finish reports a successful send to the
 * caller.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.kind.child.view.crouton.Crouton;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.BabyBean;
import cc.ixvaVia.childTeacher.bean.BabyState;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.BabyStateDao;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DisplayUtil;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.util.TimeUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝状态
 */
public class ChildStateActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String	TAG						= "<ChildStateActivity>";

	
	/**
	 * Category labels, one per list row; the index is the same kind index used by
	 * mBabyState.getState, statesItem, stateRes and the dinner…mood send order.
	 */
	protected static final String[] states = {
		"饮食", "饮水", "睡眠", "大便", "体温", "情绪"
	};
	
	/**
	 * Option labels indexed [kind][option]; option is the 0..2 value stored in mBabyState and is
	 * sent to the server as option + 1.
	 */
	protected static final String[][] statesItem = {
		{"吃的很多", "吃的很好", "吃的很少"}, {"爱喝水", "正常量", "喝的少"}, {"睡得很好", "没有睡觉", "睡得较少"}, {"一次", "没有", "坏肚子"}, {"正常", "发烧", "偏低"}, {"开心", "低落", "烦躁"}
	};
	
	/**
	 * Tile drawables indexed [kind][option] in the same layout as statesItem, so the image and the
	 * label on a tile always come from the same cell.
	 */
	protected static final int[][] stateRes = {
		{R.drawable.dinner_state3, R.drawable.dinner_state2, R.drawable.dinner_state1}, {R.drawable.water_state3, R.drawable.water_state2, R.drawable.water_state1}, {R.drawable.sleep_state3, R.drawable.sleep_state2, R.drawable.sleep_state1}, {R.drawable.shit_state2, R.drawable.shit_state3, R.drawable.shit_state1}, {R.drawable.tw_state2, R.drawable.tw_state1, R.drawable.tw_state3}, {R.drawable.mood_state2, R.drawable.mood_state1, R.drawable.mood_state3}
	};

	/**
	 * Kept so the inner tasks and Runnables can pass the Activity as a Context without qualifying
	 * this.
	 */
	private Activity			activity				= this;

	/**
	 * Progress banner shared by both tasks; each cancels any banner still showing before it shows
	 * a new one, so at most one is tracked.
	 */
	private Crouton				mCrouton;
	/**
	 * Overlay made visible while a request runs; its click is consumed by an empty case in
	 * onClick, so taps do not reach the controls beneath it.
	 */
	private View				hide;

	private Button				leftButton;
	private ImageView			childHead;
	private TextView			childName;
	private RelativeLayout		childstate1root;
	private RelativeLayout		childstate2root;
	private RelativeLayout		childstate3root;

	private ImageView			childstate1ImageView;
	private ImageView			childstate2ImageView;
	private ImageView			childstate3ImageView;
	private RandomRotateTextView			childState1Textview;
	private RandomRotateTextView			childState2Textview;
	private RandomRotateTextView			childState3Textview;

	private EditText			contentEditText;
	private BabyBean			mBabyBean;
	private Button				btn_send;
	private ChildStateAdapter	adapter;
	/**
	 * The single state being viewed or edited; the adapter, the tiles, onStop and both tasks all
	 * read or replace this object.
	 */
	private BabyState			mBabyState;
	/**
	 * True when opened to view the submitted day; it chooses the loader in fillData and stops
	 * finish from returning a refresh result.
	 */
	private boolean				isCommit;

	private ListView			childStateListView;
	/**
	 * Index 0..5 of the selected category row; it picks which stateRes/statesItem row the three
	 * tiles show and which state a tile click changes.
	 */
	private int					currentSelectState		= 0;

	/**
	 * Binds the views, gives each tile label a random tilt and attaches the list adapter; no data
	 * is read here.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_child_state);
		childHead = (ImageView) findViewById(R.id.activity_child_state_roundRectImageView);
		childName = (TextView) findViewById(R.id.activity_child_state_name_textview);
		childstate1root = (RelativeLayout) findViewById(R.id.activity_child_state_state1);
		childstate2root = (RelativeLayout) findViewById(R.id.activity_child_state_state2);
		childstate3root = (RelativeLayout) findViewById(R.id.activity_child_state_state3);
		childstate1ImageView = (ImageView) findViewById(R.id.activity_child_state_state1_imageview);
		childstate2ImageView = (ImageView) findViewById(R.id.activity_child_state_state2_imageview);
		childstate3ImageView = (ImageView) findViewById(R.id.activity_child_state_state3_imageview);
		childState1Textview = (RandomRotateTextView) findViewById(R.id.activity_child_state_state1_textview);
		childState2Textview = (RandomRotateTextView) findViewById(R.id.activity_child_state_state2_textview);
		childState3Textview = (RandomRotateTextView) findViewById(R.id.activity_child_state_state3_textview);
		
		// Seeded from the clock; the same three steps are repeated in onItemClick so the tiles are
		// tilted afresh on each category change.
		Random r = new Random(System.currentTimeMillis());
		// nextInt() may be negative, so the remainder is in -10..10 and 5 minus it lands in
		// -5..15; the clamps keep it in -5..5. Example: a remainder of -3 gives 8, clamped to 5,
		// while 7 gives -2.
		int rValue = 5 - r.nextInt() % 11;
		if (rValue < -5) {
			rValue = -5;
		}
		if (rValue > 5) {
			rValue = 5;
		}
		childState1Textview.setmRotate(rValue);
		rValue = 5 - r.nextInt() % 11;
		if (rValue < -5) {
			rValue = -5;
		}
		if (rValue > 5) {
			rValue = 5;
		}
		childState2Textview.setmRotate(rValue);
		rValue = 5 - r.nextInt() % 11;
		if (rValue < -5) {
			rValue = -5;
		}
		if (rValue > 5) {
			rValue = 5;
		}
		childState3Textview.setmRotate(rValue);
		
		childStateListView = (ListView) findViewById(R.id.activity_child_state_state_listview);
		contentEditText = (EditText) findViewById(R.id.activity_child_state_state_content_textview);
		// The adapter reads mBabyState in getView, so fillData must set mBabyState before the list
		// draws its rows.
		adapter = new ChildStateAdapter();
		childStateListView.setAdapter(adapter);

		leftButton = (Button) findViewById(R.id.view_title_bar_left_button);
		leftButton.setVisibility(View.VISIBLE);
		hide = findViewById(R.id.activity_child_state_hide);
		findViewById(R.id.view_title_bar_right_button).setVisibility(
				View.INVISIBLE);

		btn_send = (Button) findViewById(R.id.activity_child_state_state_sent_button);
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		childStateListView.setOnItemClickListener(this);
		childstate1root.setOnClickListener(this);
		childstate2root.setOnClickListener(this);
		childstate3root.setOnClickListener(this);
		hide.setOnClickListener(this);
	}

	/**
	 * Without a "baby" extra nothing is filled in and mBabyState stays null.
	 */
	@Override
	protected void fillData() {
		super.fillData();
		mBabyBean = (BabyBean) getIntent().getSerializableExtra("baby");
		if (mBabyBean != null) {
			childName.setText(mBabyBean.getName());
			if (!StringUtils.isEmpty(mBabyBean.getThumb())) {
				AppContext.imageLoader.displayImage(mBabyBean.getThumb() + "?_upt=" + StringUtils.makeToUpyunKey(mBabyBean.getThumb()),
						childHead, AppContext.options_icon);
			} else {
				childHead.setImageResource(R.drawable.avatar_default_big);
			}
			TextView tv = (TextView) findViewById(R.id.view_title_bar_title_textview);
			tv.setText(mBabyBean.getName() + "的状态");

			// In commit mode an empty BabyState is assigned first, so the adapter and onStop have
			// an object to read while GetCommentsDayInfos runs.
			isCommit = getIntent().getBooleanExtra("isCommit", false);
			if (isCommit) {
				mBabyState = new BabyState();
				new GetCommentsDayInfos().start();
			} else {
				// 获取宝贝当天的状态
				mBabyState = BabyStateDao.getInstance()
						.query(mBabyBean.getId(),
								TimeUtils.getDayTime(System.currentTimeMillis())
										+ "");
				if (mBabyState != null) {
					LogUtils.d(TAG, "mBabyStat----->"
							+ mBabyState.toString());
					if (!StringUtils.isEmpty(mBabyState.getTea_info())) {
						contentEditText.setText(mBabyState.getTea_info());
					}
				} else {
					mBabyState = new BabyState();
				}
				// Draws the tiles for the first category (diet) with whatever option the loaded
				// state holds.
				resetChildState(currentSelectState,
						mBabyState.getState(currentSelectState));
			}

		}

	}

	/**
	 * Saves the unsent edit under today's day key whenever the screen stops, so leaving and
	 * returning keeps the choices; a sent state is not overwritten.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!mBabyState.isSend()) {
			mBabyState.setBabyID(mBabyBean.getId());
			// An empty note field does not clear a note already held in the state.
			if (!StringUtils.isEmpty(contentEditText.getText().toString())) {
				mBabyState.setTea_info(contentEditText.getText().toString());
			}
			BabyStateDao.getInstance().update(
					mBabyBean.getId(), mBabyState,
					TimeUtils.getDayTime(System.currentTimeMillis())
							+ "");
		}
	}

	/**
	 * Result code 910 with "bid" and "isRefresh" is set only in edit mode after a successful send,
	 * so the caller refreshes just that child.
	 */
	@Override
	public void finish() {
		if (!isCommit && mBabyBean != null && mBabyState != null
				&& mBabyState.isSend()) {
			Intent intent = new Intent();
			intent.putExtra("bid", mBabyBean.getId());
			intent.putExtra("isRefresh", true);
			setResult(910, intent);
		}
		super.finish();
	}

	/**
	 * For each tile click the option index written depends on the kind, matching how
	 * resetChildState lays out the tiles.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.view_title_bar_left_button:
				this.finish();
				break;
			// For diet, water and bowel (kinds 0, 1, 3) tile 1 shows option 0; for sleep,
			// temperature and mood the first two options are swapped, so tile 1 shows option 1.
			case R.id.activity_child_state_state1: // 第1个情绪RelativeLayout
				if (currentSelectState == 0 || currentSelectState == 1 || currentSelectState == 3) {
					resetChildState(currentSelectState, 0);
					mBabyState.setState(currentSelectState, 0);
				} else {
					resetChildState(currentSelectState, 1);
					mBabyState.setState(currentSelectState, 1);
				}
				// Refreshes the list so the selected row's option text follows the new choice.
				adapter.notifyDataSetChanged();
				break;
			case R.id.activity_child_state_state2: // 第2个情绪RelativeLayout
				if (currentSelectState == 0 || currentSelectState == 1 || currentSelectState == 3) {
					resetChildState(currentSelectState, 1);
					mBabyState.setState(currentSelectState, 1);
				} else {
					resetChildState(currentSelectState, 0);
					mBabyState.setState(currentSelectState, 0);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.activity_child_state_state3:// 第3个情绪RelativeLayout
				// Temperature (kind 4) has its third tile hidden in edit mode, so a click there is
				// ignored and the temperature option stays 0 or 1.
				if (currentSelectState != 4) {
					resetChildState(currentSelectState, 2);
					mBabyState.setState(currentSelectState, 2);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.activity_child_state_state_sent_button:// 发送
				// The note is stored in the state even when empty, while the request sends "" for
				// it.
				String content = contentEditText.getText().toString();
				HashMap<String, String> netParams = new HashMap<String, String>();
				if (!StringUtils.isEmpty(content)) {
					netParams.put("tea_info",content);
				} else {
					netParams.put("tea_info","");
				}
				mBabyState.setTea_info(content);
				mBabyState.setBabyID(mBabyBean.getId());

				netParams.put("d_ids", AppContext.d_ids);
				netParams.put("token", AppContext.token);
				netParams.put("babyid", mBabyBean.getId());
				netParams.put("class_id", mBabyBean.getClassID());
				// Each category is sent as option + 1, so the server receives 1..3;
				// GetCommentsDayInfos subtracts 1 when reading it back.
				netParams.put("dinner",
						(mBabyState.getState(0) + 1) + "");
				netParams.put("water",
						(mBabyState.getState(1) + 1) + "");
				netParams.put("sleep",
						(mBabyState.getState(2) + 1) + "");
				netParams.put("shit",
						(mBabyState.getState(3) + 1) + "");
				netParams.put("tw",
						(mBabyState.getState(4) + 1) + "");
				netParams.put("mood",
						(mBabyState.getState(5) + 1) + "");

				// fillContent runs after the six category values are in netParams, because it
				// reads them to build the summary sentence sent as "content".
				String riping = fillContent(content,netParams);
				netParams.put("content", riping);
				new sendData().execute(netParams);

				break;
			case R.id.activity_child_state_hide:
				break;
		}
	}

	/**
	 * Builds the summary sentence by appending the note to a template and replacing the English
	 * placeholder words with phrases chosen from the 1..3 values in netParams.
	 */
	private String fillContent(String tea_info,HashMap<String,String> netParams) {
		String content = "babyname宝宝今天一天mood，吃饭dinner，water，sleep，体温tw，shit。";
		if (!StringUtils.isEmpty(tea_info)) {
			content += tea_info;
		}
		// An empty child name falls back to a generic word for baby.
		if (!StringUtils.isEmpty(mBabyBean.getName())) {
			content = content.replace("babyname", mBabyBean.getName());
		} else {
			content = content.replace("babyname", "宝宝");
		}
		
		// Only the six category keys are parsed as integers; other keys such as token or babyid
		// are skipped. Example: dinner "1" replaces "dinner" with 吃的很多.
		for (String key : netParams.keySet()) {
			String value = netParams.get(key);
			if ("dinner".equals(key)) {
				switch (Integer.parseInt(value)) {
				case 1:
					content = content.replace("dinner", "吃的很多");
					break;
				case 2:
					content = content.replace("dinner", "吃的很好");
					break;
				case 3:
					content = content.replace("dinner", "吃的较少");
					break;
				}
			} else if ("water".equals(key)) {
				switch (Integer.parseInt(value)) {
				case 1:
					content = content.replace("water", "爱喝水");
					break;
				case 2:
					content = content.replace("water", "饮水正常量");
					break;
				case 3:
					content = content.replace("water", "喝水较少");
					break;
				}
			} else if ("sleep".equals(key)) {
				switch (Integer.parseInt(value)) {
				case 1:
					content = content.replace("sleep", "睡的很好");
					break;
				case 2:
					content = content.replace("sleep", "没有睡觉");
					break;
				case 3:
					content = content.replace("sleep", "睡的较少");
					break;
				}
			} else if ("shit".equals(key)) {
				switch (Integer.parseInt(value)) {
				case 1:
					content = content.replace("shit", "大便正常");
					break;
				case 2:
					content = content.replace("shit", "没有大便");
					break;
				case 3:
					content = content.replace("shit", "拉肚子啦");
					break;
				}
			} else if ("tw".equals(key)) {
				// Only values 1 and 2 are handled for temperature, since the editor never lets it
				// reach option 2.
				switch (Integer.parseInt(value)) {
				case 1:
					content = content.replace("tw", "正常");
					break;
				case 2:
					content = content.replace("tw", "有一点高");
					break;
				}

			} else if ("mood".equals(key)) {
				switch (Integer.parseInt(value)) {
				case 1:
					content = content.replace("mood", "很开心");
					break;
				case 2:
					content = content.replace("mood", "有些低落");
					break;
				case 3:
					content = content.replace("mood", "有些烦躁");
					break;
				}
			}
		}
		return content;
	}

	/**
	 * Stretches the chosen tile's root and image to fill their parent and pins the label to the
	 * bottom centre, used only for the single tile shown in read-only mode.
	 */
	private void refreshView(RelativeLayout rl,ImageView iv,TextView tv){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,	RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params_iv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,	RelativeLayout.LayoutParams.MATCH_PARENT);
		params_iv.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_iv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iv.setLayoutParams(params_iv);		
		
		// The label box is 220x90 dp with text size 20 when the ispad resource is true, and 120x60
		// dp otherwise.
		if(getResources().getBoolean(R.bool.ispad)){
			RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(activity, 220),DisplayUtil.dip2px(activity, 90));
			params_tv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params_tv.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tv.setLayoutParams(params_tv);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(20);
		}else{
			RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(activity, 120),DisplayUtil.dip2px(activity, 60));
			params_tv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params_tv.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tv.setLayoutParams(params_tv);
			tv.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * Draws the three tiles for category kind with option what selected; what outside 0..2 returns
	 * without changing anything.
	 */
	public void resetChildState(int kind, int what) {
		if (what < 0 || what > 2) {
			return;
		}
		// Once the state is sent, all tiles are hidden and only the tile at index what is shown
		// and enlarged; here tile n shows option n for every kind.
		if (mBabyState != null && mBabyState.isSend()) {// 已经提交信息，只能查看
			childstate1ImageView.setImageResource(stateRes[kind][0]);
			childstate2ImageView.setImageResource(stateRes[kind][1]);
			childstate3ImageView.setImageResource(stateRes[kind][2]);
			childState1Textview.setText(statesItem[kind][0]);
			childState2Textview.setText(statesItem[kind][1]);
			childState3Textview.setText(statesItem[kind][2]);
			// Everything is hidden first so a tile shown for an earlier category does not stay
			// visible.
			childstate1ImageView.setVisibility(View.GONE);
			childstate2ImageView.setVisibility(View.GONE);
			childstate3ImageView.setVisibility(View.GONE);
			childState1Textview.setVisibility(View.GONE);
			childState2Textview.setVisibility(View.GONE);
			childState3Textview.setVisibility(View.GONE);

			if (what == 0) {
				childstate1ImageView.setAlpha(255);
					childState1Textview.setSelect(true);
					refreshView(childstate1root, childstate1ImageView, childState1Textview);
					childstate1ImageView.setVisibility(View.VISIBLE);
					childState1Textview.setVisibility(View.VISIBLE);
			} else if (what == 1) {
				childstate2ImageView.setAlpha(255);
					childState2Textview.setSelect(true);
					refreshView(childstate2root, childstate2ImageView, childState2Textview);
					childstate2ImageView.setVisibility(View.VISIBLE);
					childState2Textview.setVisibility(View.VISIBLE);
			} else if (what == 2) {
				childstate3ImageView.setAlpha(255);
					childState3Textview.setSelect(true);
					refreshView(childstate3root, childstate3ImageView, childState3Textview);
					childstate3ImageView.setVisibility(View.VISIBLE);
					childState3Textview.setVisibility(View.VISIBLE);
			}

		} else {
			// Editable mode: the selected tile gets full alpha 255 and the others 102, so the
			// current choice stands out.
			if(kind == 0 || kind == 1 || kind == 3){
				childstate3ImageView.setVisibility(View.VISIBLE);
				childState3Textview.setVisibility(View.VISIBLE);
				childstate1ImageView
						.setImageResource(stateRes[kind][0]);
				childstate2ImageView
						.setImageResource(stateRes[kind][1]);
				childstate3ImageView
						.setImageResource(stateRes[kind][2]);
				childState1Textview.setText(statesItem[kind][0]);
				childState2Textview.setText(statesItem[kind][1]);
				childState3Textview.setText(statesItem[kind][2]);
				if (what == 0) {
					childstate1ImageView.setAlpha(255);
					childstate2ImageView.setAlpha(102);
					childstate3ImageView.setAlpha(102);
					childState1Textview.setSelect(true);
					childState2Textview.setSelect(false);
					childState3Textview.setSelect(false);
				} else if (what == 1) {
					childstate1ImageView.setAlpha(102);
					childstate2ImageView.setAlpha(255);
					childstate3ImageView.setAlpha(102);
					childState1Textview.setSelect(false);
					childState2Textview.setSelect(true);
					childState3Textview.setSelect(false);
				} else if (what == 2) {
					childstate1ImageView.setAlpha(102);
					childstate2ImageView.setAlpha(102);
					childstate3ImageView.setAlpha(255);
					childState1Textview.setSelect(false);
					childState2Textview.setSelect(false);
					childState3Textview.setSelect(true);
				}
			}else{
				// Temperature has only two options in use, so its third tile is made invisible;
				// every other kind shows it again.
				if (kind == 4) {
					childstate3ImageView.setVisibility(View.INVISIBLE);
					childState3Textview.setVisibility(View.INVISIBLE);
				} else {
					childstate3ImageView.setVisibility(View.VISIBLE);
					childState3Textview.setVisibility(View.VISIBLE);
				}

				// Same drawing with tiles 1 and 2 swapped: option 0 goes on tile 2 and option 1 on
				// tile 1, which is why onClick maps these two tiles the other way for these kinds.
				childstate2ImageView
						.setImageResource(stateRes[kind][0]);
				childstate1ImageView
						.setImageResource(stateRes[kind][1]);
				childstate3ImageView
						.setImageResource(stateRes[kind][2]);
				childState2Textview.setText(statesItem[kind][0]);
				childState1Textview.setText(statesItem[kind][1]);
				childState3Textview.setText(statesItem[kind][2]);
				if (what == 0) {
					childstate2ImageView.setAlpha(255);
					childstate1ImageView.setAlpha(102);
					childstate3ImageView.setAlpha(102);
					childState2Textview.setSelect(true);
					childState1Textview.setSelect(false);
					childState3Textview.setSelect(false);
				} else if (what == 1) {
					childstate2ImageView.setAlpha(102);
					childstate1ImageView.setAlpha(255);
					childstate3ImageView.setAlpha(102);
					childState2Textview.setSelect(false);
					childState1Textview.setSelect(true);
					childState3Textview.setSelect(false);
				} else if (what == 2) {
					childstate2ImageView.setAlpha(102);
					childstate1ImageView.setAlpha(102);
					childstate3ImageView.setAlpha(255);
					childState2Textview.setSelect(false);
					childState1Textview.setSelect(false);
					childState3Textview.setSelect(true);
				}
			}
		}
	}

	/**
	 * Six rows, one per category; getItem and getItemId are not used, and each row reads its text
	 * straight from states and mBabyState.
	 */
	private class ChildStateAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			return states.length;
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
			ViewHolder vh;
			// Rows are recycled through a ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.child_state_item, null);
				vh.stateKindTextView = (TextView) convertView
						.findViewById(R.id.child_state_item_kind_textView1);
				vh.stateTextView = (TextView) convertView
						.findViewById(R.id.child_state_item_state_textView1);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The selected category row is drawn in white text and the others in black; the list
			// is refreshed on every selection to update this.
			if(currentSelectState == position){
				vh.stateKindTextView.setTextColor(Color.WHITE);
			}else{
				vh.stateKindTextView.setTextColor(Color.BLACK);
			}
			
			String kind = states[position];
			// mBabyState.getState(position) is used as an array index, so every stored state must
			// be in 0..2.
			String state = statesItem[position][mBabyState
					.getState(position)];

			vh.stateKindTextView.setText(kind);
			vh.stateTextView.setText(state);

			return convertView;
		}

		public class ViewHolder {
			public TextView stateKindTextView;
			public TextView stateTextView;
		}
	}

	/**
	 * Switching category redraws the tiles with that category's stored option, gives the labels a
	 * new tilt, and refreshes the list highlight.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currentSelectState = position;
		resetChildState(currentSelectState,
				mBabyState.getState(currentSelectState));
		
		Random r = new Random(System.currentTimeMillis());
		int rValue = 5 - r.nextInt() % 11;
		if (rValue < -5) {
			rValue = -5;
		}
		if (rValue > 5) {
			rValue = 5;
		}
		childState1Textview.setmRotate(rValue);
		rValue = 5 - r.nextInt() % 11;
		if (rValue < -5) {
			rValue = -5;
		}
		if (rValue > 5) {
			rValue = 5;
		}
		childState2Textview.setmRotate(rValue);
		rValue = 5 - r.nextInt() % 11;
		if (rValue < -5) {
			rValue = -5;
		}
		if (rValue > 5) {
			rValue = 5;
		}
		childState3Textview.setmRotate(rValue);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Posts the day's status and note; on success it marks the state as sent and stores it, which
	 * puts the screen into read-only mode.
	 */
	private class sendData extends AsyncTask<Map<String, String>, Void, String> {
		private String	babyid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// All inputs are locked and the send button hidden before the request starts, so a
			// second send cannot be started while this one runs.
			contentEditText.setEnabled(false);
			btn_send.setEnabled(false);
			btn_send.setVisibility(View.GONE);
			childstate1root.setEnabled(false);
			childstate2root.setEnabled(false);
			childstate3root.setEnabled(false);
			if(mCrouton != null){
				mCrouton.cancel(true);
			}
			mCrouton = Crouton.show(
					activity,
					LayoutInflater.from(activity).inflate(
							R.layout.new_event_toast, null),
					R.id.activity_child_state_container, false);
			// The overlay stays up until onPostExecute, blocking touches on the screen during the
			// request.
			hide.setVisibility(View.VISIBLE);// 防止点击事件传到底层
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			// The baby id is read from the request map so the saved record uses the same id that
			// was posted.
			babyid = params[0].get("babyid");
			String[] results = NetUtils.postRequest(activity,
					null, null, URLs.addTodayInfoUrl, null, params[0], null, true);

			// Success needs both status "1002" and a message containing 成功; then the state is
			// marked sent and saved under today's day key before the UI updates.
			if ("1002".equals(results[0])) {
				if (results[1].contains("成功")) {
					// 提交成功
					ToastUtils.showShortToast(activity,
							R.string.t_general_ui_108);

					mBabyState.setSend(1);
					BabyStateDao.getInstance().update(
							babyid,
							mBabyState,
							TimeUtils.getDayTime(System.currentTimeMillis())
									+ "");
				} else {
					ToastUtils.showShortToastOnUI(activity, results[1]);
				}
			}
			// The server message is returned whatever the status, and onPostExecute checks it for
			// 成功 again to decide between read-only and re-enabling the inputs.
			return results[1];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// mCrouton was set in onPreExecute, so it is not null here.
			mCrouton.cancel(true);
			mCrouton = null;
			hide.setVisibility(View.GONE);// 防止点击事件传到底层
			if (!StringUtils.isEmpty(result)) {
				if (result.contains("成功")) {
					ToastUtils.showShortToast(activity, "提交成功！");
					// An empty note field is hidden after sending, since the read-only view has
					// nothing to show there.
					if (StringUtils.isEmpty(mBabyState.getTea_info())) {
						contentEditText.setVisibility(View.GONE);
					}
					// Redrawing now takes the read-only branch, because the state was marked sent
					// in doInBackground.
					resetChildState(currentSelectState,
							mBabyState.getState(currentSelectState));
					
					HashMap<String, String> sendMsg = new HashMap<String, String>();
					sendMsg.put("SCHOOL_NAME",AppContext.companyname+"_"+AppContext.company_id);
					// Reports the submission to the analytics service with the school name and id
					// joined by an underscore.
					MobclickAgent.onEvent(activity, "T_Android_DayComments", sendMsg);
				}else{
					// On a failed send or an empty reply every input is unlocked again so the
					// teacher can retry.
					contentEditText.setEnabled(true);
					btn_send.setEnabled(true);
					btn_send.setVisibility(View.VISIBLE);
					childstate1root.setEnabled(true);
					childstate2root.setEnabled(true);
					childstate3root.setEnabled(true);
				}
			} else {
				contentEditText.setEnabled(true);
				btn_send.setEnabled(true);
				btn_send.setVisibility(View.VISIBLE);
				childstate1root.setEnabled(true);
				childstate2root.setEnabled(true);
				childstate3root.setEnabled(true);
			}
		}
	}

	/**
	 * Loads the day's state for the read-only view. A submitted local record for today wins and
	 * skips the network; otherwise the server is asked.
	 */
	private class GetCommentsDayInfos extends BaseTask<Void, Void, BabyState> {

		/**
		 * The screen is view-only in this mode, so the inputs are disabled and the send button
		 * hidden for the whole task.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			contentEditText.setEnabled(false);
			childstate1root.setEnabled(false);
			childstate2root.setEnabled(false);
			childstate3root.setEnabled(false);
			btn_send.setEnabled(false);
			btn_send.setVisibility(View.GONE);
		}

		@Override
		protected BabyState doInBackground(Void... params) {

			BabyState local = BabyStateDao.getInstance().query(
					mBabyBean.getId(),
					TimeUtils.getDayTime(System.currentTimeMillis()) + "");
			// A local record that is already sent is returned directly, and the progress banner
			// and request are skipped.
			if (local != null && local.isSend()) {
				LogUtils.d(TAG,
						"mBabyStat----->" + local.toString());
				return local;
			} else {
				// Otherwise the local draft, or a new state, becomes the object the server data is
				// written into.
				mBabyState = local != null ? local : new BabyState();
			}

			// The banner and overlay are views, so they are shown on the UI thread while the
			// request runs on this background thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCrouton != null) {
						mCrouton.cancel(true);
					}
					View view = LayoutInflater
							.from(activity).inflate(
									R.layout.new_event_toast, null);
					((TextView) view.findViewById(R.id.event_toast_tv))
							.setText("正在查询...");
					mCrouton = Crouton.show(activity, view,
							R.id.activity_child_state_container,
							false);
					hide.setVisibility(View.VISIBLE);
				}
			});

			Map<String, String> netParams = new HashMap<String, String>();
			String[] results;
			netParams.put("token", AppContext.token);
			netParams.put("babyid", mBabyBean.getId());
			netParams.put("userid", AppContext.teacherid);

			results = NetUtils.postRequest(activity, null, null,
					URLs.lookBabyDayinfoUrl, null,
					netParams, null, true);
			// Only status "IM_000" carries data; the first element of the "data" array is used as
			// the day's record.
			if ("IM_000".equals(results[0])) {
				try {
					JSONObject jsonObject = new JSONObject(results[1]);
					jsonObject = jsonObject.optJSONArray("data").getJSONObject(0);
					mBabyState.setBabyID(mBabyBean.getId());
					// 已经提交信息，只能查看
					mBabyState.setSend(1);
					// Server values are 1..3 and are stored as 0..2 by subtracting 1, so the tile
					// and list indexes stay in range.
					mBabyState.setState(0,
							jsonObject.getInt("dinner") - 1);
					mBabyState.setState(1,
							jsonObject.getInt("water") - 1);
					mBabyState.setState(2,
							jsonObject.getInt("sleep") - 1);
					mBabyState.setState(3,
							jsonObject.getInt("shit") - 1);
					mBabyState.setState(4,
							jsonObject.getInt("tw") - 1);
					mBabyState.setState(5,
							jsonObject.getInt("mood") - 1);
					mBabyState.setTea_info(jsonObject
							.getString("tea_info"));
					
					// Appending three zeros turns the seconds value into milliseconds, so the
					// record is saved under the day it was entered.
					String inputtime = jsonObject.getString("inputtime") + "000";
					BabyStateDao.getInstance().update(mBabyState.getBabyID(),mBabyState,TimeUtils.getDayTime(Long
							.parseLong(inputtime))+ "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A reply that says there is no data is silent; any other failure message is shown
				// as a toast.
				if (!results[1].contains("没有数据")) {
					ToastUtils.showShortToastOnUI(activity, results[1]);
				}
			}
			// On failure this is the local draft or an empty state, not marked as sent.
			return mBabyState;
		}

		@Override
		protected void onPostExecute(BabyState result) {
			super.onPostExecute(result);
			// The returned state replaces mBabyState, which matters on the early local return.
			mBabyState = result;
			if (mCrouton != null) {
				mCrouton.cancel(true);
				mCrouton = null;
				hide.setVisibility(View.GONE);
			}
			// A missing note hides the field instead of showing an empty box.
			if (!StringUtils.isEmpty(mBabyState.getTea_info())) {
				contentEditText.setText(mBabyState.getTea_info());
			} else {
				contentEditText.setVisibility(View.GONE);
			}
			resetChildState(currentSelectState,
					mBabyState.getState(currentSelectState));
		}
	}
}
