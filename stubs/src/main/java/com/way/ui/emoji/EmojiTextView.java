/*
 * Small working replacement of the emoji keyboard library (com.way.ui.emoji), written for this
 * app: a TextView for text holding emoji. The keyboard inserts Unicode emoji, which the platform
 * TextView draws as they are.
 */
package com.way.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
