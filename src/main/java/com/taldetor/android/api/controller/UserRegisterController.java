/*
 * Registers the session user with a password, its confirmation and an email by POSTing them along
 * with the user's JSON. registerUser builds the request from the session device and cached session
 * user, then calls reset and execute. onRequestCompleted records the response code; for 200 or 204
 * it re-initialises the session user from the response's "user" object and persists it when the
 * session is persistent. The is... methods map that recorded code to outcomes: 200 or 204
 * accepted, 201 password mismatch, 202 password length, 203 email format, 205 user problem.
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
 * Provides functionality to register a user
 * 
 * Example:
 * 
 * <code>
       UserRegisterController requestController = new UserRegisterController(this); // 'this' should be a request controller observer
       requestController.registerUser(password, confirmPassword, email);
 * </code>
 * 
 * Upon register completion it updates User object with the version taken from the service response.
 *
 */
public class UserRegisterController extends RequestController
{
    private static final String TAG = UserRegisterController.class.getSimpleName()+" - ";
	
	private User user = null;
	/**
	 * Starts at 300, which matches none of the status checks, so all of them return false before a
	 * response arrives.
	 */
	private int status = 300;

	public UserRegisterController(RequestControllerObserver requestControllerObserver) {
		super(Taldetor.getSession(), requestControllerObserver);
	}

	@Override
	boolean needAuthentication() {
		return true;
	}

    @Override
    boolean onRequestCompleted(Request request, Response response) throws Exception {
    	L.d(TAG, "onRequestCompleted() - req:", request, " res:", response);
    	// Kept for every code because the validation outcomes 201, 202, 203 and 205 are only
    	// visible through it.
    	status = response.getResponseCode();
    	JSONObject responseDataJson = response.getResponseAsJsonObject();
    	
		switch (status) {
			 
			// 200 falls through to 204, so both codes run the same user update.
			case 200:
			case 204:
			{
				// update session user state
				JSONObject userJson = responseDataJson.getJSONObject("user");
				// A missing "user" object throws JSONException out of this method, leaving the
				// session user as it was.
				Taldetor.getSession().getUser().init(userJson);
				
				if (Taldetor.getSession().isUsingPersistentSession())
					new JsonPersister().putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_user", Taldetor.getSession().getUser().toJson());
				
	            break;
	        }
			// Validation codes such as 201 to 203 and 205 change nothing but status; every path
			// returns true.
			default:
	            return true;
		}
		
		return true;
    }
    
    /**
     * POSTs to /service/user/<device id>/register; the password, confirmation, email and user JSON
     * go in data and the device id in ext.
     */
    private static class UserRegisgerRequest extends Request {
    	
    	protected Device rDevice = null;
    	protected String rPassword = null;	
    	protected String rConfirmPassword = null;	
    	protected String rEmail = null;	
    	protected User rUser = null;

    	public UserRegisgerRequest(RequestCompletionCallback successCallback, String pPassword, String pConfirmPassword, String pEmail, User pUser, Device pDevice) {
		    super(successCallback);
		    
		    rDevice = pDevice;
		    rPassword = pPassword;
		    rConfirmPassword = pConfirmPassword;
		    rEmail = pEmail;
		    rUser = pUser;
	    }
    	
		@Override
		public String getAction() {
			return String.format("/service/user/%s/register", rDevice.getDeviceId());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.POST;
		}
		
		@Override
		public JSONObject getData() {
			JSONObject json = new JSONObject();
			
			try {
				json.put("password", rPassword);
				json.put("password_confirm", rConfirmPassword);
				json.put("email", rEmail);
				json.put("user", rUser.toJson());
			} catch (JSONException e) {
				// JSONException is turned into an unchecked exception because getData cannot
				// declare it.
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
	 * Caches the session user on first call; throws IllegalStateException when none is assigned.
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
	
	public boolean isAccepted() {
		// A 204 response counts as accepted just like 200.
		return (getStatus() == 200) || (getStatus() == 204);
	}
	
	public boolean isPassordsMatchInvalid() {
		return (getStatus() == 201);
	}
	
	public boolean isPasswordLengthInvalid() {
		return (getStatus() == 202);
	}
	
	public boolean isEmailFormatInvalid() {
		return (getStatus() == 203);
	}
	
	public boolean isProblemWithUser() {
		return (getStatus() == 205);
	}
	
	private int getStatus() {
		return status;
	}

	/**
	 * Registers user credentials to Taldetor. 
	 * Register completion callback to know the registration attempt status. 
	 */
	public void registerUser(String password, String confirmPassword, String email) {
		Device rDevice = Taldetor.getSession().getDevice();
		// getUser runs before reset and execute, so a missing session user aborts before anything
		// is sent.
		User rUser = getUser();

		final UserRegisgerRequest request = new UserRegisgerRequest(getRequestCompletionCallback(), password, confirmPassword, email, rUser, rDevice);
		
		reset();
		execute(request);
	}
}
