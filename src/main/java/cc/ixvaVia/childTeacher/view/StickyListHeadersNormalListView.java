package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows are grouped under section headers, given by a StickyListHeadersAdapter;
 * the header of the group at the top stays on top while the group scrolls under it.
 */
public class StickyListHeadersNormalListView extends ListView {

	public interface OnHeaderClickListener {
		public void onHeaderClick(StickyListHeadersNormalListView l, View header,
				int itemPosition, long headerId, boolean currentlySticky);
	}

	private OnHeaderClickListener mOnHeaderClickListener;
	private final StickyListHeaders mHeaders = new StickyListHeaders(this) {
		@Override
		void onHeaderClick(View header, int itemPosition, long headerId, boolean currentlySticky) {
			if (mOnHeaderClickListener != null) {
				mOnHeaderClickListener.onHeaderClick(StickyListHeadersNormalListView.this, header, itemPosition, headerId,
						currentlySticky);
			}
		}
	};

	public StickyListHeadersNormalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener l) {
		mOnHeaderClickListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(mHeaders.wrap(adapter));
	}

	/** Item listeners get the adapter's row view, not the row holding it and its header. */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		return super.performItemClick(mHeaders.unwrap(view), position, id);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mHeaders.draw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mHeaders.onTouch(ev) || super.dispatchTouchEvent(ev);
	}
}
