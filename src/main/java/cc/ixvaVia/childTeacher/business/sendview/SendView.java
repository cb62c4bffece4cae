/*
 * Provides a bottom input bar whose left icon switches between the soft keyboard and an
 * EmojiKeyboard panel, and whose send button hands non-empty text to a Callback. initViews
 * inflates the layout, wires the emoji panel to edit the text field and installs the click and
 * touch listeners. show and close slide the bar in and out; the closing flag lets a show during a
 * close animation keep the bar visible. The type value is only stored for callers.
 */
package cc.ixvaVia.childTeacher.business.sendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.way.ui.emoji.EmojiKeyboard;

/**
 * 底部输入发送栏，支持文字与表情输入
 */
public class SendView extends LinearLayout implements View.OnClickListener {

	private View childView;
	private Callback callback;
	private Button btn_send;
	private ImageView iv_changeLeftStatus;
	private EditText et_content;
	private EmojiKeyboard view_emoji;
	private Context context;
	private int type;
	private boolean closing;
	/**
	 * Shows the emoji panel after a short delay so it appears once the keyboard has gone; it is
	 * removed on detach so it never runs afterwards.
	 */
	private final Runnable showEmojiTask = new Runnable() {
		@Override
		public void run() {
			view_emoji.setVisibility(View.VISIBLE);
		}
	};

	public SendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SendView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		// Inflated with no root and then added, so addView supplies the layout parameters.
		childView = View.inflate(context, R.layout.common_view_sendview, null);
		addView(childView);

		iv_changeLeftStatus = (ImageView) childView
				.findViewById(R.id.chat_iv_change);
		btn_send = (Button) childView.findViewById(R.id.chat_btn_send);
		et_content = (EditText) childView.findViewById(R.id.chat_et_content);
		view_emoji = (EmojiKeyboard) childView.findViewById(R.id.face_ll);

		// Emoji picks and backspace edit et_content directly.
		view_emoji.setEventListener(new EmojiKeyboard.EventListener() {
			@Override
			public void onEmojiSelected(String res) {
				EmojiKeyboard.input(et_content, res);
			}

			@Override
			public void onBackspace() {
				EmojiKeyboard.backspace(et_content);
			}
		});

		setListener();
	}

	public void show(int type) {
		setType(type);
		// Animates in only when hidden or closing, so calling show again only changes the type.
		if (getVisibility() != View.VISIBLE || closing) {
			// Clearing the flag first means the end of a running close animation will not set the
			// bar to GONE.
			closing = false;
			setVisibility(View.VISIBLE);
			Animation transAnim = AnimationUtils.loadAnimation(context,
					R.anim.translate_bottom_in);
			startAnimation(transAnim);
		}
	}

	public void close() {
		if (getVisibility() == View.VISIBLE) {
			// The draft text is cleared as soon as closing starts.
			et_content.setText(null);
			closing = true;
			Animation transAnim = AnimationUtils.loadAnimation(context,
					R.anim.translate_bottom_out_baby_signin);
			transAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Skips hiding if show was called while this animation ran.
					if (closing) {
						closing = false;
						setVisibility(View.GONE);
					}
				}
			});
			startAnimation(transAnim);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	private void setListener() {
		iv_changeLeftStatus.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		et_content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text field while the emoji panel is open hides the panel; returning
				// false lets the field still take focus and open the keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& view_emoji.getVisibility() == View.VISIBLE) {
					restEmojiView();
				}
				return false;
			}
		});
	}

	public void setHint(String hint) {
		et_content.setHint(hint);
	}

	/**
	 * Returns true when the back press was used to hide the emoji panel, and false when the caller
	 * should handle it.
	 */
	public boolean onBackPressed() {
		boolean isEmojiVisible = view_emoji.getVisibility() == View.VISIBLE ? true
				: false;
		if (isEmojiVisible) {
			restEmojiView();
		}
		return isEmojiVisible;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public interface Callback {
		public void sendData(String data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_iv_change:
			// The same icon toggles: panel open switches to keyboard, otherwise to the panel.
			if (view_emoji.getVisibility() == View.VISIBLE) {
				showInputMethod();
			} else {
				resetChangeInputView();
			}
			break;
		case R.id.chat_btn_send:
			if (callback != null) {
				String content = et_content.getText().toString();
				// Empty text is ignored; the keyboard is hidden before the callback, and the text
				// is not cleared here, only in close().
				if (!StringUtils.isEmpty(content)) {
					closeInputMethod();
					callback.sendData(content);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏表情面板并弹出软键盘
	 */
	private void showInputMethod() {
		restEmojiView();
		et_content.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_content, 0);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	private void restEmojiView() {
		view_emoji.setVisibility(View.GONE);
		// Restores the emoji icon so the next tap opens the panel again.
		iv_changeLeftStatus
				.setImageResource(R.drawable.s1_selector_btn_send_babynews_phiz);
	}

	/**
	 * 收起软键盘，稍后显示表情面板
	 */
	private void resetChangeInputView() {
		iv_changeLeftStatus.setImageResource(R.drawable.s1_selector_btn_keyboard);
		closeInputMethod();
		// Posted on view_emoji so the same view can cancel it in onDetachedFromWindow; the 100 ms
		// delay lets the keyboard hide first.
		view_emoji.postDelayed(showEmojiTask, 100);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels a pending emoji show and any running slide animation before the view leaves the
		// window.
		view_emoji.removeCallbacks(showEmojiTask);
		clearAnimation();
		super.onDetachedFromWindow();
	}
}
