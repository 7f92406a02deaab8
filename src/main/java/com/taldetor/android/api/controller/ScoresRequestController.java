/*
 * Fetches the score list for the session's app, filtered by mode, level and app context, with a
 * GET request, and keeps the parsed scores. fetchScores gathers the current user and game, resets
 * the controller and executes a ScoresRequest. onRequestCompleted then replaces the stored list
 * when the reply is a JSON object carrying a scores array. Callers read the outcome through
 * getScores once the response has been handled.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.Score;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoresRequestController extends RequestController {
	private static final String LOG_TAG = ScoresRequestController.class.getSimpleName();	

	User user = null;
	/**
	 * Never null; it is filled in place rather than reassigned, so a reference taken from
	 * getScores keeps seeing later results.
	 */
	private ArrayList<Score> scores = new ArrayList<Score>();	
	private String appContext = "";	
	
	public ScoresRequestController(Taldetor taldetorSession, RequestControllerObserver observer) {
		super(taldetorSession, observer);
	}
	
	// implementation ------------------------------------------------------------------------------
	@Override
    boolean needAuthentication() {
        return true;
    }

    @Override
	boolean onRequestCompleted(Request request, Response response) throws Exception {
		L.d(LOG_TAG, "onRequestCompleted() - req:", request, " res:", response);		
						
		// A top-level JSON array is only logged and leaves scores untouched; only an object reply
		// can change the list.
		if (response.isResponseJsonArray()) {
            L.d(LOG_TAG, "responseArray:", response.getResponseAsJsonArray().toString(2));
        } else {
            L.d(LOG_TAG, "responseObject:", response.getResponseAsJsonObject().toString(2));                     
            
            JSONObject json = response.getResponseAsJsonObject();
            // An object without a scores key also keeps the previous list; with the key, the list
            // is cleared first so entries do not pile up across fetches.
            if (json.has("scores")) {
                JSONArray jsonarr = json.getJSONArray("scores");
                scores.clear();
                // Each element must be an object; otherwise getJSONObject throws JSONException,
                // which leaves the list partly filled and escapes through the throws clause.
                for (int i = 0; i < jsonarr.length(); i++) {
                    scores.add(new Score(jsonarr.getJSONObject(i)));
                }
            }                   
        }
		return true;
	}
	
	// accessors -----------------------------------------------------------------------------------
	public User getUser() {
		// Falls back to the session user once and throws if there is none, so fetchScores fails
		// before building a request.
		if (user == null) {
			user = super.getSessionUser();	
			if (user == null) {
				throw new IllegalStateException("No session user assigned");
			}
		}
		
		return user;
	}	
	
	/**
	 * Returns the live list, not a copy, so changes by the caller alter controller state.
	 */
	public ArrayList<Score> getScores() {
	    return scores;
	}
	
	public void setAppContext(String appContext) {
        this.appContext = appContext;
    }
	
	public String getAppContext() {
		return appContext;
	}
	   

	// operations ----------------------------------------------------------------------------------		
	public void fetchScores(int appMode, int appLevel) {
		User user = this.getUser();
		App game = this.getGame();
		ScoresRequest request = new ScoresRequest(this.getRequestCompletionCallback(), game, user, appMode, appLevel, getAppContext());
		// This class does not override reset, so nothing here empties scores before the new
		// request runs.
		this.reset();
		this.execute(request);
	}
		
	// requests ------------------------------------------------------------------------------------
	private static class ScoresRequest extends Request {
		protected User rUser;
		protected App rApp;
		protected int rAppMode;
		protected int rAppLevel;
		protected String rAppContext;
		
		@Override
		public String getAction() {
			// Only the app uid goes in the path; mode, level and context travel in getData.
			return String.format("/service/scores/%s", rApp.getUid());
		}
		
		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.GET;
		}
		
		@Override
		public JSONObject getData() {
			JSONObject data = new JSONObject();
			try {
				data.put("app", rApp.toJson());
				data.put("user", rUser.toJson());
				data.put("app_mode", rAppMode);
				data.put("app_level", rAppLevel);
				// Same key format as score submission: the uid followed by the context suffix.
				data.put("app_context_id", rApp.getUid() + rAppContext);
			} catch(JSONException e) {
				throw new IllegalStateException("Invalid device data");
			}	    						
			return data;
		}
		
		@Override
		public JSONObject getExt() {
			return new JSONObject();
		}
		
		public ScoresRequest(RequestCompletionCallback callback, App app, User user, int appMode, int appLevel, String appContext) {
			super(callback);
						
			this.rUser = user;
			this.rApp = app;
			this.rAppMode = appMode;
			this.rAppLevel = appLevel;
			this.rAppContext = appContext;
		}
	};	
}
