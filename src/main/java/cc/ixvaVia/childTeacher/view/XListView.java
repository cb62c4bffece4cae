package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;

/**
 * ListView with pull-to-refresh and load-more. Pulling the top of the list down opens a header;
 * released past its full height it stays open and onRefresh is called until stopRefresh. When the
 * footer is enabled, pushing the end of the list up past the footer's height, or tapping the
 * footer, calls onLoadMore once; the footer then keeps showing that it is loading.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** Finger travel per pixel the header opens. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private final int mTriggerHeight;
	private float mLastY = -1;
	/** How far the finger has pushed the end of the list up during this touch. */
	private float mPushUp;
	/** Whether this touch opened the header, so that it must not end as a tap on an item. */
	private boolean mPulled;
	private boolean mRefreshing = false;
	private boolean mFooterEnable = true;
	private boolean mLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		init(context);
	}

	private void init(Context context) {
		LinearLayout header = new LinearLayout(context);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText(R.string.views_xlistview_header_hint_normal);
		header.addView(mHeaderView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText(R.string.views_xlistview_footer_hint_normal);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mTriggerHeight));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setFooterEnable(boolean enable) {
		mFooterEnable = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
		if (!mRefreshing) {
			mHeaderView.setText(lp.height >= mTriggerHeight ? R.string.views_xlistview_header_hint_ready
					: R.string.views_xlistview_header_hint_normal);
		}
	}

	private void startLoadMore() {
		if (!mFooterEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooterView.setText(R.string.views_xlistview_footer_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean atEnd() {
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPushUp = 0;
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// Pulling the top down opens the header instead of scrolling.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				setSelection(0);
				mPulled = true;
				return true;
			}
			if (mFooterEnable && !mLoading && atEnd()) {
				mPushUp -= deltaY;
				mFooterView.setText(mPushUp > mTriggerHeight ? R.string.views_xlistview_footer_hint_ready
						: R.string.views_xlistview_footer_hint_normal);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				if (!mRefreshing && getHeaderHeight() >= mTriggerHeight) {
					mRefreshing = true;
					mHeaderView.setText(R.string.views_xlistview_header_hint_loading);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				setHeaderHeight(mRefreshing ? mTriggerHeight : 0);
			} else if (mFooterEnable && !mLoading && atEnd()) {
				if (mPushUp > mTriggerHeight) {
					startLoadMore();
				} else {
					mFooterView.setText(R.string.views_xlistview_footer_hint_normal);
				}
			}
			mPushUp = 0;
			if (mPulled) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
