/*
 * onDraw clips the canvas to a rounded rectangle the size of the view, lets ImageView draw the
 * image inside that clip, then strokes a rounded border along the edge. The corner radius, border
 * width and first colour are read once in the constructor from the layout's attributes; only the
 * colour can change afterwards.
 */
package cc.ixvaVia.childTeacher.view.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.ixvaVia.childTeacher.R;

/**
 * ImageView with rounded corners and a border drawn round the image. Layouts set
 * riv_corner_radius, riv_border_width and riv_border_color; setBorderColor changes the border
 * colour, e.g. to mark a selected item.
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private float mBorderWidth;
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		// Missing attributes fall back to square corners, no border and black.
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	public void setBorderColor(int color) {
		// The same colour returns early and skips a redraw.
		if (mBorderPaint.getColor() == color) {
			return;
		}
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rectangle spans the whole view, padding included.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		// Restoring right after the image removes the clip before the border is stroked.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			float half = mBorderWidth / 2;
			// A stroke is centred on its path, so insetting by half the width keeps all of it
			// inside, e.g. a 4 px border with a 12 px radius is stroked on a rectangle inset by 2
			// with radius 10, and its outer edge meets the 12 px clip.
			mRect.inset(half, half);
			float radius = Math.max(mCornerRadius - half, 0);
			canvas.drawRoundRect(mRect, radius, radius, mBorderPaint);
		}
	}
}
