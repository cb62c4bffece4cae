/*
 * First step of registration by phone number. Next stays disabled until the field holds at least
 * seven characters, and pressing it asks VERIFYMOBILE whether the number is taken. Only a status
 * of absence leads to a confirmation dialog. That dialog's negative button asks SENDVERIFICATION
 * for a code and, on responseStatus IM_000, opens RegisVerificationActivity with the number and
 * type "0". Network failures and non-JSON code replies each show a toast.
 */
package cc.ixvaVia.childTeacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.loginorregist.RegistBean;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisPhoneActivity extends BaseActivity {
	/**
	 * Set in createContent to the most recently created screen and never cleared here.
	 */
	public static RegisPhoneActivity instance;
	private TextView back, NextBtn;
	private TextView title;
	private EditText PhoneEdit;
	private ImageView ClearEdit;
	private AlertDialog.Builder abuilder;

	@Override
	protected void initView() {
		createContent();
		findViews();
		initData();
	}

	// 设置布局内容
	private void createContent() {
		setContentView(R.layout.regisphone_layout);
		instance = this;
	}

	// 初始化控件
	private void findViews() {
		title = (TextView) findViewById(R.id.title);
		back = (TextView) findViewById(R.id.back);
		PhoneEdit = (EditText) findViewById(R.id.regisphone_edit);
		ClearEdit = (ImageView) findViewById(R.id.regisphone_clear);
		NextBtn = (TextView) findViewById(R.id.regisphone_next);
	}

	// 设置控件内容
	private void initData() {
		// Starts disabled because the watcher below only acts once the text changes.
		NextBtn.setEnabled(false);
		title.setText(getResources().getString(R.string.registitle));
		AppUtils.activeEditTextClearViewuList(PhoneEdit, ClearEdit, null);
		PhoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int start, int arg2, int arg3) {
				// Next is enabled once the text holds at least 7 characters, however they were
				// entered, and disabled again when it is shorter.
				if (arg0.length() > 6) {
					NextBtn.setEnabled(true);
					NextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
				} else {
					NextBtn.setEnabled(false);
					NextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int start, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

	}

	// 设置布局监听器
	@Override
	protected void setListener() {
		NextBtn.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	// 点击事件处理
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();

			break;
		case R.id.regisphone_next:
			String phone = PhoneEdit.getText().toString();
			// Empty text is ignored, though the watcher already keeps Next disabled below seven
			// characters.
			if (null != phone && !phone.equals(""))
				nextVerify(phone);
			break;

		}
	}

	private void nextVerify(final String phone) {
		HttpUtils http = new HttpUtils();
		Log.e("aaaaaaaaaaaaaaaaaaa", URLs.VERIFYMOBILE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phone);
		http.send(HttpRequest.HttpMethod.POST, URLs.VERIFYMOBILE, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				Log.e("onSuccess", arg0.result);
				Gson g = new Gson();
				Type lt = new TypeToken<RegistBean>() {
				}.getType();
				// The body is mapped onto RegistBean, whose data status decides the outcome.
				RegistBean fromJson = g.fromJson(arg0.result, lt);
				// Only the exact value "absence" allows registration; any other status is treated
				// as an already registered number and shows a toast.
				if (fromJson.getData().getStatus().equals("absence")) {
					Log.e("onSuccess", "手机号不存在，可以注册");
					next(phone);
				} else {
					Log.e("onSuccess", "手机号存在，不可以注册");
					Toast.makeText(RegisPhoneActivity.this, "手机号已存在!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.e("onFailure", arg1 + "==========>" + arg0.getMessage());
				Toast.makeText(RegisPhoneActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void next(final String phone) {
		abuilder = new AlertDialog.Builder(this);
		abuilder.setTitle(R.string.regis_dialogtitle);
		// The message shows the number that passed the check, the one the request below uses.
		abuilder.setMessage(getResources().getString(R.string.regis_dialogcontext) + "\n"
				+ phone);
		// The confirming action sits on the negative button, labelled by R.string.hao; the
		// positive button set below only dismisses the dialog.
		abuilder.setNegativeButton(R.string.hao, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				HttpUtils http = new HttpUtils();
				Log.e("aaaaaaaaaaaaaaaaaaa", phone);
				RequestParams params = new RequestParams();
				params.addBodyParameter("mobile", phone);
				params.addBodyParameter("status", "send");
				http.send(HttpRequest.HttpMethod.POST, URLs.SENDVERIFICATION, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						Log.e("onSuccess", arg0.result);
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							String responseStatus = jsonObject.optString("responseStatus");
							// Any other responseStatus leaves the user on this screen with no
							// message; only a body that is not JSON shows the data-error toast.
							if(responseStatus.equals("IM_000")){
								Intent intent = new Intent(RegisPhoneActivity.this,RegisVerificationActivity.class);
								intent.putExtra("phonenumber", phone);
								intent.putExtra("type","0");
								startActivity(intent);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegisPhoneActivity.this, "服务器数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
						}


					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.e("onFailure", arg1 + "==========>" + arg0.getMessage());
						Toast.makeText(RegisPhoneActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
			}

		});
		// A null listener makes the positive button just close the dialog. The builder is created
		// and shown in one chain, so each successful check builds a new dialog.
		abuilder.setPositiveButton(R.string.t_general_ui_2, null).create().show();
	}

}
