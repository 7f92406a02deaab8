/*
 * Authenticates the app session with the server by POSTing the app UID, the device id and the
 * device JSON, then checks the reply and hands it to SessionManager to load. authenticate() moves
 * the shared Taldetor session to AUTHENTICATING. When the device has no id yet, it also calls
 * invokeDidReceiveResponse on a DeviceRequestController built with this class's inner observer.
 * That observer either copies the resolved device id onto the session user or marks the session
 * FAILED. attachDeviceRequestController can inject a device controller beforehand, and
 * authenticate() then reuses it instead of creating one.
 */
package com.taldetor.android.api.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taldetor.android.L;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.Device;
import com.taldetor.android.api.service.Request;
import com.taldetor.android.api.service.RequestMethod;
import com.taldetor.android.api.service.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionRequestController extends RequestController {
	private static final String LOG_TAG = SessionRequestController.class.getSimpleName();
	private DeviceRequestController deviceRequestController;
	/**
	 * Handed to the DeviceRequestController, so that controller's outcome is routed back into this
	 * controller and the shared session state.
	 */
	private final RequestControllerObserver sessionRequestControllerObserver = new SessionRequestControllerObserver();
	/**
	 * Copy of Taldetor.isAssertionEnabled() taken when the controller is created; the observer
	 * checks it before asserting that the session is AUTHENTICATING.
	 */
	private boolean assertionEnabled = Taldetor.isAssertionEnabled();

	@Override
	boolean needAuthentication() {
		return false;
	}

	@Override
	boolean onRequestCompleted(Request request, Response response) throws Exception {
		Taldetor session = getSession();
		int responseCode = response.getResponseCode();
		JSONObject responseJson = response.getResponseAsJsonObject();
		JSONObject userJson = responseJson.optJSONObject("user");
		JSONObject appJson = responseJson.optJSONObject("app");
		JSONObject appExtJson = responseJson.optJSONObject("app_ext");
		JSONArray achievementsJsonArray = responseJson.optJSONArray("achievements");
		JSONArray awardsJsonArray = responseJson.optJSONArray("awards");

		// Only 200 or 201 with all five sections present is accepted; for example, a 200 reply
		// without "awards" still sets FAILED and throws with the status in the message.
		if ((responseCode != 200 && responseCode != 201) || userJson == null || appJson == null || appExtJson == null
				|| achievementsJsonArray == null || awardsJsonArray == null) {

			session.setState(Taldetor.State.FAILED);
			throw new Exception("Session authentication request failed with status: " + responseCode);
		}
		// SessionManager reads the whole response; the sections pulled out above serve only the
		// validation check.
		SessionManager sessionReader = new SessionManager();
		sessionReader.read(responseJson);
		return true;
	}

	/**
	 * Reads the versionCode stored in the preferences file named by the app UID and overwrites it
	 * with the installed package's versionCode; if the package lookup fails, the stored value is
	 * left as it was.
	 */
	private void checkAppVersion(Context context, String appUID) {
		SharedPreferences preferences = context.getSharedPreferences(appUID, 0);
		int storedVersionCode = preferences.getInt("versionCode", 0);

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// 0 is the default for a missing key, so a stored 0 is treated as nothing having been
			// recorded before.
			boolean freshInstall = storedVersionCode == 0;
			int versionCode = pInfo.versionCode;
			boolean updateInstall = pInfo.versionCode > storedVersionCode && !freshInstall;

			preferences.edit().putInt("versionCode", versionCode).commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	void authenticate() {
		Taldetor session = getSession();
		Device device = session.getDevice();
		// After a failed attempt the device state is set back to UNKNOWN before the retry.
		if (session.getState() == Taldetor.State.FAILED) {
			device.setState(Device.State.UNKNOWN);
		}
		// The request keeps the Device object rather than its id, so getData() reads whatever id
		// the device has at the moment it is called.
		SessionRequest sessionRequest = new SessionRequest(getRequestCompletionCallback(), getSession().getApp(), device);
		// The device controller is created at most once, and only while no device id exists; one
		// injected through attachDeviceRequestController is kept as is.
		if (device.getDeviceId() == null && deviceRequestController == null) {
			deviceRequestController = new DeviceRequestController(getSession(), sessionRequestControllerObserver);

		}

		reset();
		// Must be set before the device controller is invoked, because the observer callbacks
		// assert the session is AUTHENTICATING when assertions are enabled.
		session.setState(Taldetor.State.AUTHENTICATING);

		if (device.getDeviceId() == null) {
			// Without a device id the device controller is triggered first, but the session
			// request below is still executed in the same call.
			deviceRequestController.invokeDidReceiveResponse();
		}
		execute(sessionRequest);
	}

	SessionRequestController(Taldetor session, RequestControllerObserver observer) {
		super(session, observer);
	}

	/**
	 * On success it copies the new device id onto the session user and passes null to
	 * setException; on failure it marks the session FAILED, reports the exception through
	 * onRequestFailed, then passes null to setException.
	 */
	private final class SessionRequestControllerObserver implements RequestControllerObserver {
		final SessionRequestController sessionRequestController = SessionRequestController.this;

		@Override
		public void requestControllerDidReceiveResponse(RequestController requestController) {
			L.d(LOG_TAG, "GameRequestControllerObserver:requestControllerDidReceiveResponse");
			Taldetor session = sessionRequestController.getSession();
			if (assertionEnabled && session.getState() != Taldetor.State.AUTHENTICATING)
				throw new AssertionError();
			// The device controller is expected to have filled in the device id; if it is still
			// null, an IllegalStateException is thrown.
			if (session.getDevice().getDeviceId() == null) {
				throw new IllegalStateException();
			} else {

				session.getUser().setDeviceId(session.getDevice().getDeviceId());
				setException(sessionRequestController, null);
			}
		}

		@Override
		public void requestControllerDidFail(RequestController requestController, Exception exception) {
			L.d(LOG_TAG, "GameRequestControllerObserver:requestControllerDidFail", exception.getMessage());
			Taldetor session = sessionRequestController.getSession();
			if (assertionEnabled && session.getState() != Taldetor.State.AUTHENTICATING)
				throw new AssertionError();

			session.setState(Taldetor.State.FAILED);
			sessionRequestController.onRequestFailed(exception);
			setException(sessionRequestController, null);
		}
	}

	private static class SessionRequest extends Request {
		private final App requestingApp;
		private final Device reqDevice;

		@Override
		public String getAction() {
			// For example, an app UID of "abc" gives "/service/session/abc".
			return String.format("/service/session/%s", requestingApp.getUid());
		}

		@Override
		public RequestMethod getRequestMethod() {
			return RequestMethod.POST;
		}

		@Override
		public JSONObject getData() {
			JSONObject jsonData = new JSONObject();
			JSONObject userJson = new JSONObject();
			try {
				userJson.put("device_id", reqDevice.getDeviceId());

				jsonData.put("user", userJson);
				jsonData.put("device", reqDevice.toJson());
				return jsonData;
			} catch (JSONException e) {

			}
			// Reached only when building the JSON throws JSONException.
			throw new IllegalStateException("Invalid device data");
		}

		public SessionRequest(RequestCompletionCallback completionCallback, App app, Device device) {
			super(completionCallback);
			requestingApp = app;
			reqDevice = device;
		}
	}

	/**
	 * Static injection point: it sets the given controller's device controller, intended for use
	 * before authenticate() runs, and returns the same instance.
	 */
	public static DeviceRequestController attachDeviceRequestController(SessionRequestController controller,
			DeviceRequestController deviceRequestController) {
		controller.deviceRequestController = deviceRequestController;
		return deviceRequestController;
	}

}
