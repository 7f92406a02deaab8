package com.taldetor.android.api.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A server answer: the status the controllers read and the body (the "data" part of the answer)
 * as text, parsed on demand as a JSON object or array.
 */
public class Response {
    private final String data;
    private final int responseCode;
    private JSONObject jsonObject;

    /**
     * As ServerThread builds it from what the HttpProcessor received.
     */
    public Response(Object headers, String data, int dataLength, Integer statusCode) {
        this.data = data;
        this.responseCode = statusCode == null ? 0 : statusCode;
    }

    /**
     * Wraps an already parsed JSON object with the given status code.
     */
    public Response(JSONObject json, Object headers, int statusCode, int dataLength) {
        this(headers, json == null ? null : json.toString(), dataLength, statusCode);
        this.jsonObject = json;
    }

    public int getResponseCode() {
        return responseCode;
    }

    private Object parse() throws JSONException {
        if (data == null) {
            return null;
        }
        return new JSONTokener(data).nextValue();
    }

    public boolean isResponseJsonArray() throws JSONException {
        return parse() instanceof JSONArray;
    }

    public JSONObject getResponseAsJsonObject() throws JSONException {
        if (jsonObject == null) {
            Object value = parse();
            if (!(value instanceof JSONObject)) {
                throw new JSONException("Response is not a JSON object: " + data);
            }
            jsonObject = (JSONObject) value;
        }
        return jsonObject;
    }

    public JSONArray getResponseAsJsonArray() throws JSONException {
        Object value = parse();
        if (!(value instanceof JSONArray)) {
            throw new JSONException("Response is not a JSON array: " + data);
        }
        return (JSONArray) value;
    }

    @Override
    public String toString() {
        return "Response[" + responseCode + "] " + data;
    }
}
