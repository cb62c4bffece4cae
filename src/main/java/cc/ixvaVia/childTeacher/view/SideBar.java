/*
 * Splits the view's height into 27 equal cells and draws one label centred in each, with the
 * touched one in bold blue. dispatchTouchEvent turns the finger's y into a cell index, stores it
 * in choose and calls the listener only when the index changes. Lifting or cancelling clears the
 * highlight without a callback. Every touch is consumed here, whatever the action.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Index bar with the letters A to Z and "#" (the order of the sorted list), one above the other.
 * Touching or sliding over it reports the letter under the finger, once per change.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the highlighted letter, -1 when none.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		// Text is 70% of the cell height, leaving a gap between letters.
		paint.setTextSize(cell * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits a fifth of a cell above the cell's bottom, e.g. with 20 px cells,
			// "A" at 16 and "B" at 36.
			canvas.drawText(LETTERS[i], x, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// For example, with a height of 540 and y = 100, 100 / 540 * 27 = 5.0, so "F"; indices
		// outside 0..26 are skipped by the check below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		default:
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		}
		return true;
	}
}
