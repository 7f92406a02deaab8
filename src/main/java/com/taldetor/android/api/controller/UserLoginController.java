/*
 * Logs the session user in with a login-or-email and a password, through a POST whose path is
 * keyed by the device id. On HTTP 200 the returned "user" object is loaded into the session user.
 * When persistent sessions are enabled, that user is also saved under "si_user" through
 * JsonPersister. The response code is kept, so callers can check isAccepted() or
 * isCredentialsInvalid() after the request completes.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.Device;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;
import com.taldetor.android.util.JsonPersister;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginController extends RequestController {

	private static final String TAG = UserLoginController.class.getSimpleName() + " - ";
	private User user = null;
	/**
	 * Starts at 300, which counts as neither accepted nor invalid until a response arrives.
	 */
	private int status = 300;

	@Override
	boolean needAuthentication() {
		return true;
	}

	@Override
	boolean onRequestCompleted(Request req, Response res) throws Exception {
		L.d(TAG, "onRequestCompleted() - req:", req, " res:", res);
		Taldetor session = getSession();
		int status = res.getResponseCode();
		JSONObject responseJson = res.getResponseAsJsonObject();

		// The status is stored before parsing, so it reflects the reply even if reading "user"
		// throws.
		this.status = status;
		switch (status) {
			case HttpURLConnection.HTTP_OK :
				JSONObject userJson = responseJson.getJSONObject("user");
				// The shared session user is updated in place, so every holder of that User object
				// sees the new data.
				Taldetor.getSession().getUser().init(userJson);
				if (Taldetor.getSession().isUsingPersistentSession()) {
					new JsonPersister().putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_user",
							Taldetor.getSession().getUser().toJson());
				}
				break;
			default :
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

	public boolean isAccepted() {
		return status == HttpURLConnection.HTTP_OK;
	}

	public boolean isCredentialsInvalid() {
		// Codes 201 and 202 count as invalid credentials here; any other non-200 code, such as
		// 401, reports neither accepted nor invalid.
		return status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_ACCEPTED;
	}

	/**
	 * getUser() throws when the session has no user; the request is built before reset() runs.
	 */
	public void loginUser(String loginOrEmail, String password) {
		Device device = Taldetor.getSession().getDevice();

		User user = getUser();
		UserLoginRequest userLoginRequest = new UserLoginRequest(getRequestCompletionCallback(), loginOrEmail,
				password, user, device);
		reset();
		execute(userLoginRequest);
	}

	private static class UserLoginRequest extends Request {

		protected Device rDevice;
		protected String rPassword;
		protected String rLoginOrEmail;
		protected User rUser;

		@Override
		public String getAction() {
			// String.format renders a null device id as "null", which gives
			// "/service/user/null/login".
			return String.format("/service/user/%s/login", rDevice.getDeviceId());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.POST;
		}

		@Override
		public JSONObject getData() {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("password", rPassword);
				jsonData.put("login_or_email", rLoginOrEmail);
				jsonData.put("user", rUser.toJson());
				return jsonData;
			} catch (JSONException e) {

			}
			throw new IllegalStateException("Invalid device data");
		}

		@Override
		public JSONObject getExt() {
			JSONObject result = new JSONObject();
			try {
				// The device id is sent in the ext object as well as in the path.
				result.put("device_id", rDevice.getDeviceId());
				return result;
			} catch (JSONException e) {

			}
			throw new IllegalStateException("Invalid device data");
		}

		public UserLoginRequest(RequestCompletionCallback completionCallback, String loginOrEmail, String password,
				User user, Device device) {
			super(completionCallback);
			rDevice = device;
			rPassword = password;
			rLoginOrEmail = loginOrEmail;
			rUser = user;
		}
	}

	public UserLoginController(RequestControllerObserver observer) {
		// Binds to whatever shared session exists when the controller is constructed.
		super(Taldetor.getSession(), observer);
	}
}
