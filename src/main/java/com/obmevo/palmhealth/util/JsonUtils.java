package com.obmevo.palmhealth.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /** The text parsed as a JSON object; null when it is null or not a JSON object. */
    public static JSONObject from(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
