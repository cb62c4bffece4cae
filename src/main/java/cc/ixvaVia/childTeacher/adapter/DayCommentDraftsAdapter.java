/*
 * Adapter for the list of saved draft day comments, grouped under sticky date headers. Selection
 * state lives in the maps and set passed in by the caller. The adapter only reads them: a row
 * checkbox is ticked when its draft id is in selectedSet. A header shows ticked when every id in
 * its day group is selected. The caller's listener handles changes to the checkboxes, using the
 * draft stored in the checkbox tag.
 */
package cc.ixvaVia.childTeacher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.DayCommentLocal;
import cc.ixvaVia.childTeacher.util.DateTimeUtil;
import cc.ixvaVia.childTeacher.util.StringUtils;
import cc.ixvaVia.childTeacher.view.StickyListHeadersAdapter;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DayCommentDraftsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private List<DayCommentLocal> list;
	private DayCommentLocal data;
	private ViewHolder holder;

	/**
	 * Ids of the selected drafts, shared with the caller, which updates it from the checkbox
	 * listener.
	 */
	private HashSet<Long> selectedSet;
	/**
	 * Maps each day's formatTime to the ids of all drafts in that group; only the list size is
	 * compared here.
	 */
	private Map<Long, List<Long>> groupCountMap;
	/**
	 * Maps each day's formatTime to the ids selected in that group; the header shows ticked only
	 * when its size equals the group's total.
	 */
	private Map<Long, HashSet<Long>> groupSelectedMap;
	private long formatTime;

	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public DayCommentDraftsAdapter(List<DayCommentLocal> list, HashSet<Long> selectedSet,
			Map<Long, List<Long>> groupCountMap, Map<Long, HashSet<Long>> groupSelectedMap,
			CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		this.list = list;
		this.selectedSet = selectedSet;
		this.groupCountMap = groupCountMap;
		this.groupSelectedMap = groupSelectedMap;
		this.checkedChangeListener = checkedChangeListener;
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
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.fragment_daycomment_drafts_item, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.daycomment_drafts_item_cb);
			holder.tv_name = (TextView) convertView.findViewById(R.id.daycomment_drafts_item_tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.daycomment_drafts_item_tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.daycomment_drafts_item_tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		data = list.get(position);

		// Shows the comma-separated names, cut to 15 characters, with the head count from the full
		// string. For example, "Amy,Bob,Cat" has two commas, so it becomes "Amy,Bob,Cat...（共3人）".
		String s = data.getBabynames();// 小孩名字
		if (s.length() > 15) {
			s = s.substring(0, 15) + "...（共" + (getStrCount(s, ",") + 1) + "人）";
		} else {
			s = s + "...（共" + (getStrCount(s, ",") + 1) + "人）";
		}
		holder.tv_name.setText(s);

		if (!StringUtils.isEmpty(data.getTea_info())) {
			holder.tv_content.setText(data.getTea_info());
		} else {
			holder.tv_content.setText(parent.getContext().getString(R.string.t_general_ui_74));
		}

		// 时间不为0
		if (data.getInputtime() > 0L) {
			holder.tv_date.setText(DateTimeUtil.friendly_time2(new Date(data.getInputtime())));
		} else {
			holder.tv_date.setText(null);
		}
		/**
		 * ------------------------设置CB照成后调用setOnCheckedChange，会导致CB状态的互相影响---------------------
		 * -------set null 打断
		 */
		holder.cb.setOnCheckedChangeListener(null);
		// The checked state is set while no listener is attached. The tag and listener are then
		// set for this draft, so the listener never sees the row's previous draft.
		holder.cb.setChecked(selectedSet.contains(data.get_id()));
		holder.cb.setTag(data);
		holder.cb.setOnCheckedChangeListener(checkedChangeListener);
		return convertView;
	}

	class ViewHolder {
		CheckBox cb;
		TextView tv_name;
		TextView tv_content;
		TextView tv_date;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.fragment_daycomment_drafts_header, null);
			holder = new HeaderViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.daycomment_drafts_header_tv);
			holder.cb = (ImageView) convertView.findViewById(R.id.daycomment_drafts_header_iv_cb);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// The header for a position uses the formatTime of that row's draft. Rows with equal
		// formatTime share a header id in getHeaderId and so fall under one header.
		formatTime = list.get(position).getFormatTime();
		holder.tv_title.setText(DateTimeUtil.friendly_day(formatTime));

		/**
		 * CB的状态：该日期分组全部选中时显示选中
		 */
		if (groupCountMap.get(formatTime) != null && groupSelectedMap.get(formatTime) != null
				&& groupCountMap.get(formatTime).size() == groupSelectedMap.get(formatTime).size()) {
			holder.cb.setImageResource(R.drawable.checkbox_yellow_checked);
		} else {
			holder.cb.setImageResource(R.drawable.checkbox_yellow_normal);
		}
		// The header image's tag is its group's formatTime, so a click handler can look up which
		// day to select or clear.
		holder.cb.setTag(formatTime);
		return convertView;
	}

	class HeaderViewHolder {
		TextView tv_title;
		ImageView cb;
	}

	@Override
	public long getHeaderId(int position) {
		return list.get(position).getFormatTime();
	}

	/**
	 * 获取某个字符串在另外一个字符串中的个数
	 * 
	 * @param str
	 *            要搜索的字符串
	 * @param sub
	 *            搜索的字符串
	 */
	public static int getStrCount(String str, String sub) {
		// Counts matches that do not overlap by jumping past each one. For example, "a,b,c" with
		// "," gives 2, and "aaa" with "aa" gives 1.
		int count = 0, start = 0;
		while ((start = str.indexOf(sub, start)) != -1) {
			start = start + sub.length();
			count++;
		}
		return count;
	}
}
