/*
 * Feeds a list of chat messages to a ListView, one row per IM inflated from common_im_item. Each
 * row has a left half, used for messages whose app type is "parent", and a right half, used for
 * every other message; only one half is visible at a time. getView reuses rows through a
 * ViewHolder kept as the row's tag. It fills in the avatar, name, text, time, voice clip and send
 * status. Taps on a voice clip go to the IMPlayVoiceListener, and taps on a status icon go through
 * pbListener to the ResendMsgListener. refreshData swaps in a new list reference and redraws.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.kind.child.impl.IMPlayVoiceListener;
import cc.kind.child.impl.ResendMsgListener;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.IM;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.CircleImageView;

import java.util.List;

/**
 * @Function: im即时聊天
 */

public class IMAdapter extends BaseAdapter{

	/**
	 * The messages being shown, held by reference; null is allowed and gives an empty list.
	 */
	private List<IM> list;
	/**
	 * Gets voice-clip taps together with the row's duration text, image and progress bar, so it
	 * can show download and playback state in that row.
	 */
	private IMPlayVoiceListener listener;
	private Activity activity;
	/**
	 * Gets the IM of a row whose status icon was tapped while that message had status 2.
	 */
	private ResendMsgListener resendMsgListener;
	/**
	 * The references are stored as passed, not copied; activity is used to inflate rows and to
	 * read the relation strings.
	 */
	public IMAdapter(IMPlayVoiceListener listener,Activity activity,List<IM> list,ResendMsgListener resendMsgListener){
		this.listener = listener;
		this.activity = activity;
		this.list = list;
		this.resendMsgListener = resendMsgListener;
	}
	
