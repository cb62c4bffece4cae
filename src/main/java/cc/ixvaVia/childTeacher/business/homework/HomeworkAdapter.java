/*
 * Binds a list of Homework items to rows that show the sender name, the baby and parent avatars,
 * the date, the praise count, a remark, a five-flower score, a horizontal strip of media and a
 * list of comments. getView reuses rows through a ViewHolder. It stores the row being bound in the
 * shared fields holder and data, so the private helpers it calls must run during that same call,
 * in its order, and read those fields. Many clickable subviews carry the row position as a tag, so
 * the listeners passed in can find the item. The nested MediaAdapter draws each media entry as an
 * image, a video or an audio clip and hands playback setup to the video and audio helpers.
 */
package cc.ixvaVia.childTeacher.business.homework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.kind.child.adapter.CYBaseAdapter;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.help.AudioHelper;
import cc.ixvaVia.childTeacher.help.AudioViewHolder;
import cc.ixvaVia.childTeacher.help.DeviceHelper;
import cc.ixvaVia.childTeacher.help.VideoHelper;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.HorizontalListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.way.ui.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 宝贝作业
 */
public class HomeworkAdapter extends CYBaseAdapter<Homework> {


	/**
	 * 50dp converted to pixels, used as bottom padding on the last row only.
	 */
	private final int dp_50;
	private String praiseFormatter;
	private final String senderNameFormatter1;
	private final String relationOther;
	private final String relationFather;
	private final String relationMother;
	private final String relationYeye, relationNainai;
	private final String relationWaipo, relationWaigong;
	private final String me;

	private VideoHelper mVideoHelper;
	private AudioHelper mAudioHelper;
	/**
	 * Side length of each square media cell and height of the media strip.
	 */
	private int mediaSize;

	/**
	 * Scratch list used within one appendCommentView call, so each old container is emptied at
	 * most once; it is cleared when the reuse loop ends.
	 */
	private List<ViewGroup> commentParentViews = new ArrayList<ViewGroup>();

	private Activity activity;
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Scratch reference shared by initItemView and MediaAdapter.getView; it keeps nothing between
	 * calls.
	 */
	private ViewGroup.LayoutParams layoutParams;
	/**
	 * One Date object reused for every row and reset in setSenderInfos.
	 */
	private Date date;
	/**
	 * Point at the row currently inside getView; they are valid only while that call runs.
	 */
	private ViewHolder holder;
	private Homework data;

	private DisplayImageOptions mAvatarOptionsForParent;
	private DisplayImageOptions mAvatarOptionsForBaby;

	public HomeworkAdapter(Activity activity, List<Homework> list, int itemWidth,
			VideoHelper mVideoHelper, AudioHelper mAudioHelper, AdapterView.OnItemClickListener itemClickListener, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		super();
		this.activity = activity;
		this.clickListener = clickListener;
		this.list = list;
		this.mVideoHelper = mVideoHelper;
		this.mAudioHelper = mAudioHelper;
		this.itemClickListener = itemClickListener;
		this.longClickListener = longClickListener;
		dp_50 = DeviceHelper.dip2px(this.activity, 50);
		// Integer division: for example, itemWidth 500 gives 500*2/5 = 200 pixels.
		mediaSize = itemWidth * 2 / 5;
		praiseFormatter = this.activity.getString(R.string.t_homework_ui_7);
		senderNameFormatter1 = this.activity.getString(R.string.t_homework_ui_9);
		relationOther = this.activity.getString(R.string.t_general_ui_7);
		relationFather = this.activity.getString(R.string.t_general_ui_8);
		relationMother = this.activity.getString(R.string.t_general_ui_9);
		relationYeye = this.activity.getString(R.string.t_general_ui_10);
		relationNainai = this.activity.getString(R.string.t_general_ui_11);
		relationWaipo = this.activity.getString(R.string.t_general_ui_12);
		relationWaigong = this.activity.getString(R.string.t_general_ui_13);
		// Label for the logged-in user's own comments: the resource string followed by a
		// full-width colon.
		me = String.format("%s：", this.activity.getString(R.string.t_general_ui_14));

		// mAvatarOptionsForParent
		mAvatarOptionsForParent = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.avatar_default_female)
				.showImageOnLoading(R.drawable.avatar_default_female)
				.showImageOnFail(R.drawable.avatar_default_female)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

