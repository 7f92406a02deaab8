package com.taldetor.android.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One catalog of the app market: its category (the key of its app list and icon) and its name.
 */
public class AppCatalog {
	private String category = null;
	private String name = null;

	public AppCatalog(JSONObject json) throws JSONException {
		category = json.getString("category");
		name = json.getString("name");
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}
}
