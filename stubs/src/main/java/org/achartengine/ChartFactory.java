/*
 * Small working replacement of the AChartEngine library (org.achartengine), written for this app:
 * builds the pie chart view.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

	private ChartFactory() {
	}

	public static final GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		return new GraphicalView(context, dataset, renderer);
	}
}
