/*
 * A TextView that paints a bitmap background behind its text and turns both by mRotate degrees
 * about the view's centre. setSelect swaps between the textview_background and
 * textviewbackground_dark drawables. Neither setter asks for a redraw, so changes show on the next
 * draw.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;

public class RandomRotateTextView extends TextView {
	/**
	 * 旋转角度
	 */
	private float mRotate = 0;
	/**
	 * Loaded at construction from textview_background, so the dark look needs a setSelect(false)
	 * call.
	 */
	BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.drawable.textview_background);

	public RandomRotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * 获取旋转角度
	 */
	public float getmRotate() {
		return mRotate;
	}

	/**
	 * 设置旋转角度
	 * 
	 * @param mRotate
	 */
	public void setmRotate(float mRotate) {
		this.mRotate = mRotate;
	}

	public void setSelect(boolean select) {
		if (select)
			background = (BitmapDrawable) getResources().getDrawable(R.drawable.textview_background);
		else
			background = (BitmapDrawable) getResources().getDrawable(R.drawable.textviewbackground_dark);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// 开启抗锯齿和位图过滤
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		background.setAntiAlias(true);
		// 指定图片旋转角度
		canvas.rotate(mRotate, getMeasuredWidth() / 2.0F, getMeasuredHeight() / 2.0F);
		// Inset 10 pixels on every side, so for a 200x100 view the bitmap fills (10,10) to
		// (190,90).
		background.setBounds(10, 10, getMeasuredWidth() - 10, getMeasuredHeight() - 10);
		background.setFilterBitmap(true);
		background.draw(canvas);

		super.onDraw(canvas);
		// Undoes the rotation and draw filter set above, matching the save at the top.
		canvas.restore();
	}
}
