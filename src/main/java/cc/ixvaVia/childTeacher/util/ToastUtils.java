/*
 * Shows short messages to the user in three forms: a custom-styled toast built in code, plain
 * system toasts from text or a string resource in short or long length, and Crouton notices. The
 * variants ending in OnUI hand the work to the activity's runOnUiThread so that callers on other
 * threads can use them. Most methods wrap the call in try/catch and only print the stack trace, so
 * a failure is not passed to the caller. isPicOver checks the shared image-path list before
 * another picture is added.
 */
package cc.ixvaVia.childTeacher.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.kind.child.view.crouton.Crouton;
import cc.kind.child.view.crouton.Style;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.constant.Constants;

public class ToastUtils {

	/**
	 * Shared by all calls and fetched from the first Activity passed to showToast, then kept for
	 * later calls.
	 */
	static AudioManager audioManager;

	public ToastUtils() {
	}

	/**
	 * Returns true, and shows a bottom toast of 400 by 60 px, once Constants.img_paths already
	 * holds 4 or more paths; with 3 paths it returns false and shows nothing.
	 */
	public static boolean isPicOver(Activity context) {
		boolean flag = false;
		if (Constants.img_paths.size() >= 4) {
			ToastUtils.showToast(context, "最多每次传4张图片",
					Gravity.BOTTOM, 0, 0, 400, 60);
			flag = true;
		}
		return flag;
	}

	/**
	 * Builds the toast view by hand: a LinearLayout wrapping one white, centred TextView on a
	 * rounded background, shown for the short duration at the given gravity and offsets.
	 */
	public static void showToast(Activity context, String info, int gravity,
			int xOffset, int yOffset, int width, int height) {

		if (audioManager == null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(context);
		// Margins are in pixels and apply because the LinearLayout is the text view's parent.
		lp.setMargins(40, 0, 40, 20);

		TextView tv = new TextView(context);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);

		// Width and height are pixel sizes from the caller, for example 400 by 60 from isPicOver.
		tv.setWidth(width);
		tv.setHeight(height);

		tv.setBackgroundResource(R.drawable.toast_round_corner);
		tv.setTextSize(20);
		tv.setText(info);
		tv.setTextColor(Color.WHITE);
		// Uses the app-wide typeface kept in Constants, so every custom toast shares one font.
		tv.setTypeface(Constants.font);
		ll.addView(tv);
		Toast toast = new Toast(context);
		toast.setView(ll);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
		if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
		}
	}

	/**
	 * @Description 显示短时间的Toast
	 */
	public static void showShortToast(Context context, String text) {
		try {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description 显示Toast
	 */
	public static void showLongToast(Context context, String text) {
		try {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description 显示短时间的Toast
	 */
	public static void showShortToast(Context context, int resId) {
		try {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description 显示Toast
	 */
	public static void showLongToast(Context context, int resId) {
		try {
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void showShortToastOnUI(final Activity activity,
			final String alert) {
		try {
			// runOnUiThread runs at once when already on the UI thread and otherwise posts the
			// Runnable, so the catch only sees exceptions thrown before or during an immediate
			// run.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, alert, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showLongToastOnUI(final Activity activity,
			final String alert) {
		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, alert, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showCrouton(Activity activity, int resid, String alert) {
		try {
			// Cancels every Crouton already shown or queued so the new notice appears at once
			// instead of waiting behind older ones; resid is passed through to Crouton unchanged.
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, alert, Style.INFO, resid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description 替代Toast的提示，在UI线程中显示
	 * @param activity
	 * @param resid
	 * @param alert
	 *            提示内容
	 */
	public static void showCroutonOnUI(final Activity activity, final int resid,
			final String alert) {
		try {
			// Skips the notice entirely when the activity is finishing, since there is no screen
			// left to attach it to.
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Crouton.cancelAllCroutons();
						Crouton.showText(activity, alert, Style.INFO, resid);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
