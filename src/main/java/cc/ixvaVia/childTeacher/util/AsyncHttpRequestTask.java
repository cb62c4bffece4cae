package cc.ixvaVia.childTeacher.util;

import java.util.ArrayList;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cc.ixvaVia.childTeacher.task.BaseTask;

/**
 * 发送一个表单请求，把回复解析成 JSONObject 交给回调；网络或解析失败时回调得到 null
 */
public class AsyncHttpRequestTask extends BaseTask<Map<String, String>, Void, JSONObject> {

	private static final String TAG = "AsyncHttpRequestTask";

	public interface PostExecute {
		void onPreExecute();

		void onPostExecute(JSONObject result);
	}

	private String url;
	private int requestCode;
	private PostExecute callback;

	/** method is not read: the request is always a form POST */
	public AsyncHttpRequestTask(int method, String url, int requestCode, PostExecute callback) {
		this.url = url;
		this.requestCode = requestCode;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		callback.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Map<String, String>... params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null && params.length > 0 && params[0] != null) {
			for (Map.Entry<String, String> entry : params[0].entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, NetUtils.REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, NetUtils.SO_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				LogUtils.e(TAG, "request " + requestCode + " status " + response.getStatusLine().getStatusCode());
				return null;
			}
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			LogUtils.d(TAG, "request " + requestCode + " response----->" + body);
			return JSON.parseObject(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		callback.onPostExecute(result);
	}
}
