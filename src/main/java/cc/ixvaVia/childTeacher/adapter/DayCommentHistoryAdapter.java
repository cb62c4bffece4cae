/*
 * Adapter for the day comment history list, showing an avatar, a name and a friendly date for each
 * entry. The data list can be swapped with refreshUI, which redraws the list. A row with no
 * thumbnail falls back to a bundled drawable URI.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.DayCommentHistory;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.util.Date;
import java.util.List;

public class DayCommentHistoryAdapter extends BaseAdapter {

	private List<DayCommentHistory> list;
	private DayCommentHistory data;
	private ViewHolder holder;

	public DayCommentHistoryAdapter(List<DayCommentHistory> list) {
		this.list = list;
	}

	/**
	 * The new list replaces the old reference instead of being copied, so later changes the caller
	 * makes to it show up on the next redraw.
	 */
	public void refreshUI(List<DayCommentHistory> list) {
		this.list = list;
		notifyDataSetChanged();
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
			convertView = View.inflate(parent.getContext(), R.layout.fragment_daycomment_history_item, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.daycomment_history_item_iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.daycomment_history_item_tv_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.daycomment_history_item_tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		data = list.get(position);
		// Remote avatars are asked for in the "!t150" size, and that same suffix is passed to the
		// key helper so the key matches the size requested.
		if (!StringUtils.isEmpty(data.getThumb())) {
			AppContext.imageLoader.displayImage(
					data.getThumb() + "!t150?_upt="
							+ StringUtils.makeToUpyunKey_thumb(data.getThumb(), "!t150"),
					holder.iv_avatar);
		} else {
			AppContext.imageLoader.displayImage("drawable://2130837511", holder.iv_avatar);
		}
		holder.tv_name.setText(data.getName());
		// getTime is in seconds, so it is multiplied by 1000 for Date; a time of 0 or less leaves
		// the date empty.
		if (data.getTime() > 0L) {
			holder.tv_date.setText(parent.getContext().getString(R.string.t_daycomment_ui_39) + " "
					+ DateTimeUtil.friendly_time3(new Date(data.getTime() * 1000L)));
		} else {
			holder.tv_date.setText(null);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_date;
	}

}
