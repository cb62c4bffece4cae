/*
 * Draws a light grey full circle as the track, then a red arc over it sweeping clockwise from
 * twelve o'clock by progress / max of a full turn. setMax and setProgress store their value and
 * call invalidate so onDraw repaints; all three are synchronized on the view, so a draw never sees
 * a max and progress from different calls.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise, from the top, in proportion to progress / max.
 */
public class RoundProgress extends View {

	private int max = 100;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float ringWidth;

	public RoundProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The stroke is 4 dp in pixels, e.g. 8 px at a density of 2.
		ringWidth = 4 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..max using the max in force at the time of this call.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = ringWidth / 2;
		// The radius is pulled in by half the stroke so the stroke stays inside the view, e.g. a
		// 100 x 80 view with an 8 px stroke gives 40 - 4 = 36.
		float radius = Math.min(getWidth(), getHeight()) / 2f - half;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		// A max of zero or less skips the arc and its division.
		if (max > 0) {
			paint.setColor(Color.RED);
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			// -90 degrees is the top; progress 25 of 100 sweeps 90 degrees, a quarter of the ring.
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
	}
}
