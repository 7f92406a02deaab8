package com.taldetor.android.api.controller;

import android.app.Activity;

import com.taldetor.android.L;
import com.taldetor.android.api.model.Device;
import com.taldetor.android.api.model.ImageType;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;
import com.taldetor.android.net.HttpMultipartRequest;
import com.taldetor.android.util.JsonPersister;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Provides functionality that updates user profile information
 * 
 * <ul>
 * <li>login name</li>
 * <li>email address</li>
 * <li>password</li>
 * <li>avatar</li>
 * </ul>
 *
 */
public class UserUpdateRequestController extends RequestController
{
    private static final String TAG = UserUpdateRequestController.class.getSimpleName() + " - ";

    private User user = null;
    /**
     * Shared by every kind of update. Before any response it matches none of the codes checked
     * below.
     */
    private int status = 300;

    /**
     * Returned to callers by reference. Cleared on every login-name response and on status 211.
     */
    ArrayList<String> suggestedLogins = new ArrayList<String>();

    public UserUpdateRequestController(Taldetor session, RequestControllerObserver requestControllerObserver) {
	super(session, requestControllerObserver);
    }

    @Override
    boolean needAuthentication() {
	return true;
    }

    @Override
    boolean onRequestCompleted(Request request, Response response) throws Exception {
	L.d(TAG, "onRequestCompleted() - req:", request, " res:", response);

	getSession();
	// A single status field serves all request kinds, so it always holds the code of the last
	// response, whatever the request was.
	status = response.getResponseCode();
	JSONObject responseDataJson = response.getResponseAsJsonObject();

	// Email responses replace the session user whatever the status code is. Every email response
	// must therefore include "user", or getJSONObject throws out of this method.
	if (request instanceof UserEmailUpdateRequest) {
	    // update session user state
	    JSONObject userJson = responseDataJson.getJSONObject("user");
	    Taldetor.getSession().getUser().init(userJson);

	    if (Taldetor.getSession().isUsingPersistentSession())
		new JsonPersister().putJsonObjForKey(Taldetor.getSession().getAndroidContext(),
			"si_user", Taldetor.getSession().getUser().toJson());
	}

	// Login-name responses update the user only on 200, but the suggestion list is rebuilt on
	// every one of them.
	if (request instanceof UserLoginnameUpdateRequest) {
	    if (isLoginnameUpdateSuccess()) {
		// update session user state
		JSONObject userJson = responseDataJson.getJSONObject("user");
		Taldetor.getSession().getUser().init(userJson);

		if (Taldetor.getSession().isUsingPersistentSession())
		    new JsonPersister().putJsonObjForKey(Taldetor.getSession().getAndroidContext(),
			    "si_user", Taldetor.getSession().getUser().toJson());
	    }

	    // clean up suggestedLogins container
	    suggestedLogins.clear();

	    // Suggestions are added in the order the service sends them. Returning here skips the
	    // branch below.
	    if (responseDataJson.has("suggested_logins")) {
		JSONArray suggestedLoginsJsonArray = responseDataJson.optJSONArray("suggested_logins");
		for (int i = 0; i < suggestedLoginsJsonArray.length(); i++) {
		    suggestedLogins.add(suggestedLoginsJsonArray.getString(i));
		}
		return true;
	    }
	} else {
	    // Password responses (230 to 234) and the avatar result arrive here. For a null request
	    // instanceof is false, and only 211 updates the user and clears the suggestions.
	    if (status == 211) {
		suggestedLogins.clear();
		// update session user state
		JSONObject userJson = responseDataJson.getJSONObject("user");
		Taldetor.getSession().getUser().init(userJson);

		if (Taldetor.getSession().isUsingPersistentSession())
		    new JsonPersister().putJsonObjForKey(Taldetor.getSession().getAndroidContext(),
			    "si_user", Taldetor.getSession().getUser().toJson());
	    }
	}

	return true;
    }

