/*
 * Uses org.json. getResultMap flattens one object into a map, getResultList turns an array of
 * objects, or a single object, into a list of such maps, and list reads the data entry of a reply
 * that has already been parsed.
 */
package com.altavik.app.banyuereading.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 服务器返回数据解析
 * 每个值都以文本保存：嵌套的对象保存为它的 JSON 文本，列表保存为 JSONArray（其文本同样可再交给 getResultMap / getResultList），
 * JSON 的 null 保存为 null；不是 JSON 的文本得到空的 Map / List。
 */
public class JSON {

    /**
     * 解析一个返回结果 {"code":..,"message":..,"data":..}
     */
    public static HashMap<String, Object> getResultMap(String result) {
        HashMap<String, Object> map = new HashMap<>();
        Object value = parse(result);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object item = object.opt(key);
                // Scalars become their text, so 7 gives "7" and true gives "true". Keys that the
                // reply does not contain are simply absent from the map.
                map.put(key, item == JSONObject.NULL ? null : item instanceof JSONArray ? item : String.valueOf(item));
            }
        }
        return map;
    }

    public static HashMap<String, Object> getRestMapData(String result) {
        return getResultMap(result);
    }

    /**
     * 解析一个列表（一条记录也当作只有一项的列表）
     */
    public static List<HashMap<String, Object>> getResultList(String result) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        Object value = parse(result);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (array.opt(i) instanceof JSONObject) {
                    // Array elements that are not objects, such as numbers or nested arrays, are
                    // dropped.
                    list.add(getResultMap(array.opt(i).toString()));
                }
            }
        } else if (value instanceof JSONObject) {
            list.add(getResultMap(result));
        }
        return list;
    }

    /**
     * 返回结果中 data 的记录列表
     */
    public static List<HashMap<String, Object>> list(HashMap<String, Object> map) {
        // For {"data":[{"id":7}]}, the stored JSONArray prints as its JSON text and yields one map
        // with id "7". With no data entry the text is "null", which parses to JSON null and gives
        // an empty list.
        return getResultList(String.valueOf(map.get("data")));
    }

    private static Object parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Any parse failure returns null, which both callers treat as non-JSON text and answer
            // with an empty result.
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }
}
