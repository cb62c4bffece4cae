package cc.ixvaVia.childTeacher.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with header views above its items. Each header takes a whole row, that is numColumns
 * grid positions (the header in the first, empty cells of its height in the others), so the
 * adapter's position p is grid position p + getHeaderViewCount() * numColumns. Each header stays
 * in one cell of its own, which the grid does not recycle (like a ListView header).
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<HeaderCell> mHeaders = new ArrayList<HeaderCell>();
	private HeaderAdapter mHeaderAdapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		HeaderCell cell = new HeaderCell(getContext());
		// A header kept from an earlier grid is still in that grid's cell.
		ViewParent old = v.getParent();
		if (old instanceof ViewGroup) {
			((ViewGroup) old).removeView(v);
		}
		cell.addView(v);
		mHeaders.add(cell);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	public int getHeaderViewCount() {
		return mHeaders.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is known only once the grid has been measured.
		if (mHeaderAdapter != null && mHeaderAdapter.mColumns != columns()) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	/** Holds one header, as wide as the grid. */
	private class HeaderCell extends FrameLayout {

		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = headerWidth();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					heightMeasureSpec);
		}
	}

	private int headerWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** Empty cell beside a header, as high as the header of its row. */
	private class FillerCell extends View {
		View mHeader;

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					mHeader == null ? 0 : mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		final ListAdapter mAdapter;
		int mColumns;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mColumns = columns();
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public void notifyDataSetChanged() {
			mColumns = columns();
			super.notifyDataSetChanged();
		}

		private int headerPositions() {
			return mHeaders.size() * mColumns;
		}

		@Override
		public int getCount() {
			return headerPositions() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int p = position - headerPositions();
			return p < 0 ? null : mAdapter.getItem(p);
		}

		@Override
		public long getItemId(int position) {
			int p = position - headerPositions();
			return p < 0 ? -1 : mAdapter.getItemId(p);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			int p = position - headerPositions();
			return p >= 0 && mAdapter.isEnabled(p);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int p = position - headerPositions();
			if (p >= 0) {
				return mAdapter.getItemViewType(p);
			}
			return position % mColumns == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = position - headerPositions();
			if (p >= 0) {
				return mAdapter.getView(p, convertView, parent);
			}
			HeaderCell cell = mHeaders.get(position / mColumns);
			if (position % mColumns != 0) {
				FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView
						: new FillerCell(getContext());
				filler.mHeader = cell;
				return filler;
			}
			return cell;
		}
	}
}
