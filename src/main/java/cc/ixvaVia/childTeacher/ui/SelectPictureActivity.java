/*
 * Lists the device's JPEG and PNG images, newest first, keeping only paths whose files still
 * exist. They are shown in a grid with cells a third of the screen wide. Paths passed in the
 * "photos" extra start out as the checked list. That same list object goes to the adapter together
 * with the counter text view. Confirming returns it under "photos" with result code 901.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.adapter.SelectPictureAdapter;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPictureActivity extends BaseActivity {
    
	private static final String TAG = "<SelectPictureActivity>";
	private GridView gv;
	private ArrayList<String> checkList;
	private Button btn_ok;
	private TextView tv_num;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_selectpicture);
		gv = (GridView) findViewById(R.id.selectpicture_gv);
		tv_num = (TextView) findViewById(R.id.babynews_tv_num);
		btn_ok = (Button) findViewById(R.id.view_title_bar_right_button);
		btn_ok.setBackgroundDrawable(null);
		btn_ok.setText("确定");
		((TextView) findViewById(R.id.view_title_bar_title_textview)).setText("选择照片");
		
	}

	@Override
	protected void setListener() {
		btn_ok.setOnClickListener(this);
		findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
	}

	/**
	 * Here super.onClick runs after this screen's own handling, unlike the other screens, which
	 * call it first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_bar_left_button:
			finish();
			break;
		case R.id.view_title_bar_right_button:
			setResult();
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void fillData() {
		List<String> list = new ArrayList<String>();
		ContentResolver contentResolver = getApplicationContext().getContentResolver();
		// Selects rows whose MIME type is image/jpeg or image/png, ordered by DATE_MODIFIED
		// descending so recent images come first.
		Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		while (c != null && c.moveToNext()) {
			// The DATA column holds a file path; empty paths and files no longer on disk are
			// skipped.
			String imgUrl = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
			if (!StringUtils.isEmpty(imgUrl)) {
				File file = new File(imgUrl);
				if (file.exists()) {
					list.add(imgUrl);
				}
			}
		}
		
		// The cursor is closed once every row has been read.
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
		// The same list object is handed to the adapter and later returned by setResult.
		checkList = new ArrayList<String>();
		//将用户选择的数据重新传回该页面
		Intent intent = getIntent();
		if (intent != null) {
			ArrayList<String> checkList_temp = intent.getStringArrayListExtra("photos");
			if (checkList_temp != null && checkList_temp.size() > 0) {
				checkList.addAll(checkList_temp);
			}
		}

		LogUtils.d(TAG, "list----->"+list.size());
		if (checkList.size() > 0) {
			// Up to nine photos in total: with 3 already chosen the text reads 9 - 3 = 6. The
			// counter is shown only when at least one photo arrived.
			tv_num.setText("还可以选：" + (9 - checkList.size()) + "张照片");
			tv_num.setVisibility(View.VISIBLE);
		}
		
		SelectPictureAdapter adapter = new SelectPictureAdapter(this, list, checkList, tv_num);
		// A display 1080 pixels wide gives 360 per cell.
		adapter.setMaxWidth((int) (getWindowManager().getDefaultDisplay().getWidth() / 3f));
		gv.setAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		AppContext.imageLoader.clearMemoryCache();
		super.onDestroy();
	}
	
	/**
	 * 功能描述：点击确定按钮，返回数据
	 */
	private void setResult() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("photos", checkList);
		// The caller recognises this result by code 901; the list goes back even if it is empty.
		setResult(901, intent);
		finish();
	}
	
}
