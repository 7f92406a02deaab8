/*
 * STAND-IN for the Google Analytics Android SDK v1 tracker (com.google.android.apps.analytics),
 * which no package registry serves. It keeps the account a session was started with and sends
 * nothing anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;
	private String accountId;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	/** Starts a tracking session for the account (e.g. "UA-12345-1"). */
	public void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	/** Ends the tracking session. */
	public void stop() {
		accountId = null;
	}
}
