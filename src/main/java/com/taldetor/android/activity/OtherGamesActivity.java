/*
 * Shows a full-screen list of app catalog categories fetched from the server, and sends Back to
 * the screen that opened it. onCreate reads the optional "from" extra into a Class before
 * super.onCreate, sets the layout, then starts an app market fetch under a loading dialog. The
 * response callback builds an OtherGamesViewHelper from the session's AppMarket to fill the list,
 * and either callback removes the dialog. onKeyDown uses the stored class to restart the caller.
 */
package com.taldetor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.taldetor.android.L;
import com.taldetor.android.R;
import com.taldetor.android.api.controller.AppMarketRequestController;
import com.taldetor.android.api.controller.RequestController;
import com.taldetor.android.api.controller.RequestControllerObserver;
import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.api.model.AppMarket;
import com.taldetor.android.util.ActivityUtil;

public class OtherGamesActivity extends BaseActivity {

	/**
	 * Extra read in onCreate into showToolbar; when the extra is absent the value is false.
	 */
	public static final String KEY_USE_TOOLBAR = "useToolbar";

	public static final String LOG_TAG = OtherGamesActivity.class
			.getSimpleName();
	/**
	 * Base for category icon URLs; OtherGamesViewHelper appends "images/<category>.png" to it,
	 * which is why it is public and static.
	 */
	public static String serverUrl = "http://catalog.example/android/apps/";
	/**
	 * Stays null when the "from" extra is absent or cannot be resolved, and then Back gets only
	 * the default handling.
	 */
	private Class fromActivity;

	/**
	 * Assigned only in the response callback, so it stays null until a response arrives and stays
	 * null after a failure.
	 */
	private OtherGamesViewHelper viewHelper = null;
	boolean showToolbar = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.noNotificationBar(OtherGamesActivity.this);
		ActivityUtil.noTitleBar(OtherGamesActivity.this);

		Intent in = getIntent();
		if (in != null && in.hasExtra("from")) {
			try {
				// Any exception is caught here, including an unknown class name or a missing value
				// for "from", and each case leaves fromActivity null.
				fromActivity = Class.forName(in.getCharSequenceExtra("from")
						.toString());
			} catch (Exception e) {
				e.printStackTrace();
				fromActivity = null;
			}
		} else {
			fromActivity = null;
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.si_common_othergames_layout);

		TextView lefttitle = (TextView) findViewById(R.id.header_left_title);
		lefttitle.setText(getString(R.string.si_common_othergames_title));

		Intent intent = getIntent();
		// False both when there is no intent and when the extra is missing.
		showToolbar = intent == null ? false : intent.getBooleanExtra(
				KEY_USE_TOOLBAR, false);

		AppMarketRequestController requestController = new AppMarketRequestController(
				Taldetor.getSession(), new RequestControllerObserver() {

					@Override
					public void requestControllerDidReceiveResponse(
							RequestController requestController) {
						L.d(LOG_TAG, " got response");

						AppMarket appMarket = Taldetor.getSession()
								.getAppMarket();

						// The list is filled only here, after the data has been stored in the
						// session.
						viewHelper = new OtherGamesViewHelper(
								OtherGamesActivity.this);
						viewHelper.applyFonts();
						viewHelper.initView(appMarket.getAppCatalogs());
						removeDialog(DIALOG_LOADING);
					}

					@Override
					public void requestControllerDidFail(
							RequestController requestController, Exception e) {
						// On failure only the dialog is removed, so the list stays empty.
						removeDialog(DIALOG_LOADING);
					}

				});
		// Removed again in the response or failure callback.
		showDialog(DIALOG_LOADING);
		requestController.fetchAppMarket();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, return to the activity that opened this screen, if known
		if (keyCode == KeyEvent.KEYCODE_BACK && fromActivity != null) {
			Intent i = new Intent(OtherGamesActivity.this, fromActivity);
			// If the caller is already in the task, the activities above it are cleared and it
			// comes to the top instead of a new copy being stacked.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();

		}
		// super is still called after finish(), so the default Back handling runs too.
		return super.onKeyDown(keyCode, event);
	}

}
