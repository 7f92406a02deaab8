/*
 * STAND-IN for the Taldetor ad service client. It fetches no ads and takes no payment: prepare
 * only lets the view show its plain placeholder banner.
 */
package com.taldetor.android.ads;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;

public class TaldetorAdManager {

	/** Called by the activity that will hold ad views. */
	public static void onCreate(Activity activity) {
	}

	/** Called when that activity goes away. */
	public static void onStop(Activity activity) {
	}

	/**
	 * Fills the view for the given provider policy and app extension data; the banner appears
	 * through the handler, on its thread.
	 */
	public static void prepare(final TaldetorAdView view,
			TaldetorAdView.AdProvilderPolicy policy, JSONObject appExt,
			Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				view.showPlaceholder();
			}
		});
	}
}
