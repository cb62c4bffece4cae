/*
 * Shows a pull-to-refresh feed of posts, each with text, up to nine pictures, a video or a voice
 * clip, and lets the user comment, reply, delete comments, open pictures, play voice clips and
 * play or download videos. GetDynamic fetches pages into the shared list that DynamicAdapter
 * renders: pull-to-refresh replaces the list, and reaching the end appends a page keyed by the
 * last item's inputtime. Per-row state (comment panel open, reply target, focus flag) lives on
 * each DynamicBean so recycled rows rebuild correctly, while view references travel to the click
 * handlers as view tags. Video status comes from a bound download service whose binder is kept in
 * binderList. Voice clips are cached to disk, tracked in FileDownloadDAO and played through
 * mHandler with the mMediaPlayer field.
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
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.kind.child.impl.OnShowLast;
import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.AutoLoadingListAdapter;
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
import cc.ixvaVia.childTeacher.view.MyDialog;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看动态 Fragment
 */
public class LookDynamicFragment extends BaseFragment implements
		View.OnClickListener, OnShowLast, PullToUpdateListView.onRefresh {

	private static final String TAG = "<LookDynamicFragment>";
	private FrameLayout fl_prompt;
	private TextView tv_prompt;
	private PullToUpdateListView lv;
	private DynamicAdapter adapter;
	/**
	 * Feed items shown by the adapter and indexed by row position in every handler; stays null
	 * until the first GetDynamic result arrives, and getMyCount reports 0 until then.
	 */
	private List<DynamicBean> list;

	// 绑定后台下载视频服务的binder集合
	private List<BindDownloadVideoService.DownloadBinder> binderList = new ArrayList<>(
			1);

	// 绑定服务连接对象
	private ServiceConnection conn = new ServiceConnection() {

		// 取消绑定时调用
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs; binderList keeps the last binder it received.
			LogUtils.d(TAG, "onServiceDisconnected=====>" + name);
		}

		// 绑定成功后调用
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.d(TAG, "onServiceConnected----->" + service);
			// Inserting at index 0 makes get(0), which every caller uses, the most recently
			// connected binder. Callers check size and null first because the connection arrives
			// asynchronously some time after bindService.
			binderList.add(0, (BindDownloadVideoService.DownloadBinder) service);
		}

	};

	/**
	 * Binds the download service before returning the layout; this pairs with the unbind in
	 * onDestroyView. Until onServiceConnected fires, binderList is empty and rows bound in the
	 * meantime skip the video status lookup.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 使用bindService()方式开启服务，以便在后面调用服务中的方法获取下载信息
		Intent intent = new Intent(activity, BindDownloadVideoService.class);
		// 第二个参数是ServiceConnection对象，第三个参数表示绑定时自动创建Service
		activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);

		return inflater.inflate(R.layout.fragment_look_dynamic, null);
	}

	@Override
	public void onDestroyView() {

		// 将所有下载视图置空
		if (binderList.size() > 0 && binderList.get(0) != null) {
			// Asks the binder to drop the row views registered through setDownloadView before the
			// service is unbound and this view hierarchy goes away.
			binderList.get(0).clearDownloadView();
		}

		// 取消绑定服务
		activity.unbindService(conn);
		super.onDestroyView();
	}

	protected void findViewById() {

		// Hides the activity's title-bar right button, then looks up the prompt overlay and the
		// list. lv must be assigned before new DynamicAdapter(), because the adapter constructor
		// installs its scroll listener on lv.
		View view = activity.findViewById(R.id.view_title_bar_right_button);
		view.setVisibility(View.INVISIBLE);

		// 初始化获取提示状态视图
		fl_prompt = (FrameLayout) getView().findViewById(R.id.fl_prompt);
		tv_prompt = (TextView) getView().findViewById(R.id.tv_prompt);

		lv = (PullToUpdateListView) getView().findViewById(
				R.id.fragment_dynamic_manage_listview);
		adapter = new DynamicAdapter();
		lv.setMyAdapter(adapter);
	}

	protected void setListener() {
		// Routes the adapter's end-of-list callback to onShowLast and the list's pull gesture to
		// refresh; it needs the adapter and list that findViewById created.
		super.setListener();
		adapter.setOnShowLast(this);
		lv.setRefresher(this);
	}

	@Override
	public void refresh() {
		// Type 1 is TYPE_REFRESH, and the null refreshTime means no refreshTime parameter is
		// posted, so the first page is fetched and replaces list.
		new GetDynamic(1, null, URLs.getReleaseUrl).start();
	}

	@Override
	public void onShowLast(int type) {
		LogUtils.d(TAG, "加载更多=====>");
		// Loads another page only when at least 30 items are loaded, passing the last item's
		// inputtime as refreshTime with type 2 (TYPE_LOADMORE). E.g. with 30 items, item 29's
		// inputtime is sent; with 12 items nothing is requested.
		if (list != null && list.size() >= 30) {
			new GetDynamic(2, list.get(list.size() - 1).getInputtime(),
					URLs.getReleaseUrl).start();
		}
	}

	/**
	 * Renders one row per DynamicBean through getMyCount and getMyView. Row widgets forward their
	 * clicks to the fragment's onClick, and the positions and sibling views each handler needs are
	 * stored in tags during binding.
	 */
	class DynamicAdapter extends AutoLoadingListAdapter {

		/**
		 * Scratch fields reused by every getMyView call; they only hold values for the row
		 * currently being bound.
		 */
		private DynamicBean bn;
		private String img;
		private String[] imgs;
		/**
		 * ARGB colours for rows, cycling blue, green, orange by position % 3.
		 */
		private int colorBlue = 0xff56d6ed;
		private int colorGreen = 0xff93d513;
		private int colorOrange = 0xfff69f1d;

		public DynamicAdapter() {
			// On a touch scroll, closes any open comment input: hides the keyboard, drops focus,
			// clears the draft and reply target on the EditText, and resets the row's bean so a
			// later rebind neither requests focus nor restores a reply hint.
			AbsListView.OnScrollListener customListener = new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// 当正在滚动时，隐藏软键盘
					if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						InputMethodManager inputManager = (InputMethodManager) activity
								.getSystemService(activity.INPUT_METHOD_SERVICE);
						View currentFocus = activity.getWindow()
								.getCurrentFocus();

						if (currentFocus != null) {

							inputManager.hideSoftInputFromWindow(
									currentFocus.getWindowToken(), 0);

							currentFocus.clearFocus();

							// Only a focused EditText carries row state to reset; any other
							// focused view just loses focus.
							if (currentFocus instanceof EditText) {

								// 将改项置空，并设置为未打开状态
								EditText et = (EditText) currentFocus;
								et.setText("");
								et.setHint("我也要说一句...");
								et.setTag(R.id.tag_second, null);

								// tag_first holds the row position set in getMyView; it selects
								// the bean whose replyComment and click flag are cleared as well.
								Object tag = et.getTag(R.id.tag_first);

								if (tag != null && tag instanceof Integer) {

									// 如果list不为空，继续设置其他可能的值为其默认值
									if (list != null) {

										int clickPosition = (Integer) tag;
										list.get(clickPosition)
												.setReplyComment(null);
										list.get(clickPosition).setClick(false);
									}
								}

							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			};

			// Wraps the custom listener so image loading pauses on scroll or fling according to
			// the AppContext flags, while scroll-state events still reach customListener.
			PauseOnScrollListener listener = new PauseOnScrollListener(
					AppContext.imageLoader, AppContext.pauseOnScroll,
					AppContext.pauseOnFling, customListener);

			lv.setMyScrollListener(listener);

		}

		@Override
		public int getMyCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public View getMyView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Views are inflated and looked up only for new rows; recycled rows reuse the
			// ViewHolder from the tag, so every widget bound below has to be set for each
			// position, including the hidden and empty cases.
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
				// Listeners are attached once at creation because they point at the fragment
				// rather than at row data; the data travels in tags that are rewritten on every
				// bind.
				for (ImageView imageView : holder.pics) {
					imageView.setOnClickListener(LookDynamicFragment.this);
				}
				holder.content = (TextView) convertView
						.findViewById(R.id.view_babyhome_item_title);
				holder.iv_teapic = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_iv_teapic);
				holder.tv_teaname = (TextView) convertView
						.findViewById(R.id.view_babyhome_item_tv_teaname);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.view_babyhome_item_tv_time);
				holder.mediaCount = (TextView) convertView
						.findViewById(R.id.view_babyhome_item_media_count);
				holder.itemView = convertView
						.findViewById(R.id.view_baby_home_item);
				holder.videoView = convertView
						.findViewById(R.id.view_babyhome_item_video_view);
				holder.videoThub = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_video_thub);
				holder.playButton = (Button) convertView
						.findViewById(R.id.view_babyhome_item_video_playbutton);
				holder.playButton
						.setOnClickListener(LookDynamicFragment.this);
				holder.ll_voice = (LinearLayout) convertView
						.findViewById(R.id.babyhome_item_ll_voice);
				holder.tv_voice = (TextView) convertView
						.findViewById(R.id.babyhome_item_tv_voice);

				holder.dianPing = (Button) convertView
						.findViewById(R.id.view_babyhome_item_dianping);
				holder.ll_comment = (LinearLayout) convertView
						.findViewById(R.id.babynews_item_ll_comment);
				holder.et_comment = (EditText) convertView
						.findViewById(R.id.babynews_item_et_comment);
				holder.btn_send = (Button) convertView
						.findViewById(R.id.babynews_item_btn_send);
				holder.tv_flower = (TextView) convertView
						.findViewById(R.id.view_babyhome_item_tv_flower);
				holder.iv_flower = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_iv_flower);
				holder.view_cb = convertView
						.findViewById(R.id.view_babyhome_item_view_cb);
				holder.view_line = convertView
						.findViewById(R.id.view_babyhome_item_view_line);
				holder.ll_bottomBtns = (LinearLayout) convertView
						.findViewById(R.id.view_babyhome_item_ll_bottomBtns);
				holder.iv_edit = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_iv_edit);
				holder.iv_del = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_iv_del);
				holder.iv_send = (ImageView) convertView
						.findViewById(R.id.view_babyhome_item_iv_send);
				holder.tv_downloadstatus = (TextView) convertView
						.findViewById(R.id.view_babyhome_item_video_tv_downloadstatus);
				holder.pb_downloadprogress = (ProgressBar) convertView
						.findViewById(R.id.view_babyhome_item_video_pb_downloadprogress);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 每隔3个变换一次颜色
			switch (position % 3) {
			case 0:

				holder.itemView
						.setBackgroundResource(R.drawable.baby_home_item_blue);

				holder.mediaCount.setTextColor(colorBlue);
				holder.tv_time.setTextColor(colorBlue);
				holder.dianPing
						.setBackgroundResource(R.drawable.button_background_style_blue);

				break;

			case 1:

				holder.itemView
						.setBackgroundResource(R.drawable.baby_home_item_green);

				holder.mediaCount.setTextColor(colorGreen);
				holder.tv_time.setTextColor(colorGreen);
				holder.dianPing
						.setBackgroundResource(R.drawable.button_background_style_green);
				break;

			case 2:

				holder.itemView
						.setBackgroundResource(R.drawable.baby_home_item_orange);

				holder.mediaCount.setTextColor(colorOrange);
				holder.tv_time.setTextColor(colorOrange);

				holder.dianPing
						.setBackgroundResource(R.drawable.button_background_style_orange);
				break;
			}
			// list is non-null here because getMyCount returns 0 while it is null, so no row is
			// requested then.
			bn = list.get(position);
			if (!StringUtils.isEmpty(bn.getContent())) {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(bn.getContent());
			} else
				holder.content.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(bn.getTeathumb())) {
				// The avatar URL gets an _upt query value computed by StringUtils.makeToUpyunKey
				// from the same URL; rows without a thumb fall back to the default avatar so a
				// recycled row does not keep the previous one.
				AppContext.imageLoader.displayImage(
						bn.getTeathumb() + "?_upt="
								+ StringUtils.makeToUpyunKey(bn.getTeathumb()),
						holder.iv_teapic, AppContext.options_icon);
			} else
				holder.iv_teapic
						.setImageResource(R.drawable.avatar_default_big);
			holder.tv_teaname.setText(bn.getTeaname());

			if (!StringUtils.isEmpty(bn.getInputtime())) {

				holder.tv_time.setText(DateTimeUtil
						.parseTimestampToDateTime(bn.getInputtime()));
			} else
				holder.tv_time.setText("");

			// Rows in this list hide the checkbox, divider and bottom edit/delete/send buttons and
			// show the like count; the like icon depends on likenum > 0.
			holder.view_cb.setVisibility(View.GONE);
			holder.view_line.setVisibility(View.GONE);
			holder.ll_bottomBtns.setVisibility(View.GONE);
			holder.tv_flower.setVisibility(View.VISIBLE);
			holder.iv_flower.setVisibility(View.VISIBLE);

			holder.tv_flower.setText(bn.getLikenum() + "");
			if (bn.getLikenum() > 0) {
				holder.iv_flower.setBackgroundResource(R.drawable.icon_like);
			} else
				holder.iv_flower.setBackgroundResource(R.drawable.icon_unlike);

			// The input carries its row position so the focus and scroll listeners can find the
			// bean. The draft text is cleared on each bind, so only state stored in the bean (open
			// flag, reply target, click flag) survives a rebind.
			holder.et_comment
					.setTag(R.id.tag_first, position);
			holder.et_comment.setText("");
			holder.et_comment.setOnFocusChangeListener(changeListener);

			if (bn.isCommentIsOpened()) {

				if (bn.getReplyComment() != null) {
					// The reply target kept in the bean is restored into tag_second, which
					// commentSendClick reads to choose between a reply and a plain comment.
					holder.et_comment.setTag(R.id.tag_second,
							bn.getReplyComment());
					holder.et_comment.setHint("回复 "
							+ bn.getReplyComment().getComment_name());
				} else {
					holder.et_comment.setHint("我也要说一句...");
					holder.et_comment.setTag(R.id.tag_second, null);
				}

				// 刚点击回复时申请焦点
				if (bn.isClick()) {
					// The click flag is set by the focus listener and by reply actions and cleared
					// on scroll and after sending, so focus returns to this row's input when it is
					// rebound mid-edit.
					holder.et_comment.requestFocus();
				}
			} else {
				holder.et_comment.setHint("我也要说一句...");
				holder.et_comment.setTag(R.id.tag_second,
						null);
			}

			// These tags give commentSendClick the position, the comment container, the input and
			// the dianPing button whose count label is updated after posting.
			holder.btn_send
					.setTag(R.id.tag_first, position);
			holder.btn_send.setTag(R.id.tag_second, holder.ll_comment);
			holder.btn_send.setTag(R.id.tag_three, holder.et_comment);
			holder.btn_send.setTag(R.id.tag_four, holder.dianPing);
			holder.btn_send.setOnClickListener(LookDynamicFragment.this);

			holder.dianPing.setVisibility(View.VISIBLE);
			// These tags give commentShowClick the same container and input plus btn_send, which
			// it shows or hides together with the panel.
			holder.dianPing.setTag(R.id.tag_first, position);
			holder.dianPing.setTag(R.id.tag_second, holder.ll_comment);
			holder.dianPing.setTag(R.id.tag_three, holder.et_comment);
			holder.dianPing.setTag(R.id.tag_four, holder.btn_send);
			holder.dianPing.setOnClickListener(LookDynamicFragment.this);
			// The label uses the bean's comment_count, which SubmitComment rewrites locally after
			// a successful post.
			holder.dianPing.setText("快乐点评（" + bn.getComment_count() + "）");

			// An open panel is rebuilt from the bean's comments on every bind, since a recycled
			// row's container can still hold another post's comment views.
			if (bn.isCommentIsOpened()) {
				holder.ll_comment.setVisibility(View.VISIBLE);
				holder.et_comment.setVisibility(View.VISIBLE);
				holder.btn_send.setVisibility(View.VISIBLE);

				// 加载列表
				loadCommentList(position, holder.ll_comment, holder.et_comment,
						holder.dianPing);
			} else {
				holder.ll_comment.setVisibility(View.GONE);
				holder.et_comment.setVisibility(View.GONE);
				holder.btn_send.setVisibility(View.GONE);
			}

			img = bn.getImg();
			if (!StringUtils.isEmpty(img)) {
				// The first character of img is dropped before splitting on commas; e.g.
				// ",a.jpg,b.jpg" becomes ["a.jpg", "b.jpg"] and the count reads 共2张. Pictures take
				// precedence: a row with images does not show its video block.
				img = img.substring(1);
				imgs = img.split(",");
			} else {
				img = null;
				imgs = null;
			}
			if (imgs != null) {
				holder.videoView.setVisibility(View.GONE);
				showImage(holder.pics, imgs);
				holder.mediaCount.setVisibility(View.VISIBLE);
				holder.mediaCount.setText("共" + imgs.length + "张");
			} else if (!StringUtils.isEmpty(bn.getVideo())) {
				// An empty array hides all nine picture views that a recycled row might still
				// show.
				showImage(holder.pics, new String[0]);
				// The play button carries the URL plus this row's progress bar and status text, so
				// playVideoClick can update the right views.
				holder.playButton.setTag(R.id.tag_first,
						bn.getVideo());
				holder.playButton.setTag(R.id.tag_three,
						holder.pb_downloadprogress);
				holder.playButton.setTag(R.id.tag_four,
						holder.tv_downloadstatus);

				// 显示视频播放时长
				if (!(bn.getVideo_length() == null | bn.getVideo_length()
						.equals(""))
						&& !bn.getVideo_length().equals("0")) {
					holder.mediaCount.setVisibility(View.VISIBLE);
					holder.mediaCount.setText("共" + bn.getVideo_length() + "秒");
				} else {
					holder.mediaCount.setVisibility(View.GONE);
				}
				holder.videoView.setVisibility(View.VISIBLE);

				if (!StringUtils.isEmpty(bn.getVideo_img())) {
					AppContext.imageLoader
							.displayImage(
									bn.getVideo_img() + "?_upt="
											+ StringUtils.makeToUpyunKey(bn
													.getVideo_img()),
									holder.videoThub,
									AppContext.options_thumbnails);
				} else {
					holder.videoThub
							.setImageResource(R.drawable.image_fail);
				}

				// 每次显示视频视图都要判断该视频的下载状态，以显示对应的视图
				String downloadUrl = bn.getVideo();

				// 给进度条和提示都设置绑定Url,目的是为了在显示图片时能正确的赋值文字和进度
				holder.pb_downloadprogress.setTag(downloadUrl);
				holder.tv_downloadstatus.setTag(downloadUrl);

				// 确保服务已经绑定成功，防止出现空指针异常
				// 取集合中的第一个，意在只有一个元素
				if (binderList.size() > 0 && binderList.get(0) != null) {

					// 判断当前下载集合中是否存在该链接
					if (binderList.get(0).getDownloadStatus()
							.containsKey(downloadUrl)) {

						switch (
						// 取出下载状态值
						binderList.get(0).getDownloadStatus().get(downloadUrl)) {

						// 等待下载，一般在网络切换返回后或者点击重新下载操作
						case 1:
							holder.pb_downloadprogress
									.setVisibility(View.GONE);
							holder.tv_downloadstatus.setText("等待下载...");
							holder.tv_downloadstatus
									.setBackgroundColor(activity.getResources()
											.getColor(R.color.progress_bkg));
							holder.tv_downloadstatus
									.setVisibility(View.VISIBLE);

							// 给以下载对象设置进度条以及状态视图
							binderList.get(0).setDownloadView(downloadUrl,
									holder.pb_downloadprogress,
									holder.tv_downloadstatus);

							break;

						// 正在下载，显示进度条即可
						case 2:
							holder.pb_downloadprogress
									.setVisibility(View.VISIBLE);
							holder.tv_downloadstatus.setVisibility(View.GONE);

							// 给以下载对象设置进度条以及状态视图
							binderList.get(0).setDownloadView(downloadUrl,
									holder.pb_downloadprogress,
									holder.tv_downloadstatus);
							break;

						// 下载完成
						case 3:
							holder.pb_downloadprogress
									.setVisibility(View.GONE);
							holder.tv_downloadstatus.setText("已下载");
							holder.tv_downloadstatus
									.setBackgroundColor(activity.getResources()
											.getColor(R.color.progress_start));
							holder.tv_downloadstatus
									.setVisibility(View.VISIBLE);
							break;

						// 下载失败
						case 4:
							holder.pb_downloadprogress
									.setVisibility(View.GONE);
							holder.tv_downloadstatus.setText("下载失败");
							holder.tv_downloadstatus
									.setBackgroundColor(activity.getResources()
											.getColor(R.color.progress_bkg));
							holder.tv_downloadstatus
									.setVisibility(View.VISIBLE);
							break;

						}

					} else {

						// 否则显示为未下载
						holder.pb_downloadprogress.setVisibility(View.GONE);
						holder.tv_downloadstatus.setText("未下载");
						holder.tv_downloadstatus
								.setBackgroundColor(activity.getResources()
										.getColor(R.color.progress_bkg));
						holder.tv_downloadstatus.setVisibility(View.VISIBLE);
					}

				} else {
					// Without a connected binder the status lookup is skipped for this bind.
					LogUtils.d(TAG, "binder=====>");
				}

			} else {
				// Rows with neither pictures nor video hide every picture view, the media count
				// and the video block.
				showImage(holder.pics, new String[0]);
				holder.mediaCount.setVisibility(View.GONE);
				holder.videoView.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(bn.getVoice())) {
				// The voice container stores the clip URL and its length string; voiceClick needs
				// both tags to be Strings and reads the container's children by index.
				holder.tv_voice.setText(bn.getVoice_length() + "\"");
				holder.ll_voice.setTag(R.id.tag_first,
						bn.getVoice());
				// 存储录制语音的时长
				holder.ll_voice.setTag(R.id.tag_second, bn.getVoice_length());
				holder.ll_voice.setOnClickListener(LookDynamicFragment.this);
				holder.ll_voice.setVisibility(View.VISIBLE);
			} else
				holder.ll_voice.setVisibility(View.GONE);
			return convertView;
		}

		/**
		 * 最多显示九张图片
		 */
		public void showImage(ImageView[] imageViews, String[] pics) {
			// Loops over exactly nine ImageViews, so imageViews must hold at least nine; entries
			// beyond pics.length or empty ones are hidden. Each shown view carries the whole array
			// and its own index, which onClick turns into the photo viewer's list and start
			// position. E.g. 11 URLs show only the first nine, but tapping one still passes all
			// 11. Thumbnails request url + "!300?_upt=" + makeToUpyunKey_thumb(url).
			for (int i = 0; i < 9; i++) {
				ImageView iv = imageViews[i];
				if (i < pics.length) {
					if (!StringUtils.isEmpty(pics[i])) {
						AppContext.imageLoader.displayImage(
								pics[i]
										+ "!300?_upt="
										+ StringUtils.makeToUpyunKey_thumb(pics[i]),
								iv, AppContext.options_thumbnails);
						iv.setVisibility(View.VISIBLE);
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

	@Override
	protected void fillData() {
		super.fillData();

		// Shows the list's refresh view; a GetDynamic run with TYPE_REFRESH later hides it again
		// through refreshCompleted.
		lv.showRefreshView();

	}

	@Override
	public void onClick(View v) {

		// Single dispatcher for every row widget and for each dynamically added comment line (all
		// of which share R.id.id_text). Each branch reads the views and data it needs from tags
		// set in getMyView, showImage or addCommentView.
		switch (v.getId()) {

		// 快乐点评点击事件
		case R.id.view_babyhome_item_dianping:
			commentShowClick(v);
			break;

		// 点击发送评论
		case R.id.babynews_item_btn_send:
			commentSendClick(v);
			break;

		// 点击播放视频
		case R.id.view_babyhome_item_video_playbutton:
			playVideoClick(v);
			break;

		// 文件评论再次点击
		case R.id.id_text:
			commentTextClick(v);
			break;

		case R.id.view_babyhome_item_pictur_0:
		case R.id.view_babyhome_item_pictur_1:
		case R.id.view_babyhome_item_pictur_2:
		case R.id.view_babyhome_item_pictur_3:
		case R.id.view_babyhome_item_pictur_4:
		case R.id.view_babyhome_item_pictur_5:
		case R.id.view_babyhome_item_pictur_6:
		case R.id.view_babyhome_item_pictur_7:
		case R.id.view_babyhome_item_pictur_8:

			// 根据不同view找出不同的数据源
			Object tag = v.getTag(R.id.tag_first);
			// The tagged array is copied into an ArrayList because the viewer takes a string-list
			// extra; selection is the index stored by showImage, and allowEdit is passed as false.
			if (tag != null && tag instanceof String[]) {
				String[] imgs = (String[]) tag;
				Intent i = new Intent(activity, ViewPhotosActivity.class);
				ArrayList<String> imgsArrayList = new ArrayList<String>();
				for (String string : imgs) {
					imgsArrayList.add(string);
				}
				i.putStringArrayListExtra("photos", imgsArrayList);
				i.putExtra("allowEdit", false);
				i.putExtra("selection", (Integer) v.getTag(R.id.tag_second));
				startActivity(i);
				activity.overridePendingTransition(R.anim.translate_right_in,
						R.anim.translate_left_out);
			}
			break;

		// 播放语音
		case R.id.babyhome_item_ll_voice:
			voiceClick(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles messages with what == 2 built by sendPlayMsg and plays the cached clip on the main
	 * thread. The message is ignored while mIsPlaying is true, so one clip plays at a time. obj is
	 * the voice container: child 0 is the duration text and child 1 the icon that becomes the
	 * animation. Any exception, e.g. a missing file, releases the player and shows a toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 获得消息标识
			if (msg.what == 2) {

				if (!mIsPlaying) {

					// 在这里开始播放并且开始倒计时
					mIsPlaying = true;

					try {
						// 获得音频的本地路径
						String voiceDownloadUrl = msg.getData().getString(
								"voiceDownloadUrl");

						// 获得音频的长度
						String voiceTime = msg.getData()
								.getString("voiceTime");

						// 获得显示动画的ImageView和时长TextView
						LinearLayout ll = (LinearLayout) msg.obj;
						// iv is kept in the field so onPrepared can start its animation and
						// releaseMediaPlayer can restore the static icon.
						iv = (ImageView) ll.getChildAt(1);
						TextView tv = (TextView) ll.getChildAt(0);

						// 设置播放动画
						iv.setBackgroundResource(R.anim.anim_playmusic);

						playVoice(voiceDownloadUrl, voiceTime, tv);

					} catch (Exception e) {
						e.printStackTrace();
						// Releasing and nulling the player first makes releaseMediaPlayer skip
						// stop() and only reset the flag, animation, icon and timer.
						if (mMediaPlayer != null) {
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
						releaseMediaPlayer();
						ToastUtils.showShortToast(activity, "播放音频出错，可能该文件不存在");
					}

				}

			}

		}

		/**
		 * 开始播放语音
		 * 
		 * @param voiceDownloadUrl
		 * @param voiceTime
		 * @param tv
		 * @throws IOException
		 */
		private void playVoice(String voiceDownloadUrl, String voiceTime,
				TextView tv) throws IOException {
			LogUtils.d(TAG, "播放音频----->" + voiceDownloadUrl);

			// 创建MediaPlayer对象，播放本地音频文件
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			FileInputStream fis = new FileInputStream(voiceDownloadUrl);
			try {
				mMediaPlayer.setDataSource(fis.getFD());
			} finally {
				// The stream is closed right after setDataSource; the player no longer needs the
				// stream once that call returns.
				fis.close();
			}
			// Preparation is asynchronous; its callback is delivered later through the main
			// thread's looper, so the listener set right after this call still receives it.
			mMediaPlayer.prepareAsync();
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {

							// 开始播放动画
							mAnim = (AnimationDrawable) iv.getBackground();
							mAnim.start();
							LogUtils.d(TAG, "开始播放动画------->");

							int time;

							try {
								// voiceTime is the clip length in whole seconds as text; a
								// non-numeric value counts as 0 and gives a countdown that
								// finishes at once. E.g. "5" gives a 5000 ms countdown ticking
								// every 1000 ms, and onFinish puts "5''" back.
								time = Integer.parseInt(voiceTime);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								time = 0;
							}

							// 开始倒计时
							mTimerCount = new MyTimerCount(time * 1000, 1000,
									tv, time + "");
							mTimerCount.start();
							LogUtils.d(TAG, "开始播放倒计时------>");

							// Completion hands off to releaseMediaPlayer, which stops the
							// animation and timer even if the countdown has not reached zero.
							mMediaPlayer.start();
							mMediaPlayer
									.setOnCompletionListener(new VoiceCompletionListener());
							LogUtils.d(TAG, "开始播放音频-------->");
						}
					});
		}
	};

	/**
	 * 点击播放语音
	 * 
	 * @param view
	 */
	private void voiceClick(View view) {

		// Toggles playback of a row's voice clip. A click while playing stops the current clip,
		// and if its URL equals mCurrentUrl nothing more happens; otherwise the clip is looked up
		// in the cache and either played or downloaded. Because mIsPlaying starts true, the first
		// click also passes through releaseMediaPlayer, which then only resets state.
		Object tag1 = view.getTag(R.id.tag_first);
		Object tag2 = view.getTag(R.id.tag_second);

		if (tag1 != null && tag1 instanceof String && tag2 != null
				&& tag2 instanceof String) {

			// 音频详细路径
			String musicUrl = (String) tag1;

			// 获得语音的长度
			String voiceTime = (String) tag2;

			LogUtils.d(TAG, "点击了播放音频------->" + musicUrl);

			// 正在播放时，先停止当前播放
			if (mIsPlaying) {
				LogUtils.d(TAG, "停止当前，播放另一个------->");

				releaseMediaPlayer();

				// 如果点击同一个播放按钮，直接停止播放
				if (musicUrl.equals(mCurrentUrl)) {
					LogUtils.d(TAG, "点击了同一个按钮，停止播放------->");
					return;
				}
			}

			// 记录当前点击的播放链接
			mCurrentUrl = musicUrl;

			// Child indices follow the row layout: 1 is the icon and 2 the progress bar. The icon
			// stays hidden behind the progress bar until initPlayView swaps them back.
			LinearLayout ll_voice = (LinearLayout) view;

			// 获得显示音频的视图
			ImageView iv_voice = (ImageView) ll_voice.getChildAt(1);
			ProgressBar pb_voice = (ProgressBar) ll_voice.getChildAt(2);

			// 隐藏语音图片显示进度条
			iv_voice.setVisibility(View.GONE);
			pb_voice.setVisibility(View.VISIBLE);
			Constants.checkSD(activity);

			// 目标文件保存位置
			File musicFile = new File(Constants.MusicCacheDir,
					MD5Utils.md5(musicUrl) + ".amr");

			// 当文件存在
			if (musicFile.exists()) {

				// 查询当前的下载状态
				int result = FileDownloadDAO.getInstance().queryData(musicUrl,
						musicFile.hashCode());

				switch (result) {

				// "数据库中没有数据，要去下载"
				case 0:
					LogUtils.d(TAG, "音频不存在，从网络下载");
					downloadVoice(musicUrl, musicFile, iv_voice, pb_voice,
							voiceTime, ll_voice);
					break;

				// "当前正在下载中"
				case 1:
					LogUtils.d(TAG, "音频不存在，正在下载中...");
					break;

				// "本地有数据，可以播放"
				case 2:
					LogUtils.d(TAG, "音频存在，开始播放");
					initPlayView(iv_voice, pb_voice);
					sendPlayMsg(voiceTime, ll_voice, musicFile);
					break;
				}

			} else {

				// 文件不存在从网络下载
				LogUtils.d(TAG, "音频不存在，从网络下载");
				downloadVoice(musicUrl, musicFile, iv_voice, pb_voice,
						voiceTime, ll_voice);
			}

		}
	}

	/**
	 * 点击播放视频
	 * 
	 **/
	private void playVideoClick(View v) {

		// Decides what a video tap does from the binder's status map. State 3 plays the cached
		// .mp4, or marks the URL failed if the file is gone; states 1 and 2 only report that a
		// download is running; no entry or state 4 leads to the download-or-stream choice after a
		// network check. Nothing happens before the service is bound.
		if (v.getTag(R.id.tag_first) != null
				&& v.getTag(R.id.tag_first) instanceof String) {

			// 取出保存的视频链接地址
			String downloadUrl = (String) v.getTag(R.id.tag_first);

			if (StringUtils.isEmpty(downloadUrl)) {

				// 提示该视频不存在
				Crouton.cancelAllCroutons();
				Crouton.showText(activity, "该视频不存在~", Style.INFO,
						R.id.fragment_dynamic_manage_fl);

			} else {

				// 确保服务已经绑定成功，防止出现空指针异常
				if (binderList.size() > 0 && binderList.get(0) != null) {

					// 取出以保存的进度条以及状态视图
					Object tag3 = v.getTag(R.id.tag_three);
					Object tag4 = v.getTag(R.id.tag_four);
					if (tag3 != null && tag4 != null) {

						ProgressBar pb = (ProgressBar) tag3;
						TextView tv = (TextView) tag4;

						// 当本地有该状态数据，且文件存在时播放，否则进行网络访问获取数据
						if (binderList.get(0).getDownloadStatus()
								.containsKey(downloadUrl)
								&& binderList.get(0).getDownloadStatus()
										.get(downloadUrl) == 3) {

							// 文件存在，直接播放
							File saveFile = new File(Constants.VideoCacheDir,
									MD5Utils.md5(downloadUrl) + ".mp4");

							if (saveFile != null && saveFile.exists()) {

								LogUtils.d(TAG, "播放本地视频=====>");
								// 播放
								playVideo(saveFile.getAbsolutePath());

							} else {

								// 标记为失败
								LogUtils.d(TAG, "文件不存在，标记为失败=====>");

								// 修改本地状态值为4
								binderList.get(0).getDownloadStatus()
										.put(downloadUrl, 4);

								// 修改数据库值
								VideoDownloadDAO.getInstance().updateData(
										downloadUrl, 4, 0L);

								pb.setVisibility(View.GONE);
								tv.setText("下载失败");
								tv.setBackgroundColor(activity.getResources()
										.getColor(R.color.progress_bkg));
								tv.setVisibility(View.VISIBLE);
							}

						} else if (binderList.get(0).getDownloadStatus()
								.containsKey(downloadUrl)
								&& binderList.get(0).getDownloadStatus()
										.get(downloadUrl) != 4) {

							// 该视频已经在下载
							Crouton.cancelAllCroutons();
							Crouton.showText(activity, "该视频正在下载...",
									Style.INFO,
									R.id.fragment_dynamic_manage_fl);

						} else {

							// 进入网络检查，以便判断是否弹出提示
							int type = NetUtils.getNetworkType(activity);

							// 当网络不可用时
							if (type == 0) {

								Crouton.cancelAllCroutons();
								Crouton.showText(activity, R.string.netfail,
										Style.INFO,
										R.id.fragment_dynamic_manage_fl);
							} else if (type == 1) {

								// 当前网络是wifi
								showSelectDialog(downloadUrl, pb, tv);

							} else {

								// 弹出提示框显示下载和在线播放
								MyDialog dialog = new MyDialog(activity, "提示",
										"您当前使用的是2G/3G网络，观看或下载视频将会产生较多流量，确认继续？", "确定",
										"取消", new MyDialog.ClickListener() {

											// The right button (取消) only closes the dialog; the
											// left button (确定) goes on to showSelectDialog.
											@Override
											public void rightClick() {

											}

											@Override
											public void leftClick() {
												// 显示在线播放和在下载对话框
												showSelectDialog(downloadUrl,
														pb, tv);
											}
										});

								// 页面未销毁时才显示
								if (!activity.isFinishing()) {
									dialog.show();
								}

							}

						}

					}

				}
			}

		}
	}

	/**
	 * 显示下载对话框及点击处理
	 * 
	 * @param videoUrl
	 * @param pb_downloadProgress
	 * @param tv_downloaded
	 */
	private void showSelectDialog(final String videoUrl,
			final ProgressBar pb_downloadProgress, final TextView tv_downloaded) {

		// Item 0 downloads and needs mounted external storage: the row shows 等待下载..., its views
		// are registered with the binder for progress updates, and the service is started with the
		// URL in the downloadUrl extra. Item 1 passes the remote URL to playVideo for online
		// playback.
		final CharSequence[] strText = { "下载视频", "在线播放" };

		AlertDialog videoAlertDialog = new AlertDialog.Builder(activity)
				.setTitle(null)
				.setItems(strText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 检查SD卡存在状态
							if (Environment.MEDIA_MOUNTED
									.equals(Environment.getExternalStorageState())) {

								tv_downloaded.setText("等待下载...");

								// 设置更新界面对象
								if (binderList.size() > 0
										&& binderList.get(0) != null) {
									binderList.get(0).setDownloadView(videoUrl,
											pb_downloadProgress, tv_downloaded);
								}

								Intent intent = new Intent(activity,
										BindDownloadVideoService.class);
								intent.putExtra("downloadUrl", videoUrl);
								activity.startService(intent);
							} else {

								ToastUtils.showLongToast(activity,
										"请检查SDcard是否存在或安装是否正确~");
							}
							break;

						case 1:
							playVideo(videoUrl);
							break;
						}

					}
				}).create();

		// 页面未销毁时才显示
		if (!activity.isFinishing()) {
			videoAlertDialog.show();
		}
	}

	/**
	 * 播放视频
	 * 
	 * @param videoUrl
	 */
	private void playVideo(String videoUrl) {

		// Opens VideoPlayerActivity with either a local path or a remote URL in the videoUrl
		// extra. Mounted external storage is required in both cases; without it only a toast is
		// shown.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			Intent intent = new Intent(activity, VideoPlayerActivity.class);
			intent.putExtra("videoUrl", videoUrl);
			activity.startActivity(intent);
		} else {

			ToastUtils.showLongToast(activity, "请检查SDcard是否存在或安装是否正确~");
		}
	}

	/**
	 * 点击评论列表弹出输入框
	 * 
	 **/
	private void commentShowClick(View v) {

		// Toggles a row's comment panel from its dianPing button. Closing empties the container,
		// hides the panel, input and send button, and clears commentIsOpened; opening shows them
		// and fills the container from the bean.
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

			// The bean's flag decides open or close, and has to be updated here, because getMyView
			// re-reads it whenever the row is rebound.
			if (list.get(clickPosition).isCommentIsOpened()) {

				ll_comment.removeAllViews();

				// 关闭列表
				ll_comment.setVisibility(View.GONE);
				et_comment.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);

				list.get(clickPosition).setCommentIsOpened(false);

			} else {

				// 打开列表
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
	 * 插入已经评论的列表
	 * 
	 **/
	private void loadCommentList(int clickPosition, LinearLayout ll_comment,
			EditText et_comment, Button btn_commentCounts) {

		// Clearing first keeps repeated opens and rebinds from duplicating entries; one line is
		// then added per comment in list order, and a null or empty list leaves the container
		// empty.
		ll_comment.removeAllViews();

		if (list.get(clickPosition) != null) {

			List<Comment> comments = list.get(clickPosition).getComment();

			if (comments != null && comments.size() > 0) {

				// 循环插入子项
				for (Comment comment : comments) {

					addCommentView(ll_comment, comment, et_comment,
							clickPosition, btn_commentCounts);

				}
			}
		}
	}

	/**
	 * 封装插入view方法
	 * 
	 * @param ll_comment
	 * @param comment
	 */
	private void addCommentView(LinearLayout ll_comment, Comment comment,
			EditText et_comment, int clickPosition, Button btn_commentCounts) {

		// Builds one line as "name[relation] 回复 target[relation]: content" and colours the
		// commenter and the target. Trace: a teacher named "Ann" gives fromEnd 3; to_name "Bo"
		// makes the text "Ann 回复 ", so toStart is 7, then "Ann 回复 Bo", so toEnd is 9; the final
		// text "Ann 回复 Bo: ok" has blue spans 0–3 and 7–9.
		String text = "";
		if (StringUtils.isEmpty(comment.getComment_name())) {
			text = "宝宝";
		} else {
			text = comment.getComment_name();
		}

		// 表示作者是家长
		if ("parent".equals(comment.getStatus())) {
			// The relation suffix is appended before fromEnd is taken, so it is coloured together
			// with the name.
			text = getImpact(text, comment.getFrom_impact());
		}
		int fromEnd = text.length();

		int toStart = 0;
		int toEnd = 0;

		// 判断是不否是回复评论
		if (!StringUtils.isEmpty(comment.getTo_name())) {
			text = text + " 回复 ";

			toStart = text.length();

			text = text + comment.getTo_name();

			if ("parent".equals(comment.getTo_type())) {
				text = getImpact(text, comment.getTo_impact());
			}

			toEnd = text.length();

			text = text + ": " + comment.getContent();
		} else
			text = text + ": " + comment.getContent();

		// 动态创建TextView将其添加到LinearLayout中
		TextView textView = new TextView(activity);
		// Every comment line shares this id, so onClick routes all of them to commentTextClick.
		textView.setId(R.id.id_text);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		params.setMargins(0, 0, 0, 6);

		textView.setTextColor(activity.getResources().getColor(R.color.black));
		textView.setBackgroundResource(R.drawable.selector_text);

		textView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(
						R.dimen.common_list_item_littletxt_fontsize));

		// 设置内边距
		textView.setPadding(0, 2, 0, 2);

		// 设置显示样式
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// 前景色
		builder.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.blue_2)), 0, fromEnd,

				// 设置该选项，表示在插入内容时也不影响颜色变动
				builder.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 是否回复
		if (toStart > 0) {

			// 回复的名字
			builder.setSpan(
					new ForegroundColorSpan(activity.getResources().getColor(
							R.color.blue_2)), toStart, toEnd,

					// 设置该选项，表示在插入内容时也不影响颜色变动
					builder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		textView.setText(builder);

		// 将当前评论保存，以便下次点击做判断
		textView.setTag(R.id.tag_first, comment);
		textView.setTag(R.id.tag_second, et_comment);
		textView.setTag(R.id.tag_three, ll_comment);
		textView.setTag(R.id.tag_four, clickPosition);
		textView.setTag(R.id.tag_five, btn_commentCounts);

		textView.setOnClickListener(this);

		ll_comment.addView(textView, params);

	}

	/**
	 * 点击评论项再次被点击后
	 * 
	 **/
	private void commentTextClick(View v) {
		// Decides what tapping a comment line does. Depending on who wrote the comment, the user
		// gets a delete confirmation, a direct reply, or a dialog with delete on the left and
		// reply on the right. Replying stores the target both in the bean and in the input's tags,
		// so a rebind and commentSendClick both see it.
		Object tag1 = v.getTag(R.id.tag_first);
		Object tag2 = v.getTag(R.id.tag_second);
		Object tag3 = v.getTag(R.id.tag_three);
		Object tag4 = v.getTag(R.id.tag_four);
		Object tag5 = v.getTag(R.id.tag_five);

		if (tag1 != null && tag2 != null && tag3 != null && tag4 != null
				&& tag5 != null) {

			Comment comment = (Comment) tag1;
			EditText et_comment = (EditText) tag2;
			LinearLayout ll_comment = (LinearLayout) tag3;
			int clickPosition = (Integer) tag4;
			Button btn_comment = (Button) tag5;

			// A comment whose comment_id equals AppContext.userid only gets the delete dialog;
			// teacher comments are replied to directly, and any other status gets the
			// delete-or-reply dialog.
			if (comment.getComment_id().equals(AppContext.userid)) {

				MyDialog dialog = new MyDialog(activity, "提示", "您确定要删除该评论吗？",
						"删除", "取消", new MyDialog.ClickListener() {

							@Override
							public void rightClick() {

							}

							@Override
							public void leftClick() {

								// 提交到服务器
								new DeleteComment(comment, ll_comment,
										et_comment, clickPosition, btn_comment)
										.start();

							}
						});
				dialog.setLeftColor(getResources().getColor(R.color.red1));

				// 页面未销毁时才显示
				if (!activity.isFinishing()) {
					dialog.show();
				}

			} else {

				if ("teacher".equals(comment.getStatus())) {

					// 设置回复的评论对象
					list.get(clickPosition).setReplyComment(comment);

					// 提示当前要点击的评论
					list.get(clickPosition).setClick(true);

					// 设置回复对象
					et_comment.setText("");
					et_comment.setTag(R.id.tag_first, clickPosition);
					et_comment.setTag(R.id.tag_second, comment);
					et_comment.setHint("回复 " + comment.getComment_name());
					et_comment.requestFocus();

					// 打开定时器弹出输入框
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							InputMethodManager inputManager;
							inputManager = (InputMethodManager) et_comment
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(et_comment, 0);
							timer.cancel();
						}
					}, 200);

				} else {

					MyDialog dialog = new MyDialog(activity, "提示",
							"您确定要回复或删除该评论吗？", "删除", "回复",
							new MyDialog.ClickListener() {

								// Same reply setup as the teacher branch, but the keyboard appears
								// after 100 ms.
								@Override
								public void rightClick() {

									// 设置回复的评论对象
									list.get(clickPosition).setReplyComment(
											comment);

									// 提示当前要点击的评论
									list.get(clickPosition).setClick(true);

									// 设置回复对象
									et_comment.setText("");
									et_comment.setTag(R.id.tag_first,
											clickPosition);
									et_comment.setTag(R.id.tag_second, comment);
									et_comment.setHint("回复 "
											+ comment.getComment_name());
									et_comment.requestFocus();

									// 打开定时器弹出输入框
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {

										@Override
										public void run() {
											InputMethodManager inputManager;
											inputManager = (InputMethodManager) et_comment
													.getContext()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											inputManager
													.showSoftInput(et_comment, 0);
											timer.cancel();
										}
									}, 100);

								}

								@Override
								public void leftClick() {

									// 提交到服务器
									new DeleteComment(comment, ll_comment,
											et_comment, clickPosition,
											btn_comment).start();
								}

							});

					dialog.setLeftColor(getResources().getColor(R.color.red1));

					// 页面未销毁时才显示
					if (!activity.isFinishing()) {
						dialog.show();
					}

				}
			}

		}

	}

	/**
	 * 根据家长身份拼接称呼
	 * 
	 **/
	private String getImpact(String name, int type) {

		// Appends a relation label to a parent's name. Types 1 to 6 pick the string resources
		// father, mother, yeye, nainai, waipo and waigong; any other value, including 0, appends
		// 的家长.
		switch (type) {
		case 1:
			return name + activity.getString(R.string.father);
		case 2:
			return name + activity.getString(R.string.mother);
		case 3:
			return name + activity.getString(R.string.yeye);
		case 4:
			return name + activity.getString(R.string.nainai);
		case 5:
			return name + activity.getString(R.string.waipo);
		case 6:
			return name + activity.getString(R.string.waigong);
		}

		return name + "的家长";
	}

	/**
	 * 点击编辑文字时触发
	 * 
	 **/
	private View.OnFocusChangeListener changeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// When a row's input gains focus, marks that bean as clicked so a rebind of the row
			// requests focus again; the scroll listener and commentSendClick clear the flag.
			if (hasFocus && v != null && v instanceof EditText) {

				Object tag1 = v.getTag(R.id.tag_first);

				if (tag1 != null && tag1 instanceof Integer) {

					// 如果list为空，防止出现空指针异常
					if (list != null) {
						int clickPosition = (Integer) tag1;
						list.get(clickPosition).setClick(true);
					}

				}

			}
		}
	};

	/**
	 * 添加评论
	 * 
	 **/
	private void commentSendClick(View v) {

		// Sends the typed comment for the row in tag_first. Empty input shakes and refocuses the
		// field instead of posting. Otherwise the reply target comes from the input's tag_second,
		// where null means a plain comment.
		Object tag1 = v.getTag(R.id.tag_first);
		Object tag2 = v.getTag(R.id.tag_second);
		Object tag3 = v.getTag(R.id.tag_three);
		Object tag4 = v.getTag(R.id.tag_four);

		if (tag1 != null && tag2 != null && tag3 != null && tag4 != null) {

			int clickPosition = (Integer) tag1;
			LinearLayout ll_comment = (LinearLayout) tag2;
			EditText et_comment = (EditText) tag3;
			// tag_four is the row's dianPing button, whose count label SubmitComment updates.
			Button tv_comment = (Button) tag4;

			if (StringUtils.isEmpty(et_comment.getText().toString())) {

				Animation an = AnimationUtils.loadAnimation(activity,
						R.anim.cycle_shake);
				et_comment.startAnimation(an);
				et_comment.requestFocus();

			} else {

				// 获得要发送的内容
				String content = et_comment.getText().toString();

				Comment replyComment = null;

				if (et_comment.getTag(R.id.tag_second) != null
						&& et_comment.getTag(R.id.tag_second) instanceof Comment) {

					replyComment = (Comment) et_comment.getTag(R.id.tag_second);
				}

				// 在这里提交到服务器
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
	 * Load modes for GetDynamic: refresh() passes 1 and onShowLast passes 2 as literals matching
	 * TYPE_REFRESH and TYPE_LOADMORE; TYPE_NORMAL also shows the loading dialog.
	 */
	private final int TYPE_NORMAL = 0, TYPE_REFRESH = 1, TYPE_LOADMORE = 2;

	/**
	 * 访问网络获得动态列表
	 * 
	 **/
	class GetDynamic extends BaseTask<Void, Void, List<DynamicBean>> {

		/**
		 * type selects the indicator and whether results replace or extend list. refreshTime is
		 * posted only when non-empty. parserData stays null unless the body is parsed or reports
		 * no data, and onPostExecute treats null as a network error.
		 */
		private int type;
		private String refreshTime;
		private String url;
		List<DynamicBean> parserData;

		public GetDynamic(int type, String refreshTime, String url) {
			this.type = type;
			this.refreshTime = refreshTime;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (type == TYPE_NORMAL) {
				showLoadDialog();
			}
		}

		@Override
		protected List<DynamicBean> doInBackground(Void... params) {

			// 封装post参数
			HashMap<String, String> postParams = new HashMap<String, String>();
			// Posts token and the optional refreshTime; result[0] is the status code and result[1]
			// the body or the server message.
			postParams.put("token", AppContext.token);

			if (!StringUtils.isEmpty(refreshTime)) {
				postParams.put("refreshTime", refreshTime);
			}

			// 访问网络
			String[] result = NetUtils.postRequest(activity, null, null, url,
					null, postParams, null, true);

			// 判断错误码
			if ("IM_000".equals(result[0])) {

				try {
					// The body's data array holds one object with counts plus one entry per item
					// keyed "0", "1", and so on; e.g. counts 2 reads keys "0" and "1". If parsing
					// throws partway, the beans added so far are still returned; a failure before
					// counts leaves null.
					JSONObject jsonObject = new JSONObject(result[1]);
					JSONObject data = jsonObject.getJSONArray("data")
							.getJSONObject(0);
					int counts = data.getInt("counts");

					LogUtils.d(TAG, "counts=====>" + counts);

					parserData = new ArrayList<DynamicBean>();

					// 根据数量解析结果
					for (int i = 0; i < counts; i++) {

						JSONObject tempObj = data.getJSONObject(i + "");

						if (tempObj != null) {

							DynamicBean bean = new DynamicBean();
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
							bean.setVideo_length(tempObj
									.getString("video_length"));
							bean.setVoice(tempObj.getString("voice"));
							bean.setPublishe_id(tempObj
									.getString("publishe_id"));
							bean.setTeaname(tempObj.getString("teaname"));
							bean.setTeathumb(tempObj.getString("teathumb"));
							// The voice length is read from the timecount key.
							bean.setVoice_length(tempObj.getString("timecount"));
							bean.setBabyid(tempObj.getString("babyid"));

							JSONArray jsonArray = tempObj
									.getJSONArray("comment");

							// Comments are parsed with fastjson one array entry at a time; an
							// empty comment array leaves the bean's list null, which
							// loadCommentList treats as no comments.
							if (jsonArray != null && jsonArray.length() > 0) {

								List<Comment> comments = new ArrayList<Comment>();

								for (int j = 0; j < jsonArray.length(); j++) {

									comments.add(JSON.parseObject(
											jsonArray.getString(j),
											Comment.class));
								}
								bean.setComment(comments);
							}

							// 添加到集合中
							parserData.add(bean);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showLongToastOnUI(activity, "解析数据错误~");
				}

			} else {

				// 当状态没数据时，代表列表也是空，防止空指针异常
				if (!StringUtils.isEmpty(result[1])) {
					if (result[1].contains("没有数据")) {
						parserData = new ArrayList<DynamicBean>();
					} else
						ToastUtils.showLongToastOnUI(activity, result[1]);
				}
			}

			return parserData;
		}

		protected void onPostExecute(List<DynamicBean> result) {
			super.onPostExecute(result);

			// 判断是否有效
			if (!isAdded()) {
				return;
			}

			// 判断是否联网成功
			if (result != null) {

				if (result.size() != 0 && lv.getBottomView() != null) {

					// 当刷新或者加载更多时可能有数据，所以要显示底部
					lv.getBottomView().setVisibility(View.VISIBLE);
				}

				// 根据结果显示提示状态
				// 如果数据为零并且是非加载更多状态才显示获取不到数据，否则由加载更到自动切换状态
				if (result.size() == 0 && type != TYPE_LOADMORE) {
					fl_prompt.setVisibility(View.VISIBLE);
					tv_prompt.setText("没有数据~");
				} else
					fl_prompt.setVisibility(View.GONE);

				// First load and refresh replace list, and load-more appends to it. Auto-loading
				// stays on only when the latest response had at least 30 items; e.g. a load-more
				// returning 12 items turns it off.
				switch (type) {
				case TYPE_NORMAL:
				case TYPE_REFRESH:
					list = result;

					if (list.size() >= 30) {
						adapter.setAutoLoading(true);
					} else
						adapter.setAutoLoading(false);

					break;
				case TYPE_LOADMORE:

					if (list == null) {
						list = new ArrayList<DynamicBean>();
					}

					list.addAll(result);

					if (result.size() >= 30) {
						adapter.setAutoLoading(true);
					} else
						adapter.setAutoLoading(false);
					break;
				}

			} else {
				// A null result puts the adapter into its network-error state; for load-more the
				// prompt overlay is left alone and list stays as it was.
				adapter.setNetError(true);

				if (type != TYPE_LOADMORE) {

					fl_prompt.setVisibility(View.VISIBLE);
					tv_prompt.setText("网络错误，请重试~");
				}
			}

			// Each mode closes its own indicator: the loading dialog for TYPE_NORMAL and the pull
			// header for TYPE_REFRESH; load-more has none to close here.
			if (type == TYPE_NORMAL) {
				closeLoadDialog();
			} else if (type == TYPE_REFRESH) {
				lv.refreshCompleted();
			}
		}
	}

	/**
	 * Caches a row's child views; one instance per inflated row is stored as the row's tag and
	 * reused when the row is recycled.
	 */
	class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView comfrom;
		public TextView content;
		public TextView scores;
		public TextView tv_time;
		public ImageView[] pics;
		public View headerView;
		public TextView mediaCount;
		public TextView tv_school;
		public View itemView;
		public View videoView;
		public ImageView videoThub;
		public Button playButton;
		public LinearLayout ll_voice;
		public TextView tv_voice;
		public EditText et_comment;
		public LinearLayout ll_comment;
		public Button btn_send;
		public Button dianPing;
		public TextView tv_flower;
		public ImageView iv_flower;
		public View view_cb;
		public View view_line;
		public LinearLayout ll_bottomBtns;
		public ImageView iv_edit;
		public ImageView iv_del;
		public ImageView iv_send;
		public TextView tv_downloadstatus;
		public ProgressBar pb_downloadprogress;
		public TextView tv_teaname;
		public ImageView iv_teapic;
	}

	/**
	 * 倒计时及时间显示
	 */
	class MyTimerCount extends CountDownTimer {

		/**
		 * Counts down the voice length on the duration TextView; voiceTime is the full length that
		 * onFinish restores, and releaseMediaPlayer also calls onFinish directly before
		 * cancelling.
		 */
		private TextView textView;
		private String voiceTime = "0";

		public MyTimerCount(long millisInFuture, long countDownInterval,
				TextView textView, String voiceTime) {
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
			// Shows the whole seconds remaining by integer division, e.g. 3400 ms left displays
			// 3''.
			textView.setText(millisUntilFinished / 1000 + "''");
		}

	}

	/**
	 * 录音播放相关
	 */
	private MediaPlayer mMediaPlayer; // 音频播放对象

	private AnimationDrawable mAnim;// 听音频过程中显示的帧动画

	/**
	 * Set by mHandler for the clip being played and read by onPrepared and releaseMediaPlayer; it
	 * is nulled on release so the icon is reset once.
	 */
	private ImageView iv; // 听音频的时候，显示动画的ImageView

	private MyTimerCount mTimerCount; // 倒计时

	/**
	 * Starts true; voiceClick calls releaseMediaPlayer whenever this is true, which sets it false
	 * before the first clip plays, and mHandler sets it true again when playback begins.
	 */
	private boolean mIsPlaying = true; // 是否正在播放音频

	/**
	 * URL of the last voice clip clicked; clicking the same URL again while it plays stops it
	 * instead of restarting.
	 */
	private String mCurrentUrl;

	private class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {

			releaseMediaPlayer();
		}

	}

	public void onStop() {
		// Stops any playing clip and its animation and countdown when the fragment stops.
		releaseMediaPlayer();
		super.onStop();
	}

	/**
	 * 释放语音对象
	 */
	public void releaseMediaPlayer() {
		// Resets all playback state. Each resource is checked for null and nulled after release,
		// so the method can run again after an earlier release. onFinish is called by hand before
		// cancel so the duration label returns to the full length rather than a partial countdown
		// value.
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
			mTimerCount.onFinish();
			mTimerCount.cancel();
			mTimerCount = null;
		}
	}

	/**
	 * 下载语音
	 * 
	 * @param musicUrl
	 * @param musicFile
	 * @param iv_voice
	 * @param pb_voice
	 * @param voiceTime
	 * @param ll_voice
	 */
	private void downloadVoice(final String musicUrl, final File musicFile,
			final ImageView iv_voice, final ProgressBar pb_voice,
			final String voiceTime, final LinearLayout ll_voice) {

		// Downloads a clip to musicFile and records progress in FileDownloadDAO: onStart inserts a
		// record, onLoading writes the byte count with state 1, onSuccess writes the length, the
		// file hash and state 2, and a failure or missing file deletes the record. These states
		// are what queryData returns in voiceClick, so a clip tapped mid-download only logs.
		if (!NetUtils.checkNetwork(activity)) {
			ToastUtils.showShortToast(activity, R.string.netfail);
		} else {

			FinalHttp fh = new FinalHttp();
			AjaxParams ajaxParams = new AjaxParams();
			// _upt is computed from the clip URL with makeToUpyunKey and sent as a request
			// parameter, as for image requests.
			ajaxParams.put("_upt", StringUtils.makeToUpyunKey(musicUrl));
			fh.download(musicUrl, ajaxParams, musicFile.getAbsolutePath(),
					false, new AjaxCallBack<File>() {

						private String url = musicUrl;

						@Override
						public void onSuccess(File saveFile) {
							super.onSuccess(saveFile);
							LogUtils.d(TAG, "音频下载成功----->");

							if (saveFile != null && saveFile.exists()) {

								FileDownloadDAO.getInstance().updateData(url,
										saveFile.length(), saveFile.hashCode(),
										2);

								// A finished download plays right away through the same
								// initPlayView and sendPlayMsg path as a cached clip.
								initPlayView(iv_voice, pb_voice);

								sendPlayMsg(voiceTime, ll_voice, musicFile);

							} else {
								FileDownloadDAO.getInstance().deleteData(url);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							LogUtils.d(TAG, "strMsg----->" + strMsg);

							// Swaps the progress bar back to the icon so the row can be tapped
							// again after a failed download.
							initPlayView(iv_voice, pb_voice);

							ToastUtils.showLongToastOnUI(activity,
									"抱歉，音频下载失败，请重试！");

							FileDownloadDAO.getInstance().deleteData(url);
						}

						@Override
						public void onStart() {
							FileDownloadDAO.getInstance().insertData(url, 0.0, 0,
									0);
						}

						@Override
						public void onLoading(long count, long current) {
							FileDownloadDAO.getInstance().updateData(url,
									current, 0, 1);
						}

					});
		}
	}

	/**
	 * 当下载完成或者点击有数据的播放按钮的是处理图片显示
	 * 
	 * @param iv_voice
	 * @param pb_voice
	 */
	private void initPlayView(final ImageView iv_voice,
			final ProgressBar pb_voice) {
		// Swaps the progress bar back to the icon on the UI thread, so it works from the download
		// callbacks as well as from voiceClick.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// 结束下载，让进度条消失并显示图片按钮
				iv_voice.setVisibility(View.VISIBLE);
				pb_voice.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * 发送消息到更新UI线程
	 * 
	 * @param voiceTime
	 * @param ll
	 * @param fileSaveDir
	 */
	private void sendPlayMsg(String voiceTime, LinearLayout ll,
			File fileSaveDir) {

		// 设置消息标识
		Message msg = new Message();
		// what = 2 is the code mHandler handles; obj carries the voice container, and the Bundle
		// carries the absolute file path and the length string.
		msg.what = 2;

		// 保存播放动画视图
		msg.obj = ll;

		// 将音频详细路径和时间保存到绑定数据中
		Bundle data = new Bundle();
		data.putString("voiceDownloadUrl", fileSaveDir.getAbsolutePath());
		data.putString("voiceTime", voiceTime);

		msg.setData(data);

		// 发送更新消息
		mHandler.sendMessage(msg);

	}

	/**
	 * 提交评论到服务器
	 **/
	private class SubmitComment extends BaseTask<Void, Void, Comment> {

		/**
		 * Captures the row position and views at click time; onPostExecute appends to those same
		 * views and to the bean at that position.
		 */
		private int clickPosition;
		private String content;
		private LinearLayout ll_comment;
		private Button btn_comment;
		private EditText et_comment;
		private Comment replyComment;

		public SubmitComment(int clickPosition, String content,
				Comment replyComment, LinearLayout ll_comment,
				Button btn_comment, EditText et_comment) {
			this.clickPosition = clickPosition;
			this.content = content;
			this.ll_comment = ll_comment;
			this.btn_comment = btn_comment;
			this.et_comment = et_comment;
			this.replyComment = replyComment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected Comment doInBackground(Void... params) {

			Comment comment = null;

			// 封装post参数
			Map<String, String> netParams = new HashMap<String, String>();
			// Posts token, content, the post's id as dt_id and the teacher id as userid. A reply
			// adds the target's name and id with comment_type reply; a plain comment sends an
			// empty to_name and ident_id 0.
			netParams.put("token", AppContext.token);
			netParams.put("content", content);
			netParams.put("dt_id", list.get(clickPosition).getId());
			netParams.put("userid", AppContext.teacherid);

			if (replyComment != null) {

				netParams.put("to_name", replyComment.getComment_name());
				netParams.put("comment_type", "reply");
				netParams.put("ident_id", replyComment.getId());

			} else {
				netParams.put("to_name", "");
				netParams.put("ident_id", "0");
				netParams.put("comment_type", "comment");
			}

			String[] results = NetUtils.postRequest(activity, null, null,
					URLs.addDynamicCommentUrl, null, netParams, null, true);

			// 判断错误码
			if ("IM_000".equals(results[0])) {

				try {
					JSONObject jsonObject = new JSONObject(results[1]);
					// The new comment is the first entry of the data array, parsed with fastjson;
					// any other status toasts the server message and returns null.
					String tempObj = jsonObject.getJSONArray("data")
							.getString(0);

					comment = JSON.parseObject(tempObj, Comment.class);

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showLongToastOnUI(activity, "解析数据错误~");
				}

			} else {
				ToastUtils.showLongToastOnUI(activity, results[1]);
			}

			return comment;
		}

		@Override
		protected void onPostExecute(Comment comment) {
			super.onPostExecute(comment);

			if (comment != null) {
				LinearLayout.LayoutParams params;
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.LEFT;
				params.setMargins(0, 0, 0, 10);

				// The new line is appended to the container and the bean, then the count is
				// recomputed as the local list size and written back to comment_count so later
				// binds show it; e.g. three stored comments plus this one shows 快乐点评（4）.
				addCommentView(ll_comment, comment, et_comment, clickPosition,
						btn_comment);

				if (list.get(clickPosition).getComment() == null) {

					list.get(clickPosition).setComment(
							new ArrayList<Comment>());

				}
				list.get(clickPosition).getComment().add(comment);

				// 计算总数并显示
				int comment_count = list.get(clickPosition).getComment().size();

				// 插入本地原数据，以备再次调用
				list.get(clickPosition).setComment_count(comment_count);

				btn_comment.setText("快乐点评（" + comment_count + "）");

			}

			// The dialog is closed whether or not the post succeeded.
			closeLoadDialog();
		}

	}

	/**
	 * 删除评论
	 **/
	private class DeleteComment extends BaseTask<Void, Void, List<Comment>> {

		private Comment comment;
		private EditText et_comment;
		private int clickPosition;
		private LinearLayout ll_comment;
		private Button btn_comment;

		public DeleteComment(Comment comment, LinearLayout ll_comment,
				EditText et_comment, int clickPosition, Button btn_comment) {

			this.comment = comment;
			this.et_comment = et_comment;
			this.clickPosition = clickPosition;
			this.ll_comment = ll_comment;
			this.btn_comment = btn_comment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadDialog();
		}

		@Override
		protected List<Comment> doInBackground(Void... params) {

			List<Comment> result = null;

			// 封装post参数
			Map<String, String> netParams = new HashMap<String, String>();
			// Sends only comm_id; the response carries the post's full remaining comment list in
			// data[0].comment, which replaces the bean's list instead of one item being removed
			// locally.
			netParams.put("comm_id", comment.getId());

			String[] results = NetUtils.postRequest(activity, null, null,
					URLs.savaDynamicCommentUrl, null, netParams, null, true);

			// 判断错误码
			if ("IM_000".equals(results[0])) {

				try {
					JSONObject jsonObject = new JSONObject(results[1]);

					JSONObject tempObj = jsonObject.getJSONArray("data")
							.getJSONObject(0);

					JSONArray jsonArray = tempObj.getJSONArray("comment");
					result = new ArrayList<Comment>();

					if (jsonArray != null && jsonArray.length() > 0) {

						for (int j = 0; j < jsonArray.length(); j++) {
							result.add(JSON.parseObject(jsonArray.getString(j),
									Comment.class));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showLongToastOnUI(activity, "解析数据错误~");
				}

			} else {
				ToastUtils.showLongToastOnUI(activity, results[1]);
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			super.onPostExecute(result);

			// The position is bounds-checked since list can be replaced by a refresh while the
			// request runs; the button count and the container are then rebuilt from the returned
			// list.
			if (result != null && clickPosition >= 0
					&& clickPosition < list.size()) {

				list.get(clickPosition).setComment(result);

				btn_comment.setText("快乐点评（" + result.size() + "）");
				loadCommentList(clickPosition, ll_comment, et_comment,
						btn_comment);

			}

			closeLoadDialog();
		}
	}
}
