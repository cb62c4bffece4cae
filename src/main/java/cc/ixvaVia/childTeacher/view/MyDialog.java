/*
 * Shows an alert dialog with a custom layout holding a title, content, optional scrollable detail
 * and two text buttons. The constructors store the texts and compute a width from the screen. show
 * first displays the dialog, then inflates the layout, fills it and installs it as the window
 * content. Clicking either button dismisses the dialog and then calls the matching ClickListener
 * method.
 */
package cc.ixvaVia.childTeacher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.util.StringUtils;

public class MyDialog extends AlertDialog implements View.OnClickListener {

	private Context context;
	private String title;
	private String detail;
	private String content;
	private String leftTxt;
	private String rightTxt;
	private int leftColor;
	private int rightColor;
	private ClickListener clickListener;
	private RelativeLayout.LayoutParams layoutParams;

	public MyDialog(Activity context, String title, String content, String leftTxt, String rightTxt,
			ClickListener clickListener) {
		super(context);
		this.context = context;
		this.title = title;
		this.content = content;
		this.leftTxt = leftTxt;
		this.rightTxt = rightTxt;
		this.clickListener = clickListener;

		DisplayMetrics dm = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// The dialog width is the screen width less 100 pixels, e.g. 980 on a 1080-pixel-wide
		// screen; the height wraps the content.
		layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels - 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	public MyDialog(Activity context, String title, String content, String detail, String leftTxt, String rightTxt,
			ClickListener clickListener) {
		super(context);
		this.context = context;
		this.title = title;
		this.content = content;
		this.detail = detail;
		this.leftTxt = leftTxt;
		this.rightTxt = rightTxt;
		this.clickListener = clickListener;

		DisplayMetrics dm = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels - 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public void setLeftColor(int leftColor) {
		this.leftColor = leftColor;
	}

	public void setRightColor(int rightColor) {
		this.rightColor = rightColor;
	}

	@Override
	public void show() {
		// The window content is replaced only after super.show. Each show inflates a fresh layout
		// from the stored fields, so setters take effect on the next show.
		super.show();
		Window window = this.getWindow();
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog, null);
		RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.view_dialog_rl_root);
		rl_root.setLayoutParams(layoutParams);
		TextView tv_title = (TextView) view.findViewById(R.id.view_dialog_tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.view_dialog_tv_content);
		TextView tv_left = (TextView) view.findViewById(R.id.view_dialog_tv_left);
		TextView tv_right = (TextView) view.findViewById(R.id.view_dialog_tv_right);
		TextView tv_detail = (TextView) view.findViewById(R.id.view_dialog_tv_detail);
		// The detail row is shown, and scrolls, only when StringUtils.isEmpty does not report it
		// empty; otherwise it is removed from the layout.
		if(!StringUtils.isEmpty(detail)){
			tv_detail.setText(detail);
			tv_detail.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		}else{
			tv_detail.setVisibility(View.GONE);
		}
		
		tv_title.setText(this.title);
		tv_content.setText(this.content);
		tv_left.setText(this.leftTxt);
		tv_right.setText(this.rightTxt);
		// Zero means no colour was set, so the layout's own text colour stays.
		if(leftColor != 0) tv_left.setTextColor(leftColor);
		if(rightColor != 0) tv_right.setTextColor(rightColor);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		window.setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_dialog_tv_left:
			// A failure to dismiss is only printed, so the listener is still called; clickListener
			// must not be null.
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			clickListener.leftClick();
			
			break;
		case R.id.view_dialog_tv_right:
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			clickListener.rightClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Callbacks for the left and right buttons, run after the dialog's dismissal has been
	 * attempted.
	 */
	public interface ClickListener {
		public void leftClick();

		public void rightClick();
	}

}
