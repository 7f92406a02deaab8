/*
 * Sends a logout POST for the session user and, when the service answers 200, clears caches and
 * user state, reloads the session user from the response's "user" object and persists it if the
 * session is persistent. logoutUser builds the request from the session device and the cached
 * session user, then calls reset and execute. onRequestCompleted stores the response code, which
 * isLoggedOut reads from the completion callback.
 */
package com.taldetor.android.api.controller;

import com.taldetor.android.L;
import com.taldetor.android.api.model.Device;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;
import com.taldetor.android.util.JsonPersister;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Provides functionality to logout a user
 * 
 * Example:
 * 
 * <code>
       UserLogoutController requestController = new UserLogoutController(this); // 'this' should be a request controller observer
       requestController.logoutUser();
 * </code>
 *
 */
public class UserLogoutController extends RequestController
{
    private static final String TAG = UserLogoutController.class.getSimpleName()+" - ";
	
	private User user = null;
	/**
	 * Starts at 300, so isLoggedOut is false until a 200 is recorded; each completed request
	 * overwrites it.
	 */
	private int status = 300;

	public UserLogoutController(RequestControllerObserver requestControllerObserver) {
		super(Taldetor.getSession(), requestControllerObserver);
	}

	@Override
	boolean needAuthentication() {
		return true;
	}

    @Override
    boolean onRequestCompleted(Request request, Response response) throws Exception {
    	L.d(TAG, "onRequestCompleted() - req:", request, " res:", response);
    	getSession();
    	// Recorded before the switch, so non-200 codes are kept too and isLoggedOut reports them
    	// as false.
    	status = response.getResponseCode();
    	JSONObject responseDataJson = response.getResponseAsJsonObject();
    	
		switch (status) {
			 
			// Caches and user state are cleared first and the user is re-initialised afterwards,
			// so the response's user survives the reset and is what gets persisted.
			case 200:
			{
				// user has logged out, clean up caches and user state
				SessionManager sessionManager = new SessionManager();

				// clean up everything in caches
				sessionManager.clearCache();

				new TaldetorManager();

				// reset user state
				TaldetorManager.clearUserState();
				
				// update session user state
				JSONObject userJson = responseDataJson.getJSONObject("user");
				// getJSONObject throws JSONException when "user" is absent, and that exception
				// leaves this method, so nothing is persisted.
				Taldetor.getSession().getUser().init(userJson);
				
				if (Taldetor.getSession().isUsingPersistentSession())
					new JsonPersister().putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_user", Taldetor.getSession().getUser().toJson());
				
	            break;
	        }
				
			// Other codes leave the session untouched; both paths return true, so the outcome is
			// read from isLoggedOut.
			default:
	            return true;
		}
		
		return true;
    }
	
    /**
     * POSTs to /service/user/<device id>/logout with the user's JSON as data and the device id as
     * ext; a null device makes getAction throw NullPointerException.
     */
    private static class UserLogoutRequest extends Request {
    	
    	protected Device rDevice = null;
    	protected User rUser = null;

    	public UserLogoutRequest(RequestCompletionCallback successCallback, User pUser, Device pDevice) {
		    super(successCallback);
		    
		    rDevice = pDevice;
		    rUser = pUser;
	    }
    	
		@Override
		public String getAction() {
			return String.format("/service/user/%s/logout", rDevice.getDeviceId());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.POST;
		}
		
		@Override
		public JSONObject getData() {
			JSONObject json = new JSONObject();
			
			try {
				json.put("user", rUser.toJson());
			} catch (JSONException e) {
				// getData cannot throw checked exceptions, so a JSONException is rethrown
				// unchecked.
				throw new IllegalStateException("Invalid device data");
			}
			return json;
		}
		
		@Override
		public JSONObject getExt() {
			JSONObject json = new JSONObject();
			
			try {
				json.put("device_id", rDevice.getDeviceId());
			} catch (JSONException e) {
				throw new IllegalStateException("Invalid device data");
			}
			return json;
		}	
    }
	
	/**
	 * The first call caches the session user and later calls return that object; throws
	 * IllegalStateException when the session has none.
	 */
	public User getUser() {
		if (null == user) {
			// get the session user
			user = super.getSessionUser();
			
			if (null == user) {
				throw new IllegalStateException("No session user assigned");
			}	 
		}
	return user;
	}
	
	public boolean isLoggedOut() {
		return (getStatus() == 200);
	}
	
	private int getStatus() {
		return status;
	}

	/**
	 * Attempt to logout the user from Taldetor. Register completion callback to know the logout attempt status. 
	 */
	public void logoutUser() {
		Device rDevice = Taldetor.getSession().getDevice();
		// getUser runs before reset and execute, so a missing session user throws before anything
		// is reset or sent.
		User rUser = getUser();

		final UserLogoutRequest request = new UserLogoutRequest(getRequestCompletionCallback(), rUser, rDevice);
		
		reset();
		execute(request);
	}
}