		// mAvatarOptionsForBaby
		mAvatarOptionsForBaby = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.avatar_default_baby)
				.showImageOnLoading(R.drawable.avatar_default_baby)
				.showImageOnFail(R.drawable.avatar_default_baby)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	/**
	 * Maps codes 0 to 6 to relation labels; any other value, including negatives, falls back to
	 * relationOther.
	 */
	private String getRelation(int relation) {
		String relationDesc = null;
		switch (relation) {
		case 0:
			relationDesc = relationOther;
			break;
		case 1:
			relationDesc = relationFather;
			break;
		case 2:
			relationDesc = relationMother;
			break;
		case 3:
			relationDesc = relationYeye;
			break;
		case 4:
			relationDesc = relationNainai;
			break;
		case 5:
			relationDesc = relationWaipo;
			break;
		case 6:
			relationDesc = relationWaigong;
			break;
		default:
			relationDesc = relationOther;
			break;
		}

		return relationDesc;
	}

	/**
	 * Rebuilds the row's comment list. The first comments reuse the LinearLayouts cached in
	 * holder.commentViews; any extra comments get new views, which are added to the cache, so the
	 * cache only grows. Example: 2 cached views and 5 comments reuse views 0 and 1, leave index at
	 * 2, then create views for comments 2, 3 and 4. With 3 cached views and 1 comment, only view 0
	 * is shown.
	 */
	private void appendCommentView(int position, List<HomeworkComment> list) {
		// Detaches every view first, because a cached view can't be added again while it still has
		// a parent.
		holder.ll_comment.removeAllViews();
		// A null or empty list leaves the area empty; the cached views stay in holder.commentViews
		// for later rows.
		if (null == list || list.size() == 0) {
			return;
		}
		int dp_3 = DeviceHelper.dip2px(activity, 3);

		int size = list.size();
		int comment_count = holder.commentViews.size();
		LinearLayout parent;
		HomeworkComment comment;

		LinearLayout.LayoutParams lytp;
		int index = 0;
		for (int i = 0; i < comment_count; i++) {
			parent = holder.commentViews.get(i);

			// If a cached view is still attached to some container, that container is emptied once
			// so the child can be added to ll_comment.
			ViewGroup parentParent = (ViewGroup) parent.getParent();
			if (null != parentParent && !commentParentViews.contains(parentParent)) {
				parentParent.removeAllViews();// 先从原父容器移除，子view才能重新添加
				commentParentViews.add(parentParent);
			}

			boolean inRange = i < size;// 在范围内说明有直接bind数据
			if (inRange) {
				parent.setTag(R.id.tag_first, position);
				parent.setTag(R.id.tag_second, i);

				// One past the last reused comment, so the creation loop below starts after it; it
				// stays 0 when nothing is cached and ends at size when the cache is larger than
				// the list.
				index = i + 1;
				comment = list.get(i);
				// Relies on the child order set when the view was created: the sender label at 0,
				// the text at 1.
				TextView tv_from = (TextView) parent.getChildAt(0);
				EmojiTextView tv_info = (EmojiTextView) parent.getChildAt(1);

				tv_info.setText(comment.info);
				Log.e("评论", String.valueOf(comment.from_name));
				holder.ll_comment.addView(parent);

				setCommentFromName(tv_from, comment);
			} else {
				// A cached view with no comment keeps the position tag, but tag_second becomes
				// null, so code reading it finds no comment index.
				parent.setTag(R.id.tag_first, position);
				parent.setTag(R.id.tag_second, null);
			}
		}
		commentParentViews.clear();

		// One LayoutParams object with 3dp top and bottom margins, shared by every row created in
		// this call.
		lytp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lytp.topMargin = dp_3;
		lytp.bottomMargin = dp_3;

		for (; index < size; index++) {
			comment = list.get(index);
			parent = new LinearLayout(activity);
			parent.setLayoutParams(lytp);
			parent.setOrientation(LinearLayout.HORIZONTAL);
			parent.setBackgroundResource(R.drawable.selector_bkg_item);
			parent.setTag(R.id.tag_first, position);
			parent.setTag(R.id.tag_second, index);
			parent.setId(R.id.tag_five);
			parent.setOnLongClickListener(longClickListener);

			EmojiTextView tv_info = new EmojiTextView(activity);
			tv_info.setGravity(Gravity.BOTTOM);
			tv_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv_info.setTextColor(activity.getResources().getColor(R.color.gray2));
			tv_info.setText(comment.info);

			TextView tv_from = new TextView(activity);
			tv_from.setGravity(Gravity.BOTTOM);
			tv_from.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv_from.setTextColor(activity.getResources().getColor(R.color.gray2));
			setCommentFromName(tv_from, comment);

			// The sender label must come first, because the reuse path reads the children by
			// index.
			parent.addView(tv_from);
			parent.addView(tv_info);

			holder.ll_comment.addView(parent);
			// Cached here, so the next bind of this row reuses it instead of creating a new one.
			holder.commentViews.add(parent);
		}
	}

	/**
	 * Comments of type "parent" sent by the logged-in user show "me". Other "parent" comments show
	 * from_name followed by relationOther. Any other type, including a null type, shows from_name
	 * alone. A null AppContext.userid always takes the non-"me" branch. A null from_name prints as
	 * "null".
	 */
	private void setCommentFromName(TextView tv_from, HomeworkComment comment) {
		if ("parent".equals(comment.type)) {
			Log.e("第一步", "第一步");
			if (AppContext.userid != null
					&& AppContext.userid.equals(comment.from_id)) {
				tv_from.setText(me);
				Log.e("第一步", "第2步");
			} else {
				Log.e("第一步", "第3步");
				tv_from.setText(String.format(
						"%s："
						, comment.from_name + relationOther
						));
			}
		} else {		
			Log.e("第一步", "第一步");
			tv_from.setText(String.format("%s：", comment.from_name));
		}
	}

	/**
	 * Inflates the layout and finds the subviews only for a new row. After that it binds the row
	 * in a fixed order: sender, bottom bar, media, comment tag, comments. Each step reads the
	 * holder and data fields set here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.fragment_homework_detail_threeitem1, null);
			holder = new ViewHolder();

			// 获取sender信息view
			bindSenderInfoHolder(convertView);
			// 获取底部view
			bindBottomHolder(convertView);
			// 获取media列表view
			initItemView(convertView);
			// Gives each new row its own empty comment-view cache.
			bindCommentHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must be set before the helpers below, which read data instead of taking it as a
		// parameter.
		data = list.get(position);
		// Recycled rows may have had the extra padding, so every other row resets it to 0.
		if (position == getCount() - 1)
			convertView.setPadding(0, 0, 0, dp_50);
		else
			convertView.setPadding(0, 0, 0, 0);
		// set sender info
		setSenderInfos();
		// set bottom
		invalidateBottom(position);
		// set media
		bindMediaAdapter(position);
		// set tag
		holder.tv_comment.setTag(position);
		// comment
		appendCommentView(position, data.comments);
		return convertView;
	}

	/**
	 * Each row owns one MediaAdapter. It is set on the strip again and given this item's media
	 * list; updateData then redraws it.
	 */
	private void bindMediaAdapter(int position) {
		holder.hlv.setTag(position);
		holder.hlv.setAdapter(holder.mediaAdapter);
		holder.mediaAdapter.updateData(data.homework);
	}

	/**
	 * flowersum above 0 shows the count; otherwise praiseFormatter text is shown. flower equal to
	 * 1 picks the bkg_zan2 image. A non-empty remark hides the send-remark button; otherwise the
	 * button is shown and tagged with the position.
	 */
	private void invalidateBottom(int position) {
		holder.view_praise.setTag(position);
		// tv_praise
		if (data.flowersum > 0)
			holder.tv_praise.setText(Integer.toString(data.flowersum));
		else
			holder.tv_praise.setText(praiseFormatter);
		// iv_praise
		if (data.flower == 1)
			holder.iv_praise.setImageResource(R.drawable.bkg_zan2);
		else
			holder.iv_praise.setImageResource(R.drawable.bkg_zan1);
		//		tv_sendRemark/remark
		if (!StringUtils.isEmpty(data.remark)) {
			holder.tv_remark.setText(data.remark);
			holder.tv_sendRemark.setVisibility(View.GONE);
			holder.tv_remark.setVisibility(View.VISIBLE);
		} else {
			holder.tv_sendRemark.setTag(position);
			holder.tv_remark.setVisibility(View.GONE);
			holder.tv_sendRemark.setVisibility(View.VISIBLE);
		}
		invalidateScore(position);
	}

	/**
	 * A score n above 0 shows the first n flowers in red and hides the rest; for example, score 3
	 * gives indices 0 to 2 red and 3 to 4 gone. A score of 0 or less shows all five in gray and
	 * tags each one with the position, so it can be clicked to give a score.
	 */
	private void invalidateScore(int position) {
		if (null != holder.view_scoreArr) {
			int length = holder.view_scoreArr.length;
			// score
			if (data.score > 0) {
				for (int i = 0; i < length; i++) {
					if (i < data.score) {
						holder.view_scoreArr[i].setImageResource(R.drawable.bkg_flower_red);
						holder.view_scoreArr[i].setVisibility(View.VISIBLE);
					} else
						holder.view_scoreArr[i].setVisibility(View.GONE);
				}
			} else {
				for (int i = 0; i < length; i++) {
					holder.view_scoreArr[i].setTag(position);
					holder.view_scoreArr[i].setImageResource(R.drawable.bkg_flower_gray);
					holder.view_scoreArr[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// set sender info
	private void loadBabyAvatar() {
		if (!StringUtils.isEmpty(data.babyThumb)) {
			ImageLoader.getInstance().displayImage(
					StringUtils.makeToUpyunKey_thumb2(data.babyThumb, "!t150"), holder.iv_avatar_baby,
					mAvatarOptionsForBaby);
		} else {
			ImageLoader
			.getInstance()
			.displayImage(
					"drawable://" + R.drawable.avatar_default_baby,
					holder.iv_avatar_baby, mAvatarOptionsForBaby);
		}
	}

	private void loadParentAvatar() {
		if (!StringUtils.isEmpty(data.parent_thumb)) {
			ImageLoader.getInstance().displayImage(
					StringUtils.makeToUpyunKey_thumb2(data.parent_thumb, "!t150"), holder.iv_avatar_parent,
					mAvatarOptionsForParent);
		} else {
			ImageLoader
			.getInstance()
			.displayImage(
					"drawable://" + R.drawable.avatar_default_female,
					holder.iv_avatar_parent, mAvatarOptionsForParent);
		}
	}

	/**
	 * The date is built from inputtime multiplied by 1000L, so the product is computed as a long.
	 * For example, 1,000,000,000 becomes 1,000,000,000,000 milliseconds. It is then shown in
	 * friendly form.
	 */
	private void setSenderInfos() {
		holder.tv_name.setText(String.format(senderNameFormatter1, data.title));
		loadBabyAvatar();
		loadParentAvatar();

		// tv_date
		if (date == null)
			date = new Date(data.inputtime * 1000L);
		else
			date.setTime(data.inputtime * 1000L);
		holder.tv_date.setText(DateTimeUtil.friendly_time(date));
	}

	// sender info
	private void bindSenderInfoHolder(View convertView) {
		holder.iv_avatar_baby = (ImageView) convertView
				.findViewById(R.id.homework_detail_item_iv_avatar);
		holder.iv_avatar_parent = (ImageView) convertView
				.findViewById(R.id.homework_detail_item_iv_avatar_parent);
		holder.tv_name = (TextView) convertView
				.findViewById(R.id.baby_news_item_tv_name);
		holder.tv_date = (TextView) convertView
				.findViewById(R.id.baby_news_item_tv_date);
	}

	//  bottom
	private void bindBottomHolder(View convertView) {
		holder.view_praise = convertView.findViewById(R.id.homework_detail_item_view_praise);
		holder.iv_praise = (ImageView) convertView
				.findViewById(R.id.homework_detail_item_iv_praise);
		holder.tv_praise = (TextView) convertView
				.findViewById(R.id.homework_detail_item_tv_praise);
		// All clickable views share the listener passed in; it tells them apart by view and by
		// tag.
		holder.view_praise.setOnClickListener(clickListener);

		holder.tv_remark = (TextView) convertView
				.findViewById(R.id.homework_detail_item_tv_remark);
		holder.tv_sendRemark = (TextView) convertView
				.findViewById(R.id.homework_detail_item_tv_sendRemark);
		holder.tv_sendRemark.setOnClickListener(clickListener);

		// Fixed at five, in on-screen order; invalidateScore relies on this index order.
		holder.view_scoreArr = new ImageView[5];
		holder.view_scoreArr[0] = (ImageView) convertView
				.findViewById(R.id.homework_detail_item_iv_score1);
		holder.view_scoreArr[1] = (ImageView) convertView
				.findViewById(R.id.homework_detail_item_iv_score2);
		holder.view_scoreArr[2] = (ImageView) convertView
				.findViewById(R.id.homework_detail_item_iv_score3);
		holder.view_scoreArr[3] = (ImageView) convertView
				.findViewById(R.id.homework_detail_item_iv_score4);
		holder.view_scoreArr[4] = (ImageView) convertView
				.findViewById(R.id.homework_detail_item_iv_score5);
		for (int i = 0, length = holder.view_scoreArr.length; i < length; i++) {
			holder.view_scoreArr[i].setOnClickListener(clickListener);
		}
	}

	// media
	private void initItemView(View convertView) {
		/** HorizontalListView */
		holder.hlv = (HorizontalListView) convertView.findViewById(R.id.homework_detail_item_hlv);
		// The strip height matches the square media cells; if there are no params, the layout
		// default is kept.
		layoutParams = holder.hlv.getLayoutParams();
		if(null != layoutParams)
			layoutParams.height = mediaSize;
		holder.hlv.setOnItemClickListener(itemClickListener);
		// Starts with a null list; bindMediaAdapter supplies each item's media.
		holder.mediaAdapter = new MediaAdapter(null);
	}

	private void bindCommentHolder(View convertView) {
		holder.commentViews = new ArrayList<LinearLayout>();
		holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.homework_detail_item_ll_comment);
		holder.tv_comment = (TextView) convertView.findViewById(R.id.homework_detail_item_tv_comment);
		holder.tv_comment.setOnClickListener(clickListener);
	}

	/** 这是adapter */
	class MediaAdapter extends CYBaseAdapter<HomeworkMedia> {

		/**
		 * Scratch fields for the cell being bound, used in the same way as the outer holder and
		 * data fields.
		 */
		private HomeworkMedia data;
		private MediaHolder holder;

		public MediaAdapter(List<HomeworkMedia> list) {
			super();
			this.list = list;
		}

		/**
		 * Replaces the list reference and asks the strip to redraw.
		 */
		public void updateData(List<HomeworkMedia> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * When a cell is first inflated, the media container, image and voice views are sized to
		 * mediaSize squares; recycled cells keep those sizes.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new MediaHolder();
				convertView = View.inflate(parent.getContext(), R.layout.fragment_homework_detail_childitem, null);

				// 获取media view
				bindMediaView(holder, convertView);
				layoutParams = holder.view_media.getLayoutParams();
				if(null != layoutParams){
					layoutParams.width = mediaSize;
					layoutParams.height = mediaSize;
				}
				layoutParams = holder.iv_img.getLayoutParams();
				if(null != layoutParams){
					layoutParams.width = mediaSize;
					layoutParams.height = mediaSize;
				}
				layoutParams = holder.view_voice.getLayoutParams();
				if(null != layoutParams){
					layoutParams.width = mediaSize;
					layoutParams.height = mediaSize;
				}
				convertView.setTag(holder);
			} else {
				holder = (MediaHolder) convertView.getTag();
			}

			data = list.get(position);
			dispalyMedia(holder, data, position);
			return convertView;
		}

	}

	/**
	 * 显示media
	 * @param holder
	 * @param data
	 * @param position
	 */
	private void dispalyMedia(MediaHolder holder, HomeworkMedia data, int position) {
		// Chosen in order of precedence: an image if img is set; otherwise a video only when both
		// move and move_img are set; otherwise audio only when music is set and timecount is above
		// 0; otherwise both areas are hidden. For example, an entry with both img and music shows
		// only the image. Branches other than video reset the video state, and branches other than
		// audio clear the voice tags, so a recycled cell keeps none of them.
		if(!TextUtils.isEmpty(data.img)){// 纯图片
			mVideoHelper.initVideoView(holder);
			// 释放语音内容
			initVoiceTag(holder,false,position);
			holder.view_voice.setVisibility(View.GONE);
			holder.tv_downloadstatus.setVisibility(View.GONE);
			holder.pb_downloadprogress.setVisibility(View.GONE);
			holder.iv_videotag.setVisibility(View.GONE);
			holder.view_media.setVisibility(View.VISIBLE);

			// 显示图片
			ImageLoader.getInstance().displayImage(
					StringUtils.makeToUpyunKey_thumb2(data.img, "!300"),
					holder.iv_img, AppContext.options_thumbnails);
		}else if(!TextUtils.isEmpty(data.move)&&!TextUtils.isEmpty(data.move_img)){// 视频
			initVoiceTag(holder,false,position);
			holder.view_voice.setVisibility(View.GONE);
			holder.tv_downloadstatus.setVisibility(View.VISIBLE);
			holder.pb_downloadprogress.setVisibility(View.VISIBLE);
			holder.iv_videotag.setVisibility(View.VISIBLE);
			holder.view_media.setVisibility(View.VISIBLE);
			// The video helper gets the video URL; the cover image is then loaded with
			// makeToUpyunKey2, without a thumbnail suffix.
			mVideoHelper.onGetView(data.move, holder);
			// 显示图片
			ImageLoader.getInstance().displayImage(
					StringUtils.makeToUpyunKey2(data.move_img),
					holder.iv_img, AppContext.options_thumbnails);
		}else if(!TextUtils.isEmpty(data.music)&&data.timecount>0){// 音频
			mVideoHelper.initVideoView(holder);
			initVoiceTag(holder,true,position);
			holder.view_media.setVisibility(View.GONE);
			holder.view_voice.setVisibility(View.VISIBLE);
			// The audio helper gets the clip and its length to fill the voice view.
			mAudioHelper.onGetView(data.music, data.timecount, holder);
		}else{
			mVideoHelper.initVideoView(holder);
			initVoiceTag(holder,false,position);
			holder.view_media.setVisibility(View.GONE);
			holder.view_voice.setVisibility(View.GONE);
		}
	}

	// media view
	private void bindMediaView(MediaHolder holder, View convertView) {

		holder.view_media = convertView.findViewById(R.id.homework_detail_item_view_media);
		holder.iv_img = (ImageView) convertView.findViewById(R.id.homework_detail_item_iv_img);

		holder.view_voice = convertView.findViewById(R.id.homework_detail_item_ll_voice);
		holder.tv_audio_time = (TextView) convertView.findViewById(R.id.homework_detail_item_tv_musictime);
		holder.pb_audio = (ProgressBar) convertView.findViewById(R.id.homework_detail_item_pb_progress);
		holder.iv_audio = (ImageView) convertView.findViewById(R.id.homework_detail_item_iv_voice);

		holder.tv_downloadstatus = (TextView) convertView.findViewById(R.id.babynews_item_tv_downloadstatus);
		holder.pb_downloadprogress = (ProgressBar) convertView.findViewById(R.id.babynews_item_pb_downloadprogress);
		holder.iv_videotag = (ImageView) convertView.findViewById(R.id.babynews_item_iv_video);
	}

	/**
	 * For audio, the voice view is tagged with the position and its holder; otherwise both tags
	 * are cleared.
	 */
	private void initVoiceTag(MediaHolder holder, boolean isVoice,int position){
		if(isVoice){
			holder.view_voice.setTag(R.id.tag_first, position);
			holder.view_voice.setTag(R.id.tag_second, holder);
		}else{
			holder.view_voice.setTag(R.id.tag_first, null);
			holder.view_voice.setTag(R.id.tag_second, null);
		}
	}

	/**
	 * Adds the image, video-marker and media-container views to the audio fields inherited from
	 * AudioViewHolder.
	 */
	static class MediaHolder extends AudioViewHolder{
		public ImageView iv_img;
		public ImageView iv_videotag;
		public View view_media;
		public View view_image;
	}


	/**
	 * Holds each row's views, plus the row's own MediaAdapter and comment-view cache.
	 */
	static class ViewHolder extends MediaHolder {

		public ImageView iv_avatar_baby;
		public ImageView iv_avatar_parent;
		public TextView tv_date;
		public TextView tv_name;

		public List<LinearLayout> commentViews;

		public ImageView[] view_scoreArr;

		public HorizontalListView hlv;
		public MediaAdapter mediaAdapter;

		public View view_score;
		public View view_status;
		public View view_praise;
		public ImageView iv_praise;
		public TextView tv_praise;
		public TextView tv_remark;
		public TextView tv_sendRemark;

		public LinearLayout ll_comment;
		public TextView tv_comment;
		public View itemView;
		public TextView tv_badge;
		public ImageView iv_closed;
		public ImageView iv_opened;
		public TextView tv_shakeCount;
	}


}
