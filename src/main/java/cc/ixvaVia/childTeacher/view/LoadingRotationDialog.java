/*
 * A title-less loading dialog whose image turns once a second without pause, inside
 * LoadingDialog's panel layout. The animation starts in onStart and is cleared in onStop, so it
 * runs only while the dialog is shown.
 */
package cc.ixvaVia.childTeacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 加载中对话框：显示期间图片持续旋转，下方为提示文字
 */
public class LoadingRotationDialog extends Dialog {

	private ImageView image;
	private RotateAnimation rotation;

	public LoadingRotationDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		image = new ImageView(context);
		image.setImageResource(android.R.drawable.ic_popup_sync);
		// Pivots at half the image's own width and height, so it turns about its centre.
		rotation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		// Linear interpolation keeps the speed even across each repeat.
		rotation.setInterpolator(new LinearInterpolator());
		setContentView(LoadingDialog.buildContent(context, image, message));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onStart() {
		super.onStart();
		image.startAnimation(rotation);
	}

	@Override
	protected void onStop() {
		image.clearAnimation();
		super.onStop();
	}
}
