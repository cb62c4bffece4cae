/*
 * Small working replacement of the emoji keyboard library (com.way.ui.emoji), written for this
 * app: a panel holding a grid of Unicode emoji cells and a delete cell. A tap on an emoji calls
 * EventListener.onEmojiSelected with it, a tap on delete calls onBackspace. The static input and
 * backspace methods edit an EditText at its cursor.
 */
package com.way.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmojiKeyboard extends LinearLayout {

	public interface EventListener {
		void onEmojiSelected(String res);

		void onBackspace();
	}

	private static final int COLUMNS = 7;
	/** The delete cell, shown after the emoji. */
	private static final String DELETE = "\u232B";
	private static final String[] EMOJI;

	static {
		// U+1F600..U+1F637: smileys, followed by a few hands and hearts.
		int[] extra = { 0x1F44D, 0x1F44E, 0x1F44F, 0x1F44C, 0x1F64F, 0x1F4AA, 0x2764, 0x1F339, 0x1F389, 0x1F31E, 0x1F319,
				0x2B50, 0x1F388, 0x1F382 };
		EMOJI = new String[0x38 + extra.length];
		for (int i = 0; i < 0x38; i++) {
			EMOJI[i] = new String(Character.toChars(0x1F600 + i));
		}
		for (int i = 0; i < extra.length; i++) {
			EMOJI[0x38 + i] = new String(Character.toChars(extra[i]));
		}
	}

	private EventListener mEventListener;

	public EmojiKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setAdapter(new EmojiAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mEventListener == null) {
					return;
				}
				if (position == EMOJI.length) {
					mEventListener.onBackspace();
				} else {
					mEventListener.onEmojiSelected(EMOJI[position]);
				}
			}
		});
		addView(grid, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setEventListener(EventListener eventListener) {
		mEventListener = eventListener;
	}

	/** Puts emoji at the cursor of editText, replacing the selected text if any. */
	public static void input(EditText editText, String emoji) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emoji);
		} else {
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
		}
	}

	/** Deletes the selection, or the character (a whole emoji) before the cursor, as the delete key does. */
	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return EMOJI.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == EMOJI.length ? DELETE : EMOJI[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(parent.getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, parent.getResources()
						.getDisplayMetrics());
				cell.setPadding(0, pad, 0, pad);
			}
			cell.setText((String) getItem(position));
			return cell;
		}
	}
}
