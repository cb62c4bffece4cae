/*
 * Offers a choice between a public and a private school type and hands it back to the caller as an
 * activity result. Either choice returns result code 10003, with the localized label under
 * edit_content and a type code under type, then closes; back closes with no result set.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;

public class PerfectionChoiceActivity extends BaseActivity {
	private TextView title, back;
	private TextView publicSchool, privateSchool;
	/**
	 * Holds the extra key the label is returned under, not a result code.
	 */
	public static final String RESULT_OK = "edit_content";

	@Override
	protected void initView() {
		createContent();
		findViews();
		initData();
	}

	// 设置布局内容
	private void createContent() {
		setContentView(R.layout.perfection_choiclayout);
	}

	// 初始化控件
	private void findViews() {
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		publicSchool = (TextView) findViewById(R.id.SchoolTypeChoice1);
		privateSchool = (TextView) findViewById(R.id.SchoolTypeChoice2);
	}

	// 设置控件内容
	private void initData() {
		title.setText(getString(R.string.schooltype));
	}

	// 设置布局监听器
	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		publicSchool.setOnClickListener(this);
		privateSchool.setOnClickListener(this);
	}

	// 点击事件处理
	@Override
	public void onClick(View v) {
		// Passes the click to BaseActivity first, then handles this screen's own views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.SchoolTypeChoice1:
			Intent result1 = new Intent();
			result1.putExtra("edit_content", getResources().getString(R.string.publicschool));
			// Public school is sent as type "2", and private school, below, as "1".
			result1.putExtra("type", "2");
			setResult(10003, result1);
			finish();
			break;
		case R.id.SchoolTypeChoice2:
			Intent result2 = new Intent();
			result2.putExtra("edit_content", getResources().getString(R.string.privateschool));
			result2.putExtra("type", "1");
			setResult(10003, result2);
			finish();
			break;
		}

	}
}
