/*
 * Edits one free-text field of a school profile and returns the text to the caller. The EDITTYPE
 * extra names the field: it picks the title in setTiele and the result code in saveEdit. The typed
 * text comes back under edit_content, and both back and save close the screen.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;

public class PerfectionEditActivity extends BaseActivity {
	private TextView title, back, SaveBtn;
	private EditText editText;
	/**
	 * Compared with equals in both lookups, so the EDITTYPE extra must be present.
	 */
	private String edittype;
	public static final String EDITTYPE = "edittype";
	/**
	 * Extra key the edited text is returned under, not a result code.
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
		setContentView(R.layout.perfection_editlayout);
	}

	// 初始化控件
	private void findViews() {
		title = (TextView) findViewById(R.id.title);
		back = (TextView) findViewById(R.id.back);
		editText = (EditText) findViewById(R.id.perfection_edit);
		SaveBtn = (TextView) findViewById(R.id.perfection_save);
	}

	// 设置控件内容
	private void initData() {
		// Read before setTiele runs, because setTiele depends on it.
		edittype = getIntent().getStringExtra(EDITTYPE);
		setTiele();
	}

	// 设置布局监听器
	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		SaveBtn.setOnClickListener(this);

	}

	// 点击事件处理
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.perfection_save:
			saveEdit();
			break;

		}

	}

	// 保存已编辑内容
	private void saveEdit() {
		Intent result = new Intent();
		result.putExtra("edit_content", editText.getText().toString());
		// Result codes run from 10001 for SchoolName to 10009 for mechanismdate; for example,
		// edittype "qq" returns code 10007 with the typed text. A type matching no branch sets no
		// result but still finishes, so the caller receives a cancelled result.
		if (edittype.equals("SchoolName"))
			setResult(10001, result);
		else if (edittype.equals("Schooltype"))
			setResult(10002, result);
		else if (edittype.equals("Schooladdress"))
			setResult(10003, result);
		else if (edittype.equals("Schooladdress"))
			setResult(10003, result);
		else if (edittype.equals("Schoolintroduction"))
			setResult(10004, result);
		else if (edittype.equals("contactperson"))
			setResult(10005, result);
		else if (edittype.equals("contactphone"))
			setResult(10006, result);
		else if (edittype.equals("qq"))
			setResult(10007, result);
		else if (edittype.equals("mechanism"))
			setResult(10008, result);
		else if (edittype.equals("mechanismdate"))
			setResult(10009, result);
		finish();
	}

	// 设置标题内容
	private void setTiele() {
		// Titles cover the same names as saveEdit except mechanismdate, which keeps the title
		// view's existing text.
		if (edittype.equals("SchoolName"))
			title.setText(getResources().getString(R.string.schoolname));
		else if (edittype.equals("Schooltype"))
			title.setText(getResources().getString(R.string.schooltype));
		else if (edittype.equals("Schooladdress"))
			title.setText(getResources().getString(R.string.schooladdress));
		else if (edittype.equals("Schoolintroduction"))
			title.setText(getResources().getString(R.string.schoolintroduction));
		else if (edittype.equals("contactperson"))
			title.setText(getResources().getString(R.string.contactperson));
		else if (edittype.equals("contactphone"))
			title.setText(getResources().getString(R.string.contactphone));
		else if (edittype.equals("qq"))
			title.setText(getResources().getString(R.string.qq));
		else if (edittype.equals("mechanism"))
			title.setText(getResources().getString(R.string.mechanism));
	}
}
