/*
 * Small working replacement of the AChartEngine library (org.achartengine), written for this app:
 * the colour of one pie slice and the format of its value.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.text.NumberFormat;

public class SimpleSeriesRenderer {

	private int mColor = Color.BLUE;
	private NumberFormat mChartValuesFormat;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public NumberFormat getChartValuesFormat() {
		return mChartValuesFormat;
	}

	public void setChartValuesFormat(NumberFormat format) {
		mChartValuesFormat = format;
	}
}
