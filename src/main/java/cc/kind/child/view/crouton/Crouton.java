package cc.kind.child.view.crouton;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A notice bar that drops in at the top of a ViewGroup of the activity's window and leaves again.
 * showText shows a text bar that leaves by itself after its Style's duration; show puts a
 * caller's view in and, unless autoHide is set, keeps it until cancel is called. Everything runs
 * on the main thread; calls from another thread are posted to it.
 */
public final class Crouton {

	private static final long ANIMATION_DURATION = 300;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** The croutons on screen, so cancelAllCroutons can take them all away. */
	private static final List<Crouton> croutons = new ArrayList<Crouton>();

	private final Activity activity;
	private final View view;
	private final int viewGroupResId;
	private final long autoHideDelay;
	private ViewGroup parent;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide(false);
		}
	};

	private Crouton(Activity activity, View view, int viewGroupResId, long autoHideDelay) {
		this.activity = activity;
		this.view = view;
		this.viewGroupResId = viewGroupResId;
		this.autoHideDelay = autoHideDelay;
	}

	public static void showText(Activity activity, CharSequence text, Style style, int viewGroupResId) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(style.textColor);
		textView.setBackgroundColor(style.backgroundColor);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				activity.getResources().getDisplayMetrics());
		textView.setPadding(padding, padding, padding, padding);
		new Crouton(activity, textView, viewGroupResId, style.durationInMilliseconds).display();
	}

	public static void showText(Activity activity, int textResourceId, Style style, int viewGroupResId) {
		showText(activity, activity.getString(textResourceId), style, viewGroupResId);
	}

	/**
	 * @param autoHide false keeps the view until cancel; true lets it leave after the INFO style's
	 *            duration
	 */
	public static Crouton show(Activity activity, View customView, int viewGroupResId, boolean autoHide) {
		Crouton crouton = new Crouton(activity, customView, viewGroupResId,
				autoHide ? Style.INFO.durationInMilliseconds : 0);
		crouton.display();
		return crouton;
	}

	public static void cancelAllCroutons() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				List<Crouton> all;
				synchronized (croutons) {
					all = new ArrayList<Crouton>(croutons);
				}
				for (Crouton crouton : all) {
					crouton.hide(true);
				}
			}
		});
	}

	/** Lets the bar leave with its slide-out. */
	public void cancel() {
		cancel(false);
	}

	/**
	 * @param immediately true takes the bar away at once, without the slide-out
	 */
	public void cancel(final boolean immediately) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				hide(immediately);
			}
		});
	}

	private void display() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				addToWindow();
			}
		});
	}

	private void addToWindow() {
		if (activity.isFinishing() || view.getParent() != null) {
			return;
		}
		View group = activity.findViewById(viewGroupResId);
		if (!(group instanceof ViewGroup)) {
			group = activity.findViewById(android.R.id.content);
		}
		if (!(group instanceof ViewGroup)) {
			return;
		}
		parent = (ViewGroup) group;
		if (parent instanceof FrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
			parent.addView(view, params);
		} else if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			parent.addView(view, params);
		} else {
			parent.addView(view, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		synchronized (croutons) {
			croutons.add(this);
		}
		view.startAnimation(slide(-1f, 0f, 0f, 1f));
		if (autoHideDelay > 0) {
			handler.postDelayed(hideRunnable, autoHideDelay);
		}
	}

	private void hide(boolean immediately) {
		handler.removeCallbacks(hideRunnable);
		synchronized (croutons) {
			if (!croutons.remove(this)) {
				return;
			}
		}
		if (immediately) {
			removeFromWindow();
			return;
		}
		view.startAnimation(slide(0f, -1f, 1f, 0f));
		// taken away once the slide-out has run its time
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeFromWindow();
			}
		}, ANIMATION_DURATION);
	}

	private void removeFromWindow() {
		view.clearAnimation();
		if (parent != null) {
			parent.removeView(view);
			parent = null;
		}
	}

	/** Slides by the bar's own height (fromY, toY) while fading (fromAlpha, toAlpha). */
	private static Animation slide(float fromY, float toY, float fromAlpha, float toAlpha) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(ANIMATION_DURATION);
		return set;
	}

	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
}
