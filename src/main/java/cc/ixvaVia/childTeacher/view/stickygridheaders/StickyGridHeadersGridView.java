package cc.ixvaVia.childTeacher.view.stickygridheaders;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView whose items are grouped under headers. A {@link StickyGridHeadersSimpleAdapter} given
 * to setAdapter is wrapped: every run of items with one header id starts on a new row, under a
 * header row as wide as the grid. The header of the group at the top stays drawn on top while its
 * group scrolls under it.
 */
public class StickyGridHeadersGridView extends GridView {

	private HeadersAdapter mHeadersAdapter;
	private View mStickyHeader;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mStickyHeader = null;
		if (mHeadersAdapter != null) {
			mHeadersAdapter.mAdapter.unregisterDataSetObserver(mHeadersAdapter.mObserver);
		}
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mHeadersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter, columns());
			super.setAdapter(mHeadersAdapter);
		} else {
			mHeadersAdapter = null;
			super.setAdapter(adapter);
		}
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	private int headerWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is known only once the grid has been measured.
		if (mHeadersAdapter != null && mHeadersAdapter.mColumns != columns()) {
			mHeadersAdapter.mColumns = columns();
			mHeadersAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeadersAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		if (mHeadersAdapter.mKinds.get(first) == HeadersAdapter.HEADER
				&& getChildAt(0).getTop() >= getPaddingTop()) {
			// The header of the top group is fully in view at its own place.
			return;
		}
		int width = headerWidth();
		if (width <= 0) {
			return;
		}
		mStickyHeader = mHeadersAdapter.mAdapter.getHeaderView(
				mHeadersAdapter.mPositions.get(first), mStickyHeader, this);
		if (mStickyHeader.getLayoutParams() == null) {
			mStickyHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);
		// The next group's header pushes the sticky one up out of the way.
		int top = getPaddingTop();
		for (int i = 1; i < getChildCount(); i++) {
			if (mHeadersAdapter.mKinds.get(first + i) == HeadersAdapter.HEADER) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop > getPaddingTop() && nextTop < top + height) {
					top = nextTop - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	/** Header cell: as wide as the grid, whatever its column width. */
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
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	/**
	 * Lays the items out in rows: each group starts with a header row (the header in the first
	 * cell, invisible copies in the others so the row has the header's height) and its last row
	 * is filled up with invisible copies of its last item.
	 */
	private class HeadersAdapter extends BaseAdapter {
		static final int ITEM = 0;
		static final int HEADER = 1;
		static final int HEADER_FILLER = 2;
		static final int ITEM_FILLER = 3;

		final StickyGridHeadersSimpleAdapter mAdapter;
		int mColumns;
		/** What each grid position holds, and the item position it stands for. */
		final List<Integer> mKinds = new ArrayList<Integer>();
		final List<Integer> mPositions = new ArrayList<Integer>();
		final DataSetObserver mObserver;

		HeadersAdapter(StickyGridHeadersSimpleAdapter adapter, int columns) {
			mAdapter = adapter;
			mColumns = columns;
			build();
			mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
			adapter.registerDataSetObserver(mObserver);
		}

		@Override
		public void notifyDataSetChanged() {
			build();
			super.notifyDataSetChanged();
		}

		private void add(int kind, int position) {
			mKinds.add(kind);
			mPositions.add(position);
		}

		private void build() {
			mKinds.clear();
			mPositions.clear();
			int column = 0;
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				if (i == 0 || mAdapter.getHeaderId(i) != mAdapter.getHeaderId(i - 1)) {
					for (; column != 0 && column < mColumns; column++) {
						add(ITEM_FILLER, i - 1);
					}
					add(HEADER, i);
					for (int c = 1; c < mColumns; c++) {
						add(HEADER_FILLER, i);
					}
					column = 0;
				}
				add(ITEM, i);
				column = (column + 1) % mColumns;
			}
		}

		@Override
		public int getCount() {
			return mKinds.size();
		}

		@Override
		public Object getItem(int position) {
			return mKinds.get(position) == ITEM ? mAdapter.getItem(mPositions.get(position)) : null;
		}

		@Override
		public long getItemId(int position) {
			return mKinds.get(position) == ITEM ? mAdapter.getItemId(mPositions.get(position)) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return mKinds.get(position) == ITEM && mAdapter.isEnabled(mPositions.get(position));
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int kind = mKinds.get(position);
			if (kind == HEADER || kind == HEADER_FILLER) {
				return mAdapter.getViewTypeCount();
			}
			return mAdapter.getItemViewType(mPositions.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int kind = mKinds.get(position);
			int itemPosition = mPositions.get(position);
			View view;
			if (kind == HEADER || kind == HEADER_FILLER) {
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
						: new HeaderCell(getContext());
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View header = mAdapter.getHeaderView(itemPosition, old, cell);
				if (header != old) {
					cell.removeAllViews();
					cell.addView(header);
				}
				view = cell;
			} else {
				view = mAdapter.getView(itemPosition, convertView, parent);
			}
			view.setVisibility(kind == HEADER || kind == ITEM ? View.VISIBLE : View.INVISIBLE);
			return view;
		}
	}
}
