/*
 * Small working replacement of the Android-PullToRefresh library (com.handmark.pulltorefresh.library),
 * written for this app: a vertical container with a refresh header above the real refreshable view.
 * Pulling down past a threshold while the view is at its top, or calling setRefreshing(), shows
 * the header in its refreshing state and calls the OnRefreshListener; onRefreshComplete() hides it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final String TEXT_PULL = "下拉刷新…";
	private static final String TEXT_RELEASE = "放开以刷新…";
	private static final String TEXT_REFRESHING = "正在载入…";
	/** The header moves half as far as the finger. */
	private static final float FRICTION = 2.0f;

	T mRefreshableView;
	private final LinearLayout mHeader;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setIndeterminate(true);
		mHeader.addView(mHeaderProgress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(mHeaderHeight / 6, 0, 0, 0);
		mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeader.setVisibility(View.GONE);

		// The inner view is built from the same attributes, so numColumns, spacing and the
		// like written on the tag reach it; it gets its own id so it does not answer for ours.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.generateViewId());
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a downward drag may start a pull. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the refreshing header and calls the OnRefreshListener, as a completed pull does. */
	public final void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(TEXT_REFRESHING);
		setHeaderHeight(mHeaderHeight);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			int pulled = Math.max(0, (int) ((event.getY() - mInitialY) / FRICTION));
			mBeingDragged = pulled > 0;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(pulled >= mHeaderHeight ? TEXT_RELEASE : TEXT_PULL);
			setHeaderHeight(pulled);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean past = event.getActionMasked() == MotionEvent.ACTION_UP
					&& (event.getY() - mInitialY) / FRICTION >= mHeaderHeight;
			mBeingDragged = false;
			if (past) {
				setRefreshing();
			} else {
				setHeaderHeight(0);
			}
			return true;
		}
		return false;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
		mHeader.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}
}
