/*
 * Builds Parent objects from a JSON reply shaped like the one BabyBeanList reads. The first array
 * element holds "counts", and the entries sit under the keys "0" to counts-1.
 */
package cc.ixvaVia.childTeacher.bean;

import android.util.Log;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ParentBeanList {
	public static ArrayList<Parent> parseJson(String result) {
		ArrayList<Parent> mParentBeanList = new ArrayList<Parent>();
		Object obj = JSONValue.parse(result);
		JSONArray array = (JSONArray) obj;
		Log.i("", array.get(0).toString());
		JSONObject obj2 = (JSONObject) array.get(0);
		if (obj2 != null) {
			int cnt = 0;
			try {
				// Unlike BabyBeanList, a missing or unparsable counts is only printed: cnt stays 0
				// and the method returns an empty list rather than null.
				cnt = Integer.parseInt(obj2.get("counts").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < cnt; i++) {
				JSONObject jobj = (JSONObject) obj2.get("" + i);
				if (jobj != null) {
					Parent parent = new Parent();
					// Each field is cast to String, so a JSON number in that position (which
					// json-simple parses as Long) throws ClassCastException.
					String parid = (String) jobj.get("parid");
					if (parid != null) {
						parent.setParid(parid);
					}
					String footing = (String) jobj.get("footing");
					String phone = (String) jobj.get("phone");
					if (phone != null) {
						parent.setPhone(phone);
					}
					String name = (String) jobj.get("name");
					if (name != null) {
						parent.setName(name);
					}
					Log.i("", "得到家长  " + i + " :" + parent);
					mParentBeanList.add(parent);
				}
			}
			return mParentBeanList;
		} else {
			return null;
		}
	}
}
