/*
 * Fetches the session user's friend list from the service and keeps it in memory. fetchFriends
 * builds a FetchFriendsRequest for the cached session user and runs it through the base
 * controller. When the request completes, onRequestCompleted fills the friends list from the
 * response's users array, and getFriends hands back that same list.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchFriendsRequestController extends RequestController {

	private static final String LOG_TAG = FetchFriendsRequestController.class.getSimpleName();
	User user = null;
	/**
	 * Replaced on each object response that carries users; an array response, or an object without
	 * a users key, leaves it unchanged.
	 */
	ArrayList<User> friends = new ArrayList<User>();
	
	public FetchFriendsRequestController(Taldetor session,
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
		// A top-level JSON array is only logged, so only an object response can update the friends
		// list.
		if (response.isResponseJsonArray()) {
			L.d(LOG_TAG, "responseArray:", response.getResponseAsJsonArray().toString(2));
		} else {
			L.d(LOG_TAG, "responseObject:", response.getResponseAsJsonObject().toString(2));			
			JSONObject json = response.getResponseAsJsonObject();
			if (json.has("users")) {
				JSONArray usersJson = json.getJSONArray("users");
				// Cleared just before refilling, so repeated fetches do not pile up duplicate
				// entries.
				friends.clear();
				for (int i = 0; i < usersJson.length(); i++) {
					friends.add(new User(usersJson.getJSONObject(i)));
				}
			}
		}
		return true;
	}
	
	public User getUser() {
		if (user == null) {
			user = super.getSessionUser();
			if (user == null) {
				throw new IllegalStateException("No session user assigned");
			}
		}
		return user;
	}
	
	public void fetchFriends() {
		User user = getUser();
		
		FetchFriendsRequest r = new FetchFriendsRequest(getRequestCompletionCallback(), user);

		reset();
		execute(r);
	}

	public ArrayList<User> getFriends() {
		// Returns the live list rather than a snapshot, so callers see later refills.
		return friends;
	}
	
	private static class FetchFriendsRequest extends Request {
		protected User rUser;

		@Override
		public String getAction() {
			// The path is keyed by the user's device id; for example, device abc gives
			// /service/friends/abc/list.
			return String.format("/service/friends/%s/list", rUser.getDeviceId());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.GET;
		}
		
		@Override
		public JSONObject getData() {
			JSONObject requestData = new JSONObject();
			try {
				requestData.put("user", rUser.toJson());
				return requestData;
			} catch (JSONException e) {
				// A JSONException from building the payload is rethrown as an unchecked exception.
				throw new IllegalStateException("Invalid device data");
			}
		}
		
		@Override
		public JSONObject getExt() {
			return new JSONObject();
		}
		
		public FetchFriendsRequest(RequestCompletionCallback callback, User pUser) {
			super(callback);
			rUser = pUser;
		}
		
	}
}
