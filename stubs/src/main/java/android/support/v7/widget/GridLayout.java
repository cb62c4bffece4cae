/*
 * Small working replacement of the support-v7 GridLayout library (android.support.v7.widget),
 * written for this app: the platform android.widget.GridLayout under the support name. In layout
 * XML use the framework attributes (android:columnCount, android:rowCount).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
