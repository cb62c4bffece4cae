/*
 * Handles the registration step where the user enters a name. Tapping Next opens the
 * profile-completion screen when the field holds at least one character, and shows a toast
 * otherwise. The intent it starts carries no extras.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.util.AppUtils;

public class Regis_SetName_Activity extends BaseActivity {
	
	public static Regis_SetName_Activity instance;
	private EditText NameEdit;
	private ImageView EditClear;
	private TextView NextBtn, back,title;

	@Override
	protected void initView() {
		createContent();
		findViews();
		initData();

	}

	private void createContent() {
		setContentView(R.layout.regis_setname_layout);
	}

	private void findViews() {
		title=(TextView) findViewById(R.id.title);
		back=(TextView) findViewById(R.id.back);
		NameEdit = (EditText) findViewById(R.id.regis_setname_edit);
		EditClear = (ImageView) findViewById(R.id.regis_setname_clear);
		NextBtn = (TextView) findViewById(R.id.regis_setname_next);
	}

	private void initData() {
		// Unlike the verification screen, the static instance is set here in initData rather than
		// in createContent.
		instance=this;
		AppUtils.activeEditTextClearViewuList(NameEdit, EditClear, null);

	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		NextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.regis_setname_next:
			// Only the length is checked, so a name made of spaces passes.
			if(NameEdit.getText()!=null&&NameEdit.getText().length()>0){
				setName();
			}else{
				Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Starts the next screen without finishing this one, so back returns here with the typed name
	 * still in place.
	 */
	private void setName(){
		Intent intent=new Intent(this,Regis_PerfectInformation_Activity.class);
		startActivity(intent);
	}

	
}
