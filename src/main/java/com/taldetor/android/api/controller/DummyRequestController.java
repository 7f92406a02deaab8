/*
 * Loads the session user's record from the service with one authenticated GET request and only
 * logs the result, keeping nothing from it. loadUser resolves the user and game and builds a
 * UserRequest bound to the base controller's completion callback, then resets and executes it;
 * onRequestCompleted receives the finished request.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

public class DummyRequestController extends RequestController {

	private static final String LOG_TAG = DummyRequestController.class.getSimpleName();
	/**
	 * Cached on the first getUser call and null until then.
	 */
	User user = null;
	
	public DummyRequestController(Taldetor session,
			RequestControllerObserver observer) {
		super(session, observer);
	}
	
	@Override
	boolean needAuthentication() {
		return true;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception{
		L.d(LOG_TAG, "onRequestCompleted() - req:", request, " res:", response);
		return false;
	}
	
	/**
	 * Reads the session user once and caches it. It throws IllegalStateException when no session
	 * user is set, so loadUser needs one first.
	 */
	public User getUser() {
		if (user == null) {
			user = super.getSessionUser();
			if (user == null) {
				throw new IllegalStateException("No session user assigned");
			}
		}
		return user;
	}
	
	public void loadUser() {
		User user = getUser();
		App game = getGame();
		
		UserRequest userRequest = new UserRequest(getRequestCompletionCallback(), game, user);

		reset();
		execute(userRequest);
		System.out.println("kuku");
	}
	
	private static class UserRequest extends Request {
		protected User requestUser;

		protected App requestGame;
		
		@Override
		public String getAction() {
			// The game-scoped path is used only when the game and its uid are both non-null. For
			// example, game uid g1 and user id 7 give /service/games/g1/users/7, and otherwise
			// /service/users/7.
			return (requestGame != null && requestGame.getUid() != null) ?
					String.format("/service/games/%s/users/%s", requestGame.getUid(), requestUser.getId()) :
					String.format("/service/users/%s", requestUser.getId());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.GET;
		}
		
		public UserRequest(RequestCompletionCallback callback, App game, User aUser) {
			super(callback);
			requestUser = aUser;
			requestGame = game;
		}
		
	}

}
