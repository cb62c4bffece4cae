/*
 * Draws a light-grey dashed line along the bottom edge of the view: 2 px strokes, each dash 15 px
 * long and followed by a 7 px gap. Size is re-read on each draw, and the last non-zero width and
 * height are kept for later draws.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DashedView extends View {

	private int defaultColor = Color.parseColor("#cccccc");
	private int startX, stopX;
	private int lineWidth = 15, dashWidth = 7;
	private int size;
	private Paint p;
	private int mWidth;
	private int mHeight;

	public DashedView(Context context) {
		super(context);
		init();
	}

	public DashedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DashedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(defaultColor);
		p.setStrokeWidth(2);
		stopX = lineWidth;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Keeps the last non-zero size, so a draw while the view has no size reuses the previous
		// values.
		if (getWidth() > 0) {
			mWidth = getWidth();
		}
		if (getHeight() > 0) {
			mHeight = getHeight();
		}
		// every redraw starts again from the left edge
		startX = 0;
		stopX = lineWidth;
		// The dash count is width divided by dash length, e.g. 300 px gives 20 dashes; each dash
		// then starts 22 px after the previous one.
		size = mWidth / lineWidth;
		for (int i = 0; i < size; i++) {
			// Each dash is drawn at y equal to the height, so it sits on the bottom edge.
			canvas.drawLine(startX, mHeight, stopX, mHeight, p);

			startX += (lineWidth + dashWidth);
			stopX = startX + lineWidth;
		}
	}
}
