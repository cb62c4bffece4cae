package cc.kind.child.view.crouton;

import android.graphics.Color;

/**
 * Look and timing of a text Crouton: bar colour, text colour and how long it stays on screen.
 */
public class Style {

	public static final Style INFO = new Style(Color.parseColor("#AA33B5E5"), Color.WHITE, 3000);

	final int backgroundColor;
	final int textColor;
	/** Milliseconds the bar stays before it leaves by itself. */
	final int durationInMilliseconds;

	private Style(int backgroundColor, int textColor, int durationInMilliseconds) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.durationInMilliseconds = durationInMilliseconds;
	}
}
