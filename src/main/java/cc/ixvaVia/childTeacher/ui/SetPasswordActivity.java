/*
 * Collects a new password twice and posts it, together with the phone number passed in the
 * starting Intent, to either the forgotten-password endpoint or the registration endpoint, chosen
 * by the "type" extra. initView builds the layout, binds the views and then attaches text watchers
 * that keep the next button disabled until both fields hold at least six characters. A tap on next
 * compares the two fields before any request is sent. When the server reports a success status,
 * the activity opens the next screen and finishes itself along with earlier screens of the flow,
 * reaching them through their static instance fields.
 */
package cc.ixvaVia.childTeacher.ui;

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
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.util.AppUtils;
import cc.ixvaVia.childTeacher.util.ToastUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity {

	private TextView title;
	private TextView back;
	private EditText PassEdit;
	private EditText PassAgainEdit;
	private ImageView PassClear;
	private ImageView PassAgainClear;
	private TextView NextBtn;
	private TextView setpass_hint;
	public static final String TYPE = "type";
	private String type;
	private String phonenumber;
	/**
	 * Assigned in createContent to the activity being shown, so other screens can reach and finish
	 * it; it holds whichever instance was created last.
	 */
	public static SetPasswordActivity instance = null;

	/**
	 * The order matters: views must be bound by findViews before initData reads and configures
	 * them.
	 */
	@Override
	protected void initView() {
		createContent();
		findViews();
		initData();
	}

	private void createContent() {
		setContentView(R.layout.setpasslayout);
		instance = this;
	}

	private void findViews() {
		title = (TextView) findViewById(R.id.title);
		back = (TextView) findViewById(R.id.back);
		PassEdit = (EditText) findViewById(R.id.setpass_edit);
		PassAgainEdit = (EditText) findViewById(R.id.setpassAgain_edit);
		PassClear = (ImageView) findViewById(R.id.setpass_clear);
		PassAgainClear = (ImageView) findViewById(R.id.setpassAgain_clear);
		setpass_hint = (TextView) findViewById(R.id.setpass_hint);
		NextBtn = (TextView) findViewById(R.id.setpass_next);
	}

	private void initData() {
		// The button starts disabled because the watchers react only to later edits, so two empty
		// fields cannot be submitted.
		NextBtn.setEnabled(false);
		title.setText(getResources().getString(R.string.setpassword));
		// Both values come from the launching Intent. A type of "1" selects the reset path, both
		// here for the hint and in SetPassWord.
		type = getIntent().getStringExtra(TYPE);
		phonenumber = getIntent().getStringExtra("phonenumber");
		if (type.equals("1")) {
			setpass_hint.setVisibility(View.VISIBLE);
		}
		AppUtils.activeEditTextClearViewuList(PassEdit, PassClear, null);
		AppUtils.activeEditTextClearViewuList(PassAgainEdit, PassAgainClear, null);
		EditChanged();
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

		case R.id.setpass_next:
			// Plain string comparison of the two fields. On a mismatch a toast is shown and no
			// request is sent.
			if (PassAgainEdit.getText().toString().equals(PassEdit.getText().toString())) {
				SetPassWord();
			} else {
				Toast.makeText(SetPasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void SetPassWord() {
		// type "1": resetting a forgotten password; otherwise: registering a new account
		if (type.equals("1")) {
			HttpUtils http = new HttpUtils(3000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", phonenumber);
			// The second field is sent; after the equality check in onClick both fields hold the
			// same text.
			params.addBodyParameter("password", PassAgainEdit.getText().toString());
			http.send(HttpRequest.HttpMethod.POST, URLs.FORGETPWD, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("onFailure", msg + "===============>" + error.getMessage());
					Toast.makeText(SetPasswordActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("onSuccess", "" + responseInfo.result);
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						// Only the exact status "IM_000" takes the success path. optString returns
						// an empty string when the key is absent, so a missing status falls into
						// the else branch and shows the server's responseMsg.
						if (json.optString("responseStatus").equals("IM_000")) {
							Toast.makeText(SetPasswordActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
							startActivity(intent);
							// Finishes this screen and the earlier verification and phone-entry
							// screens, so the login screen is left without those steps behind it.
							finish();
							RegisVerificationActivity.instance.finish();
							ForgetPhoneActivity.instance.finish();
						} else {
							ToastUtils.showShortToast(SetPasswordActivity.this, json.optString("responseMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SetPasswordActivity.this, "服务器数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {

			HttpUtils http = new HttpUtils(3000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", phonenumber);
			params.addBodyParameter("password", PassAgainEdit.getText().toString());
			http.send(HttpRequest.HttpMethod.POST, URLs.REGISTER, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("onFailure", msg + "===============>" + error.getMessage());
					Toast.makeText(SetPasswordActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("onSuccess", "" + responseInfo.result);
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						if (json.optString("responseStatus").equals("IM_000")) {

							// The registration path hands the phone number on to the profile
							// screen, which needs it to continue.
							Intent intent = new Intent(SetPasswordActivity.this, Regis_PerfectInformation_Activity.class);
							intent.putExtra("phonenumber", phonenumber);
							startActivity(intent);
							finish();
							RegisVerificationActivity.instance.finish();
							RegisPhoneActivity.instance.finish();
						} else {
							ToastUtils.showShortToast(SetPasswordActivity.this, json.optString("responseMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SetPasswordActivity.this, "服务器数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void EditChanged() {
		PassEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// "> 5" means at least six characters. Each watcher checks its own new text s plus
				// the other field's current text, because an edit to either field can complete or
				// break the pair. Example: the first field holds 6 characters and the second goes
				// from 5 to 6, so the button turns on; deleting back to 5 turns it off.
				if (s.length() > 5 && PassAgainEdit.getText().length() > 5) {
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

		PassAgainEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirror of the first watcher, so the button state is correct no matter which
				// field was edited last.
				if (s.length() > 5 && PassEdit.getText().length() > 5) {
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
}
