package com.taldetor.android.net;

import org.json.JSONObject;

/**
 * Receives the outcome of an asynchronous JSON request (NetUtils.getToJsonAsync).
 */
public interface RequestObserver {

	void onSuccess(JSONObject json);

	void onError(JSONObject json, Exception e);
}
