/*
 * Fetches the session user's achievement for one app mode and exposes the parsed achievement and
 * score. fetchAchievement resolves the cached session user and the game, resets the controller and
 * executes a GET whose data carries the app and user JSON and whose ext carries the app mode.
 * onRequestCompleted then records the two existence flags from the response and builds the model
 * objects. The getters read state left by the last response handled.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.Achievement;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.Score;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementRequestController extends RequestController {

	private static final String LOG_TAG = AchievementRequestController.class.getSimpleName();

	/**
	 * Cached by getUser on first use, so a later change of the session user is not seen by this
	 * controller.
	 */
	User user = null;
	
	Achievement achievement = null;
	Score score = null;
	/**
	 * Both flags are overwritten on every completion, default to false when the key is absent, and
	 * are set even for an error status.
	 */
	boolean achievementExist = false;
	boolean scoreExist = false;

	public AchievementRequestController(Taldetor session, RequestControllerObserver requestControllerObserver) {
		super(session, requestControllerObserver);
	}

	@Override
	boolean needAuthentication() {
		return true;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception {
		L.d(LOG_TAG, "onRequestCompleted() - req:", request, " res:", response);
		getSession();
		int responseCode = response.getResponseCode();
		JSONObject responseData = response.getResponseAsJsonObject();
		JSONObject responseAchievement = responseData.optJSONObject("achievement");
		JSONObject responseScore = responseData.optJSONObject("score");
		achievementExist = responseData.optBoolean("achievement_exist", false);
		scoreExist = responseData.optBoolean("score_exist", false);
		
		// Models are built only for a 200 or 201 reply that has an achievement object, and each
		// only when its exist flag is true. Any other reply leaves achievement and score holding
		// their previous values.
		if ((responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) && responseAchievement != null) {
			if (achievementExist)
			achievement = new Achievement(responseAchievement);
			if (scoreExist)
			score = new Score(responseScore);
		}
		// Returns true whatever the status code.
		return true;

	}

	// ***
	// User related methods
	// ***

	public User getUser() {
		// Lazily takes the session user and throws IllegalStateException when there is none, so
		// fetchAchievement fails before any request is built.
		if (user == null) {
			user = super.getSessionUser();
			if (user == null)
				throw new IllegalStateException("No session user assigned");
		}
		return user;
	}

	public boolean isAchievementExist() {
		return achievementExist;
	}
	
	public Achievement getAchievement() {
		return achievement;
	}
	
	public Score getScore() {
		return score;
	}
	
	public boolean isScoreExist() {
		return scoreExist;
	}

	public void fetchAchievement(int appMode) {
		User user = getUser();
		App app = getGame();
		AchievementRequest achievementRequest = new AchievementRequest(getRequestCompletionCallback(), app, user, appMode);
		// The user and game are resolved before reset, so a missing session user throws before
		// reset runs.
		reset();
		execute(achievementRequest);
	}

	// Requests

	private static class AchievementRequest extends Request {

		protected User rUser;
		protected App rApp;
		protected int rAppMode;

		@Override
		public String getAction() {
			return String.format("/service/achievement");
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.GET;
		}

		@Override
		public JSONObject getData() {
			JSONObject obj = new JSONObject();
			try {
				// A JSONException from either put is rethrown as an unchecked
				// IllegalStateException.
				obj.put("app", rApp.toJson());
				obj.put("user", rUser.toJson());
				return obj;
			} catch (JSONException e) {
				throw new IllegalStateException("Invalid data");
			}
		}

		@Override
		public JSONObject getExt() {
			JSONObject obj = new JSONObject();
			try {
				// The app mode travels in the ext object, separate from the app and user data.
				obj.put("app_mode", rAppMode);
				return obj;
			} catch (JSONException e) {
				throw new IllegalStateException("Invalid ext data");
			}
		}

		public AchievementRequest(RequestCompletionCallback completion, App app, User user, int appMode) {
			super(completion);
			rUser = user;
			rApp = app;
			rAppMode = appMode;
		}

	}

}
