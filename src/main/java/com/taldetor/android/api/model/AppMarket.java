/*
 * Builds a list of AppCatalog objects from a JSON array, one per element, in array order. toJson
 * returns an empty object and does not include the catalogs.
 */
package com.taldetor.android.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMarket {
	private ArrayList<AppCatalog> appCatalogs = new ArrayList<AppCatalog>();


	public AppMarket() {
	}

	public AppMarket(JSONArray catalogsJson) throws JSONException {
		init(catalogsJson);
	}

	/**
	 * Appends to the current list, so a second call keeps the first batch; a non-object element
	 * throws partway through, and the catalogs already built stay in the list.
	 */
	public void init(JSONArray catalogsJson) throws JSONException {
		for (int i = 0; i < catalogsJson.length(); i++) {
			appCatalogs.add(new AppCatalog(catalogsJson.getJSONObject(i)));
		}
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject();
	}

	public List<AppCatalog> getAppCatalogs() {
		return appCatalogs;
	}

	/**
	 * Replaces the list reference, so later init calls append to the list that was passed in.
	 */
	public void setAppCatalogs(ArrayList<AppCatalog> catalogs) {
		appCatalogs = catalogs;
	}
}
