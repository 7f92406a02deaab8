/*
 * Implements the controller observer by logging a debug line for each failure or received response
 * and ignoring the controller and exception arguments.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;

public class DummyRequestControllerObserver implements RequestControllerObserver {

	public final static String LOG_TAG = DummyRequestControllerObserver.class.getSimpleName();


	@Override
	public void requestControllerDidFail(RequestController controller, Exception exception) {
		L.d(LOG_TAG, ":requestControllerDidFail()");
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestController controller) {
		L.d(LOG_TAG, ":requestControllerDidReceiveResponse()");
	}

}
