/*
 * Static helpers that parse a JSON response whose payload sits under a top-level data key.
 * org.json first isolates the data value, or one named field inside a data object, as text, and
 * fastjson then maps that text to clazz as a list or a single object. The plain variants catch
 * every exception, print it and return null. The WithException variants let org.json's
 * JSONException propagate to the caller.
 */
package cc.ixvaVia.childTeacher.help;

import cc.ixvaVia.childTeacher.util.StringUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {


    /**
     * 解析集合
     *
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> parseDataToList(String json,Class<T> clazz){
        // The result is null on any failure; for example, {"code":0} has no data key, so getString
        // throws and null is returned.
        List<T> tempList = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            //取DATA数据
            String dataNameStr = jsonObject.getString("data");
            tempList = JSON.parseArray(dataNameStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempList;
    }

    /**
     * 解析集合
     *
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> parseDataToListWithException(String json,Class<T> clazz) throws JSONException {
        // A missing data key throws JSONException here instead of returning null.
        JSONObject jsonObject = new JSONObject(json);
        //取DATA数据
        String dataNameStr = jsonObject.getString("data");
        return JSON.parseArray(dataNameStr, clazz);
    }

    /**
     * 解析集合
     * @param json
     * @param keyName
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> parseDataToList(String json,String keyName,Class<T> clazz){
        List<T> tempList = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            //取DATA数据
            JSONObject dataObj = jsonObject.getJSONObject("data");
            if (dataObj != null){
                //取DATA--->keyname数据
                String dataNameStr = dataObj.getString(keyName);
                // When StringUtils.isEmpty reports the field empty, the result stays null rather
                // than becoming an empty list.
                if (!StringUtils.isEmpty(dataNameStr)){
                    tempList = JSON.parseArray(dataNameStr, clazz);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempList;
    }

    /**
     * 根据Name解析数据对象
     */
    public static <T> T parseDataToObject(String json, String keyName, Class<T> clazz) {
        // The object is read from data's keyName field. The result is null when that field is
        // empty or when any step throws.
        T t = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            //取DATA数据
            JSONObject dataObj = jsonObject.getJSONObject("data");
            if (dataObj != null) {
                //判断是否为空
                String dataNameStr = dataObj.getString(keyName);
                if (!StringUtils.isEmpty(dataNameStr)) {
                    t = JSON.parseObject(dataNameStr, clazz);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * The whole data value is mapped to clazz, and the result is null on any exception.
     */
    public static <T> T parseDataToObject(String json,Class<T> clazz){
        T t=null;
        try {

            JSONObject jsonObject = new JSONObject(json);
            //取DATA数据
            String dataNameStr = jsonObject.getString("data");
            t = JSON.parseObject(dataNameStr, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Only org.json's JSONException is declared; the outer parse and a missing data key throw it.
     */
    public static <T> T parseDataToObjectWithException(String json,Class<T> clazz) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        //取DATA数据
        String dataNameStr = jsonObject.getString("data");
        return JSON.parseObject(dataNameStr, clazz);
    }

}
