/*
 * Account model filled from a JSON object and written back to one, with a lifecycle state that
 * starts as anonymous and a Money balance. init overwrites only fields whose keys are present, so
 * calling it again merges an update into an existing user. toJson writes the same keys, leaving
 * out password, gender and the authenticated flag. Equality goes by id, or by login when either id
 * is missing.
 */
package com.taldetor.android.api.model;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private Integer id = null;
	private String email = null;
	private String avatar = null;
	private String login = null;
	private String password = null;
	private String deviceId = null;

	private Gender gender = Gender.UNKNOWN;
	private State state = State.anonymous;

	private JSONObject userExt = new JSONObject();
	private Money balance = null;
	private String socialProvider = null;

	private boolean authenticated = false;

	public User() {
	}

	public User(JSONObject jo) throws JSONException {
		this.init(jo);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return this.password;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getLogin() {
		return login;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setBalance(Money money) {
		this.balance = money;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public boolean isRegistered() {
		return State.registered.equals(this.state);
	}

	public boolean isAnonymous() {
		return State.anonymous.equals(this.state);
	}

	public boolean isDevice() {
		return State.device.equals(this.state);
	}

	public boolean isPending() {
		return State.pending.equals(this.state);
	}

	public String getSocialProvider() {
		return this.socialProvider;
	}

	public void setSocialProvider(String socialProvider) {
		this.socialProvider = socialProvider;
	}

	public JSONObject getUserExt() {
		return this.userExt;
	}

	public void setUserExt(JSONObject userExt) {
		this.userExt = userExt;
	}

	public State getState() {
		return this.state;
	}

	/**
	 * Creates a zero balance on first read and stores it. Later reads and toJson then see the same
	 * Money object even when no ballance key was ever read.
	 */
	public Money getBalance() {
		Money res = (this.balance != null) ? this.balance : new Money(BigDecimal.ZERO); 
		this.balance = res;
		return res;
	}

	/**
	 * State.valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
	 * Keys are read in order, so fields assigned before a failing key stay changed.
	 */
	public void init(JSONObject jo) throws JSONException {
		if (jo.has("id")) {
			this.id = jo.getInt("id");
		}

		if (jo.has("email")) {
			this.email = jo.getString("email");
		}

		if (jo.has("login")) {
			this.login = jo.getString("login");
		}

		if (jo.has("device_id")) {
			this.deviceId = jo.getString("device_id");
		}

		if (jo.has("avatar")) {
			this.avatar = jo.getString("avatar");
		}

		if (jo.has("state")) {
			this.state = State.valueOf(jo.getString("state"));
		}

		if (jo.has("user_ext")) {
			this.userExt = jo.getJSONObject("user_ext");
		}

		if (jo.has("social_provider")) {
			this.socialProvider = jo.getString("social_provider");
		}

		if(jo.has("ballance")) {
			this.balance = new Money(jo.getJSONObject("ballance"));
		}
	}

	/**
	 * In org.json, putting a null value removes the key, so a user without an id, email or similar
	 * field simply lacks that key in the output.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("id", this.getId());
		jo.put("email", this.getEmail());
		jo.put("login", this.getLogin());
		jo.put("device_id", this.getDeviceId());
		jo.put("avatar", this.getAvatar());
		// toString gives the enum constant name, the same form init reads back through
		// State.valueOf.
		jo.put("state", this.state.toString());
		jo.put("user_ext", this.userExt);
		jo.put("social_provider", this.getSocialProvider());
		jo.put("ballance", this.getBalance().toJson());

		return jo;
	}


	@Override
	public int hashCode() {
		// equals may match on the id alone or on the login alone, ignoring case, so equal users
		// need not share either field and neither can go into the hash.
		return 1;
	}

	/**
	 * Ids decide whenever both are set, even against matching logins: ids 5 and 7 with login bob
	 * are unequal. If either id is null, logins compare ignoring case, so Bob and bob match. With
	 * no usable pair the result is false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (this.getClass() != obj.getClass()) {
			return false;
		}

		User other = (User) obj;

		if (this.getId() != null && other.getId() != null) {
			return this.getId().equals(other.getId());
		} else {
			String thisLogin = this.getLogin();
			String otherLogin = other.getLogin();
			if (thisLogin != null && otherLogin != null) {
				return thisLogin.equalsIgnoreCase(otherLogin);
			}
		}

		return false;
	}

	private static HashMap states = null;
	static {
		states = new HashMap();
		states.put("anonymous", State.anonymous);
		states.put("registered", State.registered);
		states.put("deleted", State.deleted);
		states.put("device", State.device);
		states.put("pending", State.pending);
		states.put("suspended", State.suspended);
	}

	public static enum State {
		anonymous, device, registered, deleted, pending, suspended;
	}

	public static enum Gender {
		FEMALE, MALE, UNKNOWN;
	}
}
