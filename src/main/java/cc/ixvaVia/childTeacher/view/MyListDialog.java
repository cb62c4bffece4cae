/*
 * Shows an alert dialog with a title, optional scrollable content and a list of string items,
 * optionally marking one checked row. show displays the dialog, then inflates the layout and
 * attaches a new DataAdapter and the caller's item-click listener. It then sets the layout as the
 * window content. The checked position is held here and read by the adapter, so changing it needs
 * refreshAdapter to redraw.
 */
package cc.ixvaVia.childTeacher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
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

public class MyListDialog extends AlertDialog {

	private Context context;
	private String title;
	private String content;
	private String[] items;
	private AdapterView.OnItemClickListener listener;
	private RelativeLayout.LayoutParams layoutParams; 
	private boolean showStatus;
	private int checkedPosition;
	private DataAdapter dataAdapter;

	public MyListDialog(Activity context, boolean showStatus,String title,String content, String[] items,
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
		// The width is the screen width less 100 pixels, e.g. 620 on a 720-pixel-wide screen.
		layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels-100, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Read only by show, so it affects the next show, not a dialog already displayed.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void show() {
		super.show();
		Window window = this.getWindow();
		View view = LayoutInflater.from(context).inflate(R.layout.view_listdialog, null);
		ViewGroup rl_root = (ViewGroup) view.findViewById(R.id.view_listdialog_rl_root);
		rl_root.setLayoutParams(layoutParams);
		TextView tv_title = (TextView) view.findViewById(R.id.view_listdialog_tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.view_listdialog_tv_content);
		ListView lv = (ListView) view.findViewById(R.id.view_listdialog_ll_bottomBtns);
		// The listener gets the list position, which indexes items directly since item ids equal
		// positions.
		lv.setOnItemClickListener(listener);
		dataAdapter = new DataAdapter();
		lv.setAdapter(dataAdapter);
		tv_title.setText(title);
		if(!StringUtils.isEmpty(content)){
			tv_content.setText(content);
			tv_content.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		}else{
			tv_content.setVisibility(View.GONE);
		}
		window.setContentView(view);
	}

	/**
	 * Starts at 0, so with showStatus the first row is marked until this is set; the list is not
	 * redrawn until refreshAdapter runs.
	 */
	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}
	
	public int getCheckedPosition() {
		return checkedPosition;
	}
	
	/**
	 * dataAdapter exists only once show has run, so calling this before show throws a
	 * NullPointerException.
	 */
	public void refreshAdapter(){
		dataAdapter.notifyDataSetChanged();
	}
	
	class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null items array gives an empty list.
			return items != null ? items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, avoiding repeated findViewById
			// calls.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.view_listdialog_item, null);
				holder = new ViewHolder();
				holder.tv_status = (TextView) convertView.findViewById(R.id.view_listdialog_item_tv_status);
				holder.tv_text = (TextView) convertView.findViewById(R.id.view_listdialog_item_tv_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Every bound row sets its marker visibility both ways, since a recycled row may carry
			// an earlier state.
			if(showStatus && checkedPosition == position){
				holder.tv_status.setVisibility(View.VISIBLE);
			}else{
				holder.tv_status.setVisibility(View.GONE);
			}
			holder.tv_text.setText(items[position]);
			
			return convertView;
		}

		class ViewHolder{
			TextView tv_status;
			TextView tv_text;
		}
	}
	

}
