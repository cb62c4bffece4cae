/*
 * Signs a teacher in by checking both fields, posting the credentials and a device identifier to
 * the login URL through AsyncHttpRequestTask, and, on a successful array response, copying the
 * profile into AppContext static fields and Constants.teacher. The activity is its own PostExecute
 * callback: onPreExecute shows the load dialog, and onPostExecute closes it, handles the result
 * and clears requestTask, which login uses to block a second concurrent request. Settings are read
 * and written through one SP store named "ChildCloudTeacher", shared by initView, login and
 * onPostExecute. After a successful sign-in it registers push alias and tags, may log in to the
 * chat server, and opens SplashActivity on first use or IndexActivity otherwise.
 */
package cc.ixvaVia.childTeacher.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.bean.ClassBean;
import cc.ixvaVia.childTeacher.bean.ServerTime;
import cc.ixvaVia.childTeacher.bean.TeacherBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.SP;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.util.AppUtils;
import cc.ixvaVia.childTeacher.util.AsyncHttpRequestTask;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.MD5Utils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/*
登陆界面
 */
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,AsyncHttpRequestTask.PostExecute,DialogInterface.OnCancelListener {
	private static final String TAG = "<LoginActivity>";
	private EditText accountEditText;
	private EditText passwordEditText;
	private CheckBox saveAccountBox;
	
	private View accountContainer;
	private View passwordContainer;
	/**
	 * Non-null while a login request is pending; login starts a request only when this is null,
	 * and onPostExecute and onCancel reset it.
	 */
	private  AsyncHttpRequestTask requestTask = null;
	/**
	 * Parameters of the latest login; onPostExecute reads name, password and device_token back
	 * from this map after the response arrives.
	 */
	private HashMap<String, String> params;
	private ImageView clear1;
	private ImageView clear2;
	private LinearLayout regisBtn;
	private TextView Forgetpass;
	//是否默认密码
	boolean defaultPassword = false;
	/**
	 * Set at most once, from the chat-login error callback, and removed in onDestroy.
	 */
	private MyConnectionListener connectionListener;
	/**
	 * Set in onDestroy so a chat-login error that arrives late does not register a listener on a
	 * finished activity.
	 */
	private boolean destroyed = false;
	
    /**
     * The checkbox state is read only when a login succeeds, so changes need no handling here.
     */
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}


	/**
	 * Restores the last username and, if one was saved, the password. An empty or missing
	 * LoginPassword leaves the field blank, which matches onPostExecute writing "" when the
	 * checkbox is off.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.new_login_activity);
		accountEditText = (EditText) findViewById(R.id.activity_login_account_edittext);
		passwordEditText = (EditText) findViewById(R.id.activity_login_password_edittext);
		saveAccountBox = (CheckBox) findViewById(R.id.activity_login_save_password_checkbox);
		accountContainer = findViewById(R.id.activity_login_account_container);
		passwordContainer = findViewById(R.id.activity_login_password_container);
		regisBtn=(LinearLayout) findViewById(R.id.regisBtn);
		Forgetpass=(TextView) findViewById(R.id.log_forgetpass);
		SP sp = new SP(this, "ChildCloudTeacher",
                MODE_PRIVATE);
		//将账号设置到文本框里头
		accountEditText.setText(sp.getString("LoginUsername",""));
		
		clear1=(ImageView) findViewById(R.id.new_registactivity_phone_clear1_new_login);
		clear2=(ImageView) findViewById(R.id.new_registactivity_phone_clear2_new_login);
		
		AppUtils.activeEditTextClearViewuList(accountEditText,clear1,null);
		AppUtils.activeEditTextClearViewuList(passwordEditText,clear2,null);
		String password=sp.getString("LoginPassword",null);
		if(!StringUtils.isEmpty(password)){
			// Reverses the Base64 encoding that onPostExecute applies before storing.
			password=new String(Base64.decode(password.getBytes(), Base64.DEFAULT));
			passwordEditText.setText(password);
		}
	}

	@Override
	protected void setListener(){
		// All three clicks are routed to this activity's onClick.
		findViewById(R.id.activity_login_ok_button).setOnClickListener(this);
		regisBtn.setOnClickListener(this);
		Forgetpass.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_login_ok_button:
			// Both values are trimmed, so the password that is sent, and later stored, has no
			// surrounding spaces.
			String nameStr = accountEditText.getText().toString().trim();
			String passwordStr = passwordEditText.getText().toString().trim();
			// inputCheck shakes each empty field and returns false, so no request starts until
			// both are filled.
			if (inputCheck(nameStr, passwordStr)) {
				login(nameStr, passwordStr);
			}
			break;
		case R.id.log_forgetpass:
			//前往密码找回界面
			Intent intentforget=new Intent(this,ForgetPhoneActivity.class);
			startActivity(intentforget);
			break;
		case R.id.regisBtn:
			//跳转至注册界面
			Intent intent=new Intent(this,RegisPhoneActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds params and starts the request, and does nothing while one is already pending. The
	 * device token comes from storage, else from Build.SERIAL (API above 8), then the telephony
	 * device id, then the Wi-Fi MAC address; at each step an empty value or "unknown" counts as
	 * missing.
	 */
	@SuppressLint("NewApi")
	private void login(String username, String password) {
		if(requestTask==null){
			requestTask =  new AsyncHttpRequestTask(0, URLs.loginUrl, 0,this);
			params = new HashMap<String, String>();
			params.put("name",username);
			params.put("password", password);
			SP sp = new SP(this, "ChildCloudTeacher",
	                MODE_PRIVATE);
			String device_token = sp.getString("device_token", null);
			if(StringUtils.isEmpty(device_token) || "unknown".equals(device_token)){
				if(Build.VERSION.SDK_INT>8){
					device_token =Build.SERIAL;
					LogUtils.d(TAG, "序列号=====>"+device_token);
				}
			
				if(StringUtils.isEmpty(device_token) || "unknown".equals(device_token)){
					TelephonyManager tm=(TelephonyManager)this .getSystemService(Context.TELEPHONY_SERVICE); 
					device_token = tm.getDeviceId();
					LogUtils.d(TAG, "设备id=====>"+device_token);
					if(StringUtils.isEmpty(device_token) || "unknown".equals(device_token)){
						WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						if (wifi != null) {
							WifiInfo info = wifi.getConnectionInfo();
							if(info!=null){
								device_token = info.getMacAddress();
								LogUtils.d(TAG, " mac地址=====>"+device_token);
							}
						}
					}
				}
				// Only a usable identifier is stored and added to params; if none is found, params
				// gets no device fields at all.
				if(!StringUtils.isEmpty(device_token) && !"unknown".equals(device_token)){
					sp.commit("device_token", device_token);
					checkParams(sp, device_token, username);
				}
			}else{
				checkParams(sp, device_token, username);
			}
			// The request starts whether or not a device token was added.
			requestTask.start(params);
		}
	}
	/**
	 * Adds device_time in whole seconds (1234567890123 ms gives "1234567890") and the device
	 * model. On the first login for this username the raw token is sent. Later logins send an MD5
	 * of token, time and a fixed suffix, so that value changes with every request.
	 */
	private void checkParams(SP sp, String device_token,String name) {
		String device_time = System.currentTimeMillis()/1000+"";
		params.put("device_time", device_time);
		params.put("device_name", android.os.Build.MODEL);//设备名称

		// The flag is kept per username. It defaults to true and is cleared in onPostExecute once
		// a login succeeds with a device token.
		boolean isFirstLogin = sp.getBoolean("isFirstLogin"+name, true);
		if(isFirstLogin){
			LogUtils.d(TAG, "第一次发送设备码=====>"+device_token);
			params.put("device_token", device_token);
		}else{
			LogUtils.d(TAG, "正常发送设备码=====>"+device_token);
			String s = MD5Utils.md5(device_token+device_time+"childcloud");
			params.put("device_token", s);
		}
	}
	/**
	 * Checks both fields without stopping at the first failure, so both can shake at once.
	 */
	private boolean inputCheck(String account, String password) {
		boolean isOK = true;
		if(account == null || account.trim().length() == 0){
			Animation an = AnimationUtils.loadAnimation(this,  R.anim.cycle_shake);
			accountContainer.startAnimation(an);
			isOK = false;
		}
		if(password == null || password.trim().length() == 0){
			Animation an = AnimationUtils.loadAnimation(this, R.anim.cycle_shake);
			passwordContainer.startAnimation(an);
			isOK = false;
		}
		return isOK;
	}
	@Override
	public void onPreExecute() {
		showLoadDialog();
	}
	/**
	 * Only responseCode 1 counts as a server answer; anything else, null included, shows the
	 * network error and calls URLs.updateInterface. An object in data carries a status, while an
	 * array carries the teacher profile.
	 */
	@Override
	public void onPostExecute(JSONObject result) {
		closeLoadDialog();
		if(result!=null && (result.getIntValue("responseCode")==1)){
			Object data = result.get("data");
			Log.e("login========","responseCode="+result.getIntValue("responseCode"));
			if(data instanceof JSONObject){
				JSONObject jObject = (JSONObject) data;
				// On status 1002 the server message is shown. When that message mentions the
				// device limit, the first-login flag for this name is set again and the stored
				// token is cleared, so the next attempt derives and sends the raw identifier
				// again.
				if(jObject.getIntValue("responseStatus")==1002){
					String messages = jObject.getString("responseMsg");
					if(!StringUtils.isEmpty(messages) && messages.contains("设备上限")){
						SP sp = new SP(this, "ChildCloudTeacher",
				                MODE_PRIVATE);
						sp.commit("isFirstLogin"+params.get("name"), true);
						sp.commit("device_token", null);
					}
					Toast.makeText(this, messages, Toast.LENGTH_SHORT).show();
				}else if(jObject.getIntValue("responseStatus")==1003){
					Intent intent = new Intent(this,Regis_PerfectInformation_Activity.class);
					intent.putExtra("phonenumber", accountEditText.getText().toString());
					startActivity(intent);
				}else{
					Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
				}
			}else if(data instanceof JSONArray){
				try {
					JSONArray jArray = (JSONArray) data;
					// An empty array skips profile parsing but still falls through to saving
					// settings and navigating.
					if(jArray.size()!= 0){
						JSONObject jobject = jArray.getJSONObject(0);
						//保存教师的信息
						TeacherBean teacher = new TeacherBean();
						String s = jobject.getString("userid");
						if(s!= null && s.length()>0){
							teacher.setUserid(s);
							AppContext.company_id = s;
						}
						s = jobject.getString("userid");
						if(s!= null && s.length()>0){
							AppContext.user_id = s;
						}
						s = jobject.getString("d_ids");
						if(s!= null && s.length()>0){
							AppContext.d_ids = s;
						}
						s = jobject.getString("companyname");
						if(s!= null && s.length()>0){
							teacher.setCompanyname(s);
							AppContext.companyname = s;
						}
						s = jobject.getString("token");
						if(s!= null && s.length()>0){
							teacher.setToken(s);
							AppContext.token = s;
							// The user id is the token's text before the first percent sign;
							// "42%abc" gives "42". It later becomes the push alias.
							AppContext.userid = AppContext.token.split("%")[0];
						}
						s = jobject.getString("name");
						if(s!= null && s.length()>0){
							AppContext.username = s;
							AppContext.name = s;
							teacher.setTeacherName(s);
						}
						s = jobject.getString("thumb");
						if(s!= null && s.length()>0){
							teacher.setTeacherHeadURL(s);
							AppContext.thumb_url = s;
						}
						s = jobject.getString("logo");
						if(s!= null && s.length()>0){
							teacher.setLogo(s);
						}
						s = jobject.getString("nv");
						if(s!= null && s.length()>0){
							AppContext.nv = s;
						}
						s = jobject.getString("video_user");
						if(s!= null && s.length()>0){
							teacher.setVideo_user(s);
						}
						s = jobject.getString("video_pass");
						if(s!= null && s.length()>0){
							teacher.setVideo_pass(s);
						}
					    s= jobject.getString("is_boos");
					    Log.e("是否为园长", jobject.getString("is_boos"));
						if(s!= null && s.length()>0){
							teacher.setIs_boos(s);
						}
						// Unlike the fields above, these are assigned even when missing or empty.
						AppContext.is_boss = jobject.getString("is_boos");
						AppContext.school_id = jobject.getString("school_id");
					    
						AppContext.teacherid = jobject.getString("teacherid");
						AppContext.versions = jobject.getLong("versions");
						AppContext.versionslog = jobject.getString("versionslog");
						AppContext.updatePath = jobject.getString("updatePath");
						AppContext.tel = jobject.getString("tel");
						AppContext.serverTime = new ServerTime();
						// Pairs the server login time, converted from seconds to milliseconds,
						// with the elapsed-realtime reading taken at this moment.
						AppContext.serverTime.serverTime = jobject.getLong("login_time")*1000;
						AppContext.serverTime.elapsedRealtime = SystemClock.elapsedRealtime();
						
						//获取本地默认模块列表标识
						AppContext.model_mask = jobject.getString("model_mask");
						
						//获取环信的昵称，用户名，密码
						s= jobject.getString("mob_nickname");
						// A missing chat nickname falls back to the display name. A missing chat
						// user name or password becomes an empty string, which later decides
						// whether chat login runs.
						if(s!= null&&!s.equals("")){
							AppContext.HX_nickname = s;
						}else{
							AppContext.HX_nickname = AppContext.name;
						}
						s = jobject.getString("mob_username");
						if(s!= null&&!s.equals("")){
							AppContext.HX_name = s;
						}else{
							AppContext.HX_name = "";
						}
						s = jobject.getString("mob_pwd");
						if(s!= null&&!s.equals("")){
							AppContext.HX_PSD = s;
						}else{
							AppContext.HX_PSD = "";
						}
						AppContext.edutype = jobject.getIntValue("edutype");
						
						// Classes sit under keys "0" to counts-1, so counts of 2 reads "0" and
						// "1", and a missing key is skipped. Each class found also adds a push tag
						// built from its id.
						int count = jobject.getIntValue("counts");
						List<ClassBean> mClassBeanList = new ArrayList<ClassBean>();
						LinkedHashSet<String> idSet = new LinkedHashSet<String>();
						if(count>0){
							for(int i=0;i<count;i++){
								JSONObject classObject = jobject.getJSONObject(i+"");
								if(classObject!= null){
									ClassBean cb = new ClassBean();
									cb.setId(classObject.getString("id"));
									cb.setTitle(classObject.getString("title"));
									mClassBeanList.add(cb);
									teacher.setClassList(mClassBeanList);
									AppContext.classInfos = mClassBeanList;
									idSet.add("班级"+cb.getId());
								}
							}
						}else{
							AppContext.classInfos = mClassBeanList;
							teacher.setClassList(mClassBeanList);
						}
						Constants.teacher = teacher;
						
						// The version name loses its dots, so "2.1.3" becomes the tag suffix
						// "213".
						try {
							String versionName = this.getPackageManager().getPackageInfo("cc.ixvaVia.childTeacher",
									0).versionName;
							idSet.add("版本号"+versionName.replace(".", ""));
						} catch (PackageManager.NameNotFoundException e2) {
							e2.printStackTrace();
						}
						// The SDK level becomes a tag such as androidsdk19. The LinkedHashSet
						// keeps insertion order and drops duplicate tags.
						idSet.add("androidsdk"+android.os.Build.VERSION.SDK_INT);
						JPushInterface.setAliasAndTags(this, AppContext.userid, idSet);
						JPushInterface.resumePush(this);
					}
					
					SP sp = new SP(this, "ChildCloudTeacher",
			                MODE_PRIVATE);
					sp.commit("LoginUsername", params.get("name"));
					sp.commit("tid", AppContext.teacherid);
					sp.commit("school_id", AppContext.school_id);
					sp.commit("token", AppContext.token);
					if(Constants.teacher != null)
					sp.commit("logo",Constants.teacher.getLogo());
					// The password is kept only when the box is ticked; otherwise the stored value
					// is blanked, so initView leaves the field empty.
					if(saveAccountBox.isChecked() && 
							!StringUtils.isEmpty(params.get("password"))){
						sp.commit("LoginPassword", Base64.encodeToString(params.get("password").getBytes(),Base64.DEFAULT));
					}else{
						sp.commit("LoginPassword", "");
					}
					
					// params has no device_token when no identifier was found, and the first-login
					// flag then stays set.
					if(!StringUtils.isEmpty(params.get("device_token"))){//登录后设置不为第一次登录
						sp.commit("isFirstLogin"+params.get("name"), false);
					}
					
					HashMap<String, String> sendMsg = new HashMap<String, String>();
					sendMsg.put("SCHOOL_NAME", AppContext.companyname+"_"+AppContext.company_id);
					try {
						String versionName = this.getApplication().getPackageManager().getPackageInfo("cc.ixvaVia.childTeacher",
								0).versionName;
						sendMsg.put("SOFT_VERSION",AppContext.companyname+"_"+AppContext.company_id+"_"+versionName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MobclickAgent.onEvent(this, "T_Android", sendMsg);
					
					Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
					// Chat login is attempted only when both chat credentials are non-empty;
					// ISloginHX records that choice, not the outcome.
					if(AppContext.HX_PSD.equals("")||AppContext.HX_name.equals("")){
						AppContext.ISloginHX = false;
					}else{
						AppContext.ISloginHX = true;
						EMChatManager.getInstance().login(AppContext.HX_name, AppContext.HX_PSD, new EMCallBack(){//回调
							@Override
							public void onSuccess() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										EMGroupManager.getInstance().loadAllGroups();
										EMChatManager.getInstance().loadAllConversations();
										LoginActivity.this.overridePendingTransition(R.anim.translate_bottom_out, R.anim.fade_out);
									}
								});
							}
					
							@Override
							public void onProgress(int progress, String status) {}
					
							@Override
							public void onError(final int code, final String message) {
								LogUtils.e("main","登陆聊天服务器失败！");
								LogUtils.e("main",message) ;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(!destroyed && connectionListener == null){
											connectionListener = new MyConnectionListener();
											EMChatManager.getInstance().addConnectionListener(connectionListener);
										}
									}
								});
								
							}
						});
					}
					
					
					//初始密码（PasswordActivity 不允许设为新密码的值）登录后须强制修改
					defaultPassword = "88888".equals(params.get("password")) || "123456".equals(params.get("password"))
							|| "654321".equals(params.get("password"));
					// fistlogin is one flag for the whole store, not per user. The first
					// successful login goes to SplashActivity and clears it, later ones go to
					// IndexActivity. Both pass defaultPassword and finish this activity.
					if(sp.getBoolean("fistlogin", true)){
						Intent i = new Intent(LoginActivity.this, SplashActivity.class);
						i.putExtra("defaultPassword", defaultPassword);
						startActivity(i);
						finish();
						sp.commit("fistlogin", false);
						this.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
					}else{
						Intent i = new Intent(LoginActivity.this, IndexActivity.class);
						i.putExtra("defaultPassword", defaultPassword);
						startActivity(i);
						finish();
						this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_out);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			URLs.updateInterface();
		}
		// Cleared on every path so the login button can start a new request.
		requestTask = null;
	}
	
	   /**
	    * Same chat login as in onPostExecute, but on error it adds a new MyConnectionListener each
	    * time without storing it in connectionListener.
	    */
	   private void loginHX(final String hX_name, final String hX_PSD) {
		   LogUtils.e("环信账号", "========"+hX_name);
		   EMChatManager.getInstance().login(hX_name, hX_PSD, new EMCallBack(){//回调  
				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							LoginActivity.this.overridePendingTransition(R.anim.translate_bottom_out, R.anim.fade_out);
							LogUtils.e("main","登陆聊天服务器成功！");
						}
					});
				}
		
				@Override
				public void onProgress(int progress, String status) {}
		
				@Override
				public void onError(final int code, final String message) {
					LogUtils.e("main","登陆聊天服务器失败！");
					LogUtils.e("main",message) ;
					EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
					
				}
			});
		}
	
		/**
		 * Marks the activity destroyed before removing the stored listener, so a chat-error
		 * runnable queued afterwards skips registering a new one.
		 */
		@Override
		protected void onDestroy() {
			destroyed = true;
			if(connectionListener != null){
				EMChatManager.getInstance().removeConnectionListener(connectionListener);
				connectionListener = null;
			}
			super.onDestroy();
		}

		/**
		 * Cancelling the load dialog aborts the pending request and clears requestTask, so the
		 * button can start a fresh one.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			if(requestTask!=null){
				requestTask.cancel(true);
				requestTask = null;
			}
		}

		   /**
		    * 连接监听listener
		    *
		    */
		   private class MyConnectionListener implements EMConnectionListener {

		       /**
		        * For disconnect codes other than -1023 and -1014 it calls NetUtils.hasNetwork on
		        * the UI thread and ignores the result.
		        */
		       @Override
		       public void onDisconnected(final int error) {
		           runOnUiThread(new Runnable() {

		               @Override
		               public void run() {
		                   if (error != -1023 && error != -1014) {
		                       NetUtils.hasNetwork(LoginActivity.this);
		                   }
		               }
		           });
		       }

		       @Override
		       public void onConnected() {}
		   }

	
}
