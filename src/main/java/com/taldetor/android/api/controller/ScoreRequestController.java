/*
 * Submits one score for the session's app and user as a POST and keeps what the server sends back.
 * submitScore builds a ScoreRequest from the current user, game, score and app context, resets
 * this controller's result and passes the request to execute. onRequestCompleted later records the
 * HTTP status and any returned score. The status helpers read only that stored code, so they say
 * nothing useful until a response has been handled.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.Score;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreRequestController extends RequestController {
	private static final String LOG_TAG = ScoreRequestController.class.getSimpleName();	
	/**
	 * Cached on the first getUser call and not cleared by reset, so later submissions reuse this
	 * user.
	 */
	private User user = null;
	/**
	 * Starts at 300, which no status helper matches, so all three report false until a response
	 * sets a real code; reset restores it.
	 */
	private int status = 300;
	private Score score = null;
	/**
	 * Suffix appended to the app uid to form app_context_id; e.g. uid abc with context -hard sends
	 * abc-hard.
	 */
	private String appContext = "";	
	
	public ScoreRequestController(Taldetor taldetorSession, RequestControllerObserver observer) {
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
		
        status = response.getResponseCode();

		JSONObject object = response.getResponseAsJsonObject();
		// A score is stored only when the body has a score key; otherwise score keeps the null
		// that reset set.
		if (object.has("score")) {
		    JSONObject scoreObj = object.getJSONObject("score");
		    score = new Score(scoreObj);
		}
		return true;
	}
	
	// accessors -----------------------------------------------------------------------------------
	public User getUser() {
		// Falls back to the session user once; throws if the session has none, which stops
		// submitScore before any request is built.
		if (user == null) {
			user = super.getSessionUser();	
			if (user == null) {
				throw new IllegalStateException("No session user assigned");
			}
		}
		
		return user;
	}
	
	public Score getScore() {
		return score;
	}
	
	public String getAppContext() {
	    return appContext;
	}
	
	public void setAppContext(String appContext) {
	    this.appContext = appContext;
	}
	
	/**
	 * 200 and 201 both count as success; 201 also marks a new high score, and 202 means the server
	 * rejected the score.
	 */
	public boolean isScoreSubmitSuccess() {
		return status == 200 || status == 201;
	}
	
	public boolean isScoreHighScore() {
		return status == 201;
	}
	
	public boolean isScoreSubmitFailBadScore() {
		return status == 202;
	}

	// operations ----------------------------------------------------------------------------------
	@Override
	void reset() {
		status = 300;
		score = null;
		super.reset();
	}
	
	public void submitScore(Score score) {
		User user = this.getUser();
		App game = this.getGame();
		ScoreRequest request = new ScoreRequest(this.getRequestCompletionCallback(), game, user, score, getAppContext());
		// The request is built before reset, so reset only clears the previous result: during this
		// submission the helpers report false and getScore returns null until the new response
		// lands.
		this.reset();
		this.execute(request);
	}
		
	// requests ------------------------------------------------------------------------------------
	private static class ScoreRequest extends Request {
		protected User rUser;
		protected App rApp;
		protected Score rScore;
		protected String rAppContext;
		
		@Override
		public String getAction() {
			return String.format("/service/score/%s/submit", rApp.getUid());
		}
		
		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.POST;
		}
		
		@Override
		public JSONObject getData() {
			JSONObject data = new JSONObject();
			try {
				data.put("app", rApp.toJson());
				data.put("user", rUser.toJson());
				data.put("score", rScore.toJson());
				// The uid reaches the server twice: inside app and as the prefix of
				// app_context_id.
				data.put("app_context_id", rApp.getUid() + rAppContext);
			} catch(JSONException e) {
				// A JSONException from put is rethrown unchecked, so getData never returns partial
				// data.
				throw new IllegalStateException("Invalid device data");
			}	    						
			return data;
		}
		
		@Override
		public JSONObject getExt() {
			return new JSONObject();
		}
		
		public ScoreRequest(RequestCompletionCallback callback, App app, User user, Score score, String appContext) {
			super(callback);
						
			this.rUser = user;
			this.rApp = app;
			this.rScore = score;
			this.rAppContext = appContext;						
		}
	};	
}
