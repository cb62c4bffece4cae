/*
 * Takes a phone number for the forgotten-password flow and checks it with the server before a code
 * is sent. initView sets the layout and instance, finds the views and wires a text watcher that
 * enables the next button from ten characters on; setListener then hooks back and next to onClick.
 * Next posts the number to VERIFYMOBILE, and unless the returned status is "absence" nextForget
 * shows a confirmation dialog. Confirming posts the number with status "send" to SENDVERIFICATION,
 * and an IM_000 reply opens RegisVerificationActivity with the number and type "1".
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

public class ForgetPhoneActivity extends BaseActivity {

	// 使用静态变量
	public static ForgetPhoneActivity instance = null;
	private TextView back, title, NextBtn;
	private EditText PhoneEdit;
	private ImageView EditClear;
	private AlertDialog.Builder abuilder;

	@Override
	protected void initView() {
		createContent();
		findViews();
		initData();
	}

	private void createContent() {
		setContentView(R.layout.forgetphone_layout);
		instance = this;
	}

	private void findViews() {
		back = (TextView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		PhoneEdit = (EditText) findViewById(R.id.forgetpass_edit);
		EditClear = (ImageView) findViewById(R.id.forgetpass_clear);
		NextBtn = (TextView) findViewById(R.id.forgetpass_next);
	}

	private void initData() {
		title.setText(getResources().getString(R.string.registitle1));
		// Starts disabled because the field is empty; only the watcher below turns it on.
		NextBtn.setEnabled(false);
		AppUtils.activeEditTextClearViewuList(PhoneEdit, EditClear, null);
		PhoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is enabled once the text holds at least ten characters.
				if (s.length() > 9) {
					NextBtn.setEnabled(true);
					NextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
				} else {
					NextBtn.setEnabled(false);
					NextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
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
			this.finish();
			break;

		case R.id.forgetpass_next:
			final String phone = PhoneEdit.getText().toString();
			// An empty number sends nothing; any other text is posted as it stands.
			if(phone != null && ! phone.equals("")){
				HttpUtils http = new HttpUtils();
				Log.e("aaaaaaaaaaaaaaaaaaa", phone);
				RequestParams params = new RequestParams();
				params.addBodyParameter("mobile", phone);
				// The request is asynchronous, so the break below runs before any response arrives
				// and the callbacks decide what happens next.
				http.send(HttpRequest.HttpMethod.POST, URLs.VERIFYMOBILE, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("onFailure",msg + "==========>" + error.getMessage());
						Toast.makeText(ForgetPhoneActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("onSuccess", response.result);
						Gson g = new Gson();
						Type type = new TypeToken<RegistBean>() {
						}.getType();
						// The reply is parsed into RegistBean and its data status decides whether
						// the confirmation dialog appears.
						RegistBean fromJson = g.fromJson(response.result, type);
						// Status "absence" only logs; any other status, which the code treats as
						// an existing number, goes on to the confirmation dialog.
						if (fromJson.getData().getStatus().equals("absence")) { 
							// 不存在的手机号，不进行操作
							Log.e("onSuccess", "手机号不存在，可以注册");
						} else { // 存在的手机号，进行操作
							Log.e("onSuccess", "手机号存在，不可以注册");
							nextForget(phone);
						}
					}
				});
			}

			break;
		}
	}
	
	//弹出对话框，确认手机号
	private void nextForget(final String phone) {
		abuilder = new AlertDialog.Builder(this);
		abuilder.setTitle(R.string.regis_dialogtitle);
		// The dialog shows the phone that was checked.
		abuilder.setMessage(getResources().getString(R.string.regis_dialogcontext) + "\n"
				+ phone);
		// The negative button carries the confirm action: it posts the number together with status
		// "send" to SENDVERIFICATION.
		abuilder.setNegativeButton(R.string.hao, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HttpUtils http = new HttpUtils();
				Log.e("aaaaaaaaaaaaaaaaaaa", phone);
				RequestParams params = new RequestParams();
				params.addBodyParameter("mobile", phone);
				params.addBodyParameter("status", "send");
				http.send(HttpRequest.HttpMethod.POST, URLs.SENDVERIFICATION, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("onFailure",msg + "==========>" + error.getMessage());
						Toast.makeText(ForgetPhoneActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("onSuccess", response.result);
						try {
							JSONObject json = new JSONObject(response.result);
							String result = json.optString("responseStatus");
							// Any code other than IM_000 leaves the user on this screen without a
							// message.
							if (result.equals("IM_000")) {
								Intent intent = new Intent(ForgetPhoneActivity.this,RegisVerificationActivity.class);
								// This extra is phone, the number the code was sent to.
								intent.putExtra("phonenumber", phone);
								// The verification screen receives type "1" alongside the number
								// for this flow.
								intent.putExtra("type", "1");
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ForgetPhoneActivity.this, "服务器数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		// The positive button has no listener, so it only closes the dialog and nothing is sent.
		abuilder.setPositiveButton(R.string.t_general_ui_2, null);
		abuilder.create().show();
	}

}
