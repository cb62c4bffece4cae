/*
 * Converts data-wrapped server replies into beans with fastjson, in three layouts. The first is
 * numbered entries under the first data element. The second is data as a plain array, and the
 * third is the first data element as one object. Each method catches every exception, prints it
 * and returns whatever result was built, often null.
 */
package cc.ixvaVia.childTeacher.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonCore {
	private static final String TAG = "<JsonCore>";

	/**
	 * 通过Fastjson将Json数据转换为表bean对象
	 * 
	 * @param json
	 *            返回的json数据(字符串)
	 * @param clazz
	 *            表bean的类的class
	 * @return 返回List<表bean.class>
	 */
	public static <T> List<T> parseData(String json, Class<T> clazz) {
		// Returns null when counts is 0 or the wrapper cannot be read, and an empty list for a
		// negative count. If an entry fails midway, it returns the list built so far.
		List<T> tempList = null;
		try {
			// 获取数组对象
			JSONObject jSub0 = new JSONObject(json).getJSONArray("data").getJSONObject(0);
			// 获取数据表个数
			int counts = jSub0.getInt("counts");
			LogUtils.d(TAG, "counts=====>" + counts);
			/**
			 * 取出个大于0的对象的Json串
			 */
			if (counts == 0) {
				return null;
			}
			tempList = new ArrayList<T>();
			for (int i = 0; i < counts; i++) {
				String beanStr = jSub0.getString(i + "");
				T bean = JSON.parseObject(beanStr, clazz);
				tempList.add(bean);
			}
		} catch (Exception e) {
			Log.e("aaaaaaaaaaaaaa", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		return tempList;
	}

	public static <T> List<T> parseDataToList(String json, Class<T> clazz) {
		List<T> list = null;
		try {
			// 取出data字段的数组串
			JSONObject jSub0 = new JSONObject(json);
			// getString yields the raw text of data, which fastjson parses as an array of clazz;
			// any failure leaves the result null.
			String jsonArr = jSub0.getString("data");
			list = JSON.parseArray(jsonArr, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static <T> T parseDataToObject(String json, Class<T> clazz) {
		T object = null;
		try {
			// 取出data数组的第一个元素
			String jsonArr = new JSONObject(json).getJSONArray("data").getString(0);
			object = JSON.parseObject(jsonArr, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
