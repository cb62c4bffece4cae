/*
 * Shows a bitmap scaled to fit the view and centred with its aspect ratio kept, and brightens or
 * darkens it through a colour-matrix filter on the draw paint. The filter changes when a switch is
 * toggled, when a seek bar is released, or on direct calls. rotate replaces the bitmap with a
 * rotated copy. Each draw recomputes the target rectangle from the measured size.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

public class LightControlView extends ImageView implements 
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener{
	
	int imgId;
	int height;
	int width;
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Bitmap dstBmap;
	private Rect mRect;
	private float rotate = 90.0f;
	
	public LightControlView(Context context, int imgId, int height, int width) {
		super(context);
		this.imgId = imgId;
		this.height = height;
		this.width = width;
		// This rectangle is recomputed from the measured size on every draw, so the width and
		// height passed here only matter until then.
		mRect = new Rect(0, 0, width, height);
	}

	public LightControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LightControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setImgId(int imgId) {
		this.imgId = imgId;
	}
	
	public Bitmap getDstBmap() {
		return dstBmap;
	}

	public void setDstBmap(Bitmap dstBmap) {
		this.dstBmap = dstBmap;
		resetRect(dstBmap, this.getMeasuredWidth(), this.getMeasuredHeight());
	}
	
	/**
	 * Fits the bitmap inside mWidth by mHeight. A 100 by 200 bitmap in a 300 by 300 view is
	 * narrower, so it fills the height and spans x 75 to 225. A 400 by 200 bitmap fills the width
	 * and spans y 75 to 225.
	 */
	private void resetRect(Bitmap bitmap, int mWidth, int mHeight){
		if(bitmap != null){
			if (mRect == null){
				mRect = new Rect();
			}
			
			float bitRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
			float wantRatio = (float)mWidth / (float)mHeight; 
			
			if(bitRatio < wantRatio){
				int tmp = (int)(mHeight * bitRatio);
				mRect.top = 0;
				mRect.bottom = mHeight;
				mRect.left = (mWidth -  tmp)/2;
				mRect.right = mWidth - mRect.left;
			}else{
				int tmp = (int)(mWidth / bitRatio);
				mRect.top = (int)((mHeight - tmp) / 2.0f);
				mRect.bottom = mHeight - mRect.top;
				mRect.left = 0;
				mRect.right = mWidth;
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(dstBmap != null){
			canvas.save();
			
			resetRect(dstBmap, this.getMeasuredWidth(), this.getMeasuredHeight());
		    // A null source rectangle draws the whole bitmap, scaled into mRect.
		    canvas.drawBitmap(dstBmap, null, mRect, mPaint);
		    
			canvas.restore();
		}
	}

	public void rotate(float degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);

		// Needs dstBmap to be set; a 90 degree turn swaps width and height, which the fit on the
		// next draw handles.
		Bitmap rotateBitmap = Bitmap.createBitmap(dstBmap, 
													0, 
													0, 
													dstBmap.getWidth(), 
													dstBmap.getHeight(), 
													m, 
													true);
		dstBmap = rotateBitmap;
		invalidate();
	}
	
	
	public void addEffectBrightness(float rotate){

		ColorMatrix mCm = new ColorMatrix();
		// The fifth column adds the value to red, green and blue on the 0 to 255 scale and leaves
		// alpha unchanged.
		float[] a={1,0,0,0, rotate,
				  0,1,0,0, rotate,
				  0,0,1,0, rotate,
				  0,0,0,1, 0};
		mCm.set(a);
		        
		mPaint.setColorFilter(new ColorMatrixColorFilter(mCm));
		
		this.postInvalidate();
	}
	
	public void turnOnOff(boolean isOnOff){
		
		if(isOnOff){
			this.addEffectBrightness(60); // 开灯
		}else{
			this.addEffectBrightness(1);  // 关灯
		}
	}
	
	/**
	 * Brightness changes only when tracking stops, not while dragging.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress 255 leaves the colours unchanged; lower progress darkens them by the
		// difference.
		this.addEffectBrightness(seekBar.getProgress() - 255);
	}
	
	// 开关状态改变的监听事件处理
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			this.addEffectBrightness(60); // 开灯
		}else{
			this.addEffectBrightness(1);  // 关灯
		}	
	}
}
