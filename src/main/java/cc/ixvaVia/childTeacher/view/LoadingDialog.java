/*
 * A title-less dialog with a transparent window that shows a progress spinner above a message on a
 * dark rounded panel. buildContent is shared with LoadingRotationDialog, which passes its own
 * spinning image in place of the progress bar.
 */
package cc.ixvaVia.childTeacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈进度条和一行提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(buildContent(context, new ProgressBar(context), message));
		// A transparent window background leaves only the rounded panel visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 深色圆角底板，上为转动的视图，下为提示文字 */
	static LinearLayout buildContent(Context context, android.view.View spinner, String message) {
		float density = context.getResources().getDisplayMetrics().density;
		// 20 dp in pixels, rounded: at density 1.5 it is (int)(30 + 0.5) = 30.
		int pad = (int) (20 * density + 0.5f);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// Black with alpha 0xCC, about 80% opaque.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);
		layout.addView(spinner);
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		// Half the padding separates the text from the spinner above it.
		text.setPadding(0, pad / 2, 0, 0);
		text.setText(message);
		layout.addView(text);
		return layout;
	}
}
