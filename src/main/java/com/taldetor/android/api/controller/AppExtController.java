/*
 * Pulls app extension data from the server without authentication and hands it to a new
 * SessionManager for parsing. pullAppExtData marks the device state UNKNOWN when the session has
 * failed, then executes a GET whose path holds the app uid and whose body carries the device id
 * and app uid. On a 200 or 201 reply that contains an app_ext object, the whole response is passed
 * to readExtData. An inner observer class defines failure and success handling. Both handlers
 * check that the session is authenticating; failure sets the FAILED state, and success copies the
 * device id onto the session user.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.Device;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class gets the app ext data from the server.
 */
public class AppExtController extends RequestController {

	private static final String LOG_TAG = AppExtController.class.getSimpleName();
	// Enabled assertions checking
	private boolean assertionEnabled = Taldetor.isAssertionEnabled();

	/**
	 * Binds to the global session; the package-private constructor takes an explicit session
	 * instead.
	 */
	public AppExtController(RequestControllerObserver observer) {
		super(Taldetor.getSession(), observer);
	}

	AppExtController(Taldetor session, RequestControllerObserver observer) {
		super(session, observer);
	}
	
	@Override
	boolean needAuthentication() {
		return false;
	}
	
	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception{
		getSession();
		int responseCode = response.getResponseCode();
		JSONObject responseData = response.getResponseAsJsonObject();
		JSONObject appExtJson = responseData.optJSONObject("app_ext");

		if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
			if (appExtJson != null){
				// The full response object is passed on, not just the app_ext part, and a fresh
				// SessionManager is created for each reply.
				SessionManager sessionManager = new SessionManager();
				sessionManager.readExtData(responseData);
			}
		}
		return true;
	}

	/**
	 * Method for sending request to the server and get app ext data.
	 */
	public void pullAppExtData() {
		Taldetor session = getSession();
		Device device = session.getDevice();
		// A FAILED session puts the device back to UNKNOWN before the request is built.
		if (session.getState() == Taldetor.State.FAILED){
			device.setState(Device.State.UNKNOWN);
		}
		
		AppExtRequest appExtRequest = new AppExtRequest(getRequestCompletionCallback(), getSession().getApp(), device);
		// Unlike the other controllers here, no reset call precedes execute.
		execute(appExtRequest);
	}

	// Requests

	/**
	 * App Ext Request implements the request to the server for getting the app
	 * ext data.
	 */
	private static class AppExtRequest extends Request {
		private final Device rDevice;
		private final App rApp;

		@Override
		public String getAction() {
			return String.format("/service/app/%s/ext", rApp.getUid());
		}

		@Override
		public JSONObject getData() {
			JSONObject obj = new JSONObject();
			JSONObject userObj = new JSONObject();
			try {
				// The user object carries only the device id rather than full user JSON.
				userObj.put("device_id", rDevice.getDeviceId());
				obj.put("user", userObj);
				obj.put("app_uid", rApp.getUid());
				
			} catch (JSONException e) {
				throw new IllegalStateException("Invalid device data");
			}
			return obj;
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.GET;
		}

		public AppExtRequest(RequestCompletionCallback completion, App app, Device device) {
			super(completion);
			rApp = app;
			rDevice = device;
		}
	}
	
	private final class AppExtRequestControllerObserver implements RequestControllerObserver {
		final AppExtController appExtController = AppExtController.this;

		@Override
		public void requestControllerDidFail(RequestController requester, Exception e) {
			L.d(LOG_TAG, "requestControllerDidFail", e.getMessage());
			Taldetor session = appExtController.getSession();
			// With assertions enabled, a callback arriving outside the AUTHENTICATING state throws
			// AssertionError before any state changes.
			if (assertionEnabled && session.getState() != Taldetor.State.AUTHENTICATING)
			{
				// Device status validation
				throw new AssertionError();
			}
			// The session is marked FAILED before the controller's own failure handling runs; the
			// stored exception is then cleared with null.
			session.setState(Taldetor.State.FAILED);
			appExtController.onRequestFailed(e);
			
			AppExtController.setException(appExtController, null);
		}

		@Override
		public void requestControllerDidReceiveResponse(RequestController requester) {
			L.d(LOG_TAG, "requestControllerDidReceiveResponse");
			Taldetor session = appExtController.getSession();
			if (assertionEnabled && session.getState() != Taldetor.State.AUTHENTICATING)
			{
				// Device status validation
				throw new AssertionError();
			}
			// Copies the device id to the session user. A null id throws IllegalStateException, so
			// the clearing call below is skipped.
			if (session.getDevice().getDeviceId() != null ){
				session.getUser().setDeviceId(session.getDevice().getDeviceId());
			}else 
				throw new IllegalStateException();
			AppExtController.setException(appExtController, null);
		}
	}

}
