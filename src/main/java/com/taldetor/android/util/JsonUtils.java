/*
 * Copies the top-level entries of a JSON object into a map, and a map's entries into a new JSON
 * object. Nested objects and arrays are kept as they are, not converted.
 */
package com.taldetor.android.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between a flat JSON object and a map.
 */
public class JsonUtils {
    public static HashMap<String, Object> toMapWithThrows(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    public static JSONObject toJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // String.valueOf turns a null key into "null", and two keys with the same text leave
            // only the later one.
            json.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return json;
    }
}
