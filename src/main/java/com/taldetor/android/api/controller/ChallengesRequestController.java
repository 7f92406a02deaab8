/*
 * Loads a filtered list of challenges for the session user and app and keeps it as a read-only
 * list. loadChallenges resolves the user and game, builds a GET whose path and body both carry the
 * filter, then resets and executes it. The two helpers pass history or open as the filter.
 * onRequestCompleted throws on any status other than 200, then turns each element of the
 * challenges array into a Challenge and swaps in the new list in one assignment.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.Challenge;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengesRequestController extends RequestController {

	private static final String LOG_TAG = ChallengesRequestController.class.getSimpleName();

	/**
	 * Cached on the first getUser call and not refreshed from the session afterward.
	 */
	private User user;
	/**
	 * Starts as an empty mutable list; after the first successful load it is replaced by an
	 * unmodifiable view, so callers cannot add to it from then on.
	 */
	private List<Challenge> challenges;

	public ChallengesRequestController(Taldetor session, RequestControllerObserver requestControllerObserver) {
		super(session, requestControllerObserver);
		challenges = new ArrayList<Challenge>();
	}

	@Override
	boolean needAuthentication() {
		return true;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception {
		L.d(LOG_TAG, "onRequestCompleted() - req:", request, " res:", response);

		int responseCode = response.getResponseCode();

		// Even 201 counts as failure here; the thrown exception stops handling before the list is
		// touched.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new Exception("Request failed with status:" + responseCode);
		}

		JSONObject json = response.getResponseAsJsonObject();
		// getJSONArray throws if the key is missing, and getJSONObject throws on a non-object
		// element. Either way the previous list stays, because the new one is assigned only after
		// the loop.
		JSONArray jsonChallenges = json.getJSONArray("challenges");
		ArrayList<Challenge> challengeList = new ArrayList<Challenge>();

		int len = jsonChallenges.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsonChallenge = jsonChallenges.getJSONObject(i);
			Challenge challenge = new Challenge(jsonChallenge);

			challengeList.add(challenge);
		}

		setChallenges(challengeList);
		return true;
	}

	private void setChallenges(ArrayList<Challenge> challengeList) {
		// The wrapped list is referenced nowhere else, so the view's contents cannot change after
		// this assignment.
		challenges = Collections.unmodifiableList(challengeList);
	}

	// ***
	// User related methods
	// ***

	public User getUser() {
		if (user == null) {
			user = super.getSessionUser();
			if (user == null)
				throw new IllegalStateException("No session user assigned");
		}
		return user;
	}

	public List<Challenge> getChallenges() {
		return challenges;
	}

	@Override
	void reset() {
		super.reset();
	}

	public void loadChallenges(String filter) {

		User user = getUser();
		App app = getGame();

		ChallengesRequest challengesRequest = new ChallengesRequest(getRequestCompletionCallback(), app, user, filter);
		reset();
		execute(challengesRequest);

	}

	public void loadHistoryChallenges() {
		loadChallenges("history");
	}

	public void loadOpenChallenges() {
		loadChallenges("open");
	}

	// Requests

	private static class ChallengesRequest extends Request {

		protected User rUser;
		protected App rApp;
		protected String rFilter;

		@Override
		public String getAction() {
			// For filter open and an app uid of 7, this gives /service/challenges/7/open; the
			// filter is also sent in the body.
			return String.format("/service/challenges/%s/%s", rApp.getUid(), rFilter);
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.GET;
		}

		@Override
		public JSONObject getData() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("filter", rFilter);
				obj.put("app", rApp.toJson());
				obj.put("user", rUser.toJson());
				return obj;
			} catch (JSONException e) {
				throw new IllegalStateException("Invalid device data");
			}
		}

		@Override
		public JSONObject getExt() {
			return new JSONObject();
		}

		public ChallengesRequest(RequestCompletionCallback completion, App app, User user, String pfilter) {
			super(completion);
			rApp = app;
			rUser = user;
			rFilter = pfilter;
		}

	}

}
