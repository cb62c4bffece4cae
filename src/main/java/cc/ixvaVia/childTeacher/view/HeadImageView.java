/*
 * Draws its image cropped to a circle set inside the view's shorter side, framed by rings. onDraw
 * renders the ImageView content into a cached offscreen bitmap clipped by a circular path. It then
 * copies that bitmap to the screen between a translucent black ring and a white ring. One shared
 * paint is reconfigured during each pass.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeadImageView extends ImageView{

	/**
	 * Shared stroke paint for both rings; its width is 10 or 5 pixels depending on which
	 * constructor ran.
	 */
	private Paint mPait = new Paint();
	private PaintFlagsDrawFilter mSetfil;
	private Path mPath = new Path();
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	
	public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mPait.setColor(Color.BLACK);
		mPait.setStyle(Style.STROKE);
		mPait.setStrokeWidth(10.0f);
		mPait.setAntiAlias(true);
		
		mSetfil=new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
	}
	
	public HeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPait.setColor(Color.BLACK);
		mPait.setStyle(Style.STROKE);
		mPait.setStrokeWidth(5.0f);
		mPait.setAntiAlias(true);
		
	}

	public HeadImageView(Context context) {
		super(context);
		
		mPait.setColor(Color.BLACK);
		mPait.setStyle(Style.STROKE);
		mPait.setStrokeWidth(10.0f);
		mPait.setAntiAlias(true);
		
		mSetfil=new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		
		mPait.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The offscreen bitmap is sized from the measured size on the first draw and then reused,
		// cleared before each draw.
		// The image is drawn into it so the circular clip applies before it reaches the screen.
		if (cacheCanvas==null) {
			cacheBitmap=Bitmap.createBitmap(this.getMeasuredWidth(),
					this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			cacheCanvas=new Canvas(cacheBitmap);
		}
		cacheBitmap.eraseColor(Color.TRANSPARENT);
		
		float cX = this.getMeasuredWidth()/2.0f;
		float cY = this.getMeasuredHeight()/2.0f;
		// The radius is half the shorter side: a 200 by 120 view gives centre (100, 60), radius
		// 60, an image circle of radius 50 and rings of radius 52.
		float cR = cX>cY?cY:cX;
		mPath.reset();
		mPath.addCircle(cX, cY, cR-10.0f, Direction.CCW);
		cacheCanvas.clipPath(mPath);
		super.onDraw(cacheCanvas);
		
		mPait.setColor(Color.BLACK);
		// setColor resets alpha to opaque, so the alpha has to be set after it.
		mPait.setAlpha(100);
		canvas.drawCircle(cX+2.0f, cY+2.0f, cR-8.0f,mPait);
		canvas.drawBitmap(cacheBitmap, 0,0, new Paint());
		
		mPait.setColor(Color.WHITE);
		// Clearing the shadow here means a shadow layer set in a constructor only affects the dark
		// ring of the first draw.
		mPait.setShadowLayer(0, 0, 0, 0);
		canvas.drawCircle(cX, cY, cR-8.0f,mPait);
		
	}

}
