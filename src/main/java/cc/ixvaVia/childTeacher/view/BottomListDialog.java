/*
 * Shows a full-width dialog that slides a titled list of strings in from the bottom and slides it
 * out again before dismissing. The constructor stores the title, items and click listener and
 * reads the screen metrics. show() builds the content after super.show(), wires the list to
 * DataAdapter and the listener, and starts the enter animation. The back key and taps on the
 * content view both go through closeDialog(), which plays the exit animation and dismisses when it
 * ends. checkedPosition marks which row shows its status indicator when showStatus is set; callers
 * change it and then call refreshAdapter.
 */
package cc.ixvaVia.childTeacher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;

public class BottomListDialog extends AlertDialog {

	/**
	 * Kept as an Activity because both the window manager and isFinishing() are needed.
	 */
	private Activity context;
	private int checkedPosition;
	private String title;
	private String[] items;
	/**
	 * When false, no row ever shows its status indicator, whatever checkedPosition is.
	 */
	private boolean showStatus;

	private RelativeLayout rl_root;
	private AdapterView.OnItemClickListener listener;
	private DisplayMetrics dm;
	private DataAdapter dataAdapter;
	/**
	 * True while no exit animation is running; closeDialog clears it and onAnimationEnd sets it
	 * again, so repeated back presses or taps start only one exit animation.
	 */
	private boolean flag = true;

	public BottomListDialog(Activity context, boolean showStatus, String title,
			String[] items, AdapterView.OnItemClickListener listener) {
		super(context);
		this.context = context;
		this.title = title;
		this.items = items;
		this.listener = listener;
		this.showStatus = showStatus;

		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// A repeat count of 0 acts only on the first event of a held key; returning true
				// consumes it so the dialog is not dismissed without the slide-out animation.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					closeDialog();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void show() {
		super.show();
		Window window = getWindow();

		// A fresh layout and a new adapter are made on each show, so rl_root and dataAdapter
		// always refer to the most recent display.
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_bottom_listdialog, null);
		rl_root = (RelativeLayout) view
				.findViewById(R.id.view_listdialog_rl_root);
		TextView tv_title = (TextView) view
				.findViewById(R.id.view_listdialog_tv_title);
		ListView lv = (ListView) view
				.findViewById(R.id.view_listdialog_ll_bottomBtns);
		lv.setOnItemClickListener(listener);
		dataAdapter = new DataAdapter();
		lv.setAdapter(dataAdapter);
		tv_title.setText(title);
		window.setContentView(view);
		// Window width is the full screen width in pixels as read in the constructor; height wraps
		// the content.
		window.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Taps on the inflated root that no child consumes close the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		Animation animation = AnimationUtils.loadAnimation(this.getContext(),
				R.anim.translate_bottom_in_baby_signin);
		rl_root.startAnimation(animation);
	}

	public void closeDialog() {
		// Does nothing if an exit animation is already running, the activity is finishing, the
		// dialog is hidden, or show() has never set rl_root.
		if (flag && !context.isFinishing() && isShowing() && rl_root != null) {
			flag = false;
			Animation animation = AnimationUtils.loadAnimation(
					this.getContext(), R.anim.translate_bottom_out_baby_signin);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Dismisses only after the slide-out finishes, then clears the guard so the
					// dialog can be closed again after a later show.
					dismiss();
					flag = true;
				}
			});
			rl_root.startAnimation(animation);
		}
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	public int getCheckedPosition() {
		return checkedPosition;
	}

	/**
	 * Only valid after show(), which creates dataAdapter; use it after setCheckedPosition to
	 * redraw the indicator.
	 */
	public void refreshAdapter() {
		dataAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads items, showStatus and checkedPosition directly from the dialog, so changes to them
	 * appear on the next redraw.
	 */
	class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null items array gives an empty list rather than an error.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row only when the list has none to reuse; reused rows bring their
			// ViewHolder through the view tag.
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

			// Sets visibility on every pass because rows are reused; e.g. with checkedPosition 2,
			// only row 2 shows the indicator and a reused row from position 2 is hidden again
			// elsewhere.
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
