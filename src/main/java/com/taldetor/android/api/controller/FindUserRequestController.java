/*
 * Searches the service for users matching a username on behalf of the session user and records
 * both the HTTP status and the matched users. fetchUser builds a FindUserRequest and runs it.
 * onRequestCompleted then stores the response code, clears the previous results and refills them
 * from the users array. Callers check isFindUserSuccess or isFindUserFailTooManyResults and then
 * read getUsers.
 */
package com.taldetor.android.api.controller;

import android.net.Uri;

import com.taldetor.android.L;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindUserRequestController extends RequestController {

	private static final String LOG_TAG = FindUserRequestController.class.getSimpleName();
	User user = null;
	private ArrayList<User> users = new ArrayList<User>();
	/**
	 * Starts at 300, so neither status check passes before a response arrives.
	 */
	private int status = 300;
	
	public FindUserRequestController(Taldetor session,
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
		status = response.getResponseCode();
		// Results are cleared before parsing, so a response without a users key leaves the list
		// empty.
		users.clear();
		// Only a 200 response is logged; the parsing below runs for every status code.
		if(status==200)
			L.d(LOG_TAG, "responseObject:", response.getResponseAsJsonObject().toString(2));
		JSONObject json = response.getResponseAsJsonObject();
		if (json.has("users")) {
			JSONArray usersJson = json.getJSONArray("users");
			users.clear();
			for (int i = 0; i < usersJson.length(); i++) {
				users.add(new User(usersJson.getJSONObject(i)));
			}
			return true;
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
	
	public boolean isFindUserSuccess(){
		if(status==200)
			return true;
		return false;
	}
	
	public boolean isFindUserFailTooManyResults(){
		// A 201 code counts as the too-many-results case, 200 counts as success, and any other
		// code counts as neither.
		if(status==201)
			return true;
			
		return false;
	}
	
	public ArrayList<User> getUsers(){
		return users;
	}
	
	public void fetchUser(String username) {
		User user = getUser();
		
		FindUserRequest r = new FindUserRequest(getRequestCompletionCallback(), user, username);

		reset();
		execute(r);
	}
	
	private static class FindUserRequest extends Request {
		protected User rUser;
		protected String rUsername;

		@Override
		public String getAction() {
			// The username is URL-encoded into the path; for example, "a b" becomes
			// /service/user/a%20b/find.
			return String.format("/service/user/%s/find", Uri.encode(rUsername));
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
				requestData.put("query", rUsername);
				return requestData;
			} catch (JSONException e) {
				throw new IllegalStateException("Invalid device data");
			}
		}
		
		@Override
		public JSONObject getExt() {
			return new JSONObject();
		}
		
		public FindUserRequest(RequestCompletionCallback callback, User pUser, String pUsername) {
			super(callback);
			rUser = pUser;
			rUsername = pUsername;
		}
		
	}
}
