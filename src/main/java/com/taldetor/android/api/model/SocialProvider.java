/*
 * Base for social login providers, each known by an identifier string from which a name and a
 * version are cut. A shared static list holds the supported providers. Lookups by identifier or
 * class, and the login, logout and update dispatchers, all walk it in list order, calling each
 * provider's overridable hook.
 */
package com.taldetor.android.api.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocialProvider implements MessageReceiverInterface {

	private static ArrayList<SocialProvider> providers = null;

	public abstract String getIdentifier();

	@Override
	public String getProviderId() {
		return getIdentifier();
	}

	/**
	 * Compares identifiers ignoring case and returns the first match, or null when none matches.
	 */
	public static SocialProvider getSocialProviderForIdentifier(String identifier) {
		SocialProvider socialProvider = null;

		for(Object provider : getSupportedProviders()) {
			SocialProvider sp = (SocialProvider) provider;
			if(sp.getIdentifier().equalsIgnoreCase(identifier)) {
				socialProvider = sp;
				break;
			}
		}

		return socialProvider;
	}

	/**
	 * The identifier is split on dots. For a.b.v2 the name is b, and getVersion drops the first
	 * character of v2 to give 2. An identifier with fewer segments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final String getName() {
		return getIdentifier().split("\\.")[1];
	}

	public final Integer getVersion() {
		String version = getIdentifier().split("\\.")[2];

		return new Integer(version.substring(1));
	}

	protected String getProviderKey() {
		return getIdentifier();
	}

	protected String getShortName() {
		return getName();
	}

	public abstract Class getProviderClass();

	/**
	 * Any null argument throws IllegalArgumentException; otherwise the values go into a local
	 * JSONObject under token, token_secret and uid.
	 */
	public void putAuthTokens(User user, String token, String tokenSecret, String uid) {
		if (user != null && token != null && tokenSecret != null && uid != null) {
			JSONObject authData = new JSONObject();

			try {
				authData.put("token", token);
				authData.put("token_secret", tokenSecret);
				authData.put("uid", uid);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The list is created lazily on the first call, and every later call returns that same
	 * instance.
	 */
	public static ArrayList getSupportedProviders() {
		if (providers == null) {
			providers = new ArrayList<SocialProvider>();
		}

		return providers;
	}

	public static boolean isSupportedProviderClass(Class providerClass) {
		boolean isValid = false;

		for(Object provider : getSupportedProviders()) {
			SocialProvider sp = (SocialProvider) provider;
			if(sp.getClass().equals(providerClass)) {
				isValid = true;
				break;
			}
		}

		return isValid;
	}

	/**
	 * This is default behaviour.
	 */
	protected void onLogin(User user, JSONObject authData) {
		// A provider keeping this default makes dispatchLogin throw on a null user or auth data,
		// before later providers in the list are called.
		if (user == null || authData == null) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * This is default behaviour.
	 */
	protected void onLogout(User user, JSONObject authData) {
	}

	/**
	 * This is default behaviour.
	 */
	protected void onUpdate(User user, JSONObject authData) {
	}

	public static void dispatchLogin(User user, JSONObject authData) {
		for(Object provider : getSupportedProviders()) {
			((SocialProvider) provider).onLogin(user, authData);
		}
	}

	static void dispatchLogout(User user, JSONObject authData) {
		for(Object provider : getSupportedProviders()) {
			((SocialProvider) provider).onLogout(user, authData);
		}
	}

	static void dispatchUpdate(User user, JSONObject authData) {
		for(Object provider : getSupportedProviders()) {
			((SocialProvider) provider).onUpdate(user, authData);
		}
	}

}
