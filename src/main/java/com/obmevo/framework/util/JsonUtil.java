package com.obmevo.framework.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * The map as a JSON object string; nested maps and lists become nested JSON.
     */
    public static String getJsonString(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /**
     * The top-level members of a JSON object as strings (nested objects and arrays as their JSON
     * text, JSON null as ""). Null or invalid JSON gives an empty map.
     */
    public static Map<String, String> getMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                map.put(key, value == JSONObject.NULL ? "" : value.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
