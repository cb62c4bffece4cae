/*
 * Draws one bitmap rotated by an angle about a pivot point, both fixed at construction; the
 * one-argument constructor sets a zero angle, a pivot at the origin and no bitmap.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	private float _x;
	private float _y;
	private float _degree;
	
	private Bitmap _fgRes;

	public RotateImageView(Context context) {
		super(context);
		_degree = 0;
		_x = 0;
		_y = 0;
	}
	
	public RotateImageView(Context context, float degree, float x, float y,Bitmap bitmap) {
		super(context);
		_degree = degree;
		_x = x;
		_y = y;	
		_fgRes=bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		// draw replaces the whole View drawing without calling super.draw, so only this bitmap is
		// painted. save and restore undo the filter and the rotation afterwards.
		canvas.save();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// The rotation is about (_x, _y) in the view's own coordinates and applies to the bitmap
		// drawn next.
		canvas.rotate(_degree, _x, _y);
		
		// Drawn at a fixed (25, 58) px offset. Nothing is drawn while _fgRes is null.
		if (_fgRes != null) {
			canvas.drawBitmap(_fgRes, 25, 58, null);
		}
		canvas.restore();
	}
}
