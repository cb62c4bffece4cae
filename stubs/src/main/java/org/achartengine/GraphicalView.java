/*
 * Small working replacement of the AChartEngine library (org.achartengine), written for this app:
 * a View that draws a pie chart. Each value of the series is a slice, its share of the total, in
 * the colour of the series renderer at the same index (renderers repeat when there are fewer),
 * starting at 3 o'clock and going clockwise. Each slice is labelled with its category and, when
 * the renderer displays values, its value in the slice renderer's format. A legend (colour and
 * category) sits below the pie and the series title, if any, above it.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import java.text.NumberFormat;

public class GraphicalView extends View {

	private final CategorySeries mDataset;
	private final DefaultRenderer mRenderer;
	private final Paint mPaint = new Paint();

	GraphicalView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	/** The colour of slice index: that of the series renderer at index, repeating the renderers. */
	int getSliceColor(int index) {
		return mRenderer.getSeriesRendererAt(index % mRenderer.getSeriesRendererCount()).getColor();
	}

	/** The label of slice index: its category, then its value when the renderer displays values. */
	String getSliceLabel(int index) {
		String label = mDataset.getCategory(index);
		if (mRenderer.isDisplayValues()) {
			double value = mDataset.getValue(index);
			NumberFormat format = mRenderer.getSeriesRendererAt(index % mRenderer.getSeriesRendererCount())
					.getChartValuesFormat();
			label += " " + (format != null ? format.format(value) : String.valueOf(value));
		}
		return label;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mRenderer.isApplyBackgroundColor()) {
			canvas.drawColor(mRenderer.getBackgroundColor());
		}
		mPaint.reset();
		mPaint.setAntiAlias(mRenderer.isAntialiasing());
		int count = mDataset.getItemCount();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float bottom = top + height;

		String title = mDataset.getTitle();
		if (title != null && title.length() > 0) {
			mPaint.setTextSize(mRenderer.getChartTitleTextSize());
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(Paint.Align.CENTER);
			top += mRenderer.getChartTitleTextSize();
			canvas.drawText(title, left + width / 2f, top, mPaint);
			top += mRenderer.getChartTitleTextSize() / 2;
		}

		// Legend rows, from the bottom up.
		float legendSize = mRenderer.getLegendTextSize();
		mPaint.setTextSize(legendSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
		float rowHeight = legendSize * 1.5f;
		int rows = 1;
		float x = 0;
		for (int i = 0; i < count; i++) {
			float entry = legendSize * 1.5f + mPaint.measureText(mDataset.getCategory(i)) + legendSize;
			if (mRenderer.isFitLegend() && x > 0 && x + entry > width) {
				rows++;
				x = 0;
			}
			x += entry;
		}
		if (count == 0) {
			rows = 0;
		}
		float legendTop = bottom - rows * rowHeight;
		x = 0;
		float y = legendTop;
		for (int i = 0; i < count; i++) {
			String category = mDataset.getCategory(i);
			float entry = legendSize * 1.5f + mPaint.measureText(category) + legendSize;
			if (mRenderer.isFitLegend() && x > 0 && x + entry > width) {
				y += rowHeight;
				x = 0;
			}
			mPaint.setColor(getSliceColor(i));
			canvas.drawRect(left + x, y + rowHeight / 2 - legendSize / 2, left + x + legendSize, y + rowHeight / 2
					+ legendSize / 2, mPaint);
			mPaint.setColor(mRenderer.getLabelsColor());
			canvas.drawText(category, left + x + legendSize * 1.5f, y + rowHeight / 2 + legendSize / 3, mPaint);
			x += entry;
		}

		double total = 0;
		for (int i = 0; i < count; i++) {
			total += mDataset.getValue(i);
		}
		if (count == 0 || !(total > 0)) {
			return;
		}
		// The pie, with room around it for the labels.
		float labelSize = mRenderer.getLabelsTextSize();
		float pieHeight = legendTop - top;
		float radius = Math.min(width, pieHeight) * 0.35f;
		float cx = left + width / 2f;
		float cy = top + pieHeight / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setStyle(Paint.Style.FILL);
		float start = 0;
		for (int i = 0; i < count; i++) {
			float sweep = (float) (mDataset.getValue(i) / total * 360);
			mPaint.setColor(getSliceColor(i));
			canvas.drawArc(oval, start, sweep, true, mPaint);

			double mid = Math.toRadians(start + sweep / 2);
			float ex = cx + (float) Math.cos(mid) * radius;
			float ey = cy + (float) Math.sin(mid) * radius;
			float lx = cx + (float) Math.cos(mid) * (radius + labelSize);
			float ly = cy + (float) Math.sin(mid) * (radius + labelSize);
			mPaint.setColor(mRenderer.getLabelsColor());
			canvas.drawLine(ex, ey, lx, ly, mPaint);
			mPaint.setTextSize(labelSize);
			mPaint.setTextAlign(lx >= cx ? Paint.Align.LEFT : Paint.Align.RIGHT);
			canvas.drawText(getSliceLabel(i), lx + (lx >= cx ? labelSize / 3 : -labelSize / 3), ly + labelSize / 3,
					mPaint);
			start += sweep;
		}
	}
}
