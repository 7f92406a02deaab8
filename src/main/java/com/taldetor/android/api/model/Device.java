/*
 * Collects facts about the Android handset and serializes them together with a local id and a
 * state: telephony identifiers, network and SIM country and operator, API level, manufacturer and
 * model. Every getter except getPhoneType throws IllegalStateException until setAndroidContext has
 * been called, so toJson does too. Operator, manufacturer and model names are URL-encoded as
 * UTF-8, while the device id and country codes are returned as the telephony service reports them.
 * API level, manufacturer and model are read by reflection on Build fields.
 */
package com.taldetor.android.api.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taldetor.android.util.ReflectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {
	/**
	 * The state is UNKNOWN until setState is called; toJson writes the constant's name, such as
	 * "VERIFIED".
	 */
	public static enum State {
		CREATED, FREED, UNKNOWN, VERIFIED
	};

	/**
	 * Needed to reach the telephony service; getApiLevel, getPhoneManufacturer and getPhoneModel
	 * also check it, even though they only read Build fields.
	 */
	private Context androidContext;
	private String id;
	private State state = State.UNKNOWN;

	public String getDeviceId() {
		if (androidContext == null)
			throw new IllegalStateException(
					"please use setAndroidContext before calling this method");
		TelephonyManager tm = (TelephonyManager) androidContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// On Android, TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission.
		return tm.getDeviceId();
	}

	public String getNetworkCountry() {
		if (androidContext == null)
			throw new IllegalStateException(
					"please use setAndroidContext before calling this method");
		TelephonyManager tm = (TelephonyManager) androidContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkCountryIso();
	}

	public String getNetworkOperator() {
		if (androidContext == null)
			throw new IllegalStateException(
					"please use setAndroidContext before calling this method");
		String networkOperator = null;
		TelephonyManager tm = (TelephonyManager) androidContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// URL encoding turns spaces into '+' and other reserved characters into %XX escapes,
			// so a carrier named "My Carrier" comes back as "My+Carrier". Java always supports
			// UTF-8, so the empty catch only matters in theory; if it ran, null would be returned.
			networkOperator = URLEncoder.encode(tm.getNetworkOperatorName(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return networkOperator;
	}

	public String getSimCountry() {
		if (androidContext == null)
			throw new IllegalStateException(
					"please use setAndroidContext before calling this method");
		TelephonyManager tm = (TelephonyManager) androidContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
	}

	public String getSimOperator() {
		if (androidContext == null)
			throw new IllegalStateException(
					"please use setAndroidContext before calling this method");
		String simOperator = null;
		TelephonyManager tm = (TelephonyManager) androidContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			simOperator = URLEncoder.encode(tm.getSimOperatorName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return simOperator;

	}

	public Integer getApiLevel() {
		if (androidContext == null)
			throw new IllegalStateException(
					"please use setAndroidContext before calling this method");
		// Reads SDK_INT through ReflectionUtils rather than referencing the field directly, and
		// returns whatever Integer that helper yields.
		return ReflectionUtils.getStaticFieldAsInteger(Build.VERSION.class,
				"SDK_INT");
	}

	/**
	 * A constant that needs no context, so it is the only getter that works before
	 * setAndroidContext.
	 */
	public String getPhoneType() {
		return "android";
	}

	public String getPhoneManufacturer() {
		if (androidContext == null)
			throw new IllegalStateException(
					"please use setAndroidContext before calling this method");
		String manufacturer = null;
		try {
			manufacturer = URLEncoder.encode(
					ReflectionUtils.getStaticFieldAsString(Build.class,
							"MANUFACTURER"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return manufacturer;
	}

	public String getPhoneModel() {
		if (androidContext == null)
			throw new IllegalStateException(
					"please use setAndroidContext before calling this method");

		String model = null;
		try {
			model = URLEncoder.encode(
					ReflectionUtils.getStaticFieldAsString(Build.class,
							"MODEL"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return model;
	}

	public void setAndroidContext(Context androidContext) {
		this.androidContext = androidContext;

	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setState(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	/**
	 * Calls every telephony and Build getter, so it requires a context; keys whose getter returns
	 * null are left out, because put drops null values.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", getId());
		json.put("device_id", getDeviceId());
		json.put("network_country", getNetworkCountry());
		json.put("network_operator", getNetworkOperator());
		json.put("sim_country", getSimCountry());
		json.put("sim_operator", getSimOperator());
		json.put("api_level", getApiLevel());
		json.put("type", getPhoneType());
		json.put("manufacturer", getPhoneManufacturer());
		json.put("model", getPhoneModel());
		json.put("state", getState().toString());

		return json;
	}

}
