/*
 * Shows one day's sign-in entries in a grid, grouped under class headers, with pull-to-refresh.
 * initView reads the title, request URL and timestamp from the intent and works out one cell's
 * pixel width from the screen width. fillData and onRefresh each start a getBabyinfo task, which
 * posts token, teacher id and the time in seconds to that URL. The task parses the reply into a
 * sorted list in the background. Back on the UI thread it either installs a new DataAdapter or
 * shows a prompt for empty or failed loads. Only the first load shows the loading dialog; a
 * refresh instead ends the pull-to-refresh state.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.LookSignin;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.stickygridheaders.StickyGridHeadersGridView;
import cc.ixvaVia.childTeacher.view.stickygridheaders.StickyGridHeadersSimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 班级签到 */
public class LookSignInActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<StickyGridHeadersGridView>{
	private Activity activity = this;
	private PullToRefreshStickyGridHeadersGridView gv;
	private FrameLayout fl_prompt;
	private TextView tv_prompt;
	/**
	 * Milliseconds from the intent extra, defaulting to the current time. It is shown in the title
	 * and sent to the server divided by 1000.
	 */
	private long timeLong;
	/**
	 * Width in pixels of one grid cell, computed once in initView; DataAdapter uses it to set
	 * every cell's height.
	 */
	private int itemSize;
	private String url;
	/**
	 * getBabyinfo uses these two values to choose its UI handling: the normal type shows and
	 * closes the loading dialog, the refresh type ends the pull gesture.
	 */
	private final int TYPE_NORMAL = 0;// 首次加载
	private final int TYPE_REFRESH = 1;// 刷新

	@Override
	protected void initView() {
		setContentView(R.layout.activity_looksignin);

		findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
		TextView tv_titlte = (TextView) findViewById(R.id.view_title_bar_title_textview);
		if(getIntent()!=null){
			String title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			timeLong = getIntent().getLongExtra("timeLong", System.currentTimeMillis());
			
			tv_titlte.setText(DateTimeUtil.parseTimestampToDate3(timeLong)+title);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width minus one spacing dimension, divided by the number of items per row. For
		// example, 1080 px width, 30 px spacing and 4 per row give (1080-30)/4.0 = 262.5, which
		// truncates to 262.
		itemSize = (int) ((dm.widthPixels-getResources().getDimensionPixelSize(R.dimen.commno_view_baby_item_spacing))/(getResources().getInteger(R.integer.common_babyline_counts)*1.0f));

		gv = (PullToRefreshStickyGridHeadersGridView) findViewById(R.id.looksignin_gv);
		fl_prompt = (FrameLayout) findViewById(R.id.fl_prompt);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
		gv.setOnScrollListener(AppContext.mPauseOnScrollListener);
		gv.setOnRefreshListener(this);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
		// A pull starts a fresh task in refresh mode, so no dialog appears and onPostExecute calls
		// onRefreshComplete instead.
		new getBabyinfo(TYPE_REFRESH).start();
	}
	@Override
	protected void fillData() {
		super.fillData();
		// The first load runs in normal mode; it shows the loading dialog, and onPostExecute
		// closes it.
		new getBabyinfo(TYPE_NORMAL).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		}
	}
	
	
	/** 异步任务，加载数据 */
	class getBabyinfo extends BaseTask<Void, Void, List<LookSignin>> {
		private int type;
		public getBabyinfo(int type) {
			this.type=type;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(type == TYPE_NORMAL){
				showLoadDialog();
			}
		}

