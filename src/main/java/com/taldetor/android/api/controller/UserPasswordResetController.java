/*
 * Asks the service to reset the password for a given email, sending the email together with the
 * session user's JSON in a POST. resetUserPassword builds the request from the session device and
 * the cached session user, then calls reset and execute. onRequestCompleted records the response
 * code and, only for 200, re-initialises the session user from the response's "user" object and
 * persists it under "si_user" when the session is persistent. isPasswordResetSuccess then reports
 * whether that recorded code was 200.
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
 * Provides functionality to reset user password
 * 
 * Example:
 * 
 * <code>
       UserPasswordResetController requestController = new UserPasswordResetController(this); // 'this' should be a request controller observer
       requestController.resetUserPassword(email);
 * </code>
 * 
 * Upon password reset it keeps the response code so the caller can know the status of the operation.
 *
 */
public class UserPasswordResetController extends RequestController
{
    private static final String TAG = UserPasswordResetController.class.getSimpleName()+" - ";
	
	private User user = null;
	/**
	 * Starts at 300 so isPasswordResetSuccess is false before any response; each completed request
	 * replaces it.
	 */
	private int status = 300;

	public UserPasswordResetController(RequestControllerObserver requestControllerObserver) {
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
    	// Stored for every code, so a failed reset leaves its code here for the caller to inspect.
    	status = response.getResponseCode();
    	JSONObject responseDataJson = response.getResponseAsJsonObject();
    	
		switch (status) {
			 
			case 200:
			{
				// update session user state from the response
				JSONObject userJson = responseDataJson.getJSONObject("user");
				// A 200 response without a "user" object makes getJSONObject throw JSONException,
				// which propagates out of this method before anything is persisted.
				Taldetor.getSession().getUser().init(userJson);
				
				// Persists the re-serialised session user, not the raw response JSON.
				if (Taldetor.getSession().isUsingPersistentSession())
					new JsonPersister().putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_user", Taldetor.getSession().getUser().toJson());
				
	            break;
	        }
				
			// Non-200 codes change only status; true is returned either way.
			default:
	            return true;
		}
		
		return true;
    }
    
    /**
     * Holds the email, user and device for one reset call; the action, e.g. device id "abc",
     * becomes "/service/user/abc/resetpassword".
     */
    private static class PasswordResetRequest extends Request {
    	
    	protected Device rDevice = null;
    	protected String rEmail = null;
    	protected User rUser = null;

    	public PasswordResetRequest(RequestCompletionCallback successCallback, String pEmail, User pUser, Device pDevice) {
		    super(successCallback);
		    
		    rDevice = pDevice;
		    rEmail = pEmail;
		    rUser = pUser;
	    }
    	
		@Override
		public String getAction() {
			return String.format("/service/user/%s/resetpassword", rDevice.getDeviceId());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.POST;
		}
		
		@Override
		public JSONObject getData() {
			JSONObject json = new JSONObject();
			
			try {
				// The email is put as given; a null email leaves the "email" key out, as
				// JSONObject.put removes a key when given null.
				json.put("email", rEmail);
				json.put("user", rUser.toJson());
			} catch (JSONException e) {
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
	 * Lazily caches the session user; throws IllegalStateException if the session has no user,
	 * which stops resetUserPassword before a request is sent.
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
	
	public boolean isPasswordResetSuccess() {
		return (getStatus() == 200);
	}
	
	private int getStatus() {
		return status;
	}

	/**
	 * Reset user's password. Register completion callback to know the current operation status. 
	 * @param pEmail email address of user to reset password
	 */
	public void resetUserPassword(String pEmail) {
		Device rDevice = Taldetor.getSession().getDevice();
		// Resolved before reset, so a missing session user throws with the controller untouched.
		User rUser = getUser();

		final PasswordResetRequest request = new PasswordResetRequest(getRequestCompletionCallback(), pEmail, rUser, rDevice);
		
		reset();
		execute(request);
	}
}
