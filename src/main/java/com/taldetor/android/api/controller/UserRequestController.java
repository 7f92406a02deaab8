/*
 * Loads the session user's data from the service with a GET for the session device, and on HTTP
 * 200 re-initialises the global session user from the response's "user" object. When the session
 * is persistent, that "user" object is stored under "si_user" as received from the service.
 * loadUser builds the request, calls reset and then execute.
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

/**
 * Request controller for User 
 * 
 * Example:
 * 
 * <code>
       UserRequestController requestController = new UserRequestController(session, this); // 'this' should be a request controller observer
       requestController.loadUser();
 * </code>
 *
 */
public class UserRequestController extends RequestController
{
    private static final String TAG = UserRequestController.class.getSimpleName() + " - ";

    /**
     * Filled lazily by getUser; loadUser does not read it.
     */
    User user = null;

    public UserRequestController(Taldetor session, RequestControllerObserver requestControllerObserver) {
	// The session passed in goes to the base class, while loadUser and onRequestCompleted use
	// Taldetor.getSession().
	super(session, requestControllerObserver);
    }

    @Override
    boolean needAuthentication() {
	return true;
    }

    @Override
    boolean onRequestCompleted(Request request, Response response) throws Exception {
	L.d(TAG, "onRequestCompleted() - req:", request, " res:", response);
	// Only HTTP_OK (200) updates the user; other codes return true with the session unchanged.
	if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
	    JSONObject userJson = response.getResponseAsJsonObject().getJSONObject("user");
	    Taldetor.getSession().getUser().init(userJson);
	    // Stores the response's JSON object rather than the re-serialised user.
	    if (Taldetor.getSession().isUsingPersistentSession())
		new JsonPersister().putJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_user", userJson);
	}
	return true;
    }

    /**
     * GET /service/user/<device id> with the device id as ext; it sends no data body.
     */
    private static class UserRequest extends Request {
	protected Device rDevice = null;

	public UserRequest(RequestCompletionCallback successCallback, Device pDevice) {
	    super(successCallback);

	    rDevice = pDevice;
	}

	@Override
	public String getAction() {
	    return String.format("/service/user/%s", rDevice.getDeviceId());
	}

	@Override
	public RequestMethod getRequestMethod() {
	    return RequestMethod.GET;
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
     * First call caches the session user; throws IllegalStateException if the session has none.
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

    /**
     * Requests the user information. Register completion callback to know the status of operation.
     */
    public void loadUser() {
	// Reads the device at call time, so a null device fails when the action is built.
	final UserRequest request = new UserRequest(getRequestCompletionCallback(), Taldetor.getSession()
		.getDevice());
	reset();
	execute(request);
    }
}
