/*
 * Fetches one named app-market catalog as a JSON array and caches it both on the controller and in
 * the session map, keyed by catalog name. fetchAppMarketCatalog builds a GET for the catalog path
 * with empty data and ext, resets the controller and executes the request. onRequestCompleted
 * keeps the array only for a 200 or 201 reply that has an app-market-catalog key.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppMarketCatalogRequestController extends RequestController {

	private static final String LOG_TAG = AppMarketCatalogRequestController.class.getSimpleName();
	/**
	 * Starts as an empty array, so getAppMarketCatalog returns non-null before any fetch; a
	 * non-matching reply leaves the previous array in place.
	 */
	JSONArray appMarketCatalog = new JSONArray();
	public AppMarketCatalogRequestController(Taldetor session, RequestControllerObserver observer) {
		super(session, observer);
	}

	@Override
	boolean needAuthentication() {
		return false;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception {
		L.d(LOG_TAG, "onRequestCompleted() - req:", request, " res:", response);
		getSession();
		int responseCode = response.getResponseCode();
		JSONObject responseData = response.getResponseAsJsonObject();
		JSONArray responseAppMarketCatalog = responseData.optJSONArray("app-market-catalog");
		if ((responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) && responseAppMarketCatalog != null) {
			appMarketCatalog = responseAppMarketCatalog;
			// The cast holds because fetchAppMarketCatalog is the only code that builds requests
			// for this controller. The write goes to the global session rather than the
			// controller's, and a second fetch of the same name replaces the cached array.
			Taldetor.getSession().getSessionMap().put(((AppMarketCatalogRequest)request).getMarketCatalog(), responseAppMarketCatalog); 	
		}
		return true;

	}

	public void fetchAppMarketCatalog(String marketCatalog) {
		AppMarketCatalogRequest appMarketCatalogRequest = new AppMarketCatalogRequest(getRequestCompletionCallback(), marketCatalog);
		reset();
		execute(appMarketCatalogRequest);
	}
	
	public JSONArray getAppMarketCatalog(){
		return appMarketCatalog;
	}

	// Requests
	private static class AppMarketCatalogRequest extends Request {

		private String marketCatalog;

		@Override
		public String getAction() {
			// The catalog name is inserted into the path as given; for example, games gives
			// /service/app-market/games.
			return String.format("/service/app-market/%s", marketCatalog);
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
		
		public String getMarketCatalog(){
			return marketCatalog;
		}

		public AppMarketCatalogRequest(RequestCompletionCallback completion, String pMarketCatalog) {
			super(completion);
			marketCatalog = pMarketCatalog;
		}
	}

}