		@Override
		protected List<LookSignin> doInBackground(Void... params) {
			Map<String, String> netParams = new HashMap<String, String>();
			netParams.put("token", AppContext.token);
			netParams.put("userid", AppContext.teacherid);
			// The server takes seconds, so 123456789 ms is sent as 123456.
			netParams.put("time", timeLong/1000+"");
			
			final String[] results = NetUtils.postRequest(activity, null, null, url, null, netParams, null, true);
			List<LookSignin> list = null;
			// Parsing happens only when the first element equals IM_000; results[1] holds either
			// the body or the server's message.
			if ("IM_000".equals(results[0])) {
				try {
					// Expected reply: a data array whose first object holds counts plus entries
					// keyed by the strings 0 to counts-1, each parsed as a LookSignin.
					JSONObject data = JSON.parseObject(results[1]).getJSONArray("data").getJSONObject(0);
					int counts = data.getIntValue("counts");
					if (counts > 0) {
						list = new ArrayList<LookSignin>();
						for(int i=0;i<counts;i++){
							String tempStr = data.getString(i+"");
							LookSignin lookSignin = JSON.parseObject(tempStr, LookSignin.class);
		                	list.add(lookSignin);
						}
						// Entries are sorted by LookSignin's own ordering. The header grid groups
						// neighbouring items by cid, so this ordering decides where headers fall.
						Collections.sort(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (!StringUtils.isEmpty(results[1])) {
					// The server's no-data message becomes an empty list, so the user sees the
					// no-data prompt rather than the network error.
					if (results[1].contains("没有数据")) {
						list = new ArrayList<LookSignin>();
					} else {
						try {
							// Any other server message is shown as a Crouton inside looksignin_fl.
							// It is posted to the UI thread because this method runs in the
							// background, and list stays null.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Crouton.cancelAllCroutons();
									Crouton.showText(activity, results[1], Style.INFO, R.id.looksignin_fl);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<LookSignin> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.size() > 0) {
					fl_prompt.setVisibility(View.GONE);
					// Each successful load builds a new adapter, replacing the previous data
					// entirely rather than merging with it.
					gv.setAdapter(new DataAdapter(result));
				} else {
					fl_prompt.setVisibility(View.VISIBLE);
					tv_prompt.setText("没有数据~");
				}
			} else {
				fl_prompt.setVisibility(View.VISIBLE);
				tv_prompt.setText("网络错误，请重试~");
			}
			
			// Mirrors onPreExecute: a normal load closes the dialog it opened, while a refresh
			// ends the pull state so the view can be pulled again.
			if(type == TYPE_NORMAL){
				closeLoadDialog();
			}else{
				gv.onRefreshComplete();
			}
		}
	}
	/**
	 * Feeds the sticky-header grid. Each cell shows one entry's avatar and title, and entries with
	 * the same cid sit under one header showing cname.
	 */
	class DataAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{
		private List<LookSignin> list;
		/**
		 * Scratch reference that getView reuses for the entry being bound.
		 */
		private LookSignin lookSignin;
		
		public DataAdapter(List<LookSignin> list){
			this.list=list;
		}

		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.view_baby_sign_in_baby_item2, parent, false);
				vh = new ViewHolder();
				vh.iv_head = (ImageView) convertView.findViewById(R.id.view_baby_sign_in_baby_item_head_imageview);
				vh.tv_name = (TextView) convertView.findViewById(R.id.view_baby_sign_in_baby_item_name_textview);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(0, 0);
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Cell height is the avatar size plus the name-row height plus the avatar margin;
				// for example, 262 + 40 + 10 gives 312 px.
				lp.height = itemSize+getResources().getDimensionPixelSize(R.dimen.commno_view_baby_name_height)+getResources().getDimensionPixelSize(R.dimen.commno_view_baby_avatar_margin);
				convertView.setLayoutParams(lp);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			lookSignin = list.get(position);
			if(!StringUtils.isEmpty(lookSignin.getThumb())){
				// The thumbnail URL gets the !t150 suffix plus an _upt query built by StringUtils
				// from the same URL and suffix. Entries without a thumb get the default avatar,
				// which also replaces any image left in a recycled cell.
				AppContext.imageLoader.displayImage(lookSignin.getThumb()+"!t150?_upt="+StringUtils.makeToUpyunKey_thumb(lookSignin.getThumb(), "!t150"), vh.iv_head, AppContext.options_icon);
			}else{
				vh.iv_head.setImageResource(R.drawable.avatar_default_big);
			}
			vh.tv_name.setText(lookSignin.getTitle());
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the entry's cid, so consecutive items with equal cid share one
			// header.
			return list.get(position).getCid();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_looksignin_header, parent, false);
				holder = new HeaderViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.looksignin_header_tv_title);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(list.get(position).getCname());
			return convertView;
		}
	}
	protected class ViewHolder {
		public ImageView iv_head;
		public TextView tv_name;
	}
	protected class HeaderViewHolder {
		public TextView tv_title;
	}
}