	/**
	 * Replaces the list and tells the ListView to rebind its rows; passing null empties the view.
	 */
	public void refreshData(List<IM> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns zero for a null list, so refreshData(null) shows no rows instead of throwing.
	 */
	@Override
	public int getCount() {
		return list!=null?list.size():0;
		
	}

	
	
	/**
	 * Reads the list without a null check, so it relies on only being asked for positions below
	 * getCount.
	 */
	@Override
	public Object getItem(int position) {
		
		
		return list.get(position);
		
	}

	/**
	 * The position doubles as the id, so ids do not follow a message across refreshData calls.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the message bound most recently; click handlers read view tags instead, because each
	 * getView call overwrites this field.
	 */
	private IM im;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		im = list.get(position);
		ViewHolder holder;
		// Inflation and the view lookups run only for a new row; a reused row gets its ViewHolder
		// back from the tag. Because of this reuse, every branch below must set each view it
		// shows, or the row keeps values from its old message.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.common_im_item, null);
			holder.left_iv_icon = (CircleImageView) convertView.findViewById(R.id.im_item_left_iv);
			holder.left_iv_voice = (ImageView) convertView.findViewById(R.id.im_item_left_iv_voice);
			holder.left_iv_status = (ImageView) convertView.findViewById(R.id.im_item_left_iv_status);
			holder.left_tv_name = (TextView) convertView.findViewById(R.id.im_item_left_tv_name);
			holder.left_tv_content = (TextView) convertView.findViewById(R.id.im_item_left_tv_content);
			holder.left_tv_time = (TextView) convertView.findViewById(R.id.im_item_left_tv_time);
			holder.left_tv_voice = (TextView) convertView.findViewById(R.id.im_item_left_tv_voice);
			holder.left_rl_root = (RelativeLayout) convertView.findViewById(R.id.im_item_left_rl);
			holder.left_pb_status = (ProgressBar) convertView.findViewById(R.id.im_item_left_pb_status);
			holder.left_ll_voice = (LinearLayout) convertView.findViewById(R.id.im_item_left_ll_voice);
			
			holder.right_iv_icon = (CircleImageView) convertView.findViewById(R.id.im_item_right_iv);
			holder.right_iv_voice = (ImageView) convertView.findViewById(R.id.im_item_right_iv_voice);
			holder.right_iv_status = (ImageView) convertView.findViewById(R.id.im_item_right_iv_status);
			holder.right_tv_name = (TextView) convertView.findViewById(R.id.im_item_right_tv_name);
			holder.right_tv_content = (TextView) convertView.findViewById(R.id.im_item_right_tv_content);
			holder.right_tv_time = (TextView) convertView.findViewById(R.id.im_item_right_tv_time);
			holder.right_tv_voice = (TextView) convertView.findViewById(R.id.im_item_right_tv_voice);
			holder.right_rl_root = (RelativeLayout) convertView.findViewById(R.id.im_item_right_rl);
			holder.right_pb_status = (ProgressBar) convertView.findViewById(R.id.im_item_right_pb_status);
			holder.right_ll_voice = (LinearLayout) convertView.findViewById(R.id.im_item_right_ll_voice);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// "parent" messages go to the left half and all others to the right half; the unused half
		// is hidden because a reused row may have shown it.
		if("parent".equals(im.getAppType())){//老师端展示家长的言论
			holder.right_rl_root.setVisibility(View.GONE);
			holder.left_rl_root.setVisibility(View.VISIBLE);
			
			//show im icon
			if(StringUtils.isEmpty(im.getThumb())||"http://cdn.example/".equals(im.getThumb())){
				// An empty thumb, or one equal to the fixed default URL, shows the bundled avatar.
				// Otherwise the loader gets the thumb URL with "!t150" appended plus a query value
				// that StringUtils builds from the thumb and that suffix.
				holder.left_iv_icon.setImageResource(R.drawable.avatar_default_big);
			}else{
				AppContext.imageLoader.displayImage(im.getThumb()+"!t150?_upt="+StringUtils.makeToUpyunKey_thumb(im.getThumb(), "!t150"), holder.left_iv_icon, AppContext.options_icon);
			}
			//加载用户名
			if ("parent".equals(im.getAppType())) {
				// The impact code picks the relation word added after the name; for example,
				// impact 2 gives the name, the mother string and ": ". Codes outside 0 to 6 set no
				// text, so the name view keeps what it showed before.
				switch (im.getImpact()) {
				case 0:
					holder.left_tv_name.setText(im.getName()+activity.getString(R.string.other)+": ");
					
					break;
				case 1:
					holder.left_tv_name.setText(im.getName()+activity.getString(R.string.father)+": ");
					break;
				case 2:
					holder.left_tv_name.setText(im.getName()+activity.getString(R.string.mother)+": ");
					break;
				case 3:
					holder.left_tv_name.setText(im.getName()+activity.getString(R.string.yeye)+": ");
					break;
				case 4:
					holder.left_tv_name.setText(im.getName()+activity.getString(R.string.nainai)+": ");
					break;
				case 5:
					holder.left_tv_name.setText(im.getName()+activity.getString(R.string.waipo)+": ");
					break;
				case 6:
					holder.left_tv_name.setText(im.getName()+activity.getString(R.string.waigong)+": ");
					break;

				default:
					break;
				}
			}else{
				// Non-parent senders get "老师: " after the name, or "老师: " alone when the name is
				// empty.
				if (!StringUtils.isEmpty(im.getName())) {
					holder.left_tv_name.setText(im.getName()+"老师: ");
				}else {
					holder.left_tv_name.setText("老师: ");
				}
			}
			
			holder.left_tv_content.setText(im.getText());//会话内容
			//show inputtime
		    if(!StringUtils.isEmpty(im.getInputtime())){
		    	// DateTimeUtil turns the stored timestamp into display text; an empty input time
		    	// clears the view so a reused row shows no old time.
		    	String time_string = DateTimeUtil.parseTimestampToDateTime(im.getInputtime());
		    	holder.left_tv_time.setText(time_string);
		    }else{
		    	holder.left_tv_time.setText("");
		    }
		    //voice
		    if(!StringUtils.isEmpty(im.getVoice())){//存在语音
		    	// Child 0 of the voice layout shows the duration followed by a double-quote mark;
		    	// for example, a voice time of 5 shows as 5".
		    	holder.left_ll_voice.setVisibility(View.VISIBLE);
		    	((TextView)holder.left_ll_voice.getChildAt(0)).setText(im.getVoice_time()+"\"");
		    	// The URL and duration are stored as tags on this layout, so a later tap reads
		    	// this row's values and not the shared im field.
		    	holder.left_ll_voice.setTag(R.id.tag_first, im.getVoice());
		    	holder.left_ll_voice.setTag(R.id.tag_second, im.getVoice_time());
		    	holder.left_ll_voice.setOnClickListener(new View.OnClickListener() {
		    		
					@Override
					public void onClick(View v) {
						// Depends on the layout's child order: duration text at index 0, image at
						// 1, progress bar at 2.
						TextView tv = (TextView) ((LinearLayout)v).getChildAt(0);
						ImageView iv = (ImageView) ((LinearLayout)v).getChildAt(1);
						ProgressBar pb = (ProgressBar) ((LinearLayout)v).getChildAt(2);
						Object obj1 = v.getTag(R.id.tag_first);
						Object obj2 = v.getTag(R.id.tag_second);
						String voiceUrl = "";
						int voiceTime = 0;
						// A missing tag falls back to an empty URL or a zero duration before the
						// listener is called.
						if(obj1!=null){
							voiceUrl = (String)obj1;
						}
						if(obj2!=null){
							voiceTime = (Integer)obj2;
						}
						listener.downloadAndPlayVoice(iv,pb,tv,voiceUrl,voiceTime);
					}
				});
		    }else{
		    	// Hidden when there is no voice URL, so a reused row does not show an old clip.
		    	holder.left_ll_voice.setVisibility(View.GONE);
		    }
			
		    // Status 0 hides both indicators and 1 shows only the progress bar. Status 2 shows
		    // only the icon and wires it for resend. Any other value leaves both as the reused row
		    // had them.
		    switch (im.getMsgStatus()) {
			case 0:
				holder.left_iv_status.setVisibility(View.GONE);
				holder.left_pb_status.setVisibility(View.GONE);
				break;
			case 1:
				holder.left_iv_status.setVisibility(View.GONE);
				holder.left_pb_status.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.left_iv_status.setVisibility(View.VISIBLE);
				holder.left_pb_status.setVisibility(View.GONE);
				// The message itself becomes the icon's tag, so the one shared pbListener can pass
				// the right IM to onResend.
				holder.left_iv_status.setTag(im);
				holder.left_iv_status.setOnClickListener(pbListener);
				break;

			default:
				break;
			}
		}else{//展示老师的言论

			// Mirrors the left-half steps above for non-parent messages, writing to the right-half
			// views.
			holder.left_rl_root.setVisibility(View.GONE);
			holder.right_rl_root.setVisibility(View.VISIBLE);
			
			//show im icon
			if(StringUtils.isEmpty(im.getThumb())||"http://cdn.example/".equals(im.getThumb())){
				holder.right_iv_icon.setImageResource(R.drawable.avatar_default_big);
			}else{
				AppContext.imageLoader.displayImage(im.getThumb()+"!t150?_upt="+StringUtils.makeToUpyunKey_thumb(im.getThumb(), "!t150"), holder.right_iv_icon, AppContext.options_icon);
			}
			//加载用户名
			if ("parent".equals(im.getAppType())) {
				// The same impact-to-relation mapping as the left half, with the same result for
				// codes outside 0 to 6.
				switch (im.getImpact()) {
				case 0:
					holder.right_tv_name.setText(im.getName()+activity.getString(R.string.other)+": ");
					
					break;
				case 1:
					holder.right_tv_name.setText(im.getName()+activity.getString(R.string.father)+": ");
					break;
				case 2:
					holder.right_tv_name.setText(im.getName()+activity.getString(R.string.mother)+": ");
					break;
				case 3:
					holder.right_tv_name.setText(im.getName()+activity.getString(R.string.yeye)+": ");
					break;
				case 4:
					holder.right_tv_name.setText(im.getName()+activity.getString(R.string.nainai)+": ");
					break;
				case 5:
					holder.right_tv_name.setText(im.getName()+activity.getString(R.string.waipo)+": ");
					break;
				case 6:
					holder.right_tv_name.setText(im.getName()+activity.getString(R.string.waigong)+": ");
					break;

				default:
					break;
				}
			}else{
				if (!StringUtils.isEmpty(im.getName())) {
					holder.right_tv_name.setText(im.getName()+"老师: ");
				}else {
					holder.right_tv_name.setText("老师: ");
				}
			}

			holder.right_tv_content.setText(im.getText());//会话内容
			//show inputtime
			if(!StringUtils.isEmpty(im.getInputtime())){
				// As on the left, an empty input time clears the time view.
				String time_string = DateTimeUtil.parseTimestampToDateTime(im.getInputtime());
				holder.right_tv_time.setText(time_string);
			}else{
				holder.right_tv_time.setText("");
			}
			//voice
			if(!StringUtils.isEmpty(im.getVoice())){//存在语音
				holder.right_ll_voice.setVisibility(View.VISIBLE);
				((TextView)holder.right_ll_voice.getChildAt(0)).setText(im.getVoice_time()+"\"");
				holder.right_ll_voice.setTag(R.id.tag_first, im.getVoice());
				holder.right_ll_voice.setTag(R.id.tag_second, im.getVoice_time());
				holder.right_ll_voice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView tv = (TextView) ((LinearLayout)v).getChildAt(0);
						ImageView iv = (ImageView) ((LinearLayout)v).getChildAt(1);
						ProgressBar pb = (ProgressBar) ((LinearLayout)v).getChildAt(2);
						Object obj1 = v.getTag(R.id.tag_first);
						Object obj2 = v.getTag(R.id.tag_second);
						String voiceUrl = "";
						int voiceTime = 0;
						if(obj1!=null){
							voiceUrl = (String)obj1;
						}
						if(obj2!=null){
							voiceTime = (Integer)obj2;
						}
						listener.downloadAndPlayVoice(iv,pb,tv,voiceUrl,voiceTime);
					}
				});
			}else{
				holder.right_ll_voice.setVisibility(View.GONE);
			}

			// Same status mapping as the left half: 0 hides both indicators, 1 shows the progress
			// bar, 2 shows the resend icon.
			switch (im.getMsgStatus()) {
			case 0:
				holder.right_iv_status.setVisibility(View.GONE);
				holder.right_pb_status.setVisibility(View.GONE);
				break;
			case 1:
				holder.right_iv_status.setVisibility(View.GONE);
				holder.right_pb_status.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.right_iv_status.setVisibility(View.VISIBLE);
				holder.right_pb_status.setVisibility(View.GONE);
				holder.right_iv_status.setTag(im);
				holder.right_iv_status.setOnClickListener(pbListener);
				break;

			default:
				break;
			}
		}
		return convertView;
	}
	
	/**
	 * One instance serves every row's status icon; it takes the IM from the tapped view's tag and
	 * ignores taps on a view whose tag is not an IM.
	 */
	private View.OnClickListener pbListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			if(object!=null&&object instanceof IM){
				IM im = (IM)object;
				resendMsgListener.onResend(im);
			}
		}
	};
	
	/**
	 * Caches the views of both halves for one row, so binding a reused row needs no further
	 * findViewById calls.
	 */
	class ViewHolder{
		
		private CircleImageView left_iv_icon;
		private CircleImageView right_iv_icon;
		ImageView left_iv_status,left_iv_voice,right_iv_status,right_iv_voice;
		TextView left_tv_name,left_tv_content,left_tv_time,left_tv_voice;
		TextView right_tv_name,right_tv_content,right_tv_time,right_tv_voice;
		RelativeLayout left_rl_root,right_rl_root;
		
		ProgressBar left_pb_status,right_pb_status;
		LinearLayout left_ll_voice,right_ll_voice;
		
	}

}
