/*
 * Fetches the session user's high scores and achievements for each mode of the current app and
 * stores them in the shared Taldetor session. fetchHighScore builds a POST carrying the app, the
 * user and the mode, resets the controller and executes the request. onRequestCompleted then
 * parses the "scores" and "achievements" objects, keyed by mode numbers from "1" up to the app's
 * mode count. A reply that is a JSON array is only logged.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAchievementsRequestController extends RequestController {

	private static final String LOG_TAG = UserAchievementsRequestController.class.getSimpleName();

	/**
	 * Filled from the session user on the first getUser() call and reused after that.
	 */
	User user = null;

	@Override
	boolean needAuthentication() {
		return true;
	}

	@Override
	boolean onRequestCompleted(Request req, Response res) throws Exception {
		L.d(LOG_TAG, "onRequestCompleted() - req:", req, " res:", res);
		// An array reply is only logged; only an object reply changes the session.
		if (res.isResponseJsonArray()) {
			L.d(LOG_TAG, "responseArray:", res.getResponseAsJsonArray().toString(2));
		} else {
			L.d(LOG_TAG, "responseObj: ", res.getResponseAsJsonObject().toString(2));
			JSONObject responseJson = res.getResponseAsJsonObject();
			// Modes run from 1 to getModeCount(), so keys outside that range in the reply are
			// ignored.
			int numAppModes = Taldetor.getSession().getApp().getModeCount();
			if (responseJson.has("scores")) {
				JSONObject scoresJson = responseJson.getJSONObject("scores");
				for (int i = 0; i < numAppModes; i++) {
					// For example, with 3 modes the keys "1", "2" and "3" are checked; a missing
					// key leaves that mode's stored high score as it was.
					if (scoresJson.has(String.valueOf(i + 1))) {
						Taldetor.getSession()
								.setUserHighScore(i + 1, new Score(scoresJson.getJSONObject(String.valueOf(i + 1))));
					}
				}
			}
			if (responseJson.has("achievements")) {
				JSONObject achievementsJson = responseJson.getJSONObject("achievements");
				for (int i = 0; i < numAppModes; i++) {
					// Every mode gets a list, so a mode missing from "achievements" is reset to an
					// empty list, unlike the scores handling.
					ArrayList<Achievement> userAchievements = new ArrayList<Achievement>();
					if (achievementsJson.has(String.valueOf(i + 1))) {
						JSONArray achievementsArrayJson = achievementsJson.getJSONArray(String.valueOf(i + 1));
						for (int a = 0; a < achievementsArrayJson.length(); a++) {
							userAchievements.add(new Achievement(achievementsArrayJson.getJSONObject(a)));
						}
					}
					Taldetor.getSession().setUserAchievements(i + 1, userAchievements);
				}
			}
		}

		return true;
	}

	public User getUser() {
		// Copies the session user the first time and throws IllegalStateException if the session
		// has none; once cached, later changes to the session user are not picked up.
		if (user == null) {
			user = super.getSessionUser();
			if (user == null) {
				throw new IllegalStateException("No session user assigned");
			}
		}
		return user;
	}

	/**
	 * Results are written into the session rather than returned; the request is built before
	 * reset() runs.
	 */
	public void fetchHighScore(int mode) {
		User user = getUser();
		App app = getGame();

		UserAchievementRequest userAchievementRequest = new UserAchievementRequest(getRequestCompletionCallback(), app,
				user, mode);
		reset();
		execute(userAchievementRequest);
	}

	private static class UserAchievementRequest extends Request {

		protected User rUser;
		protected App rApp;
		protected int rAppMode;

		@Override
		public String getAction() {
			// The path uses the app UID, e.g. "/service/user/abc/achievements".
			return String.format("/service/user/%s/achievements", rApp.getUid());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.POST;
		}

		@Override
		public JSONObject getData() {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("app", rApp.toJson());
				jsonData.put("user", rUser.toJson());
				jsonData.put("app_mode", rAppMode);
				return jsonData;
			} catch (JSONException e) {

			}
			// Reached only when building the JSON throws JSONException.
			throw new IllegalStateException("Invalid device data");
		}

		@Override
		public JSONObject getExt() {
			// Sends an empty ext object.
			return new JSONObject();
		}

		public UserAchievementRequest(RequestCompletionCallback completionCallback, App app, User user, int appMode) {
			super(completionCallback);
			rUser = user;
			rApp = app;
			rAppMode = appMode;
		}
	}

	public UserAchievementsRequestController(Taldetor session, RequestControllerObserver observer) {
		super(session, observer);
	}

}
