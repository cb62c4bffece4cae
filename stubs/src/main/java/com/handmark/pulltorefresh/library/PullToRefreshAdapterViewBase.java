/*
 * Small working replacement of the Android-PullToRefresh library (com.handmark.pulltorefresh.library),
 * written for this app: the pull-to-refresh container for an AbsListView, passing the adapter and
 * listeners on to the inner view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	/** Ready when the list is empty, or its first item is shown with its top edge in view. */
	@Override
	protected boolean isReadyForPull() {
		T view = mRefreshableView;
		if (view.getChildCount() == 0) {
			return true;
		}
		if (view.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = view.getChildAt(0);
		return first.getTop() >= view.getPaddingTop();
	}
}
