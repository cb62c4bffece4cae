/*
 * Draws five dots across the view and, while running, moves the larger white one along every 200
 * ms by reposting a Runnable to itself. start resets to the first dot and does nothing when
 * already running; stop, also called on detaching from the window, removes the pending step.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading animation: a row of dots, one of them highlighted, the highlight moving along the row
 * from start() until stop().
 */
public class MoveRoundView extends View {

	private static final int DOTS = 5;
	private static final long STEP_MS = 200;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile boolean running;
	private int current;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// A step that runs after stop ends here without reposting itself.
			if (!running) {
				return;
			}
			// Wraps around: after dot 4 comes dot 0.
			current = (current + 1) % DOTS;
			invalidate();
			postDelayed(this, STEP_MS);
		}
	};

	public MoveRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		if (running) {
			return;
		}
		running = true;
		current = 0;
		postDelayed(step, STEP_MS);
	}

	public void stop() {
		running = false;
		removeCallbacks(step);
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getWidth() / (float) DOTS;
		// Radius is a quarter of the smaller of cell width and view height; e.g. a 200x20 view
		// gives cells of 40, radius 5, and 7.5 for the current dot.
		float radius = Math.min(cell, getHeight()) / 4f;
		for (int i = 0; i < DOTS; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f,
					i == current ? radius * 1.5f : radius, paint);
		}
	}
}
