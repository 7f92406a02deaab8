/*
 * Carries per-app settings delivered as JSON: the current version code, a forced-update flag, a
 * message, a market query, an ad provider, keywords and a logging flag. init reads each setting
 * only when its key is present, so the defaults stay otherwise: version code 1, both flags false
 * and the strings null. toJson writes all seven back under the same keys init reads.
 */
package com.taldetor.android.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppExt {
    /**
     * Stays 1 until init finds a "version_code" key or setVersionCode is called.
     */
    private int versionCode = 1;
    private String message = null;
    private String marketQuery = null;
    private String adProvider = null;
    private String keyWords = null;
    private boolean logEnabled = false; 
    private boolean forceUpdate = false;

    
    public AppExt() {
        
    }
    
    public AppExt(JSONObject json) throws JSONException {
        init(json);
    }
    
    public void init(JSONObject json) throws JSONException {
        // Keys are read in this order, and a value of the wrong type throws JSONException at that
        // point, so the settings after the failing key stay unassigned.
        if(json.has("force_update"))    forceUpdate = json.getBoolean("force_update");
        if(json.has("version_code"))    versionCode = json.getInt("version_code");
        if(json.has("message"))         message = json.getString("message");
        if(json.has("market_query"))    marketQuery = json.getString("market_query");
        if(json.has("ad_provider"))     adProvider = json.getString("ad_provider");
        if(json.has("key_words"))       keyWords = json.getString("key_words");
        // The JSON key is "log", and toJson writes the same key from isLogEnabled.
        if(json.has("log"))             logEnabled = json.getBoolean("log");
    }
    
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();     
        json.put("force_update",getForceUpdate());
        json.put("version_code",getVersionCode());
        json.put("message",getMessage());
        json.put("market_query",getMarketQuery());
        json.put("ad_provider",getAdProvider());
        json.put("key_words",getKeyWords());
        json.put("log", isLogEnabled());
        return json;
    }
    
    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
    
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMarketQuery() {
        return marketQuery;
    }

    public void setMarketQuery(String marketQuery) {
        this.marketQuery = marketQuery;
    }

    public String getAdProvider() {
        return adProvider;
    }

    public void setAdProvider(String adProvider) {
        this.adProvider = adProvider;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
}