    // -----------------------------------------------------------------------------------------------//
    // Subrequests
    // -----------------------------------------------------------------------------------------------//
    private static class UserLoginnameUpdateRequest extends Request {
	protected Device rDevice = null;
	protected String rNewLoginName = null;
	protected User rUser = null;

	public UserLoginnameUpdateRequest(RequestCompletionCallback successCallback, String pNewLoginName, User pUser,
		Device pDevice) {
	    super(successCallback);

	    rDevice = pDevice;
	    rNewLoginName = pNewLoginName;
	    rUser = pUser;
	}

	@Override
	public String getAction() {
	    return String.format("/service/user/%s/updatelogin", rDevice.getDeviceId());
	}

	@Override
	public RequestMethod getRequestMethod() {
	    return RequestMethod.POST;
	}

	@Override
	public JSONObject getData() {
	    JSONObject json = new JSONObject();

	    try {
		json.put("new_login", rNewLoginName);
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

    private static class UserEmailUpdateRequest extends Request {
	protected Device rDevice = null;
	protected String rNewEmail = null;
	protected User rUser = null;
	protected String rPassword = null;

	public UserEmailUpdateRequest(RequestCompletionCallback successCallback, String pNewEmail, String pPassword,
		User pUser, Device pDevice) {
	    super(successCallback);

	    rDevice = pDevice;
	    rNewEmail = pNewEmail;
	    rUser = pUser;
	    rPassword = pPassword;
	}

	@Override
	public String getAction() {
	    return String.format("/service/user/%s/updateemail", rDevice.getDeviceId());
	}

	@Override
	public RequestMethod getRequestMethod() {
	    return RequestMethod.POST;
	}

	@Override
	public JSONObject getData() {
	    JSONObject json = new JSONObject();

	    try {
		json.put("new_email", rNewEmail);
		// The current password goes along with the new email; a mismatch comes back as status 223.
		json.put("password", rPassword);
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

    private static class UserPasswordUpdateRequest extends Request {
	protected Device rDevice = null;
	protected String rNewPassword = null;
	protected String rConfirmNewPassword = null;
	protected User rUser = null;
	protected String rPassword = null;

	public UserPasswordUpdateRequest(RequestCompletionCallback successCallback, String pNewPassword,
		String pConfirmNewPassword, String pPassword, User pUser, Device pDevice) {
	    super(successCallback);

	    rDevice = pDevice;
	    rNewPassword = pNewPassword;
	    rConfirmNewPassword = pConfirmNewPassword;
	    rUser = pUser;
	    rPassword = pPassword;
	}

	@Override
	public String getAction() {
	    return String.format("/service/user/%s/updatepass", rDevice.getDeviceId());
	}

	@Override
	public RequestMethod getRequestMethod() {
	    return RequestMethod.POST;
	}

	@Override
	public JSONObject getData() {
	    JSONObject json = new JSONObject();

	    try {
		// The key names differ from registration ("confirm_new_password" rather than
		// "password_confirm"), so the service expects these exact names.
		json.put("new_password", rNewPassword);
		json.put("confirm_new_password", rConfirmNewPassword);
		json.put("current_password", rPassword);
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

    /**
     * Checked when callback is triggered to know the status of password change attempt.
     * 
     * @return true if password is updated successfully, false otherwise.
     */
    public boolean isPasswordChangeSuccess() {
	return (getStatus() == 230);
    }

    /**
     * Checked when callback is triggered to know the status of password change attempt.
     * 
     * @return true failed because the user is not registered, false otherwise.
     */
    public boolean isPasswordChangeFailNotRegistered() {
	return (getStatus() == 231);
    }

    /**
     * Checked when callback is triggered to know the status of password change attempt.
     * 
     * @return true if the password format is not valid, false otherwise.
     */
    public boolean isPasswordChangeFailFormatNotValid() {
	return (getStatus() == 232);
    }

    /**
     * Checked when callback is triggered to know the status of password change attempt.
     * 
     * @return true if the new password failed because new and confirm password values do not match, false otherwise.
     */
    public boolean isPasswordChangeFailNewAndConfirmNotMatch() {
	return (getStatus() == 233);
    }

    /**
     * Checked when callback is triggered to know the status of password change attempt.
     * 
     * @return true if current password failed because it is wrong, false otherwise.
     */
    public boolean isPasswordChangeFailCurrentPasswordWrong() {
	return (getStatus() == 234);
    }

    /**
     * Checked when callback is triggered to know the status of email change attempt.
     * 
     * @return true if email is updated successfully, false otherwise.
     */
    public boolean isEmailUpdateSuccess() {
	return (getStatus() == 220);
    }

    /**
     * Checked when callback is triggered to know the status of email change attempt.
     * 
     * @return true if email update failed because the user is not registered, false otherwise.
     */
    public boolean isEmailUpdateFailNotRegistered() {
	return (getStatus() == 221);
    }

    /**
     * Checked when callback is triggered to know the status of email change attempt.
     * 
     * @return true if email update failed because new email is not unique, false otherwise.
     */
    public boolean isEmailUpdateFailNotUnique() {
	return (getStatus() == 222);
    }

    /**
     * Checked when callback is triggered to know the status of email change attempt.
     * 
     * @return true if email update failed because password does not match, false otherwise.
     */
    public boolean isEmailUpdateFailPasswordNotMatch() {
	return (getStatus() == 223);
    }

    /**
     * Checked when callback is triggered to know the status of login name change attempt.
     * 
     * @return true if login name change successful, false otherwise.
     */
    public boolean isLoginnameUpdateSuccess() {
	// The code groups do not overlap (200 to 202 login name, 211 avatar, 220 to 223 email, 230 to
	// 234 password). Still, check only the group for the request just issued, since status holds
	// the last response of any kind.
	return (getStatus() == 200);
    }

    /**
     * Checked when callback is triggered to know the status of login name change attempt.
     * 
     * @return true if login name change failed because user is not registered, false otherwise.
     */
    public boolean isLoginnameUpdateFailNotRegistered() {
	return (getStatus() == 201);
    }

    /**
     * Checked when callback is triggered to know the status of login name change attempt.
     * 
     * @return true if login name change failed because it is not unique, false otherwise.
     */
    public boolean isLoginnameUpdateFailNotUnique() {
	return (getStatus() == 202);
    }

    /**
     * Gets the returned suggested login names in case login is not unique.
     */
    public ArrayList<String> getSuggestedLogins() {
	// Returns the live list, so a later login-name response changes the contents a caller already
	// holds.
	return suggestedLogins;
    }

    private int getStatus() {
	return status;
    }

    /**
     * Update user's login name. Register completion callback to know the status of operation.
     * 
     * @param pNewLoginName the new login name required for update
     */
    public void updateLoginname(String pNewLoginName) {
	// The session user is resolved before reset(), so a missing user throws without sending
	// anything.
	Device rDevice = Taldetor.getSession().getDevice();
	User rUser = getUser();

	final UserLoginnameUpdateRequest request = new UserLoginnameUpdateRequest(getRequestCompletionCallback(),
		pNewLoginName, rUser, rDevice);

	reset();
	execute(request);
    }

    /**
     * Update user's email. Register completion callback to know the status of operation.
     * 
     * @param pNewEmail the new email address required for update
     */
    public void updateEmail(String pNewEmail, String pPassword) {
	Device rDevice = Taldetor.getSession().getDevice();
	User rUser = getUser();

	final UserEmailUpdateRequest request = new UserEmailUpdateRequest(getRequestCompletionCallback(), pNewEmail,
		pPassword, rUser, rDevice);

	reset();
	execute(request);
    }

    /**
     * Update user's password. Register completion callback to know the status of operation.
     * 
     * @param pNewPassword the new password required for update
     */
    public void updatePassword(String pPassword, String pNewPassword, String pConfirmNewPassword) {
	Device rDevice = Taldetor.getSession().getDevice();
	User rUser = getUser();

	// The constructor takes new, confirm and then current password, which is a different order
	// from this method's parameters. Keep that in mind when editing either one.
	final UserPasswordUpdateRequest request = new UserPasswordUpdateRequest(getRequestCompletionCallback(),
		pNewPassword, pConfirmNewPassword, pPassword, rUser, rDevice);

	reset();
	execute(request);
    }

    /**
     * Uploads a new avatar for the session user on a background thread.
     * 
     * @param cl activity whose UI thread receives the result
     * @param pNewAvatar the avatar image file
     * @param pAvatarType the image type used for the file name and mime type
     */
    public void updateAvatar(final Activity cl, final File pNewAvatar, final ImageType pAvatarType) {

	// create a Thread to perform the service calls ...
	new Thread() {

	    // override the run method to execute service calls
	    @Override
	    public void run() {

		// the request utility instance doing the service calls
		HttpMultipartRequest uploadRequest = new HttpMultipartRequest();

		// Runs on a separate thread. Exceptions raised during the upload end here after printing,
		// and the observer is told of them as failures on the UI thread.
		try {

		    // the upload URL, from the uploadUrl setting
		    String uploadUrl = Taldetor.getSession().getProps().getProperty("uploadUrl",
			    "https://uploads.example/api/uploadAvatar.php");

		    // hold optional parameters
		    Hashtable<String, String> parameters = new Hashtable<String, String>();

		    // add the device_id
		    parameters.put("device_id", "" + Taldetor.getSession().getDevice().getDeviceId());

		    // add the user_id
		    parameters.put("user_id", "" + Taldetor.getSession().getUser().getId());

		    // do the multi-part post and store the received response
		    final JSONArray responseJSON = uploadRequest.doUpload(new FileInputStream(pNewAvatar), uploadUrl, parameters,
			    "uploadedfile", "avatar." + pAvatarType, "image/" + pAvatarType);

		    // check if we have actually received one JSONObject
		    if (responseJSON == null || responseJSON.length() != 1) {

			// notify the listener of the failure
			failOnUiThread(cl, new Exception("faile upload avatar"));

			// stop the execution
			return;
		    }

		    // dispatch to the listener's UI thread
		    cl.runOnUiThread(new Runnable() {

			// override the run-action to complete the callback procedure
			@Override
			public void run() {

			    // Runs on the activity's UI thread, so both the session user update and the
			    // observer callbacks happen there.
			    try {
				// extract the response data from the single object in the array
				JSONObject obj = responseJSON.getJSONObject(0);

				// An object without a "data" key is a failed upload.
				if (obj != null && obj.has("data")) {
				    // The "data" object is wrapped as a response with code 211, the code the
				    // non-login branch of onRequestCompleted handles, so the uploaded avatar's
				    // user state replaces the session user.
				    Response r = new Response(obj.getJSONObject("data"), null, 211, 1);

				    if (onRequestCompleted(null, r)) {
					getRequestControllerObserver().requestControllerDidReceiveResponse(UserUpdateRequestController.this);
				    } else {
					getRequestControllerObserver().requestControllerDidFail(UserUpdateRequestController.this, new Exception("faile upload avatar"));
				    }
				} else {
				    getRequestControllerObserver().requestControllerDidFail(UserUpdateRequestController.this, new Exception("faile upload avatar"));
				}
			    } catch (JSONException e) {
				// Parse errors are printed and reported to the observer.
				e.printStackTrace();
				getRequestControllerObserver().requestControllerDidFail(UserUpdateRequestController.this, e);
			    } catch (Exception e) {

				e.printStackTrace();
				getRequestControllerObserver().requestControllerDidFail(UserUpdateRequestController.this, e);
			    }
			}
		    });

		} catch (Exception e) {

		    e.printStackTrace();
		    failOnUiThread(cl, e);
		}
	    }
	}.start();
    }

    private void failOnUiThread(Activity cl, final Exception e) {
	cl.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		getRequestControllerObserver().requestControllerDidFail(UserUpdateRequestController.this, e);
	    }
	});
    }

}
