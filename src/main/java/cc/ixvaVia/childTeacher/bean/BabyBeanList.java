/*
 * Turns a JSON reply into BabyBean objects. The first array element is an object whose "counts"
 * gives how many entries follow under the keys "0", "1" and so on up to counts-1. The id, thumb,
 * title, userid and parid strings of each entry are copied onto a new bean.
 */
package cc.ixvaVia.childTeacher.bean;

import android.util.Log;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class BabyBeanList {
	public static ArrayList<BabyBean> parseJson(String result){
		ArrayList<BabyBean> mBabyBeanList=new ArrayList<BabyBean>();
		Object obj = JSONValue.parse(result);
		JSONArray array = (JSONArray) obj;
		JSONObject obj2=(JSONObject) array.get(0);
		Log.i("PARSE-START", result);
		if(obj2!=null){
			int cnt=0;
			try {
				// counts may be a JSON number or a string, since it goes through toString. A
				// missing or non-numeric value lands in the catch and the method returns null,
				// while zero or a negative count returns an empty list.
				cnt=Integer.parseInt(obj2.get("counts").toString());
				if(cnt<=0)
					return mBabyBeanList;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			for(int i=0;i<cnt;i++){
				JSONObject jobj=(JSONObject)obj2.get(""+i);
				// Missing indexes are skipped, so the list can be shorter than counts.
				if(jobj!=null){
					BabyBean babyBean=new BabyBean();
					String id=(String)jobj.get("id");
					if(id!=null){
						babyBean.setId(id);
					}
					String thumb=(String)jobj.get("thumb");
					if(thumb!=null){
						babyBean.setThumb(thumb);
					}
					String name =(String)jobj.get("title");
					if(name!=null){
						babyBean.setName(name);
					}
					String userid=(String)jobj.get("userid");
					if(userid!=null){
						babyBean.setUserId(userid);
					}
					String parid=(String)jobj.get("parid");
					if(parid!=null){
						babyBean.setParid(parid);
					}
					Log.i("", "第 "+i+"个 babyBean===="+babyBean);
					
					mBabyBeanList.add(babyBean);
				}
			}
			return mBabyBeanList;
		}else{
			return null;
		}
	}
}
