/*
 * Callbacks that receive the calling HttpProcessor: onReceived takes status, headers and body,
 * onSuccess a JSON object, and validate returns a possibly changed JSON object.
 */
package com.taldetor.android.api.service;

import org.json.JSONObject;

interface TaldetorConnectionObserver {

    public abstract void onReceived(HttpProcessor who, Integer statusCode, Object headers, String data, int dataLength);
    
    public abstract void onSuccess(HttpProcessor who, JSONObject jO);

    public abstract JSONObject validate(HttpProcessor who, JSONObject jsonObject);

    interface SecureTaldetorConnectionObserver extends TaldetorConnectionObserver {

    }
}
