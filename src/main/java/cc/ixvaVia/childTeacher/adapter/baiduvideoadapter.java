/*
 * Lays out camera VideoBean items as a two-column grid. Each cell shows a thumbnail, a status
 * label and a description, and is sized from the column width given by the caller. Tapping the
 * thumbnail of a live camera opens NewBaiDuLiveActivity with deviceid, shareid and uk. The holder
 * is a field that is reassigned on every getView call, so it is only meaningful within one bind.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.VideoBean;
import cc.ixvaVia.childTeacher.ui.NewBaiDuLiveActivity;
import cc.ixvaVia.childTeacher.util.DemiTools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class baiduvideoadapter extends BaseAdapter {

	private Context context;
	List<VideoBean> resultList;
	/**
	 * Column width in pixels supplied by the caller, from which both cell dimensions are derived.
	 */
	int width;
	public baiduvideoadapter(Context context, List<VideoBean> resultList, int width) {
		this.context = context;
		this.resultList = resultList;
		this.width=width;
	}

	@Override
	public int getCount() {
		return resultList != null ? resultList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the camera placeholder while loading, for an empty URI and on failure. Thumbnails are
	 * decoded as RGB_565, kept in memory only and scaled exactly.
	 */
	private DisplayImageOptions options_icon = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.cameraplacehorder)
	.showImageForEmptyUri(R.drawable.cameraplacehorder)
	.showImageOnFail(R.drawable.cameraplacehorder)
	.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
	.cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY)
	.build();
	
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Log.e("wwwwwwww", "position="+position);
		if (convertView == null) {
			// The shared holder field is replaced for this bind and read again further down the
			// same call.
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.videolistactivity_item,null);
			holder.videoitem_linear=(RelativeLayout) convertView.findViewById(R.id.videoitem_linear);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.monitorlist_item_iv_image);
			holder.play_icon = (ImageView) convertView.findViewById(R.id.monitorlist_item_iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.monitorlist_item_tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.monitorlist_item_tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VideoBean reBean = resultList.get(position);
		// The cell is width minus dip2px(15) wide and width minus dip2px(50) tall. For a width of
		// 540 where those calls give 30 and 100, the cell is 510 by 440.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width-DemiTools.dip2px(context, 15), width-DemiTools.dip2px(context, 50));
		// Even positions get the margin on the right and odd positions on the left, so in two
		// columns the gap falls between each pair.
		if(position%2==0){
			layoutParams.setMargins(0, 0, DemiTools.dip2px(context, 5), 0);
		}else{
			layoutParams.setMargins(DemiTools.dip2px(context, 5), 0, 0, 0);
		}
		holder.videoitem_linear.setLayoutParams(layoutParams);
		ImageLoader.getInstance().displayImage(reBean.thumbnail,holder.iv_image,options_icon);
		// Status "0" and any unrecognised or null status show the offline label, "1" shows the
		// closed label, and "5" alone shows the live label and play icon.
		if(reBean.status!=null){
			if(reBean.status.equals("0")){
				holder.play_icon.setVisibility(View.GONE);
				holder.tv_title.setText("摄像头离线");
			}else if(reBean.status.equals("1")){
				holder.play_icon.setVisibility(View.GONE);
				holder.tv_title.setText("摄像头关闭");
			}else if(reBean.status.equals("5")){
				holder.play_icon.setVisibility(View.VISIBLE);
				holder.tv_title.setText("直播中...");
			}else{
				holder.play_icon.setVisibility(View.GONE);
				holder.tv_title.setText("摄像头离线");
			}
		}else{
			holder.play_icon.setVisibility(View.GONE);
			holder.tv_title.setText("摄像头离线");
		}
		holder.tv_time.setText(reBean.description);
		// A new listener is attached on every bind and captures this row's bean, so a recycled
		// view opens the item it currently shows.
		holder.iv_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only status "5" starts the live activity, and a tap in any other status does
				// nothing.
				if(reBean.status!=null&&reBean.status.equals("5")){
					Intent intent= new Intent(context, NewBaiDuLiveActivity.class);
					intent.putExtra("deviceid", reBean.deviceid);
					intent.putExtra("shareid", reBean.shareid);
					intent.putExtra("uk", reBean.uk);
					context.startActivity(intent);
				}		
			}
		});
		return convertView;
	}

	private ViewHolder holder;
	class ViewHolder {
		ImageView iv_image;
		ImageView play_icon;
		TextView tv_title;
		TextView tv_time;
		RelativeLayout videoitem_linear;
	}

}
