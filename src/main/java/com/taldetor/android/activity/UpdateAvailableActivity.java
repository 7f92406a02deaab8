/*
 * Shows an update prompt driven by the session's AppExt, then closes itself. It finishes at once
 * when there is no session or the session is not authenticated. The message defaults to "Update
 * Available" unless AppExt supplies non-empty text. A forced update uses the must-update dialog,
 * and an optional one uses the update-available dialog.
 */
package com.taldetor.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.taldetor.android.FlowObserver;
import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.AppExt;
import com.taldetor.android.util.DialogUtils;

import java.util.Observable;
import java.util.Observer;

public class UpdateAvailableActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Taldetor session = Taldetor.getSession();
		if (session == null) {
			finish();
		} else {
			// Both objects are read before the authentication check below.
			AppExt appExt = session.getAppExt();
			App app = session.getApp();

			if (session == null || !session.isAuthenticated()) {
				finish();
			} else {
				String msg = "Update Available";
				// A null or empty message keeps the default text.
				if (appExt.getMessage() != null
						&& !"".equals(appExt.getMessage())) {
					msg = appExt.getMessage();
				}
				// A forced update finishes the activity through the observer, an optional one
				// through either button.
				if (appExt.getForceUpdate()) {
					DialogUtils.showMustUpdateDialog(this, app.getName(),
							app.getUid(), app.getType(),
							appExt.getMarketQuery(), msg, new Observer() {

								@Override
								public void update(Observable observable,
										Object data) {
									finish();
								}
							});

				}
				else{
					DialogUtils.showUpdateAvailableDialog(this, app.getName(),
							app.getUid(), app.getType(),
							appExt.getMarketQuery(), msg, new FlowObserver() {

								// Both continue paths close the activity; DialogUtils decides
								// which one is invoked.
								@Override
								public void onContinue2(Object data) {
									finish();
								}

								@Override
								public void onContinue(Object data) {
									finish();
								}
							});
				}

				
			}
		}
	}
}
