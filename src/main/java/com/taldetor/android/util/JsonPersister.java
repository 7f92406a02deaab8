/*
 * Stores JSON objects and arrays as their text under a key in one private preferences file, and
 * parses that text back on read. A key must be read with the kind it was written as, since text of
 * the other kind makes the parse throw JSONException.
 */
package com.taldetor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps JSON values by key in the app's shared preferences; a null value removes the key.
 */
public class JsonPersister {
    private static final String PREFS_NAME = "si_json_persister";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null)
            editor.remove(key);
        else
            editor.putString(key, value.toString());
        // commit writes before returning, so a get called right after sees the change.
        editor.commit();
    }

    public void putJsonObjForKey(Context context, String key, JSONObject value) {
        put(context, key, value);
    }

    public void putJsonArrayForKey(Context context, String key, JSONArray value) {
        put(context, key, value);
    }

    public JSONObject getJsonObjForKey(Context context, String key, JSONObject defaultValue) throws JSONException {
        String value = prefs(context).getString(key, null);
        // A missing key gives defaultValue, which may be null; only stored text is parsed.
        return value == null ? defaultValue : new JSONObject(value);
    }

    public JSONArray getJsonArrayForKey(Context context, String key, JSONArray defaultValue) throws JSONException {
        String value = prefs(context).getString(key, null);
        return value == null ? defaultValue : new JSONArray(value);
    }
}
