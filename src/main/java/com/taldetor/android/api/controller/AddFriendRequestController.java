/*
 * Sends a friend-add request for the session user and records the HTTP status of the reply.
 * addFriend resolves the cached session user and builds a POST whose path holds that user's device
 * id and whose body holds both users' JSON. It then resets the controller and executes the
 * request. onRequestCompleted stores the status and logs the body as an array or an object,
 * depending on its shape.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendRequestController extends RequestController {

	private static final String LOG_TAG = AddFriendRequestController.class.getSimpleName();

	/**
	 * Cached on the first getUser call and not refreshed from the session afterward.
	 */
	User user = null;

	/**
	 * Status code of the last completed request; it starts at 300 (HTTP_MULT_CHOICE) until a
	 * response arrives.
	 */
	private int status = HttpURLConnection.HTTP_MULT_CHOICE;

	public AddFriendRequestController(Taldetor session, RequestControllerObserver requestControllerObserver) {
		super(session, requestControllerObserver);
	}

	@Override
	boolean needAuthentication() {
		return true;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception {
		// The status is stored before the body is read, so it is kept even if parsing the body as
		// JSON throws afterward.
		status = response.getResponseCode();
		L.d(LOG_TAG, "onRequestCompleted() - req:", request, " res:", response);
		// Checking the body shape first avoids reading an array reply as an object; true is
		// returned for any status.
		if (response.isResponseJsonArray()) {
			L.d(LOG_TAG, "responseArray:", response.getResponseAsJsonArray().toString(2));
		} else {
			L.d(LOG_TAG, "responseObject:", response.getResponseAsJsonObject().toString(2));
			response.getResponseAsJsonObject();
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
	
	public void addFriend(User friend){
		User user = getUser();
		AddFriendRequest addFriendRequest = new AddFriendRequest(getRequestCompletionCallback(), user, friend);
		reset();
		execute(addFriendRequest);
	}

	// Requests

	private static class AddFriendRequest extends Request {

		protected User rUser;
		protected User rUser2;

		@Override
		public String getAction() {
			// The path uses the sender's device id; the friend is identified only in the body,
			// under user2.
			return String.format("/service/friend/%s/add", rUser.getDeviceId());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.POST;
		}

		@Override
		public JSONObject getData() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("user", rUser.toJson());
				// The friend's JSON goes under the key user2, next to the sender under user.
				obj.put("user2", rUser2.toJson());
				return obj;
			} catch (JSONException e) {
				throw new IllegalStateException("Invalid device data");
			}
		}

		@Override
		public JSONObject getExt() {
			return new JSONObject();
		}

		public AddFriendRequest(RequestCompletionCallback completion, User user, User friend) {
			super(completion);
			rUser = user;
			rUser2 = friend;
		}

	}

}
