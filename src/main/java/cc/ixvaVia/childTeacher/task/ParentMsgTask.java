/*
 * Replies to every unanswered parent message off the main thread, one POST per message, and
 * collects each outcome in results in list order. doInBackground only fills results and picks the
 * code. onPostExecute then runs on the main thread, marks each tried message and sends the code to
 * the handler, so the beans are changed only on that thread.
 */
package cc.ixvaVia.childTeacher.task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import cc.ixvaVia.childTeacher.bean.ParentMessageBean;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.constant.URLs;

/**
 * 回复全部家长留言：逐条回复尚未回复（workshop 不是 "1"）的留言，并把结果（"1" 或 "-1"）记到留言上。
 * 结束后给 handler 发送：1 全部成功，-1 有失败，2 没有需要回复的留言
 */
public class ParentMsgTask extends AsyncTask<Void, Void, Integer> {

	private Activity activity;
	private Handler handler;
	private List<ParentMessageBean> data;
	/**
	 * Keyed by message, in the order tried; false marks a failed reply.
	 */
	private Map<ParentMessageBean, Boolean> results = new LinkedHashMap<ParentMessageBean, Boolean>();

	public ParentMsgTask(Activity activity, Handler handler, List<ParentMessageBean> data) {
		this.activity = activity;
		this.handler = handler;
		// Copied so changes to the caller's list during the task do not affect the loop.
		this.data = new ArrayList<ParentMessageBean>(data);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		for (ParentMessageBean bean : data) {
			if (!"1".equals(bean.getWorkshop())) {
				results.put(bean, reply(bean));
			}
		}
		if (results.isEmpty()) {
			return 2;
		}
		// For example, three replies with one failure give -1, and all three succeeding give 1.
		return results.containsValue(false) ? -1 : 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		for (Map.Entry<ParentMessageBean, Boolean> entry : results.entrySet()) {
			entry.getKey().setWorkshop(entry.getValue() ? "1" : "-1");
		}
		handler.sendEmptyMessage(result);
		super.onPostExecute(result);
	}

	/** 回复一条留言：POST token 与 id，responseStatus 为 1001 即成功 */
	private boolean reply(ParentMessageBean bean) {
		HttpPost httppost = new HttpPost(URLs.replyMessageUrl);
		HttpClient httpClient = new DefaultHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This line runs before the try, so Constants.teacher must already be set.
		params.add(new BasicNameValuePair("token", Constants.teacher.getToken()));
		params.add(new BasicNameValuePair("id", bean.getId()));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			// Waits up to 10 s to connect and 60 s for data.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			String json = EntityUtils.toString(response.getEntity());
			// 与单条回复相同：取第一个 ':' 与最后一个 '}' 之间的对象
			json = json.substring(json.indexOf(":") + 1, json.lastIndexOf("}"));
			// For example, {"data":{"responseStatus":1001}} leaves {"responseStatus":1001}; an
			// array left in that slot counts as a failure.
			if (json.startsWith("[") && json.endsWith("]")) {
				return false;
			}
			JSONObject returnObjData = (JSONObject) JSONValue.parse(json);
			// Adding "" makes a number and a string 1001 compare alike, and a missing key gives
			// "null", which fails.
			return (returnObjData.get("responseStatus") + "").equals("1001");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Each call makes its own client, so its connections are closed here after every
			// reply.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
