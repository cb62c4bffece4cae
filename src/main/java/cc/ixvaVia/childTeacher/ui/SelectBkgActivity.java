/*
 * Shows six bundled background images from assets as a grid with captions. The cell whose 1-based
 * number arrives in the "index" extra is highlighted. Tapping any cell returns its 0-based
 * position under "index" with result code 915 and closes the screen. fillData reads the extra,
 * sizes cells to half the screen width, and then attaches the adapter.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;

public class SelectBkgActivity extends BaseActivity {
	private GridView gv;
	/**
	 * -1 matches no position, so no cell is highlighted. It stays -1 when the extra is missing or
	 * not a number, because parseInt throws before the decrement.
	 */
	private int checkedPosition = -1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_select_bkg);

		gv = (GridView) findViewById(R.id.selectpicture_gv);
		findViewById(R.id.view_title_bar_right_button).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText("精选");

	}

	@Override
	protected void setListener() {
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		}
	}

	@Override
	protected void fillData() {
		// Example: "3" parses to 3 and is decremented to 2, so the third cell is highlighted. The
		// tap result sends back 2, not 3.
		String index = getIntent().getStringExtra("index");
		try {
			checkedPosition = Integer.parseInt(index);
			checkedPosition--;
		} catch (Exception e) {
			e.printStackTrace();
		}
		SelectPictureAdapter adapter = new SelectPictureAdapter();
		// On a display 1080 pixels wide this gives 540, used as the cell height and as the image's
		// largest width and height.
		adapter.setMaxWidth((int) (getWindowManager().getDefaultDisplay().getWidth() / 2f));
		gv.setAdapter(adapter);
	}

	class SelectPictureAdapter extends BaseAdapter {
		/**
		 * Parallel to imgs by position: getCount uses imgs.length, so both arrays must keep the
		 * same length.
		 */
		private String[] description = { "春意盎然", "绿野芬芳", "漫步云端", "浩瀚云海", "璀璨星空", "盛夏的夜" };
		private String[] imgs = { "bkg_top1.jpg", "bkg_top2.jpg", "bkg_top3.jpg", "bkg_top4.jpg", "bkg_top5.jpg",
				"bkg_top6.jpg" };
		private int maxWidth;

		public int getMaxWidth() {
			return maxWidth;
		}

		public void setMaxWidth(int maxWidth) {
			this.maxWidth = maxWidth;
		}

		@Override
		public int getCount() {
			return imgs != null ? imgs.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated only when no recycled view is offered, and the holder is stored
			// under tag_first so later binds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_select_bkg_item,
						parent, false);
				holder = new ViewHolder();
				holder.iv_img = (ImageView) convertView.findViewById(R.id.selectpicture_item_iv_img);
				holder.iv_img.setMaxWidth(maxWidth);
				holder.iv_img.setMaxHeight(maxWidth);

				holder.tv = (TextView) convertView.findViewById(R.id.selectpicture_item_tv);
				convertView.setTag(R.id.tag_first, holder);

				AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
				// -1 is MATCH_PARENT, so the cell fills its column width while its height is fixed
				// to maxWidth.
				lp.width = -1;
				lp.height = maxWidth;
				convertView.setLayoutParams(lp);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.tag_first);
			}
			AppContext.imageLoader.displayImage("assets://" + imgs[position], holder.iv_img,
					AppContext.options_thumbnails_noCacheInDisk);

			// Colours are set in both branches because a recycled view keeps whatever highlight it
			// had before.
			if (checkedPosition == position) {
				convertView.setBackgroundColor(getResources().getColor(R.color.blue_6));
				holder.tv.setTextColor(getResources().getColor(R.color.white));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.teacher_home_bkg));
				holder.tv.setTextColor(getResources().getColor(R.color.black));
			}
			holder.tv.setText(description[position]);
			// The position is stored on the view so the single shared listener can tell which cell
			// was tapped.
			convertView.setTag(R.id.tag_second, position);
			convertView.setOnClickListener(listener);

			return convertView;
		}

		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag(R.id.tag_second);
				if (tag != null) {
					int position = (Integer) tag;
					Intent data = new Intent();
					data.putExtra("index", position);
					// The caller tells this result apart by code 915; the extra is an int, while
					// the incoming "index" was read as a String.
					setResult(915, data);
					finish();
				}
			}
		};

		class ViewHolder {
			ImageView iv_img;
			TextView tv;
		}

	}

	@Override
	protected void onDestroy() {
		// Frees the loader's in-memory bitmaps for these images when the screen closes.
		AppContext.imageLoader.clearMemoryCache();
		super.onDestroy();
	}

}
