package cc.ixvaVia.childTeacher.view;

import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The sticky headers that StickyListHeadersListView and StickyListHeadersNormalListView share.
 * A StickyListHeadersAdapter given to the list is wrapped so that each row is its item, with the
 * header of its group above it when it is the first row of the group (positions stay the
 * adapter's). The header of the group at the top of the list is drawn over the list until the
 * next group's header pushes it out. Taps on a header, in a row or the one on top, are reported
 * through onHeaderClick.
 */
abstract class StickyListHeaders {

	private final ListView mList;
	private StickyListHeadersAdapter mAdapter;
	private View mSticky;
	private boolean mStickyShown;
	private int mStickyPosition;
	private int mStickyTop;
	private int mStickyBottom;
	private boolean mStickyTouched;

	StickyListHeaders(ListView list) {
		mList = list;
	}

	abstract void onHeaderClick(View header, int itemPosition, long headerId, boolean currentlySticky);

	ListAdapter wrap(ListAdapter adapter) {
		mSticky = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mAdapter = (StickyListHeadersAdapter) adapter;
			return new HeadersAdapter(mAdapter);
		}
		mAdapter = null;
		return adapter;
	}

	/** The adapter's own view of a row. */
	View unwrap(View view) {
		return view instanceof Row ? ((Row) view).mItem : view;
	}

	private boolean startsGroup(int position) {
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	void draw(Canvas canvas) {
		mStickyShown = false;
		if (mAdapter == null || mList.getChildCount() == 0) {
			return;
		}
		int first = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
		if (first < 0 || first >= mAdapter.getCount()) {
			return;
		}
		View top = mList.getChildAt(0);
		if (top instanceof Row && ((Row) top).mHeaderShown && top.getTop() >= mList.getPaddingTop()) {
			// The top group's header is fully in view in its own row.
			return;
		}
		int width = mList.getWidth() - mList.getPaddingLeft() - mList.getPaddingRight();
		mSticky = mAdapter.getHeaderView(first, mSticky, mList);
		if (mSticky.getLayoutParams() == null) {
			mSticky.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mSticky.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = mSticky.getMeasuredHeight();
		mSticky.layout(0, 0, width, height);
		int stickyTop = mList.getPaddingTop();
		for (int i = 1; i < mList.getChildCount(); i++) {
			View child = mList.getChildAt(i);
			if (child instanceof Row && ((Row) child).mHeaderShown) {
				if (child.getTop() < stickyTop + height) {
					stickyTop = child.getTop() - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(mList.getPaddingLeft(), stickyTop);
		mSticky.draw(canvas);
		canvas.restore();
		mStickyShown = true;
		mStickyPosition = first;
		mStickyTop = stickyTop;
		mStickyBottom = stickyTop + height;
	}

	/** Takes the touches that fall on the header drawn on top; true when it took this one. */
	boolean onTouch(MotionEvent ev) {
		boolean inside = mStickyShown && ev.getY() >= mStickyTop && ev.getY() < mStickyBottom;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStickyTouched = inside;
		}
		if (!mStickyTouched) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mStickyTouched = false;
			if (ev.getAction() == MotionEvent.ACTION_UP && inside) {
				onHeaderClick(mSticky, mStickyPosition, mAdapter.getHeaderId(mStickyPosition), true);
			}
		}
		return true;
	}

	/** One row: the group's header when the row starts a group, then the item. */
	private static class Row extends LinearLayout {
		View mHeader;
		View mItem;
		boolean mHeaderShown;

		Row(android.content.Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	private class HeadersAdapter implements ListAdapter {
		private final StickyListHeadersAdapter mInner;

		HeadersAdapter(StickyListHeadersAdapter inner) {
			mInner = inner;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
			View item = mInner.getView(position, row.mItem, row);
			row.mHeaderShown = startsGroup(position);
			row.removeAllViews();
			if (row.mHeaderShown) {
				row.mHeader = mInner.getHeaderView(position, row.mHeader, row);
				row.mHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onHeaderClick(v, position, mInner.getHeaderId(position), false);
					}
				});
				row.addView(row.mHeader);
			}
			row.mItem = item;
			row.addView(item);
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mInner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mInner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mInner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mInner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mInner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mInner.isEmpty();
		}
	}
}
