/*
 * Represents one class-time record (ClassBean2) as a list row that switches between a display
 * layout and an edit layout. Child views are looked up lazily in init(), which runs on the first
 * onMeasure, so the children with these ids must already be inflated inside this view by then.
 * update() then copies the bean into whichever layout its mode selects. The click listener given
 * to setOnClickListener is forwarded to delete, edit, cancel and both edit fields, while this view
 * handles save and the AM/PM toggle itself; save checks the fields, reports them through
 * OnSaveClickListener and then passes the click on to the outer listener. Delete, edit and cancel
 * carry this view as their tag so a shared listener can find the row.
 */
package cc.ixvaVia.childTeacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassBean2;
import cc.ixvaVia.childTeacher.util.DemiTools;
import cc.ixvaVia.childTeacher.util.StringUtils;

/**
 * 上课时间单个数据条目
 * 
 */
public class ClassItemView extends FrameLayout implements View.OnClickListener {
	public TextView timeTextView;
	public TextView timeEditText;
	public TextView contentTextView;
	public TextView contentEditText;
	public Button save;
	public Button cancle;
	public View nomalView;
	public View editView;
	public View editButtons;
	public ImageView delete;
	public ImageView edit;
	public LinearLayout view_class_item_linear;
	/**
	 * Row index; its parity picks the alternating display style in update().
	 */
	private int position = 0;
	/**
	 * Drives the highlight colour and the edit buttons in display mode.
	 */
	private boolean selected;
	/**
	 * Cleared by init() so child lookup happens once, on the first measure.
	 */
	private boolean needInit = true;
	/**
	 * The outer listener, kept so init() can attach it to children created after it was set.
	 */
	private OnClickListener mOnClickListener;
	private OnSaveClickListener mSaveListener;
	private ClassBean2 mClassBean2;
	private TextView amOrPmTextView;

	public ClassItemView(Context context) {
		super(context);
	}

	public ClassItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClassItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 返回保存按钮的监听器
	 */
	public OnSaveClickListener getmSaveListener() {
		return mSaveListener;
	}

	/**
	 * 设置保存按钮的监听器
	 */
	public void setmSaveListener(OnSaveClickListener mSaveListener) {
		this.mSaveListener = mSaveListener;
	}

	public int getPoisition() {
		return position;
	}

	public void setPoisition(int poisition) {
		this.position = poisition;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		// Overrides View's selected state without calling super; when a bean is set, update()
		// touches child views, so this must run after init().
		this.selected = selected;
		update();
	}

	public ClassBean2 getmClassBean2() {
		return mClassBean2;
	}

	public void setmClassBean2(ClassBean2 mClassBean2) {
		this.mClassBean2 = mClassBean2;
	}

