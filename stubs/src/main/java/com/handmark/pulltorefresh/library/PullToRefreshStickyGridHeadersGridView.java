/*
 * Small working replacement of the Android-PullToRefresh library's sticky-headers grid variant
 * (com.handmark.pulltorefresh.library), written for this app: pull-to-refresh around the app's own
 * StickyGridHeadersGridView, built from the same XML attributes.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import cc.ixvaVia.childTeacher.view.stickygridheaders.StickyGridHeadersGridView;

public class PullToRefreshStickyGridHeadersGridView extends PullToRefreshAdapterViewBase<StickyGridHeadersGridView> {

	public PullToRefreshStickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StickyGridHeadersGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new StickyGridHeadersGridView(context, attrs);
	}
}
