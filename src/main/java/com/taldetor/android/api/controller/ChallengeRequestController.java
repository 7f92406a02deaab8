/*
 * Creates, answers and submits a challenge between two users of the current app. createChallenge
 * checks the stake, authentication, the user's balance and that the contestant differs from the
 * session user. It then stores a new challenge on both the controller and the global session.
 * acceptChallenge and rejectChallenge record the session user's answer and call submitChallenge,
 * which validates the challenge state and POSTs its JSON with the app id. onRequestCompleted reads
 * an accepted flag from an object reply.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.Challenge;
import com.taldetor.android.api.model.Money;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeRequestController extends RequestController {

	private static final String LOG_TAG = ChallengeRequestController.class.getSimpleName();

	/**
	 * Cached on the first getUser call and not refreshed from the session afterward.
	 */
	private User user;
	/**
	 * Falls back to the session's current challenge on first read; once set, it is not refreshed
	 * from the session.
	 */
	private Challenge challenge;
	/**
	 * Updated only when an object reply contains accepted; otherwise the value from an earlier
	 * reply remains.
	 */
	private boolean accepted;
	
	public ChallengeRequestController(Taldetor session, RequestControllerObserver requestControllerObserver) {
		super(session, requestControllerObserver);
	}

	@Override
	boolean needAuthentication() {
		return true;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception {
		L.d(LOG_TAG, "onRequestCompleted() - req:", request, " res:", response);
		if (response.isResponseJsonArray()) {
			L.d(LOG_TAG, "responseArray:", response.getResponseAsJsonArray().toString(2));

		} else {
			L.d(LOG_TAG, "responseArray:", response.getResponseAsJsonObject().toString(2));
			JSONObject json = response.getResponseAsJsonObject();
			if (json.has("accepted"))
				this.accepted = json.getBoolean("accepted");
		}
		return true;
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

	@Override
	void reset() {
		super.reset();
	}

	public Challenge getChallenge() {
		if (challenge == null) {
			// we have no challenge set, so get from session
			challenge = getSession().getCurrentChallenge();
		}
		return challenge;
	}

	public void setChallenge(Challenge challenge) {
		this.challenge = challenge;
	}

	public void createChallenge(Money stake, User contestant) {
		if (stake == null)
			throw new IllegalArgumentException("a Money parameter cannot be null");

		if (!getSession().isAuthenticated())
			throw new IllegalStateException("session needs to be authenticated before calling ChallengeController.createChallenge");

		User contender = getUser();

		// A compareTo result below zero means the balance is less than the stake; a balance equal
		// to the stake passes.
		if (contender.getBalance().compareTo(stake) < 0)
			throw new IllegalStateException("User's balance is not sufficient");

		// Self-challenge detection depends on User.equals.
		if (contender.equals(contestant))
			throw new IllegalStateException("User cannot challenge himself");

		Challenge challenge = new Challenge();

		challenge.setContender(contender);
		challenge.setContestant(contestant);
		// Level and mode are taken from the global session at creation time; later changes there
		// do not update this challenge.
		challenge.setLevel(Taldetor.getSession().getCurrentAppLevel());
		challenge.setMode(Taldetor.getSession().getCurrentAppMode());
		challenge.setAppId(getSession().getApp().getId());
		challenge.setStake(stake);

		this.challenge = challenge;
		// Also stored on the session, so another controller's getChallenge picks it up when its
		// own field is null.
		Taldetor.getSession().setCurrentChallenge(challenge);
	}

	public void rejectChallenge() {
		// A challenge must already exist: with none, calling accept on the null result throws
		// before submitChallenge runs.
		getChallenge().accept(getUser(), false);
		submitChallenge();
	}

	public void acceptChallenge() {
		getChallenge().accept(getUser(), true);
		submitChallenge();
	}

	public void submitChallenge() {
		Challenge challenge = getChallenge();

		if (challenge == null)
			throw new IllegalStateException("Set the challenge first");

		// Validation throws before any request is built or reset runs, so nothing is sent for an
		// invalid challenge.
		normalizeChallenge(challenge);
		App app = getSession().getApp();

		ChallengeRequest challengeRequest = new ChallengeRequest(getRequestCompletionCallback(), app, challenge);
		reset();
		execute(challengeRequest);
	}

	private void normalizeChallenge(Challenge challenge) {
		// Only a challenge that is neither done nor created and that has a contender score passes;
		// anything else throws IllegalStateException.
		if (challenge.isDone() || challenge.isCreated())
			throw new IllegalStateException("Challenge state not ready for submit");
		if (challenge.getContenderScore() == null)
			throw new IllegalStateException("Challenge must have contender score before submit");
	}

	// Requests
	// Challenge Submit Request

	private static class ChallengeRequest extends Request {

		protected Challenge rChallenge;
		protected App rApp;

		@Override
		public String getAction() {
			// The path uses the app uid, while the body identifies the app by getId.
			return String.format("/service/challenge/%s/submit", rApp.getUid());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.POST;
		}

		@Override
		public JSONObject getData() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("app_id", rApp.getId());
				obj.put("challenge", rChallenge.toJson());
				return obj;
			} catch (JSONException e) {
				throw new IllegalStateException("Invalid device data");
			}
		}

		@Override
		public JSONObject getExt() {
			return new JSONObject();
		}

		public ChallengeRequest(RequestCompletionCallback completion, App app, Challenge challenge) {
			super(completion);
			rApp = app;
			rChallenge = challenge;
		}
	}
}
