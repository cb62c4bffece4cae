package cc.ixvaVia.childTeacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.util.ArrayList;

public class CameraPhotoAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> list;
	private boolean isLocalPhoto;
	/**
	 * Holds the URL of the most recently bound row; it is only scratch space for getView.
	 */
	private String urlPhoto;

	public CameraPhotoAdapter(Activity mContext, ArrayList<String> list,
			boolean isLocalPhoto) {
		this.activity = mContext;
		this.list = list;
		this.isLocalPhoto = isLocalPhoto;
	}

	@Override
	public int getCount() {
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

		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.view_cameraphoto_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.cameraphoto_item_iv);
		if (isLocalPhoto) {
			urlPhoto = "file://" + list.get(position);
		} else {
			// The inner assignment passes the raw list entry to the key helper, then the outer
			// assignment replaces it with entry + "!300?_upt=" + key.
			urlPhoto = list.get(position) + "!300?_upt="
					+ StringUtils.makeToUpyunKey_thumb(urlPhoto = list.get(position));
		}
		AppContext.imageLoader.displayImage(urlPhoto, iv,
				AppContext.options_thumbnails_noCacheInDisk);
		// The tag carries the raw list entry, not the display URL, so click handlers can read the
		// original path.
		convertView.setTag(list.get(position));
		return convertView;
	}
}
