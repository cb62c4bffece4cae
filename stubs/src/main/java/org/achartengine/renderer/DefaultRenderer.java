/*
 * Small working replacement of the AChartEngine library (org.achartengine), written for this app:
 * how the pie is drawn (text sizes and colours, background, values shown or not) and the
 * renderers of its slices, in order. The chart it draws takes no zoom or clicks.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

	private boolean mAntialiasing = true;
	private boolean mDisplayValues;
	private float mChartTitleTextSize = 15;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private int mLabelsColor = Color.LTGRAY;
	private boolean mFitLegend;
	private boolean mExternalZoomEnabled = true;
	private boolean mClickEnabled;
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor;
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

	public boolean isAntialiasing() {
		return mAntialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		mAntialiasing = antialiasing;
	}

	public boolean isDisplayValues() {
		return mDisplayValues;
	}

	public void setDisplayValues(boolean display) {
		mDisplayValues = display;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public void setChartTitleTextSize(float textSize) {
		mChartTitleTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setLegendTextSize(float textSize) {
		mLegendTextSize = textSize;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	/** When set, the legend wraps onto as many rows as its entries need instead of one row. */
	public boolean isFitLegend() {
		return mFitLegend;
	}

	public void setFitLegend(boolean fit) {
		mFitLegend = fit;
	}

	public void setExternalZoomEnabled(boolean enabled) {
		mExternalZoomEnabled = enabled;
	}

	public void setClickEnabled(boolean enabled) {
		mClickEnabled = enabled;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}
}
