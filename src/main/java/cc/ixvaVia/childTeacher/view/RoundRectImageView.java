/*
 * Draws the image clipped to a rounded rectangle and then strokes a rounded border on top of it.
 * onDraw renders the ImageView into an offscreen bitmap through a canvas clipped to a rounded-rect
 * path, copies that bitmap onto the real canvas, and then draws the border with mPait. The radius
 * and border colour come from the roundRectImageView attributes, or stay 20 and red with the
 * code-only constructor.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cc.ixvaVia.childTeacher.R;

public class RoundRectImageView extends ImageView {

    private Path mPath;
    private Paint mPait;
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;

    private float mRadius = 20;
    private int bolderColor= Color.RED;
    public RoundRectImageView(Context context) {
       	 super(context);
       	mPath = new Path();
        
        mPait = new Paint();
        //边框画笔
        mPait.setColor(0xffffffff);
        mPait.setStyle(Paint.Style.STROKE);
        mPait.setStrokeWidth(10);
        mPait.setAntiAlias(true);
        mPait.setColor(bolderColor);
        
    }
    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of the styleable is read as the radius, defaulting to 0 so the corners stay
        // square, and index 1 as the border colour, defaulting to black; recycle releases the
        // array once both are read.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.roundRectImageView);

        // getDimension already returns the radius in px.
        mRadius = ta.getDimension(0, 0);
        bolderColor=ta.getColor(1,Color.BLACK);
        ta.recycle();

        mPath = new Path();

        mPait = new Paint();
        //边框画笔
        mPait.setColor(0x99333333);
        mPait.setStyle(Paint.Style.STROKE);
        mPait.setStrokeWidth(2);
        mPait.setAntiAlias(true);
        mPait.setColor(bolderColor);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPath = new Path();

        mPait = new Paint();
        //边框画笔
        mPait.setColor(0xffffffff);
        mPait.setStyle(Paint.Style.STROKE);
        mPait.setStrokeWidth(2);
        mPait.setAntiAlias(true);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.roundRectImageView);

        mRadius = ta.getDimension(0, 0);
        bolderColor=ta.getColor(1,Color.BLACK);
        mPait.setColor(bolderColor);
        ta.recycle();
    }
    

	public int getBolderColor() {
		return bolderColor;
	}
	public void setBolderColor(int bolderColoe) {
		bolderColor = bolderColoe;
		// The paint is updated and the view redrawn at once, so the new colour shows immediately.
		mPait.setColor(bolderColor);
		invalidate();
	}
	@Override
    protected void onDraw(Canvas canvas) {

        // The offscreen bitmap and canvas are made on the first draw, at the size measured then,
        // and are reused on every later draw.
        if (cacheCanvas == null) {
            cacheBitmap = Bitmap.createBitmap(getMeasuredWidth(),
                    getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }

        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        // The cached pixels of the last frame are cleared, so transparent parts of a new image
        // show nothing of the old one.
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, width, height), mRadius, mRadius,
                Path.Direction.CCW);
        // Clipping the offscreen canvas rather than the real one leaves the corners cut from the
        // image transparent when the bitmap is copied over.
        cacheCanvas.clipPath(mPath);
        super.onDraw(cacheCanvas);
        canvas.drawBitmap(cacheBitmap, 0, 0, null);

        // The border rect is inset by 1 px. With the 2 px stroke centred on the path, the line
        // spans 0 to 2 px from each edge and so stays inside the view.
        canvas.drawRoundRect(new RectF(1, 1, width-1, height-1), mRadius, mRadius, mPait);

    }

}
