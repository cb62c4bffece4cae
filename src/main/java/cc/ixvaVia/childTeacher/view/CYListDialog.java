/*
 * Shows a dialog with an optional title and content text above a list of string items whose clicks
 * go to a caller's listener. The constructor stores the data and prepares root layout params 100
 * px narrower than the screen. show() inflates the layout after super.show(), applies those
 * params, binds DataAdapter and the listener, and hides header parts depending on which texts are
 * empty. As in the bottom dialog, showStatus and checkedPosition decide which row shows its status
 * indicator, and refreshAdapter redraws once show() has run.
 */
package cc.ixvaVia.childTeacher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.util.StringUtils;

public class CYListDialog extends AlertDialog {

	private Context context;
	private int checkedPosition;
	private String title;
	private String content;
	private String[] items;
	private boolean showStatus;

	private RelativeLayout.LayoutParams layoutParams;
	private AdapterView.OnItemClickListener listener;
	private DataAdapter dataAdapter;

	public CYListDialog(Activity context, boolean showStatus, String title,
			String content, String[] items,
			AdapterView.OnItemClickListener listener) {
		super(context);
		this.context = context;
		this.title = title;
		this.content = content;
		this.items = items;
		this.listener = listener;
		this.showStatus = showStatus;

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Root width is screen width minus 100 px, e.g. 1080 px gives 980 px; height wraps the
		// content.
		layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels - 100,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void show() {
		super.show();
		Window window = getWindow();

		View view = LayoutInflater.from(context).inflate(
				R.layout.view_listdialog, null);
		RelativeLayout rl_root = (RelativeLayout) view
				.findViewById(R.id.view_listdialog_rl_root);
		rl_root.setLayoutParams(layoutParams);
		TextView tv_title = (TextView) view
				.findViewById(R.id.view_listdialog_tv_title);
		TextView tv_content = (TextView) view
				.findViewById(R.id.view_listdialog_tv_content);
		ListView lv = (ListView) view
				.findViewById(R.id.view_listdialog_ll_bottomBtns);
		lv.setOnItemClickListener(listener);
		dataAdapter = new DataAdapter();
		lv.setAdapter(dataAdapter);

		// Both texts empty hides the whole header and its divider; otherwise the title is set even
		// if empty and the content view is hidden when content is empty, e.g. a title with no
		// content shows only the title.
		if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content)) {
			view.findViewById(R.id.view_listdialog_ll_top).setVisibility(
					View.GONE);
			view.findViewById(R.id.view_babyhome_item_view_line).setVisibility(
					View.GONE);
		} else {
			tv_title.setText(title);
			if (!StringUtils.isEmpty(content)) {
				tv_content.setText(content);
			} else {
				tv_content.setVisibility(View.GONE);
			}
		}
		window.setContentView(view);
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	public int getCheckedPosition() {
		return checkedPosition;
	}

	/**
	 * Only valid after show(), which creates dataAdapter.
	 */
	public void refreshAdapter() {
		dataAdapter.notifyDataSetChanged();
	}

	class DataAdapter extends BaseAdapter {

		/**
		 * Shared across getView calls and reassigned each time, so it only holds the row currently
		 * being bound.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return items != null ? items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end, or a null items array, return null instead of
			// throwing.
			return items != null && position < items.length ? items[position]
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated only when none is passed in for reuse; reused rows keep their
			// holder in the view tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_listdialog_item, null);
				holder = new ViewHolder();
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.view_listdialog_item_tv_status);
				holder.tv_text = (TextView) convertView
						.findViewById(R.id.view_listdialog_item_tv_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Visibility is set both ways because rows are reused; only the checked row shows the
			// indicator, and only while showStatus is true.
			if (showStatus && checkedPosition == position) {
				holder.tv_status.setVisibility(View.VISIBLE);
			} else {
				holder.tv_status.setVisibility(View.GONE);
			}

			holder.tv_text.setText(items[position]);
			return convertView;
		}

		class ViewHolder {
			TextView tv_text;
			TextView tv_status;
		}
	}

}
