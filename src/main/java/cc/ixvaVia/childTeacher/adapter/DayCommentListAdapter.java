/*
 * Auto-loading list of day comments, showing the date, the comment body and the teacher's message
 * for each entry. It plugs into AutoLoadingListAdapter through getMyCount and getMyView. The base
 * class adds the load-more handling when the last row is bound.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.DayCommentList;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.util.Date;
import java.util.List;

public class DayCommentListAdapter extends AutoLoadingListAdapter {

	private List<DayCommentList> list;
	private DayCommentList data;
	private ViewHolder holder;

	public DayCommentListAdapter(List<DayCommentList> list) {
		this.list = list;
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.activity_daycomment_list_item, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.daycomment_list_item_tv_date);
			holder.tv_content = (TextView) convertView.findViewById(R.id.daycomment_list_item_tv_content);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.daycomment_list_item_tv_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		data = list.get(position);
		// The body is riping with every copy of tea_info removed, because the message is shown on
		// its own in tv_msg. For example, riping "Ate well. Good job" with tea_info "Good job"
		// shows "Ate well. ".
		if (!StringUtils.isEmpty(data.getRiping())) {
			if (!StringUtils.isEmpty(data.getTea_info())) {
				holder.tv_content.setText(data.getRiping().replace(data.getTea_info(), ""));
			} else {
				holder.tv_content.setText(data.getRiping());
			}
		} else {
			holder.tv_content.setText(null);
		}
		holder.tv_msg.setText(data.getTea_info());

		if (data.getTime() > 0L) {
			// getTime is in seconds; 1700000000 becomes 1700000000000 ms for Date.
			holder.tv_date.setText(DateTimeUtil.friendly_time3(new Date(data.getTime() * 1000L)));
		} else {
			holder.tv_date.setText(null);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_content;
		TextView tv_msg;
	}

	@Override
	public int getMyCount() {
		return list != null ? list.size() : 0;
	}

}
