/*
 * Shows the step where the user types the SMS code sent to the phone number passed in the intent,
 * then posts it to the server. On success it opens the password screen with the same number and
 * type extras. A Timer ticks once a second from the moment the screen opens and posts message 1 to
 * a Handler. The Handler counts down from 60, shows the seconds left, and at the end cancels the
 * timer and shows the resend link again. initView has to run findViews before initData, because
 * initData uses the views it looks up.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisVerificationActivity extends BaseActivity{
	
	/**
	 * Assigned in createContent, so it always points at the most recently created instance of this
	 * screen.
	 */
	public static RegisVerificationActivity instance;
	
	private TextView							title,back,PhoneHint,NextBtn,regiscode_huoqu,sendregistcode_sendway;
	private EditText							editText;
	private ImageView							EditClear;
	private String 		phonenumber,type;
	/**
	 * Keys for the intent extras read in initData and written again in nextActivity, so this
	 * screen and the next one use the same names.
	 */
	public static final String	 PHONENUMBER= "phonenumber",TYPE="type";
	
	/**
	 * Each tick shows the current value and then decrements it, so ticks show 60 down to 0 (61
	 * ticks), and the tick that leaves it at -1 ends the countdown.
	 */
	int countdown = 60;
	/**
	 * A java.util.Timer cannot schedule again once cancelled, which is why getCode replaces this
	 * field with a new Timer before it restarts the countdown.
	 */
	private Timer timer = new Timer();;
	/**
	 * The Handler is created while the activity is being built on the main thread, so
	 * handleMessage runs there and can touch views; the timer thread only posts messages.
	 */
	private Handler myhandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) { // send msg is 1
				regiscode_huoqu.setVisibility(View.GONE);
				sendregistcode_sendway.setText(Html.fromHtml("<font>没收到短信？</font>"+"<font color=#FF8229>"+countdown+"</font>"+"<font>秒后可重新获取验证码</font>"));
				countdown--;
				// Reached right after the tick that displayed 0.
				if (countdown == -1) { // time is over
					timer.cancel();
					sendregistcode_sendway.setText("没收到短信？");
					regiscode_huoqu.setVisibility(View.VISIBLE);
				}
			}
		};
	};
	
	
	@Override
	protected void initView() {
		createContent();
		findViews();
		initData();
		
	}

	private void createContent() {
		setContentView(R.layout.regis_verification_layout);
		instance=this;
	}

	private void findViews() {
		title=(TextView) findViewById(R.id.title);
		back=(TextView) findViewById(R.id.back);
		PhoneHint=(TextView)findViewById(R.id.verification_hint);
		editText=(EditText)findViewById(R.id.verification_edit);
		EditClear=(ImageView)findViewById(R.id.verification_clear);
		NextBtn=(TextView)findViewById(R.id.verification_next);
		sendregistcode_sendway=(TextView)findViewById(R.id.sendregistcode_sendway);
		regiscode_huoqu=(TextView)findViewById(R.id.regiscode_huoqu);
	}

	private void initData() {
		
		// Starts disabled; only the TextWatcher below turns it on, once the input reaches four
		// characters.
		NextBtn.setEnabled(false);
		title.setText(getResources().getString(R.string.verification_hint));
		phonenumber=getIntent().getStringExtra(PHONENUMBER);
		type=getIntent().getStringExtra(TYPE);
		PhoneHint.setText(new StringBuilder(getResources().getString(R.string.verification_hint3))
						.append(phonenumber).toString());
		regiscode_huoqu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		AppUtils.activeEditTextClearViewuList(editText,EditClear,null);
		// The first countdown starts at once, with no delay, so the resend link stays hidden for
		// the first 60 seconds.
		setTimerTask();
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Next is enabled while the text holds at least four characters and disabled
				// otherwise, however the text was changed.
				if(s.length()>3){
					NextBtn.setEnabled(true);
					NextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
				}else{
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
		regiscode_huoqu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.regiscode_huoqu:
			getCode();
			break;
		case R.id.verification_next:
			String code=editText.getText().toString();
			if(code!=null&&!code.equals("")){
				nextVerification(code);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resets the countdown to 60 on a fresh Timer and hides the link; the Handler shows it again
	 * when this countdown runs out.
	 */
	private void getCode() {
		timer = new Timer();
		countdown = 60;
		regiscode_huoqu.setVisibility(View.GONE);
		setTimerTask();
	}
	
	/**
	 * Posts mobile, status "verify" and the typed code as form fields to URLs.SENDVERIFICATION;
	 * the result is handled only in the callbacks below.
	 */
	private void nextVerification(String verifyCode) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", phonenumber);
			params.addBodyParameter("status", "verify");
			params.addBodyParameter("verify", verifyCode);
			http.send(HttpRequest.HttpMethod.POST, URLs.SENDVERIFICATION, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String arg1) {
							Log.e("onFailure", new StringBuilder(String.valueOf(arg1)).append("==========>").append(exception.getMessage()).toString());
							Toast.makeText(RegisVerificationActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.e("onSuccess", arg0.result);
							try {
								JSONObject json=new JSONObject(arg0.result);
								// Only responseStatus "IM_000" counts as success; optString gives
								// "" for a missing key, so a reply without a status shows
								// responseMsg instead, which may also be empty.
								if(json.optString("responseStatus").equals("IM_000")){
									ToastUtils.showShortToast(RegisVerificationActivity.this, "提交成功，请耐心等待审核");
									nextActivity();
								}else{
									ToastUtils.showShortToast(RegisVerificationActivity.this, json.optString("responseMsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(RegisVerificationActivity.this, "服务器数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
							}
							
						}
					});
	}
	
	

	
	/**
	 * This screen is not finished, so pressing back from the password screen returns here.
	 */
	private void nextActivity(){
		Intent intent=new Intent(this,SetPasswordActivity.class);
		intent.putExtra(TYPE, type);
		intent.putExtra(PHONENUMBER, phonenumber);
		startActivity(intent);
	}
	
	
	
	
	/**
	 * Delay 0 and period 1000 ms: the first tick is immediate, and the rest follow every second on
	 * the timer's own thread.
	 */
	private void setTimerTask() {
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				myhandler.sendMessage(message);
			}
		}, 0, 1000);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer and drops queued ticks, so no message reaches the views once the
		// activity is destroyed.
		timer.cancel();
		myhandler.removeMessages(1);
		super.onDestroy();
	}
	
}
