/*
 * View whose onDraw draws nothing, so only what the base View renders, such as a background,
 * appears.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ProgressBarOutline extends View{

	private Paint paint = new Paint();
	
	public ProgressBarOutline(Context context) {
		super(context);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		
	}
}