	public void update() {
		if (mClassBean2 != null) {
			// Modes 1 and 2 show the edit layout filled with bTime and content; any other mode
			// shows the display layout with the title instead.
			if (mClassBean2.mode == 1 || mClassBean2.mode == 2) {
				nomalView.setVisibility(View.GONE);
				editView.setVisibility(View.VISIBLE);
				timeEditText.setText(mClassBean2.bTime);
				contentEditText.setText(mClassBean2.content);
			} else {
				if (selected) {
					this.view_class_item_linear.setBackgroundColor(getResources()
							.getColor(R.color.app_greenlight_color));
					editButtons.setVisibility(View.VISIBLE);
				} else {
					this.view_class_item_linear.setBackgroundColor(getResources()
							.getColor(R.color.white));
					editButtons.setVisibility(View.GONE);
				}
				// Even positions get the pink style and odd ones the orange style, e.g. position 3
				// is orange; padding is set after the background because setting a background
				// resource can replace the padding.
				switch (position % 2) {
				case 0:
					this.contentTextView
							.setBackgroundResource(R.drawable.week_itme_style1);
					this.contentTextView.setTextColor(getResources().getColor(
							R.color.c_pink));
					this.contentTextView.setPadding(
							DemiTools.dip2px(getContext(), 40),
							DemiTools.dip2px(getContext(), 20),
							DemiTools.dip2px(getContext(), 40),
							DemiTools.dip2px(getContext(), 20));
					break;
				case 1:
					this.contentTextView
							.setBackgroundResource(R.drawable.week_item_style2);
					this.contentTextView.setTextColor(getResources().getColor(
							R.color.c_orange));
					this.contentTextView.setPadding(
							DemiTools.dip2px(getContext(), 40),
							DemiTools.dip2px(getContext(), 20),
							DemiTools.dip2px(getContext(), 40),
							DemiTools.dip2px(getContext(), 20));
					break;
				}
				nomalView.setVisibility(View.VISIBLE);
				editView.setVisibility(View.GONE);
				timeTextView.setText(mClassBean2.title);
				contentTextView.setText(mClassBean2.content);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children declared in XML are not present when the constructors run, so lookup waits
		// until the first measure.
		if (needInit) {
			init();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void init() {
		needInit = false;
		timeTextView = (TextView) findViewById(R.id.view_class_item_time_textview);
		timeEditText = (TextView) findViewById(R.id.view_class_item_time_edittext);
		contentTextView = (TextView) findViewById(R.id.view_class_item_content_textview);
		contentEditText = (TextView) findViewById(R.id.view_class_item_content_edittext);
		save = (Button) findViewById(R.id.view_class_item_save_button);
		cancle = (Button) findViewById(R.id.view_class_item_cancle_button);
		nomalView = findViewById(R.id.view_class_item_nomal_view);
		editView = findViewById(R.id.view_class_item_edit_view);
		view_class_item_linear = (LinearLayout) findViewById(R.id.view_class_item_linear);
		editButtons = findViewById(R.id.view_class_item_edit_buttons);
		delete = (ImageView) findViewById(R.id.view_class_item_cut_button);
		// The tag lets a shared listener get the row, and through it the bean, from the clicked
		// child.
		delete.setTag(this);
		edit = (ImageView) findViewById(R.id.view_class_item_edit_button);
		edit.setTag(this);

		// Runs before the listeners are attached; if no outer listener has been set yet,
		// setOnClickListener attaches it later.
		update();
		delete.setOnClickListener(mOnClickListener);
		edit.setOnClickListener(mOnClickListener);
		contentEditText.setOnClickListener(mOnClickListener);
		timeEditText.setOnClickListener(mOnClickListener);
		cancle.setOnClickListener(mOnClickListener);
		// Save and the AM/PM label are handled by this view's own onClick rather than the outer
		// listener.
		save.setOnClickListener(this);
		cancle.setTag(this);
		amOrPmTextView = (TextView) findViewById(R.id.view_class_item_time_a_or_p);
		amOrPmTextView.setOnClickListener(this);
	}

	/**
	 * @param mode 1或2表示编辑模式，其他表示正常模式
	 */
	public void setMode(int mode) {
		// Writes into the shared bean, so mClassBean2 must be set first; the change is visible to
		// anyone else holding that bean.
		mClassBean2.mode = mode;
		update();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		this.mOnClickListener = l;
		// A non-null delete means init() has run; otherwise init() attaches the stored listener
		// when it runs.
		if (delete != null) {
			delete.setOnClickListener(mOnClickListener);
			edit.setOnClickListener(mOnClickListener);
			contentEditText.setOnClickListener(mOnClickListener);
			timeEditText.setOnClickListener(mOnClickListener);
			cancle.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * 保存按钮的监听器
	 * 
	 */
	public static interface OnSaveClickListener {
		/**
		 * Receives the row, its bean, the bean's current mode, the AM/PM label text and the two
		 * edited strings, after both have been checked to be non-empty.
		 */
		public void onSaveClick(ClassItemView v, ClassBean2 classBean2,
				int mode, String amOrPm, String time, String content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_class_item_time_a_or_p:
			// Switches the label between two fixed values; any other text becomes the first one.
			if("上午".equals((amOrPmTextView.getText()))){
				amOrPmTextView.setText("下午");
			}else{
				amOrPmTextView.setText("上午");
			}
			
			break;
		case R.id.view_class_item_save_button:
			String time = timeEditText.getText().toString();
			String content = contentEditText.getText().toString();
			// Checks the title field first, then content, and calls the save listener only when
			// both are non-empty.
			if (StringUtils.isEmpty(time)) {
				Toast.makeText(getContext(), "请输入课程标题", Toast.LENGTH_SHORT)
						.show();
			} else if (StringUtils.isEmpty(content)) {
				Toast.makeText(getContext(), "请输入课程内容", Toast.LENGTH_SHORT)
						.show();
			} else if (mSaveListener != null) {
				mSaveListener.onSaveClick(this, mClassBean2, mClassBean2.mode,
						amOrPmTextView.getText().toString(), time, content);
			}
			// Runs whether or not the check passed, so the outer listener sees every save click;
			// an outer listener must have been set, or this call fails.
			mOnClickListener.onClick(v);
			break;
		default:
			break;
		}

	}
}
