/*
 * Shows a grid of local image paths as square thumbnails and lets the user toggle each one into a
 * caller-owned selection list capped at nine entries. getView binds each cell: it loads the
 * thumbnail, shows the check flag when the path is already in checkList, and stores the path and
 * flag view as keyed tags on the cell. One shared click listener reads those tags back rather than
 * a position, so a recycled cell always acts on the picture it currently shows. Each toggle edits
 * checkList in place and rewrites tv_num with the count still allowed.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择适配器
 * 
 */
public class SelectPictureAdapter extends BaseAdapter {
	/**
	 * Side length in pixels of every cell, used as the image's maximum width and height and as the
	 * row height. It only affects cells inflated after it is set, because recycled cells keep the
	 * size they were built with.
	 */
	private int maxWidth;
	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	private Activity activity;
	private List<String> list;
	private ArrayList<String> checkList;
	private TextView tv_num;

	public SelectPictureAdapter(Activity activity, List<String> list,
			ArrayList<String> checkList, TextView tv_num) {
		this.activity = activity;
		this.list = list;
		this.checkList = checkList;
		this.tv_num = tv_num;
		// The counter is made visible at once, but its text is only written after the first
		// successful toggle.
		tv_num.setVisibility(View.VISIBLE);
	}

	@Override
	public int getCount() {
		// A null path list yields an empty grid instead of a crash.
		return list != null ? list.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_selectpicture_item, parent, false);
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.selectpicture_item_iv_img);
			holder.iv_img.setMaxWidth(maxWidth);
			holder.iv_img.setMaxHeight(maxWidth);
			
			holder.iv_flag = (ImageView) convertView.findViewById(R.id.selectpicture_item_iv_flag);
			// The holder is stored under a keyed tag so the per-bind tags tag_second and tag_three
			// can live on the same view.
			convertView.setTag(R.id.tag_first, holder);
			// The cast holds because inflating with the parent and attachToRoot false gives the
			// view layout params generated by the parent list view. Setting the height to maxWidth
			// makes each cell square.
			AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
			lp.width = AbsListView.LayoutParams.MATCH_PARENT;
			lp.height = maxWidth;
			convertView.setLayoutParams(lp);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_first);
		}
		
		AppContext.imageLoader.displayImage("file://" + list.get(position), holder.iv_img,AppContext.options_thumbnails_noCacheInDisk);
		
		if (checkList.contains(list.get(position))) {
			holder.iv_flag.setVisibility(View.VISIBLE);
		} else {
			holder.iv_flag.setVisibility(View.GONE);
		}
		// These tags are rewritten on every bind, so the click listener always sees the current
		// path and its flag view.
		convertView.setTag(R.id.tag_second,list.get(position));
		convertView.setTag(R.id.tag_three, holder.iv_flag);
		convertView.setOnClickListener(listener);
		return convertView;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag2 = v.getTag(R.id.tag_second);
			Object tag3 = v.getTag(R.id.tag_three);
			if (tag2!=null&&tag2 instanceof String&&tag3!=null&&tag3 instanceof ImageView) {
				String picUrl = (String) tag2;
				ImageView iv_flag = (ImageView) tag3;
				// For a file that no longer exists, the user gets a toast and the matching
				// MediaStore row (DATA equal to the path) is deleted. The selection and counter
				// are left unchanged, and any failure of the delete is only printed.
				if(!new File(picUrl).exists()){
					ToastUtils.showLongToast(activity, "该图片不存在，可能已被删除~");
					try {
						ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();  
						contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA+ "=?", new String[] { picUrl });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// A selected path is removed. An unselected path is added only while fewer
					// than nine are held: with nine selected the tap just shows a toast, and with
					// three selected it adds one.
					if (checkList.contains(picUrl)) {
						checkList.remove(picUrl);
						iv_flag.setVisibility(View.GONE);
					} else {
						if (checkList.size()>=9) {
							ToastUtils.showShortToast(activity, "您已经有9张照片啦~");
						}else {
							checkList.add(picUrl);
							iv_flag.setVisibility(View.VISIBLE);
						}
					}
					// The remaining count is recomputed from the list size: after adding a fourth
					// picture it reads 9-4=5.
					tv_num.setText("还可以选："+(9-checkList.size())+"张照片");
				}
			}
		}
	};


	class ViewHolder {
		ImageView iv_flag;
		ImageView iv_img;

	}

}
