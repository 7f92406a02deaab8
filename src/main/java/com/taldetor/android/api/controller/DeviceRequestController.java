package com.taldetor.android.api.controller;

import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.Response;

/**
 * Stands for the device while the session authenticates: it sends nothing itself, the session
 * request carries the device, and invokeDidReceiveResponse reports it known to its observer.
 */
public class DeviceRequestController extends RequestController {

	DeviceRequestController(Taldetor session, RequestControllerObserver observer) {
		super(session, observer);
	}

	@Override
	boolean needAuthentication() {
		return false;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception {
		return true;
	}
}
