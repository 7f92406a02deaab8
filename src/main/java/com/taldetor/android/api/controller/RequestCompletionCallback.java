/*
 * Contract for being handed a request and told when it completes.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.api.service.Request;

public interface RequestCompletionCallback {
	public void onRequestCompleted(Request req);
	public void setRequest(Request req);
}
