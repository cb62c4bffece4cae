/*
 * Inflates one layout, keeps its title, message, custom panel, two buttons and main container,
 * makes it the content view and registers itself as its own show listener. The with and set
 * methods change those views at once and return the builder for chaining. withEffect and
 * withDuration only store values that onShow reads, so they must be set before show to apply to
 * that showing. On each show, the stored Effectstype's animator runs on the main container, with
 * the stored duration when one was given.
 */
package cc.ixvaVia.childTeacher.view.niftydialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.kind.child.anim.BaseEffects;
import cc.kind.child.anim.control.Effectstype;

/**
 * Confirm dialog with a title, a message, an optional custom view and up to two buttons, which
 * enters with one of the Effectstype animations when shown. The setters return the builder and
 * replace what an earlier call set, so one builder can be set up again for each use.
 */
public class NiftyDialogBuilder extends Dialog implements DialogInterface.OnShowListener {

	private LinearLayout mLinearLayoutView;
	private TextView mTitle;
	private TextView mMessage;
	private FrameLayout mFrameLayoutCustomView;
	private Button mButton1;
	private Button mButton2;

	/**
	 * Null means the dialog shows without an animation.
	 */
	private Effectstype type;
	/**
	 * -1 leaves the animator's own duration; any other value, 0 included, replaces it.
	 */
	private int mDuration = -1;

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		View dialogView = View.inflate(context, R.layout.sdk_nifty_dialog, null);
		mLinearLayoutView = (LinearLayout) dialogView.findViewById(R.id.sdk_nifty_main);
		mTitle = (TextView) dialogView.findViewById(R.id.sdk_nifty_title);
		mMessage = (TextView) dialogView.findViewById(R.id.sdk_nifty_message);
		mFrameLayoutCustomView = (FrameLayout) dialogView.findViewById(R.id.sdk_nifty_custom_panel);
		mButton1 = (Button) dialogView.findViewById(R.id.sdk_nifty_button1);
		mButton2 = (Button) dialogView.findViewById(R.id.sdk_nifty_button2);
		setContentView(dialogView);
		setOnShowListener(this);
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		// Null or empty text hides the title, so passing "" clears one set before.
		toggleView(mTitle, title);
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder withTitle(int titleRes) {
		// getText keeps any styling in the string resource.
		return withTitle(getContext().getText(titleRes));
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		toggleView(mMessage, msg);
		mMessage.setText(msg);
		return this;
	}

	public NiftyDialogBuilder withMessage(int msgRes) {
		return withMessage(getContext().getText(msgRes));
	}

	/**
	 * Sets, whatever the name suggests, whether a touch outside the window cancels the dialog.
	 */
	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		this.mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(int textRes) {
		// A button stays hidden until it is given text.
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(textRes);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(int textRes) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(textRes);
		return this;
	}

	/** Puts the layout resId in the panel under the message, in place of an earlier one. */
	public NiftyDialogBuilder setCustomView(int resId, Context context) {
		// Inflating against the panel without attaching gives the view the panel's layout params;
		// the panel is then emptied so only this view stays in it.
		View customView = LayoutInflater.from(context).inflate(resId, mFrameLayoutCustomView, false);
		mFrameLayoutCustomView.removeAllViews();
		mFrameLayoutCustomView.addView(customView);
		return this;
	}

	/**
	 * The listener replaces any earlier one; a click does not dismiss the dialog, so the listener
	 * must call dismiss when it should close.
	 */
	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		// onShow runs on every show, so the animation replays each time.
		if (type != null) {
			start(type);
		}
	}

	private void start(Effectstype type) {
		BaseEffects animator = type.getAnimator();
		if (mDuration != -1) {
			animator.setDuration(mDuration);
		}
		animator.start(mLinearLayoutView);
	}

	/**
	 * TextUtils.isEmpty is true for both null and zero-length text.
	 */
	private void toggleView(View view, CharSequence text) {
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
