/*
 * Wraps the app's HTTP traffic: connectivity checks, multipart POSTs through Apache HttpClient,
 * form POST and GET through HttpURLConnection, and a multipart upload to an UpYun bucket. Each
 * request method returns a String array. Slot 0 holds a status code: "1002" by default for
 * failure, and "IM_000" for success in most paths. Slot 1 holds a user-facing message or the raw
 * body, and some parsers put the raw JSON in slot 2. The postRequest family builds a fresh client,
 * posts, and passes the body to a matching checkResponse variant, which reads responseStatus from
 * the "data" element and, on failure, cancels the caller's AsyncTask and dismisses its loading
 * dialog through cancelTaskOption. The methods block on network I/O and push UI work through
 * runOnUiThread, so they are written to be called from a background thread.
 */
package cc.ixvaVia.childTeacher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.CustomMultiPartEntity;
import cc.ixvaVia.childTeacher.common.CustomMultiPartEntity.ProgressListener;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.ui.ChatActivity;
import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.LoginActivity;
import cc.ixvaVia.childTeacher.ui.ParentsMessageActivity;
import cc.ixvaVia.childTeacher.upyun.UpYunExceptionChange;
import cc.ixvaVia.childTeacher.view.LoadingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
	/**
	 * Log tag passed to LogUtils by every method here.
	 */
	public static final String TAG = "<NetUtil>";
	/**WIFI*/
	public static final int NETTYPE_WIFI = 0x01;
	/**wap网络*/
	public static final int NETTYPE_CMWAP = 0x02;
	/**net网络*/
	public static final int NETTYPE_CMNET = 0x03;
	
	/**
	 * Connect timeout in milliseconds (10 s). Both the HttpClient paths and the HttpURLConnection
	 * paths use it.
	 */
	public static final int REQUEST_TIMEOUT = 10 * 1000;
	/**
	 * Read (socket) timeout in milliseconds (60 s). The client builders also set
	 * CoreConnectionPNames.SO_TIMEOUT to this same value a second time.
	 */
	public static final int SO_TIMEOUT = 60 * 1000;
	/**错误码*/
	public static final String ERRORCODE_SUCCESS = "200";
	public static final String ERRORCODE_FAIL = "000";
	
	
	/**
	 * Reports true only when the ConnectivityManager exists, has an active network, and that
	 * network says it is available. Otherwise flag keeps its false start value.
	 */
	public static boolean checkNetwork(Context context) { 
	    boolean flag = false; 
	    // Goes through the application context, so passing an Activity or any other Context yields
	    // the same service.
	    ConnectivityManager cwjManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
	    if (cwjManager != null) {
	        NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
	    	// A network that is active but not available, for example one still blocked, counts as
	    	// offline.
	    	if (networkInfo != null && networkInfo.isAvailable()) 
	    		flag = true; 
	    	 else 
	    		flag = false; 
	    }
	    return flag; 
	}
	
	/**
	 * Multipart POST with optional files, text params and progress listener. It parses the reply
	 * through the Dialog overload of checkResponse. isCancel decides whether failures also cancel
	 * the task; the dialog is dismissed in either case. It also toasts the raw reply when an
	 * activity is given.
	 */
	public static String[] postRequest(Activity activity, AsyncTask<?, ?, ?> task, Dialog mLoadingDialog , String url, Map<String, File> files, Map<String, String> params, ProgressListener listener, boolean isParserNull, boolean isCancel){
		LogUtils.d(TAG, "url=====>"+url);
		// Slot 0 starts as the failure code "1002". The offline, no-response and exception paths
		// only fill slot 1.
		String[] results = new String[3];
		results[0] = "1002";
		// With a null activity the connectivity check is skipped and the request goes straight to
		// the network.
		if (activity != null && !NetUtils.checkNetwork(activity)) {
			results[1] = "网络不可用，请检查网络设置~";
			Log.e("aaaaaaaaaa", "aaaaaaaaaaaa");
			return results;
		}
		
		// A new client is built per call and shut down in finally, so calls share no connection
		// pool.
		BasicHttpParams httpParams_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams_client, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams_client, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams_client);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		HttpPost post = new HttpPost(url);
		
		BasicHttpParams httpParams_post = new BasicHttpParams();
		// Sets a "charset" parameter on the request object. The text parts below still get UTF-8
		// from their own StringBody charset.
		httpParams_post.setParameter("charset", "UTF-8");
		post.setParams(httpParams_post);
	    
		// Substitutes a do-nothing listener so the entity is never built with a null one when the
		// caller passes none.
		if(listener == null){
			listener = new ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			};
		}
		
		CustomMultiPartEntity entity = new CustomMultiPartEntity(listener);
		// Every file whose key starts with "imageArr" is sent under the single part name
		// "imageArr[]". For example, keys imageArr0 and imageArr1 become two parts both named
		// imageArr[], which the server reads as an array. Other keys keep their own names.
		if(files != null && files.size() > 0){
			for (Map.Entry<String, File> entry : files.entrySet()) {
				if(entry.getKey().startsWith("imageArr")){
					entity.addPart("imageArr[]", new FileBody(entry.getValue()));
				}else{
					entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
				}
			}
		}
	    
	    // Params whose value is empty, as judged by StringUtils.isEmpty, are left out of the body
	    // entirely.
	    if (params != null && params.size() > 0) {
	        for (Map.Entry<String, String> entry : params.entrySet()) { 
	        	try{
	        		LogUtils.d(TAG, entry.getKey() + "---" + entry.getValue());
	        		if(!StringUtils.isEmpty(entry.getValue()))
	        			entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
	        	}catch (UnsupportedEncodingException e1){
	        		e1.printStackTrace();
	        	}
	        }
	        // Stores this entity's length in the shared static Constants.totalSize, overwriting
	        // the value from any earlier request.
	        Constants.totalSize = entity.getContentLength();
	        post.setEntity(entity);
		}
	    
		try {
			//获得请求返回的结果
			HttpResponse response = client.execute(post);
			// A null response is handled as "server did not respond" rather than being parsed.
			if (response != null) {
				// EntityUtils.toString reads the whole body into memory. It decodes with the
				// charset in the response Content-Type, falling back to ISO-8859-1 when none is
				// given.
				String jsonString = EntityUtils.toString(response.getEntity());
				
				// The toast must be posted to the UI thread because this method runs in the
				// background. The value 0 for duration is Toast.LENGTH_SHORT.
				if (activity != null) {
					final String toastText = jsonString;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, toastText, 0).show();
						}
					});
				}
			    LogUtils.d(TAG, "jsonString----->" + jsonString);
			    // Replaces results with the parser's own array, so everything set above is
			    // discarded on this path.
			    results = checkResponse(jsonString, activity, task, mLoadingDialog, isParserNull, isCancel);
			}else{
				// Failure is reported in slot 1 and slot 0 stays "1002", as set at the top.
				results[1] = "服务器无响应，请重试~";
				cancelTaskOption(task, mLoadingDialog, isCancel);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// Every exception, including a body read or parse error, triggers URLs.updateInterface
			// before the message is chosen.
			URLs.updateInterface();
			String errorMsg = e1.toString();
			// Chooses the message by matching text in the exception's toString. For example,
			// "java.net.SocketTimeoutException: Read timed out" contains "Timeout" and gets the
			// weak-network message; an UnknownHostException gets the generic connection message.
			if(errorMsg != null && errorMsg.contains("Timeout")){
				results[1] = "亲，网络不给力哦~";
			}else{	
				results[1] = "网络连接异常，请重试~";
			}
			cancelTaskOption(task, mLoadingDialog, isCancel);
		} finally{
			// Runs on every path, including the early returns inside try, and releases the
			// per-call client's connections.
			client.getConnectionManager().shutdown();
		}
		return results;
	}

	/**
	 * Parses a server reply whose "data" member is either an object or an array of objects
	 * carrying responseStatus. 1001 means success and 1002 means error. The array form is tried
	 * only when "data" is not an object. Failure paths call cancelTaskOption, which cancels the
	 * task only when isCancel is true.
	 */
	public static String[] checkResponse(String jsonString, Activity activity, AsyncTask<?, ?, ?> task, Dialog mLoadingDialog, boolean isParserNull, boolean isCancel){
		String[] results = new String[3];
		results[0] = "1002";
		results[1] = "网络连接或数据异常~";
		// An empty body counts as "no data": it cancels and returns at once.
		if(StringUtils.isEmpty(jsonString)){
			results[1] = "亲，没有数据哦~";
			cancelTaskOption(task, mLoadingDialog, isCancel);
			return results;
		}
		
		// Cheap shape check before parsing. An HTML error page such as "<html>…</html>" fails it
		// and gets the server-data message. A top-level array "[…]" passes, but new JSONObject
		// then throws, so it ends in the parse-error message.
		if((jsonString.startsWith("{") && jsonString.endsWith("}")) || (jsonString.startsWith("[") && jsonString.endsWith("]"))){
			try{
				// optJSONObject returns null both when "data" is missing and when it is an array,
				// which is why the array form is tried next.
				JSONObject jsonObject = new JSONObject(jsonString).optJSONObject("data");
				if(jsonObject == null){
					JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("data");
					if(jsonArray != null){
						// Only the first array element is read. An empty array makes
						// getJSONObject(0) throw, which lands in the parse-error catch.
						int responseStatus = jsonArray.getJSONObject(0).getInt("responseStatus");
						// In the array form, success returns "IM_000" with the whole reply in slot
						// 1. Any status other than 1001 or 1002 keeps the defaults and does not
						// cancel.
						if (responseStatus == 1001) {
							results[0] = "IM_000";
							results[1] = jsonString;
						}else if(responseStatus == 1002){
							String responseMsg = jsonArray.getJSONObject(0).getString("responseMsg");
							results[1] = responseMsg;
							LogUtils.d(TAG, "错误提示----->" +responseMsg);
							
							// Messages starting with the no-data prefix leave the task running and
							// the dialog showing. An empty list is then delivered as a normal
							// result rather than as a cancelled task.
							if(!responseMsg.startsWith("没有数据"))
								cancelTaskOption(task, mLoadingDialog, isCancel);
						}
					}else{
						// "data" is neither an object nor an array, or it is missing.
						results[1] = "糟糕，数据出错了~";
						cancelTaskOption(task, mLoadingDialog, isCancel);
					}
				}else{
					// getInt throws JSONException when responseStatus is missing or not numeric,
					// sending this path to the parse-error catch.
					int responseStatus = jsonObject.getInt("responseStatus");
					if (responseStatus == 1001) {
						// On object success slot 0 stays "1002" in both branches; callers tell the
						// cases apart by slot. When isParserNull is true, slot 1 gets the server's
						// responseMsg. Otherwise slot 1 keeps the default message and slot 2 gets
						// the raw JSON.
						if(isParserNull){
							results[0] = "1002";
							results[1] = jsonObject.getString("responseMsg");
						}else{
							results[0] = "1002";
							results[2] = jsonString;
						}
					}else if(responseStatus == 1002){
						
						String responseMsg = jsonObject.getString("responseMsg");
						LogUtils.d(TAG, "错误提示----->" +responseMsg);

						// Only an exact match of this expired-login text triggers re-login. The
						// user then sees a fixed replacement message instead of the server text.
						if(activity!= null && responseMsg.equals("标识错误,请重新登录！")){
							results[1] = "登录失效,请重新登录~";
							// These two screens get the message but no dialog. Every other
							// activity gets the re-login dialog, posted to its UI thread because
							// this code runs in the background.
							if(!(activity instanceof ParentsMessageActivity) && !(activity instanceof ChatActivity)){
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										openLoginDialog(activity);
									}
								});
							}
						}else{
							results[1] = responseMsg;
						}
						if(!responseMsg.startsWith("没有数据"))
							cancelTaskOption(task, mLoadingDialog, isCancel);
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
				// A JSONException anywhere above, such as a missing key or an empty array, ends
				// here with the parse-error message and a cancel.
				results[1] = "糟糕，数据解析出错了~";
				cancelTaskOption(task, mLoadingDialog, isCancel);
			}
		}else{
			// Bodies that fail the bracket check never reach the JSON parser.
			results[1] = "服务器数据出错~";
			cancelTaskOption(task, mLoadingDialog, isCancel);
		}
		return results;
	}
	
	
	/**
	 * Cleanup on failure. When isCancel is true it cancels a task that is not already cancelled.
	 * It always dismisses the dialog when one is showing.
	 */
	private static void cancelTaskOption(AsyncTask<?, ?, ?> task, Dialog mLoadingDialog, boolean isCancel){
		if(task != null && isCancel && !task.isCancelled()){
			// cancel(false) does not interrupt the running background thread. Per AsyncTask, once
			// doInBackground returns, onCancelled runs instead of onPostExecute.
			boolean result = task.cancel(false);
			LogUtils.d(TAG, "task取消>>>>>>>"+result);
		}
		
		// Calling dismiss from a background thread relies on Dialog posting its own dismissal to
		// the UI thread.
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Classifies the active network. Wi-Fi gives NETTYPE_WIFI. Mobile with a non-empty extra info
	 * gives NETTYPE_CMNET or NETTYPE_CMWAP. No network, mobile with empty extra info, or any other
	 * transport gives 0.
	 */
	public static int getNetworkType(Context context) {
		int netType = 0;
		// Unlike checkNetwork, this uses the given context directly and does not null-check the
		// manager.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		
		int nType = networkInfo.getType();
		if ( nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			// A mobile network whose extra info (typically the APN name) is empty leaves the
			// result at 0.
			if (!StringUtils.isEmpty(extraInfo)) {
				// The comparison ignores case, so "CMNET" or "cmnet" gives 3. Any other non-empty
				// value, such as "cmwap" or "3gnet", gives 2.
				if (extraInfo.equalsIgnoreCase("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}
	
	/**
	 * Parser for replies whose "data" is an object only; an array or missing "data" goes to the
	 * error branch. It reports success as "IM_000" with the whole reply in slot 1. On error it
	 * shows a generic message and only logs the server's responseMsg. isParserNull does not change
	 * the result.
	 */
	public static String[] checkResponseNewJSONObjece(String jsonString, Activity activity, AsyncTask<?, ?, ?> task, LoadingDialog mLoadingDialog, boolean isParserNull){
		String[] results = new String[3];
		results[0] = "1002";
		results[1] = "网络连接或数据异常~";
		String responseMsg = null;
		
		// Unlike the Dialog overload, the empty case does not return early. It falls through to
		// the single return at the end.
		if(StringUtils.isEmpty(jsonString)){
			results[1] = "亲，没有数据哦！";
			cancelTaskOption(activity, task, mLoadingDialog);
		}else{
			try{
				JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("data");
				// The reply string is parsed a second time here. Only this object form decides the
				// outcome.
				JSONObject jsondata = new JSONObject(jsonString).optJSONObject("data");
				if(jsondata != null){
					int responseStatus = jsondata.getInt("responseStatus");
					// A status other than 1001 or 1002 keeps the default message and leaves the
					// task alone.
					if (responseStatus == 1001) {
						results[0] = "IM_000";
						results[1] = jsonString;
					}else if(responseStatus == 1002){
						results[1] = "糟糕，数据出错了！";
						// optString gives "" when responseMsg is absent. "" does not start with
						// the no-data prefix, so the task is cancelled.
						responseMsg = jsondata.optString("responseMsg");
						LogUtils.d(TAG, "错误提示----->" +responseMsg);
						
						if(!responseMsg.startsWith("没有数据"))
							cancelTaskOption(activity, task, mLoadingDialog);
					}
				}else{
					// Reached when "data" is missing or is an array.
					results[1] = "糟糕，数据出错了！";
					cancelTaskOption(activity, task, mLoadingDialog);
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
				results[1] = "糟糕，数据解析出错了！";
				cancelTaskOption(activity, task, mLoadingDialog);
			}
		}
		return results;
	}
	/**
	 * Counterpart of checkResponseNewJSONObjece for replies whose "data" is an array. Only the
	 * first element's responseStatus decides the result. An object or missing "data" goes to the
	 * error branch.
	 */
	public static String[] checkResponseNew(String jsonString, Activity activity, AsyncTask<?, ?, ?> task, LoadingDialog mLoadingDialog, boolean isParserNull){
		String[] results = new String[3];
		results[0] = "1002";
		results[1] = "网络连接或数据异常~";
		String responseMsg = null;
		
		if(StringUtils.isEmpty(jsonString)){
			results[1] = "亲，没有数据哦！";
			cancelTaskOption(activity, task, mLoadingDialog);
		}else{
			try{
				JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("data");
				
				if(jsonArray != null){
					// An empty array makes getJSONObject(0) throw. A missing or non-numeric
					// responseStatus does too. Both end in the parse-error catch.
					int responseStatus = jsonArray.getJSONObject(0).getInt("responseStatus");
					if (responseStatus == 1001) {
						results[0] = "IM_000";
						results[1] = jsonString;
					}else if(responseStatus == 1002){
						// As in the object variant, the user sees a fixed message and the server's
						// text is only logged and used for the no-data test.
						results[1] = "糟糕，数据出错了！";
						responseMsg = jsonArray.getJSONObject(0).optString("responseMsg");
						LogUtils.d(TAG, "错误提示----->" +responseMsg);
						
						if(!responseMsg.startsWith("没有数据"))
							cancelTaskOption(activity, task, mLoadingDialog);
					}
				}else{
					results[1] = "糟糕，数据出错了！";
					cancelTaskOption(activity, task, mLoadingDialog);
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
				results[1] = "糟糕，数据解析出错了！";
				cancelTaskOption(activity, task, mLoadingDialog);
			}
		}
		return results;
	}
	/**
	 * Same decision tree as the Dialog overload, with three differences. There is no bracket
	 * pre-check, so non-JSON bodies reach the parser and end as parse errors. Failures always
	 * cancel the task. IndexActivity is also exempt from the re-login dialog.
	 */
	public static String[] checkResponse(String jsonString, Activity activity, AsyncTask<?, ?, ?> task, LoadingDialog mLoadingDialog, boolean isParserNull){
		String[] results = new String[3];
		results[0] = "1002";
		results[1] = "网络连接或数据异常~";
		
		if(StringUtils.isEmpty(jsonString)){
			results[1] = "亲，没有数据哦！";
			cancelTaskOption(activity, task, mLoadingDialog);
		}else{
			try{
				// The object form of "data" is tried first; the array form only when it is absent
				// or not an object.
				JSONObject jsonObject = new JSONObject(jsonString).optJSONObject("data");
				if(jsonObject == null){
					JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("data");
					if(jsonArray != null){
						// Array form: first element only. 1001 gives "IM_000" plus the whole
						// reply, and 1002 gives the server message.
						int responseStatus = jsonArray.getJSONObject(0).getInt("responseStatus");
						if (responseStatus == 1001) {
							results[0] = "IM_000";
							results[1] = jsonString;
						}else if(responseStatus == 1002){
							String responseMsg = jsonArray.getJSONObject(0).getString("responseMsg");
							results[1] = responseMsg;
							LogUtils.d(TAG, "错误提示----->" +responseMsg);
							
							if(!responseMsg.startsWith("没有数据"))
								cancelTaskOption(activity, task, mLoadingDialog);
						}
					}else{
						results[1] = "糟糕，数据出错了！";
						cancelTaskOption(activity, task, mLoadingDialog);
					}
				}else{
					// Object form. getInt throws for a missing or non-numeric status, which sends
					// it to the catch below.
					int responseStatus = jsonObject.getInt("responseStatus");
					if (responseStatus == 1001) {
						// Success keeps "1002" in slot 0. isParserNull picks whether slot 1
						// carries responseMsg or slot 2 carries the raw JSON.
						if(isParserNull){
							results[0] = "1002";
							results[1] = jsonObject.getString("responseMsg");
						}else{
							results[0] = "1002";
							results[2] = jsonString;
						}
					}else if(responseStatus == 1002){
						
						String responseMsg = jsonObject.getString("responseMsg");
						LogUtils.d(TAG, "错误提示----->" +responseMsg);
						
						// Exact-match expired-login handling, shown as a dialog on every activity
						// except the three listed.
						if(activity!= null && responseMsg.equals("标识错误,请重新登录！")){
							results[1] = "登录失效,请重新登录~";
							if(!(activity instanceof ParentsMessageActivity) && !(activity instanceof ChatActivity) && !(activity instanceof IndexActivity)){
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										openLoginDialog(activity);
									}
								});
							}
						}else{
							results[1] = responseMsg;
						}
						// Any 1002 message except one starting with the no-data prefix cancels the
						// task and dismisses the dialog.
						if(!responseMsg.startsWith("没有数据"))
							cancelTaskOption(activity, task, mLoadingDialog);
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
				results[1] = "糟糕，数据解析出错了！";
				cancelTaskOption(activity, task, mLoadingDialog);
			}
		}
		return results;
	}
	
	/**
	 * Variant for replies whose responseStatus is the string "IM_000" rather than a number. A
	 * status with any other value keeps the defaults and does nothing to the task or dialog. Only
	 * a missing "data" or a parse error cancels.
	 */
	public static String[] checkResponse1(String jsonString, Activity activity, AsyncTask<?, ?, ?> task, LoadingDialog mLoadingDialog, boolean isParserNull){
		String[] results = new String[3];
		results[0] = "1002";
		results[1] = "网络连接或数据异常~";
		
		if(StringUtils.isEmpty(jsonString)){
			results[1] = "亲，没有数据哦！";
			cancelTaskOption(activity, task, mLoadingDialog);
		}else{
			try{
				JSONObject jsonObject = new JSONObject(jsonString).optJSONObject("data");
				if(jsonObject == null){
					JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("data");
					if(jsonArray != null){
						// Android's getString also turns a numeric status into text. A value such
						// as 1001 then reads as "1001", fails the equals test, and keeps the
						// defaults.
						String responseStatus = jsonArray.getJSONObject(0).getString("responseStatus");
						if (responseStatus.equals("IM_000")) {
							results[0] = "IM_000";
							results[1] = jsonString;
						}
					}else{
						results[1] = "糟糕，数据出错了！";
						cancelTaskOption(activity, task, mLoadingDialog);
					}
				}else{
				// optString yields "" for a missing status, so a reply without one keeps the
				// defaults rather than throwing.
				String responseStatus = jsonObject.optString("responseStatus");
				if (responseStatus.equals("IM_000")) {
					// With isParserNull true, success reports "IM_000" with responseMsg in slot 1.
					// Otherwise slot 0 stays "1002" and the raw JSON goes to slot 2.
					if(isParserNull){
						results[0] = "IM_000";
						results[1] = jsonObject.getString("responseMsg");
					}else{
						results[0] = "1002";
						results[2] = jsonString;
					}
				}
			}
				
			}catch (JSONException e) {
				e.printStackTrace();
				results[1] = "糟糕，数据解析出错了！";
				cancelTaskOption(activity, task, mLoadingDialog);
			}
		}
		return results;
	}
	/**
	 * Cleanup used by the LoadingDialog variants. It cancels any task not yet cancelled, with no
	 * opt-out flag.
	 */
	private static void cancelTaskOption(Activity activity, AsyncTask<?, ?, ?> task, LoadingDialog mLoadingDialog){
		if(task != null && !task.isCancelled()){
			boolean result = task.cancel(false);
			LogUtils.d(TAG, "task取消>>>>>>>"+result);
		}
		
		// The dialog is dismissed only with a live activity. With a null activity the loading
		// dialog stays up.
		if(activity != null && !activity.isFinishing() && mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}
	/**
	 * Builds the re-login prompt. Callers post this to the UI thread because AlertDialog must be
	 * created and shown there.
	 */
	private static void openLoginDialog(final Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.wrongAuth);
		// Not cancelable, so back or an outside touch cannot dismiss it; the only way out is the
		// re-login button.
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(R.string.re_login), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The activity stack is cleared through ActivityManager's popAllActivity before
				// LoginActivity starts. The intent uses the captured activity as its context,
				// which is why that activity is started from and given result 3001 afterwards.
				ActivityManager.getScreenManager().popAllActivity();
					Intent intent = new Intent(activity, LoginActivity.class);  
					activity.startActivity(intent);
					activity.setResult(3001);
			}
		});
		// Showing a dialog on a finishing activity fails with a window error, so the dialog is
		// built but only shown while the activity is alive.
		if (activity != null && !activity.isFinishing())
			builder.show();
	}
	
	/**
	 * Side-effect-free parser: it touches no task or dialog. It also has no bracket pre-check and
	 * no default slot-1 message, so an unrecognised status leaves slot 1 null.
	 */
	public static String[] checkResponse2(String jsonString, Activity activity, boolean isParserNull){
		String[] results = new String[3];
		results[0] = "1002";
		
		if(StringUtils.isEmpty(jsonString)){
			results[1] = "亲，没有数据哦！";
		}else{
			try{
				JSONObject jsonObject = new JSONObject(jsonString).optJSONObject("data");
				if(jsonObject == null){
					JSONArray jsonArray = new JSONObject(jsonString).optJSONArray("data");
					if(jsonArray != null){
						int responseStatus = jsonArray.getJSONObject(0).getInt("responseStatus");
						if (responseStatus == 1001) {
							results[0] = "IM_000";
							results[1] = jsonString;
						}else if(responseStatus == 1002){
							String responseMsg = jsonArray.getJSONObject(0).getString("responseMsg");
							results[1] = responseMsg;
							LogUtils.d(TAG, "错误提示----->" +responseMsg);
						}
					}else{
						results[1] = "糟糕，数据出错了！";
					}
				}else{
					
					// When isParserNull is false, an object "data" is returned raw in slot 2
					// without reading its status. Even an error reply is handed back for the
					// caller to inspect.
					if(!isParserNull){
						results[0] = "1002";
						results[2] = jsonString;
					}else{
						// Status is read only when isParserNull is true. Success then returns
						// responseMsg in slot 1 with slot 0 still "1002".
						int responseStatus = jsonObject.getInt("responseStatus");
						if (responseStatus == 1001) {
							results[0] = "1002";
							results[1] = jsonObject.getString("responseMsg");
						}else if(responseStatus == 1002){
							
							String responseMsg = jsonObject.getString("responseMsg");
							LogUtils.d(TAG, "错误提示----->" +responseMsg);
							// Expired-login handling as in checkResponse, with
							// ParentsMessageActivity, ChatActivity and IndexActivity exempt from
							// the dialog.
							if(activity!= null && responseMsg.equals("标识错误,请重新登录！")){
								results[1] = "登录失效,请重新登录~";
								if(!(activity instanceof ParentsMessageActivity) && !(activity instanceof ChatActivity) && !(activity instanceof IndexActivity)){
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											openLoginDialog(activity);
										}
									});
								}
							}else{
								results[1] = responseMsg;
							}
						}
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
				results[1] = "糟糕，数据解析出错了！";
			}
		}
		return results;
	}
	
	/**
	 * Text-only multipart POST with no files, task or dialog. The reply is parsed by
	 * checkResponse2, so nothing is cancelled or dismissed on failure.
	 */
	public static String[] post(Activity activity, String url, Map<String, String> params, ProgressListener listener, boolean isParserNull){
		LogUtils.d(TAG, "url=====>"+url);
		String[] results = new String[3];
		results[0] = "1002";
		if (activity != null && !NetUtils.checkNetwork(activity)) {
			results[1] = "网络不可用，请检查网络设置~";
			return results;
		}
		
		BasicHttpParams httpParams_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams_client, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams_client, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams_client);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		HttpPost post = new HttpPost(url);
		
		BasicHttpParams httpParams_post = new BasicHttpParams();
		httpParams_post.setParameter("charset", "UTF-8");
		post.setParams(httpParams_post);
	    
		// Supplies a no-op progress listener when none is given.
		if(listener == null){
			listener = new ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			};
		}
		
		CustomMultiPartEntity entity = new CustomMultiPartEntity(listener);
	    
	    if (params != null && params.size() > 0) {
	        for (Map.Entry<String, String> entry : params.entrySet()) { 
	        	try{
	        		LogUtils.d(TAG, entry.getKey() + "---" + entry.getValue());
	        		if(!StringUtils.isEmpty(entry.getValue()))
	        			entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
	        	}catch (UnsupportedEncodingException e1){
	        		e1.printStackTrace();
	        	}
	        }
	        // Overwrites the shared Constants.totalSize with this request's body length.
	        Constants.totalSize = entity.getContentLength();
	        post.setEntity(entity);
		}
	    
		try {
			//获得请求返回的结果
			HttpResponse response = client.execute(post);
			if (response != null) {
				String jsonString = EntityUtils.toString(response.getEntity());
				Log.e("返回数据------", jsonString);
				// These two slots are set, but the next call returns a fresh array that replaces
				// them.
				results[0] = "IM_000";
			    results[1] = jsonString;
			    
			    // The result depends entirely on checkResponse2, including whether the raw JSON
			    // lands in slot 1 or slot 2.
			    results = checkResponse2(jsonString, activity, isParserNull);
			    LogUtils.d(TAG, "jsonString----->" + jsonString);
			}else{
				results[1] = "服务器无响应，请重试~";
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			URLs.updateInterface();
			String errorMsg = e1.toString();
			if(errorMsg != null && errorMsg.contains("Timeout")){
				results[1] = "亲，网络不给力哦~";
			}else{	
				results[1] = "网络连接异常，请重试~";
			}
		} finally{
			client.getConnectionManager().shutdown();
		}
		return results;
	}
	
	/**
	 * Multipart POST for screens using LoadingDialog. The reply is parsed by the LoadingDialog
	 * overload of checkResponse, and every failure cancels the task and dismisses the dialog
	 * through cancelTaskOption(activity, …).
	 */
	public static String[] postRequest(Activity activity, AsyncTask<?, ?, ?> task, LoadingDialog mLoadingDialog , String url, Map<String, File> files, Map<String, String> params, ProgressListener listener, boolean isParserNull){
		String[] results = new String[3];
		results[0] = "1002";
		// Slot 1 starts with the weak-network message, so any path that does not overwrite it
		// still carries that message.
		results[1] = "网络不给力哦~";
		if (activity != null && !NetUtils.checkNetwork(activity)) {
			results[1] = "网络不可用，请检查网络设置！";
			return results;
		}
		
		BasicHttpParams httpParams_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams_client, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams_client, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams_client);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		HttpPost post = new HttpPost(url);
		LogUtils.d(TAG, "url----->"+url);
		
		BasicHttpParams httpParams_post = new BasicHttpParams();
		httpParams_post.setParameter("charset", "UTF-8");
		post.setParams(httpParams_post);
	    
		if(listener == null){
			listener = new ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			};
		}
		
		// Files and params are packed as in the Dialog variant, with every "imageArr…" key
		// collapsed into "imageArr[]" parts.
		CustomMultiPartEntity entity = new CustomMultiPartEntity(listener);
		if(files != null && files.size() > 0){
			for (Map.Entry<String, File> entry : files.entrySet()) {
				if(entry.getKey().startsWith("imageArr")){
					entity.addPart("imageArr[]", new FileBody(entry.getValue()));
				}else{
					entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
				}
			}
		}
	    
	    if (params != null && params.size() > 0) {
	        for (Map.Entry<String, String> entry : params.entrySet()) { 
	        	try{
	        		LogUtils.d(TAG, entry.getKey() + "---" + entry.getValue());
	        		if(!StringUtils.isEmpty(entry.getValue()))
	        			entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
	        	}catch (UnsupportedEncodingException e1){
	        		e1.printStackTrace();
	        	}
	        }
	        Constants.totalSize = entity.getContentLength();
	        post.setEntity(entity);
		}
	    
		try {
			//获得请求返回的结果
			HttpResponse response = client.execute(post);
			if (response != null) {
				String jsonString = EntityUtils.toString(response.getEntity());
				LogUtils.e("返回数据------", jsonString);
			    // Delegates classification to checkResponse. Its array replaces results entirely.
			    results = checkResponse(jsonString, activity,task,  mLoadingDialog, isParserNull);
			}else{
				results[1] = "服务器无响应，请重试！";
				// A null response also cancels the task. In the Dialog variant this happens only
				// when isCancel is set.
				cancelTaskOption(activity, task, mLoadingDialog);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			URLs.updateInterface();
			String errorMsg = e1.toString();
			if(errorMsg != null && errorMsg.contains("Timeout")){
				results[1] = "亲，网络不给力哦！";
			}else{	
				results[1] = "网络连接异常，请重试！";
			}
			cancelTaskOption(activity, task, mLoadingDialog);
		} finally{
			client.getConnectionManager().shutdown();
		}
		return results;
	}
	
	/**
	 * Multipart POST that parses the reply itself instead of using a checkResponse variant.
	 * Success is signalled only by slot 1 holding the whole reply; slot 0 stays "1002" on every
	 * path.
	 */
	public static String[] postRequest1(Activity activity, AsyncTask<?, ?, ?> task, LoadingDialog mLoadingDialog , String url, Map<String, File> files, Map<String, String> params, ProgressListener listener, boolean isParserNull){
		String[] results = new String[3];
		results[0] = "1002";
		results[1] = "网络不给力哦~";
		if (activity != null && !NetUtils.checkNetwork(activity)) {
			results[1] = "网络不可用，请检查网络设置！";
			return results;
		}
		
		BasicHttpParams httpParams_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams_client, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams_client, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams_client);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		HttpPost post = new HttpPost(url);
		LogUtils.d(TAG, "url----->"+url);
		
		BasicHttpParams httpParams_post = new BasicHttpParams();
		httpParams_post.setParameter("charset", "UTF-8");
		post.setParams(httpParams_post);
	    
		if(listener == null){
			listener = new ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			};
		}
		
		CustomMultiPartEntity entity = new CustomMultiPartEntity(listener);
		if(files != null && files.size() > 0){
			for (Map.Entry<String, File> entry : files.entrySet()) {
				if(entry.getKey().startsWith("imageArr")){
					entity.addPart("imageArr[]", new FileBody(entry.getValue()));
				}else{
					entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
				}
			}
		}
	    
	    if (params != null && params.size() > 0) {
	        for (Map.Entry<String, String> entry : params.entrySet()) { 
	        	try{
	        		LogUtils.d(TAG, entry.getKey() + "---" + entry.getValue());
	        		if(!StringUtils.isEmpty(entry.getValue()))
	        			entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
	        	}catch (UnsupportedEncodingException e1){
	        		e1.printStackTrace();
	        	}
	        }
	        Constants.totalSize = entity.getContentLength();
	        post.setEntity(entity);
		}
	    
		try {
			//获得请求返回的结果
			HttpResponse response = client.execute(post);
			if (response != null) {
				String jsonString = EntityUtils.toString(response.getEntity());
				LogUtils.e("返回数据------", jsonString);
				// The body is parsed directly. A non-JSON body throws here and is caught by the
				// generic handler below, so it is reported as a connection problem and
				// URLs.updateInterface runs.
				JSONObject json = new JSONObject(jsonString);
				
				// If "data" is absent or not an object, jsonobj is null and the next line throws.
				// That exception also ends in the generic catch.
				JSONObject jsonobj = json.optJSONObject("data");
				int status = jsonobj.optInt("responseStatus");
				// Any status other than 1001 keeps the default weak-network text. The task is not
				// cancelled in that case.
				if(status==1001){
					results[1] = jsonString;
				}
			}else{
				results[1] = "服务器无响应，请重试！";
				cancelTaskOption(activity, task, mLoadingDialog);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			URLs.updateInterface();
			String errorMsg = e1.toString();
			if(errorMsg != null && errorMsg.contains("Timeout")){
				results[1] = "亲，网络不给力哦！";
			}else{	
				results[1] = "网络连接异常，请重试！";
			}
			cancelTaskOption(activity, task, mLoadingDialog);
		} finally{
			client.getConnectionManager().shutdown();
		}
		return results;
	}
	
	/**
	 * Multipart POST whose reply is parsed by checkResponseNewJSONObjece, for endpoints that
	 * answer with an object "data".
	 */
	public static String[] postRequestNewJSONObjece(Activity activity, AsyncTask<?, ?, ?> task, LoadingDialog mLoadingDialog , String url, Map<String, File> files, Map<String, String> params, ProgressListener listener, boolean isParserNull){
		String[] results = new String[3];
		results[0] = "1002";
		results[1] = "网络不给力哦~";
		if (activity != null && !NetUtils.checkNetwork(activity)) {
			results[1] = "网络不可用，请检查网络设置！";
			return results;
		}
		
		BasicHttpParams httpParams_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams_client, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams_client, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams_client);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		HttpPost post = new HttpPost(url);
		LogUtils.d(TAG, "url----->"+url);
		
		BasicHttpParams httpParams_post = new BasicHttpParams();
		httpParams_post.setParameter("charset", "UTF-8");
		post.setParams(httpParams_post);
	    
		if(listener == null){
			listener = new ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			};
		}
		
		CustomMultiPartEntity entity = new CustomMultiPartEntity(listener);
		if(files != null && files.size() > 0){
			for (Map.Entry<String, File> entry : files.entrySet()) {
				if(entry.getKey().startsWith("imageArr")){
					entity.addPart("imageArr[]", new FileBody(entry.getValue()));
				}else{
					entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
				}
			}
		}
	    
	    if (params != null && params.size() > 0) {
	        for (Map.Entry<String, String> entry : params.entrySet()) { 
	        	try{
	        		LogUtils.d(TAG, entry.getKey() + "---" + entry.getValue());
	        		if(!StringUtils.isEmpty(entry.getValue()))
	        			entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
	        	}catch (UnsupportedEncodingException e1){
	        		e1.printStackTrace();
	        	}
	        }
	        Constants.totalSize = entity.getContentLength();
	        post.setEntity(entity);
		}
	    
		try {
			//获得请求返回的结果
			HttpResponse response = client.execute(post);
			if (response != null) {
				String jsonString = EntityUtils.toString(response.getEntity());
				LogUtils.e("返回数据------", jsonString);
			    // Success from the parser is "IM_000" plus the whole reply.
			    results = checkResponseNewJSONObjece(jsonString, activity,task,  mLoadingDialog, isParserNull);
			}else{
				results[1] = "服务器无响应，请重试！";
				cancelTaskOption(activity, task, mLoadingDialog);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			URLs.updateInterface();
			String errorMsg = e1.toString();
			if(errorMsg != null && errorMsg.contains("Timeout")){
				results[1] = "亲，网络不给力哦！";
			}else{	
				results[1] = "网络连接异常，请重试！";
			}
			cancelTaskOption(activity, task, mLoadingDialog);
		} finally{
			client.getConnectionManager().shutdown();
		}
		return results;
	}
	
	/**
	 * Multipart POST whose reply is parsed by checkResponseNew, for endpoints that answer with an
	 * array "data".
	 */
	public static String[] postRequestNew(Activity activity, AsyncTask<?, ?, ?> task, LoadingDialog mLoadingDialog , String url, Map<String, File> files, Map<String, String> params, ProgressListener listener, boolean isParserNull){
		String[] results = new String[3];
		results[0] = "1002";
		results[1] = "网络不给力哦~";
		if (activity != null && !NetUtils.checkNetwork(activity)) {
			results[1] = "网络不可用，请检查网络设置！";
			return results;
		}
		
		BasicHttpParams httpParams_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams_client, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams_client, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams_client);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		HttpPost post = new HttpPost(url);
		LogUtils.d(TAG, "url----->"+url);
		
		BasicHttpParams httpParams_post = new BasicHttpParams();
		httpParams_post.setParameter("charset", "UTF-8");
		post.setParams(httpParams_post);
	    
		if(listener == null){
			listener = new ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			};
		}
		
		CustomMultiPartEntity entity = new CustomMultiPartEntity(listener);
		if(files != null && files.size() > 0){
			for (Map.Entry<String, File> entry : files.entrySet()) {
				if(entry.getKey().startsWith("imageArr")){
					entity.addPart("imageArr[]", new FileBody(entry.getValue()));
				}else{
					entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
				}
			}
		}
	    
	    if (params != null && params.size() > 0) {
	        for (Map.Entry<String, String> entry : params.entrySet()) { 
	        	try{
	        		LogUtils.d(TAG, entry.getKey() + "---" + entry.getValue());
	        		if(!StringUtils.isEmpty(entry.getValue()))
	        			entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
	        	}catch (UnsupportedEncodingException e1){
	        		e1.printStackTrace();
	        	}
	        }
	        Constants.totalSize = entity.getContentLength();
	        post.setEntity(entity);
		}
	    
		try {
			//获得请求返回的结果
			HttpResponse response = client.execute(post);
			if (response != null) {
				String jsonString = EntityUtils.toString(response.getEntity());
				LogUtils.e("返回数据------", jsonString);
			    // Only the first element of the "data" array decides success.
			    results = checkResponseNew(jsonString, activity,task,  mLoadingDialog, isParserNull);
			}else{
				results[1] = "服务器无响应，请重试！";
				cancelTaskOption(activity, task, mLoadingDialog);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			URLs.updateInterface();
			String errorMsg = e1.toString();
			if(errorMsg != null && errorMsg.contains("Timeout")){
				results[1] = "亲，网络不给力哦！";
			}else{	
				results[1] = "网络连接异常，请重试！";
			}
			cancelTaskOption(activity, task, mLoadingDialog);
		} finally{
			client.getConnectionManager().shutdown();
		}
		return results;
	}
	
	
	/**
	 * Builds a client with the 10 s connect and 60 s read timeouts. Only upload uses it; the other
	 * methods build the same configuration inline.
	 */
	private static HttpClient getHttpClient(){
		BasicHttpParams httpParams_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams_client, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams_client, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams_client);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		return client;
	}
	
	/**
	  * 上传文件到又拍云
	  */
	public static String[] upload(String policy, String signature, String bucket, String sourceFile, ProgressListener listener){
		// Only two slots here. On success slot 0 is "IM_000" and slot 1 is the stored file's URL.
		String[] results = new String[2];
		
		results[0] = "1002";
		results[1] = "网络连接异常~";
		
		// The client is created before the checks so that every early return inside try still
		// passes through the finally shutdown.
		HttpClient client = getHttpClient();
	    try {
	    	// Uses the application singleton, since this method takes no Context. The checks run
	    	// in order: network, bucket, file, policy, signature. The first failure wins.
	    	if (!NetUtils.checkNetwork(AppContext.getInstance())) {
	    		results[1] = "网络不可用，请检查网络设置~";
	    		return results;
	    	}

	    	if(StringUtils.isEmpty(bucket)){
	    		results[1] = "又拍云存储空间不能为空~";
	    		return results;
	    	}
	    	
	    	// Checks the path before building the entity. A file deleted after this check instead
	    	// surfaces as the FileNotFoundException branch below.
	    	if(StringUtils.isEmpty(sourceFile) || !new File(sourceFile).exists()){
	    		results[1] = "该文件不存在，请检查后重试~";
	    		return results;
	    	}
	    	
	    	
	    	if(policy == null || policy.equals("")){
	    		results[1] = "又拍云密钥不能为空~";
	    		return results;
	    	}
	    	
	    	if(signature == null || signature.equals("")){
	    		results[1] = "又拍云签名不能为空~";
	    		return results;
	    	}
	    	
	    	// The form is posted to the bucket's URL on URLs.upyunHost. The bucket must therefore
	    	// be non-empty, which is checked above.
	    	HttpPost httppost = new HttpPost(URLs.upyunHost + bucket + "/");
	    	
			BasicHttpParams httpParams_post = new BasicHttpParams();
			httpParams_post.setParameter("charset", "UTF-8");
			httppost.setParams(httpParams_post);
	    	
	    	CustomMultiPartEntity entity = new CustomMultiPartEntity(listener);
	    	
	    	// The policy and signature are sent as form fields beside the file. The caller must
	    	// have produced them for this bucket.
	    	entity.addPart("policy", new StringBody(policy, Charset.forName("UTF-8")));
	    	entity.addPart("signature", new StringBody(signature, Charset.forName("UTF-8")));
	    	entity.addPart("file", new FileBody(new File(sourceFile)));
	    	
	    	httppost.setEntity(entity);
	    	
	    	HttpResponse response = client.execute(httppost);
	    	StatusLine statusLine = response.getStatusLine();
			// The status code is read before the body so that error replies can also be converted
			// into a message.
			int code = statusLine.getStatusCode();
			String upyunResponse = EntityUtils.toString(response.getEntity());
			LogUtils.e(TAG, "又拍云响应upyunResponse----->" + upyunResponse);
			
	    	if(code != 200){
	    		
	    		// A non-200 reply is turned into a user message by
	    		// UpYunExceptionChange.parseException; slot 0 stays "1002".
	    		results[1] = UpYunExceptionChange.parseException(upyunResponse);
	    	}else{
	    		results[0] = "IM_000";
	    		// The 200 reply is expected to be JSON with a "url" key. If it is missing,
	    		// getString throws and the generic catch reports a connection error.
	    		results[1] = new JSONObject(upyunResponse).getString("url");
	    	}
	    } catch(Exception e){
	    	e.printStackTrace();
	    	results[0] = "1002";
	    	// Any exception resets slot 0 to "1002". A missing file gets the file message;
	    	// everything else gets the generic network message.
	    	if(e instanceof FileNotFoundException){
	    		results[1] = "该文件不存在，请检查后重试~";
	    		return results;
	    	}else{
	    		results[1] = "网络连接异常~";
	    		return results;
	    	}
	    } finally {
			client.getConnectionManager().shutdown();
	    }
	    return results;
	}
	
	/**
	 * Context-free text POST for callers without an Activity. The connectivity check uses
	 * AppContext instead, and the reply goes through the Context overload of checkResponse.
	 */
	public static String[] post(String url, Map<String, String> params, boolean isParserNull){
		LogUtils.d(TAG, "url=====>"+url);
		String[] results = new String[3];
		results[0] = "1002";
		if (AppContext.getInstance() != null && !NetUtils.checkNetwork(AppContext.getInstance())) {
			results[1] = "网络不可用，请检查网络设置~";
			return results;
		}
		
		BasicHttpParams httpParams_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams_client, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams_client, SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams_client);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		HttpPost post = new HttpPost(url);
		
		BasicHttpParams httpParams_post = new BasicHttpParams();
		httpParams_post.setParameter("charset", "UTF-8");
		post.setParams(httpParams_post);
	    
		// Built with a null listener, unlike the other posts, which substitute a no-op one.
		CustomMultiPartEntity entity = new CustomMultiPartEntity(null);
	    
	    if (params != null && params.size() > 0) {
	        for (Map.Entry<String, String> entry : params.entrySet()) { 
	        	try{
	        		LogUtils.d(TAG, entry.getKey() + "---" + entry.getValue());
	        		if(!StringUtils.isEmpty(entry.getValue()))
	        			entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("utf-8")));
	        	}catch (UnsupportedEncodingException e1){
	        		e1.printStackTrace();
	        	}
	        }
	        Constants.totalSize = entity.getContentLength();
	        post.setEntity(entity);
		}
	    
		try {
			//获得请求返回的结果
			HttpResponse response = client.execute(post);
			if (response != null) {
				String jsonString = EntityUtils.toString(response.getEntity());
			    LogUtils.e(TAG, "jsonString 返回数据----->" + jsonString);
			    // This array is passed into checkResponse, which edits and returns the same
			    // object. With isParserNull false, these two values are what the caller receives.
			    results[0] = "IM_000";
			    results[1] = jsonString;
			    
			    results = checkResponse(AppContext.getInstance(), results, jsonString, isParserNull);
			}else{
				results[1] = "服务器无响应，请重试~";
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			URLs.updateInterface();
			String errorMsg = e1.toString();
			if(errorMsg != null && errorMsg.contains("Timeout")){
				results[1] = "亲，网络不给力哦~";
			}else{	
				results[1] = "网络连接异常，请重试~";
			}
		} finally{
			client.getConnectionManager().shutdown();
		}
		return results;
	}
	
	/**
	 * Fills and returns the caller's own results array. parseErrorMsg false passes the reply
	 * through as "IM_000" unread. Otherwise the top-level responseStatus string becomes slot 0:
	 * "IM_000" keeps the whole reply in slot 1, and any other code gets a "code_message" text
	 * built by appendErrorMsg.
	 */
	public static String[] checkResponse(Context context, String[] results, String jsonString, boolean parseErrorMsg){
		if(StringUtils.isEmpty(jsonString)){
			// Empty reply: slot 0 becomes "IE_019" and slot 1 that code joined to the localized
			// no-data text.
			NetUtils.appendErrorMsg(results, "IE_019", context.getString(R.string.t_net_msg7));
			return results;
		}
		// Returns before any parsing, so a malformed body still comes back as success here.
		if (!parseErrorMsg) {
			results[0] = "IM_000";
			results[1] = jsonString;
			return results;
		}
		try{
			// Strips a leading UTF-8 byte-order mark, which org.json would otherwise reject as a
			// leading character and fail the parse.
			if (jsonString.startsWith("\ufeff")) { //去除bom头
				jsonString = jsonString.substring(1);
			}
			JSONObject data = new JSONObject(jsonString);
			// Unlike the other parsers, this reads responseStatus from the top level, not from
			// "data", and as a string such as "IM_000".
			String responseStatus = data.getString("responseStatus");
			results[0] = responseStatus;
			if ("IM_000".equals(responseStatus)) {
				results[1] = jsonString;
			} else {
				String responseMsg = data.getString("responseMsg");
				NetUtils.appendErrorMsg(results, responseStatus, responseMsg);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			// Slot 2 takes the exception text only when the caller's array has a third slot,
			// avoiding an index error for two-slot arrays.
			if (results.length > 2) {
				results[2] = e.toString();
			}
			// Any failure, including a missing responseMsg, overwrites slot 0 with "IS_001", even
			// if slot 0 was already set from the reply.
			NetUtils.appendErrorMsg(results, "IS_001", context.getString(R.string.t_net_msg10));
		}
		return results;
	}
	
	/**
	 * Writes the code to slot 0 and "code_message" to slot 1. For example, ("IE_019", "none")
	 * gives slot 0 "IE_019" and slot 1 "IE_019_none".
	 */
	private static void appendErrorMsg(String[] results, String responseStatus, String responseMsg) {
		results[0] = responseStatus;
		StringBuilder errorMsg = new StringBuilder();
		errorMsg.append(responseStatus).append("_").append(responseMsg);
		results[1] = errorMsg.toString();
		errorMsg.setLength(0);
	}
	
	/**
	 * Form-encoded POST through HttpURLConnection that returns the raw body without parsing it.
	 * Success is decided only by HTTP 200.
	 */
	public static String[] post2(Activity activity, String reqUrl, Map<String, String> params){
		LogUtils.d(TAG, "url=====>"+reqUrl);
		String[] results = new String[2];	// 0:错误码 1：data或错误信息
		results[0] = "1002";
		results[1] = "亲，网络不给力哦~";
		if (activity != null && !NetUtils.checkNetwork(activity)) {
			results[1] = "网络不可用，请检查网络设置~";
			return results;
		}
		
		try {
			URL url = new URL(reqUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// setDoOutput(true) is required before getOutputStream, which is what sends the body.
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");// 设置请求方法为post
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			conn.setReadTimeout(60*1000);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			//添加请求头
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			String data = "";
			// Builds the body with a leading '&' per pair, then drops the first character. For
			// example, {a:"1", b:"x y"} gives "&a=1&b=x+y" and then "a=1&b=x+y". Only values are
			// URL-encoded, empty values are skipped, and pair order follows the map's iteration
			// order. A null map throws and ends in the generic catch.
			for (Map.Entry<String, String> entry : params.entrySet()) { 
				LogUtils.d(TAG, entry.getKey() + "--" + entry.getValue());
				try {
					if (!StringUtils.isEmpty(entry.getValue()))
						data += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			//把第一个'&'去掉
			if (data.length() > 0)
				data = data.substring(1);
			LogUtils.d(TAG, "data====="+data);
			
			// Writing and closing the stream sends the request. The getResponseCode calls below
			// then wait for the reply.
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes());
			out.flush();
			out.close();
			// The response code is fetched for logging here. HttpURLConnection caches it, so the
			// check below does not send a second request.
			Log.e("wwwwwwwwwwwwwww", conn.getResponseCode()+"  w");
			
			String result = "";
			// Any non-200 status, including redirects not followed automatically, is reported only
			// as a connection error without reading the body.
			if (conn.getResponseCode() == 200) { // 判断HTTP的状态码
				InputStream in = conn.getInputStream();
				try {
					InputStreamReader inStream = new InputStreamReader(in);
					BufferedReader buffer = new BufferedReader(inStream);
					while (true) {
						String strLine = buffer.readLine();
						if (strLine == null)
							break;
						// Lines are joined with no separator, so the returned body loses its line
						// breaks.
						result += strLine;
					}
				} finally {
					in.close();
					conn.disconnect();
				}
				
				results[0] = "IM_000";
				results[1] = result;
			} else {
				results[1] = "网络连接异常~";
			}
			
			LogUtils.d(TAG, "result====="+result);
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception, such as a bad URL, timeout or null params, gives slot 0 "1002" and
			// the generic connection message.
			results[1] = "网络连接异常~";
			return results;
		}
	}
	
	/**
	 * GET counterpart of post2. It appends URL-encoded params to the query string and returns the
	 * raw body on HTTP 200.
	 */
	public static String[] get(Activity activity, String reqUrl, Map<String, String> params){
		LogUtils.d(TAG, "url=====>"+reqUrl);
		String[] results = new String[2];	// 0:错误码 1：data或错误信息
		results[0] = "1002";
		results[1] = "亲，网络不给力哦~";
		if (activity != null && !NetUtils.checkNetwork(activity)) {
			results[1] = "网络不可用，请检查网络设置~";
			return results;
		}
		
		try {
			String query = reqUrl + "?";
			for (Map.Entry<String, String> entry : params.entrySet()) { 
				LogUtils.d(TAG, entry.getKey() + "--" + entry.getValue());
				try {
					if (!StringUtils.isEmpty(entry.getValue()))
						query = query + "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			String reqUrl2 = query.replace("?&", "?");
			LogUtils.d(TAG, "reqUrl====="+reqUrl2);
			// A malformed result URL throws here and is reported by the catch as a connection
			// error.
			URL url = new URL(reqUrl2);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");// 设置请求方法为get
			conn.setConnectTimeout(REQUEST_TIMEOUT);
			conn.setReadTimeout(60*1000);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			//添加请求头
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
			
			String result = "";
			// Getting the response code here triggers the connection and the request. Only 200 is
			// treated as success.
			if (conn.getResponseCode() == 200) { // 判断HTTP的状态码
				InputStream in = conn.getInputStream();
				try {
					InputStreamReader inStream = new InputStreamReader(in);
					BufferedReader buffer = new BufferedReader(inStream);
					while (true) {
						String strLine = buffer.readLine();
						if (strLine == null)
							break;
						// As in post2, lines are concatenated without separators.
						result += strLine;
					}
				} finally {
					in.close();
					conn.disconnect();
				}
				
				results[0] = "IM_000";
				results[1] = result;
			} else {
				results[1] = "网络连接异常~";
			}
			
			LogUtils.d(TAG, "result====="+result);
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			// The failure result has slot 0 "1002" and a generic message; no status code or error
			// body is passed back.
			results[1] = "网络连接异常~";
			return results;
		}
	}
}
