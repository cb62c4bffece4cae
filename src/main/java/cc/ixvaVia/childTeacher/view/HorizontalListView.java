/*
 * Keeps only the visible items as child views of an adapter-backed horizontal list and shifts them
 * by the change in scroll position on each layout pass. Drags and flings only update mNextX or the
 * Scroller and request layout; onLayout then clamps mNextX to 0..mMaxX, recycles children scrolled
 * past either edge, fills gaps from the adapter, and places children left to right from
 * mDisplayOffset. While a fling runs, onLayout posts another layout request, which drives the
 * animation frame by frame.
 */
package cc.ixvaVia.childTeacher.view;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * List that lays its items out from left to right and scrolls and flings sideways. Only the
 * items in view are children; those scrolled out are handed back to the adapter as convert
 * views. A tap on an item goes to the OnItemClickListener with the item's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position just left of the first child, and just right of the last child. */
	private int mLeftIndex = -1;
	/**
	 * With mLeftIndex it brackets the children: child i shows adapter position mLeftIndex + 1 + i,
	 * and mRightIndex is the next position to add on the right.
	 */
	private int mRightIndex = 0;
	/** Scroll position of the content: laid out now, and asked for. */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Stays unbounded until fill adds the last adapter item, so forward scrolling has no limit
	 * until then.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/** Content left edge of the first child, relative to this view. */
	private int mDisplayOffset = 0;
	private boolean mDataChanged = false;
	/**
	 * Views removed in removeHidden wait here and are handed to getView as convert views in fill.
	 */
	private final Queue<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change is only flagged; onLayout rebuilds the children while keeping the
			// scroll position.
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set drops all children and scroll state, starting again at the
			// first item.
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling at once.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					// Sideways drags are ours, not the enclosing vertical list's.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, so dragging the finger left
				// gives a positive value and scrolls the content forward.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a fling to the right must move the scroll back
				// toward 0; the Scroller keeps x within 0..mMaxX.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Example: with mLeftIndex 3, the second child (i = 1) is adapter position
						// 5.
						int position = mLeftIndex + 1 + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	private void reset() {
		mLeftIndex = -1;
		mRightIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mRecycled.clear();
		// Layout-time removal does not request another layout, so this is usable from inside
		// onLayout.
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** The list has no selection. */
	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Rebuild the children from the same scroll position.
			int oldX = mCurrentX;
			reset();
			mNextX = oldX;
			mDataChanged = false;
		}
		// computeScrollOffset advances a running fling to the current time.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamping at either end also ends a fling there.
		if (mNextX > mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		if (mNextX < 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		// dx is how far the children move this pass: scrolling forward by 30 px gives dx = -30,
		// moving every child 30 px left.
		int dx = mCurrentX - mNextX;
		// Hidden children are removed before filling so their views can be reused at once, and
		// positions are applied last from the updated mDisplayOffset.
		removeHidden(dx);
		fill(dx);
		position(dx);
		mCurrentX = mNextX;
		if (!mScroller.isFinished()) {
			// Posting schedules the next fling frame after this layout pass has finished.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void removeHidden(int dx) {
		View child = getChildAt(0);
		// A child whose right edge would be at or left of 0 after the shift is dropped; its width
		// is added to mDisplayOffset so the next child's left edge becomes the new start.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRecycled.offer(child);
			removeViewInLayout(child);
			mLeftIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// Children dropped on the right leave mDisplayOffset unchanged, since it tracks only the
		// left edge.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRecycled.offer(child);
			removeViewInLayout(child);
			mRightIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fill(int dx) {
		View last = getChildAt(getChildCount() - 1);
		int edge = last != null ? last.getRight() : 0;
		// Items are added on the right while the filled edge, after the shift, still falls short
		// of the view's width.
		while (edge + dx < getWidth() && mRightIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightIndex, mRecycled.poll(), this);
			add(child, -1);
			edge += child.getMeasuredWidth();
			if (mRightIndex == mAdapter.getCount() - 1) {
				// When the last item is added, mMaxX becomes the scroll at which its right edge
				// meets the view's right edge; e.g. mCurrentX 0, edge 1500 and width 480 give
				// 1020, and it is 0 when every item fits.
				mMaxX = Math.max(mCurrentX + edge - getWidth(), 0);
			}
			mRightIndex++;
		}
		View first = getChildAt(0);
		edge = first != null ? first.getLeft() : 0;
		// Items are added on the left while a gap remains before x = 0; each one moves
		// mDisplayOffset left by its width.
		while (edge + dx > 0 && mLeftIndex >= 0) {
			View child = mAdapter.getView(mLeftIndex, mRecycled.poll(), this);
			add(child, 0);
			edge -= child.getMeasuredWidth();
			mLeftIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void add(View child, int index) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		// Each child is measured as soon as it is added because fill needs its width right away.
		child.measure(spec(params.width, getWidth()), spec(params.height, getHeight()));
	}

	/**
	 * WRAP_CONTENT, like any other negative size, becomes AT_MOST the parent's size.
	 */
	private static int spec(int size, int parentSize) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		if (size == LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST);
	}

	private void position(int dx) {
		if (getChildCount() == 0) {
			return;
		}
		// mDisplayOffset is still in the previous pass's coordinates, so adding dx brings it to
		// this pass.
		mDisplayOffset += dx;
		int left = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, 0, left + width, child.getMeasuredHeight());
			left += width;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children keep their own touch handling; the gestures scroll the list and click items.
		boolean handled = super.dispatchTouchEvent(ev);
		// The gesture detector sees every event even when a child handled it, so a drag that
		// starts on a clickable child still scrolls the list.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
