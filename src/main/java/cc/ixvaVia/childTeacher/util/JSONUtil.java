/*
 * Parses server replies whose data array's first object carries responseStatus, counts and entries
 * keyed "0", "1", and so on, turning them into bean lists with Gson. When that shape throws a
 * JSONException, both methods reread data as a single object to detect error replies. A status of
 * 1002 with a 标识错误 message opens LoginActivity with a tokenFail flag and finishes the calling
 * activity. A 没有数据 message makes the result null.
 */
package cc.ixvaVia.childTeacher.util;

import android.app.Activity;
import android.content.Intent;

import cc.ixvaVia.childTeacher.bean.BabyDynamic;
import cc.ixvaVia.childTeacher.bean.ParentMessageBean;
import cc.ixvaVia.childTeacher.ui.LoginActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON数据
 * 
 */
public class JSONUtil {
	/**
	 * Shared static holding the entry count of the last 1001 reply parsed by parserBabyDynamic;
	 * getMessageHistoryData uses its own local instead.
	 */
	private static int counts;

	// 处理宝宝动态数据接口

	public static List<BabyDynamic> parserBabyDynamic(Activity activity,
			String path) {
		BabyDynamic babyDynamic;
		// Returns an empty list for empty input, for a status other than 1001 or for a
		// non-positive count. Returns null for the 没有数据 reply. If a JSONException stops the loop
		// part way, the entries already added are returned.
		List<BabyDynamic> babyDynamics = new ArrayList<BabyDynamic>();

		if (!StringUtils.isEmpty(path)) {
			try {
				// 获取数组对象
				JSONArray jsonArray = new JSONObject(path)
						.getJSONArray("data");
				// 获取第一个对象
				JSONObject jSub0 = jsonArray.getJSONObject(0);
				/**
				 * 取出结果集
				 */
				int responseStatus = jSub0.getInt("responseStatus");
				if (responseStatus == 1001) {
					/**
					 * 取出结果集
					 */
					counts = jSub0.getInt("counts");
					/**
					 * 取出第个大于0的对象的Json串
					 */
					if (counts > 0) {
						String tempStr;
						Gson gson = new Gson();
						for (int i = 0; i < counts; i++) {
							// Entries sit under the string keys "0" to counts-1 of the same
							// object, and each is read back as text and handed to Gson. For
							// example, counts 2 reads keys "0" and "1".
							tempStr = jSub0.getString(i + "");
							babyDynamic = gson.fromJson(tempStr, BabyDynamic.class);
							babyDynamics.add(babyDynamic);

						}
					

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Fallback for replies whose data is an object rather than an array. The activity
				// is used only on the token-error branch, so it must be non-null there.
				try {
					JSONObject jsonObject = new JSONObject(path)
							.getJSONObject("data");
					int responseStatus = jsonObject.getInt("responseStatus");
					String msg = jsonObject.getString("responseMsg");
					if (responseStatus == 1002) {
						/**
						 * Access token is fail.
						 */
						if (msg.startsWith("标识错误")) {

							Intent intent = new Intent(activity,
									LoginActivity.class);
							intent.putExtra("tokenFail", true);
							activity.startActivity(intent);
							activity.finish();

							System.out.println("关闭Activity");
						}
						if (msg.startsWith("没有数据")) {
							babyDynamics = null;
						}

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return babyDynamics;
	}
	
	
	/**
	 * 获取家长留言历史信息
	 * @param path
	 * @return
	 */
	public static List<ParentMessageBean> getMessageHistoryData(Activity activity,
			String path) {
		ParentMessageBean parentMessageBean;
		// Follows the same flow as parserBabyDynamic for ParentMessageBean entries. This includes
		// the login redirect on a token error, the null result for 没有数据 and the partial list when
		// parsing stops part way.
		List<ParentMessageBean> parentMessageBeans = new ArrayList<ParentMessageBean>();
		if (!StringUtils.isEmpty(path)) {
			try {
				// 获取数组对象
				JSONArray jsonArray = new JSONObject(path)
						.getJSONArray("data");
				// 获取第一个对象
				JSONObject jSub0 = jsonArray.getJSONObject(0);
				/**
				 * 取出结果集
				 */
				int responseStatus = jSub0.getInt("responseStatus");
				
				if (responseStatus == 1001) {
					/**
					 * 取出结果集
					 */
					int counts = jSub0.getInt("counts");
					/**
					 * 取出第个大于0的对象的Json串
					 */
					if (counts > 0) {
						String tempStr;
						Gson gson = new Gson();
						for (int i = 0; i < counts; i++) {
							tempStr = jSub0.getString(i + "");
							parentMessageBean = gson.fromJson(tempStr, ParentMessageBean.class);
							parentMessageBeans.add(parentMessageBean);

						}
					

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				try {
					JSONObject jsonObject = new JSONObject(path)
							.getJSONObject("data");
					int responseStatus = jsonObject.getInt("responseStatus");
					String msg = jsonObject.getString("responseMsg");
					if (responseStatus == 1002) {
						/**
						 * Access token is fail.
						 */
						if (msg.startsWith("标识错误")) {

							Intent intent = new Intent(activity,
									LoginActivity.class);
							intent.putExtra("tokenFail", true);
							activity.startActivity(intent);
							activity.finish();
						}
						if (msg.startsWith("没有数据")) {
							
							parentMessageBeans = null;
						}

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return parentMessageBeans;
	}
	

}
