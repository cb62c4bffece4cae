/*
 * Paints a translucent rounded-rectangle background and then lets TextView draw the text over it.
 * The radius comes from index 0 of the roundRectImageView attributes, defaulting to 0, or stays 20
 * with the code-only constructor.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;

public class RoundRectTextView extends TextView {



    private float mRadius = 20;

    private Paint mPait;


    public RoundRectTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.roundRectImageView);

        // Uses the roundRectImageView attributes; the radius is the getDimension pixel value.
        mRadius = ta.getDimension(0, 0);
        ta.recycle();

        mPait = new Paint();
        //填充模式
        mPait.setColor(0x66000000);
        mPait.setAntiAlias(true);
    }

    public RoundRectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.roundRectImageView);

        mRadius = ta.getDimension(0, 0);
        ta.recycle();

        mPait = new Paint();
        //填充模式
        mPait.setColor(0x66000000);
        mPait.setAntiAlias(true);
    }

    public RoundRectTextView(Context context) {
        super(context);

        mPait = new Paint();
        mPait.setColor(0x66000000);
        mPait.setAntiAlias(true);
    }

    public void setBorderColor(int color){
        // Sets the colour of the filled background. No invalidate is made here, so the new colour
        // shows at the next redraw.
        mPait.setColor(color);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        // The rect starts mRadius above the view, so its top corners fall outside the view and
        // only the bottom corners look rounded; with a radius of 20, for example, the top edge
        // sits at -20.
        canvas.drawRoundRect(new RectF(1, 0-mRadius, width-1, height-1), mRadius, mRadius, mPait);
        super.onDraw(canvas);

    }
}
