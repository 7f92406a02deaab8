/*
 * Loads the app market list and installs it on the session, without authentication. fetchAppMarket
 * resets the controller and executes a GET with empty data and ext. On a 200 or 201 reply carrying
 * an app_market array, onRequestCompleted wraps the array in an AppMarket and stores it with
 * setAppMarket. Any other reply leaves the session's market unchanged.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.AppMarket;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppMarketRequestController extends RequestController {

	private static final String LOG_TAG = AppMarketRequestController.class.getSimpleName();

	public AppMarketRequestController(Taldetor session, RequestControllerObserver observer) {
		super(session, observer);
	}

	@Override
	boolean needAuthentication() {
		return false;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception {
		L.d(LOG_TAG, "onRequestCompleted() - req:", request, " res:", response);
		// Uses the controller's own session, so the market goes to whichever session was passed to
		// the constructor.
		Taldetor session = getSession();
		int responseCode = response.getResponseCode();
		JSONObject responseData = response.getResponseAsJsonObject();
		JSONArray responseAppMarket = responseData.optJSONArray("app_market");

		if ((responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) && responseAppMarket != null) {
			AppMarket appMarket = new AppMarket(responseAppMarket);
			session.setAppMarket(appMarket);
		}
		// Returns true whatever the status, so a missing array is not signalled from here.
		return true;

	}

	public void fetchAppMarket() {
		// The request has no parameters; only the completion callback ties it to this controller.
		AppMarketRequest appMarketRequest = new AppMarketRequest(getRequestCompletionCallback());
		reset();
		execute(appMarketRequest);
	}

	// Requests
	private static class AppMarketRequest extends Request {

		@Override
		public String getAction() {
			return String.format("/service/app-market");
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.GET;
		}

		@Override
		public JSONObject getData() {
			return new JSONObject();
		}

		@Override
		public JSONObject getExt() {
			return new JSONObject();
		}

		public AppMarketRequest(RequestCompletionCallback completion) {
			super(completion);
		}
	}

}
