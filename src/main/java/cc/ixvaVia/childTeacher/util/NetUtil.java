/*
 * Checks device connectivity and sends multipart POST requests, then turns the server's JSON reply
 * into a three-slot String array of code, message and raw JSON. postRequest builds an Apache
 * HttpClient with fixed timeouts, adds file and text parts, runs the call and passes the body to
 * checkResponse, which reads the responseStatus inside the data field and fills the slots. On
 * failure paths both call cancelTaskOption, which cancels the caller's AsyncTask and dismisses its
 * loading dialog. A 1002 reply carrying the re-login message opens a blocking login dialog on the
 * UI thread instead.
 */
package cc.ixvaVia.childTeacher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import cc.ixvaVia.childTeacher.common.CustomMultiPartEntity;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.ui.ChatActivity;
import cc.ixvaVia.childTeacher.ui.LoginActivity;
import cc.ixvaVia.childTeacher.ui.ParentsMessageActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
	private static final String TAG = "<NetUtil>";// 调试标签

	/**
	 * Connection timeout in milliseconds for setConnectionTimeout: 10 * 1000 = 10,000 ms.
	 */
	private static final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
	/**
	 * Socket read timeout of 50 * 1000 = 50,000 ms; it is applied through HttpConnectionParams and
	 * again on the built client's own params.
	 */
	private static final int SO_TIMEOUT = 50 * 1000; // 设置等待数据超时50秒钟

	/**
	 * Content URI of the preferred APN row; only setAPN reads it.
	 */
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	
	/**判断网络**/
	public static boolean checkNet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo info1 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns true when either the mobile or the Wi-Fi network is connected or still
		// connecting; it is false only when both are absent or idle.
		boolean ifAVATLable = true;
		if ((info == null || !info.isConnectedOrConnecting())
				&& (info1 == null || !info1.isConnectedOrConnecting())) {
			ifAVATLable = false;
		}
		return ifAVATLable;
	}

	/**
	 * Copies the proxy and port columns of the first preferred-APN row into Constants; an empty
	 * cursor leaves the Constants values as they were.
	 */
	private static void setAPN(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(PREFERRED_APN_URI, null, null, null, null);
		if (c.moveToFirst()) {
			Constants.PROXY_IP = c.getString(c.getColumnIndex("proxy"));
			Constants.PROXY_PORT = c.getInt((c.getColumnIndex("port")));
		}
		c.close();
	}
	
	/**  判断WiFi网络是否连接网络 **/  
	public static boolean isWIFIConnectivity(Context context) {    
		ConnectivityManager cm = (ConnectivityManager) context    
		        .getSystemService(Context.CONNECTIVITY_SERVICE); 
		
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);    
		
		// Uses isConnected, so a Wi-Fi link that is still connecting counts as false here, unlike
		// in checkNet.
		return ((info != null) && (info.isConnected()));    
	} 
	
	/**  判断移动网络是否连接  **/  
	public static boolean isMobileConnectivity(Context context) {   
		ConnectivityManager cm = (ConnectivityManager) context    
		        .getSystemService(Context.CONNECTIVITY_SERVICE);  
		
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);   
		
		return ((info != null) && (info.isConnected()));    
	} 

	/**
	 * 上传文件到服务器
	 * 
	 * @param  activity
	 * @param  asyncTask
	 * @param  mLoadingDialog
	 * @param  uri
	 * @param  fileList
	 * @param  params
	 * @param  listener
	 * @param  isParserNull
	 * @return String[]
	 */
	public static String[] postRequest(Activity activity,
			AsyncTask<?, ?, ?> asyncTask, Dialog mLoadingDialog, String uri,
			Map<String, File> fileList, Map<String, String> params,
			CustomMultiPartEntity.ProgressListener listener,boolean isParserNull) {
	
		// Slots are [0] code, [1] user message and [2] raw JSON; "1002" is the default, so every
		// early return and error path reports failure.
		String[] data = new String[3];// 需要返回的数据
		data[0] = "1002";// 默认错误码
		
		// The offline check is skipped when activity is null, and the request is then attempted
		// anyway.
		if(activity != null && !checkNet(activity)){
			data[1] = "网络不可用，请检查网络设置！";
			return data;
		}

		// 1.设置请求超时,获取Client
		HttpParams httpParams_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams_client,
				REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams_client, SO_TIMEOUT);
		HttpClient httpclient = new DefaultHttpClient(httpParams_client);
		httpclient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);

		// 2.设置请求地址
		HttpPost httpPost = new HttpPost(uri);
		LogUtils.d(TAG, "url----->" + uri);

		// 设置传参 编码方式
		HttpParams params_ = new BasicHttpParams();
		params_.setParameter("charset", HTTP.UTF_8);
		httpPost.setParams(params_);

		// 3.构造请求实体
		
		CustomMultiPartEntity.ProgressListener progressListener = (listener==null)?(new CustomMultiPartEntity.ProgressListener() {
			public void transferred(long num) {
			}
		}):(listener);
		
		// When no listener is given, a no-op listener is used so the entity always has one to
		// call.
		CustomMultiPartEntity multiPartEntity = new CustomMultiPartEntity(progressListener);

		if (fileList != null && fileList.size() > 0) {
			// 设置待上传文件，读取文件，放入请求实体
			Set<Map.Entry<String, File>> files = fileList.entrySet();
			for (Iterator<Map.Entry<String, File>> it = files.iterator(); it
					.hasNext();) {
				Map.Entry<String, File> entry = it.next();
				
				String key = entry.getKey();
				// Every file whose key starts with imageArr is sent under the single part name
				// imageArr[], so several images share one array field; the map keys must still
				// differ, e.g. imageArr0 and imageArr1.
				if(key.startsWith("imageArr")){
					multiPartEntity.addPart("imageArr[]", new FileBody(entry.getValue()));
				}else{
					multiPartEntity.addPart(entry.getKey(),
							new FileBody(entry.getValue()));
				}
			}
		}

		if (params != null && params.size() > 0) {
			// 设置待上传参数，放入请求实体
			Set<Map.Entry<String, String>> paramSet = params.entrySet();
			Iterator<Map.Entry<String, String>> paramsEntry = paramSet
					.iterator();
			while (paramsEntry.hasNext()) {
				Map.Entry<String, String> entry = paramsEntry.next();
				try {
					LogUtils.d(TAG, String.valueOf(entry.getKey()) + "---"
							+ entry.getValue());
					// Blank values (null, or only spaces, tabs, CR or LF as StringUtils.isEmpty
					// defines them) are left out of the request.
					if(!StringUtils.isEmpty(entry.getValue())){
						multiPartEntity.addPart(entry.getKey(), new StringBody(entry
							.getValue(), Charset.forName(HTTP.UTF_8)));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// The entity is attached whether or not a params map was given.
		Constants.totalSize = multiPartEntity.getContentLength();

		// 4.将请求实体设置到httpPost对象中
		httpPost.setEntity(multiPartEntity);

		// 5.执行请求
		try {
			// execute blocks for up to the timeouts above, so this method has to be called off the
			// UI thread, for example from an AsyncTask's doInBackground.
			HttpResponse response = httpclient.execute(httpPost);
			if (response != null) {
				String result = EntityUtils.toString(response.getEntity());
				LogUtils.e(TAG, "返回数据----->" + result);

				// checkResponse builds a fresh array that replaces data and its default code.
				data = checkResponse(result, activity, asyncTask, mLoadingDialog,isParserNull);
			} else {
				data[1] = "服务器无响应，请重试！";
				cancelTaskOption(activity, asyncTask,
						mLoadingDialog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			URLs.updateInterface();
			String error = e.toString();
			// e.toString() begins with the exception's class name, so ConnectTimeoutException or
			// SocketTimeoutException contain Timeout and get the slow-network message; any other
			// failure gets the generic one.
			if(error != null && error.contains("Timeout")){
				data[1] = "亲，网络不给力哦！";
			}else{
				data[1] = "网络连接异常，请重试！";
			}
			
			cancelTaskOption(activity, asyncTask,
					mLoadingDialog);
		} finally {
			// Each call creates its own client, so shutting down its connection manager here
			// releases its connections on every path out of the try.
			httpclient.getConnectionManager().shutdown();
		}

		return data;
	}
	
	/**
	 * 解析服务器端返回数据并执行响应操作
	 * 
	 * @param  jsonString
	 * @param  activity
	 * @param  asyncTask
	 * @param  mLoadingDialog
	 * @param  isParserNull
	 * @return
	 */
	public static String[] checkResponse(String jsonString, Activity activity,
			AsyncTask<?, ?, ?> asyncTask, Dialog mLoadingDialog,
			boolean isParserNull) {
		// code stays "1002" unless the array form reports 1001; msg and noValueJson stay null when
		// no branch sets them.
		String code = "1002";// 返回错误码
		String msg = null;// 解析出来的数据
		String noValueJson = null;// 返回的Json串

		if (StringUtils.isEmpty(jsonString)) {
			msg = "亲，没有数据哦！";
			
			cancelTaskOption(activity, asyncTask,
					mLoadingDialog);
		} else {
			try {
				JSONArray jsonArray = null;
				// The data field may hold an object or an array; optJSONObject returns null for an
				// array, which sends control to the array branch.
				JSONObject jsonObject = new JSONObject(jsonString)
						.optJSONObject("data");
				if (jsonObject == null) {
					jsonArray = new JSONObject(jsonString)
							.optJSONArray("data");

					if (jsonArray != null) {
						// Only the first element's responseStatus is read, and a status other than
						// 1001 or 1002 leaves code and msg untouched; e.g.
						// {"data":[{"responseStatus":1001}]} gives {"IM_000", the whole JSON,
						// null}.
						int responseStatus = jsonArray.getJSONObject(0).getInt("responseStatus");
						if (responseStatus == 1001) {
							code = "IM_000";
							msg = jsonString;
						} else if (responseStatus == 1002) {
							msg = jsonArray.getJSONObject(0).getString("responseMsg");
							LogUtils.d(TAG, "错误提示----->" + msg);
							
							// A message that starts with the no-data prefix is not treated as a
							// failure, so the task and dialog are kept.
							if(!msg.startsWith("没有数据")){
								cancelTaskOption(activity, asyncTask,
										mLoadingDialog);
							}
						}
					} else {
						// Reached when data holds neither an object nor an array, including when
						// the field is missing.
						msg = "糟糕，数据出错了！";
						
						cancelTaskOption(activity, asyncTask,
								mLoadingDialog);
					}
				} else {
					int responseStatus = jsonObject.getInt("responseStatus");
					if (responseStatus == 1001) {
						// Both branches leave code at "1002"; isParserNull only decides whether
						// responseMsg goes to slot 1 or the whole JSON goes to slot 2.
						if (isParserNull) {
							code = "1002";
							msg = jsonObject.getString("responseMsg");
						} else {
							code = "1002";
							noValueJson = jsonString;
						}
					} else if (responseStatus == 1002) {
						String checkResult = jsonObject.getString("responseMsg");
						LogUtils.d(TAG, "错误提示----->" + checkResult);
						
						// For the re-login message msg stays null, and the login dialog is shown
						// except in ParentsMessageActivity and ChatActivity; runOnUiThread is
						// needed because this can run on the worker thread that made the request.
						if (activity != null
								&& checkResult.equals("标识错误,请重新登录！")) {
							
							// 留言和聊天页面不弹出重新登录对话框
							if (!(activity instanceof ParentsMessageActivity) && !(activity instanceof ChatActivity)){
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										openLoginDialog(activity);
									}
								});
							}
						}else{
							msg = checkResult;
						}
						
						// This test also covers the re-login case, so the task and dialog are
						// cancelled there too.
						if(!checkResult.startsWith("没有数据")){
							cancelTaskOption(activity, asyncTask,
									mLoadingDialog);
						}
					}
				}
			} catch (JSONException e) {
				// Thrown when the body is not JSON or lacks responseStatus or responseMsg.
				e.printStackTrace();
				msg = "糟糕，数据解析出错了！";

				cancelTaskOption(activity, asyncTask,
						mLoadingDialog);
			}
		}

		return new String[] { code, msg, noValueJson };
	}
	
	/**
	 * 请求失败后取消task和dialog
	 */
	private static void cancelTaskOption(Activity activity,
			AsyncTask<?, ?, ?> asyncTask, Dialog mLoadingDialog) {
		// 取消task
		if (asyncTask != null && !asyncTask.isCancelled()) {
			// cancel(false) does not interrupt a running doInBackground; it marks the task
			// cancelled so that onCancelled runs instead of onPostExecute.
			boolean isCancel = asyncTask.cancel(false);
			LogUtils.d(TAG, "task取消>>>>>>>" + isCancel);// true取消成功，false取消失败
		}

		// 关闭加载对话框
		if (activity != null && !activity.isFinishing() && mLoadingDialog != null
				&& mLoadingDialog.isShowing()) {
			// Dismissing is skipped for a finishing activity, whose window may already be going
			// away.
			mLoadingDialog.dismiss();
		}
	}

	/**  打开登录对话框  **/
	private static void openLoginDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("您的账号在别处登录，请重新登录");
		// Not cancelable, so Back cannot close it and the button is the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Calls popAllActivity on the app's own ActivityManager before starting
				// LoginActivity and finishing the current activity.
				ActivityManager.getScreenManager().popAllActivity();
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		// The dialog is only shown while the activity is not finishing, since showing it on a
		// finishing activity's window can fail.
		if(activity != null && !activity.isFinishing()){
			builder.show();
		}
	}
}
