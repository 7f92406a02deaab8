/*
 * Starts the game client for the whole process. It reads the app id from string resources and
 * builds the static TaldetorManager. It then places a SiDemoGameSupport in the shared session and
 * starts loading the user. External app data is pulled once right away, then every 360 seconds
 * after a 10-second delay. Google Analytics starts after init when the manager reports it is
 * enabled. On termination it stops along with the game support.
 */
package com.taldetor.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.taldetor.android.api.controller.AppExtController;
import com.taldetor.android.api.controller.RequestController;
import com.taldetor.android.api.controller.RequestControllerObserver;
import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.api.controller.TaldetorManager;
import com.taldetor.android.api.controller.UserRequestController;
import com.taldetor.android.api.model.GameSupport;
import com.taldetor.android.util.NetUtils;
import com.taldetor.android.util.ResManager;

import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaldetorApplication extends Application {
	private static String LOG_TAG = TaldetorApplication.class.getSimpleName() + " - ";

	//replace here taldetor application secret with your unique value obtained from taldetor.
	private static final String APP_UID_KEY = "si_app_uid";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	private static String appUid = "taldetor";
	private Properties props = new Properties();
	private GameSupport gameSupport = null;
	/**
	 * A single worker thread runs the periodic refresh, so scheduled pulls never overlap each
	 * other.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Held so the failure callback can cancel the repeating refresh.
	 */
	private ScheduledFuture<?> beeperHandle = null;
	private AppExtController appExtController = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// With no network, Wi-Fi settings are opened and startup still goes on. The NEW_TASK flag
		// is needed to start an activity from an Application context.
		if (!NetUtils.isNetworkAvailable(this)) {
			Intent networkSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
			 networkSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 startActivity(networkSettings);
		}
		
		// The id is looked up by resource name rather than an R constant. If it is missing,
		// startup throws IllegalStateException.
		if (ResManager.isResIdExists(this, "string", APP_UID_KEY)) {
			appUid = getString(ResManager.getResId(this, "string", APP_UID_KEY));
		} else {
			throw new IllegalStateException("missing '" + APP_UID_KEY + "' in strings.xml");
		}
		L.d(LOG_TAG, "onCreate() gameId:", appUid);
		init(this, appUid, APP_SECRET);
		// This must follow init, because isUsingGoogleAnalitics reads taldetorManager, which init
		// assigns.
		if(isUsingGoogleAnalitics()){
			GoogleAnalyticsTracker.getInstance().start(taldetorManager.getProperty("googleAnalytics"), this);
		}
	}
	
	public boolean isUsingGoogleAnalitics(){
		return taldetorManager.isUsingGoogleAnalitics();
	}

	@Override
	public void onLowMemory() {
		L.d(LOG_TAG, "onLowMemory() gameId:", appUid);
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		L.d(LOG_TAG, "onTerminate() gameId:", appUid);
		try {
			// Failures while stopping analytics are swallowed, so the game support is still
			// closed.
			if (isUsingGoogleAnalitics()) {
				GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
				tracker.stop();
			}
		} catch (Exception ex) {

		}
		gameSupport.close();
		super.onTerminate();
	}

	/**
	 * Static, so it is shared by all instances and replaced by each init call.
	 */
	private static TaldetorManager taldetorManager;

	void init(Context context, String appUID, String appSecret) {
		L.d(LOG_TAG, ":init() appUID:", appUID);
		try {
			taldetorManager = new TaldetorManager();
			taldetorManager.init(context, appUID, appSecret);

			gameSupport = new SiDemoGameSupport(this);
			gameSupport.open();
			// SiDemoGameSupport.isLevelUnlocked reads this instance back from the session.
			Taldetor.getSession().setGameSupport(gameSupport);

			// create userRequestController
			UserRequestController userController = new UserRequestController(Taldetor.getSession(), new RequestControllerObserver() {

				@Override
				public void requestControllerDidReceiveResponse(RequestController requestController) {
				}

				@Override
				public void requestControllerDidFail(RequestController requestController, Exception error) {
				}
			});
			userController.loadUser();

			// A failed pull, whether the first one or a scheduled one, cancels the repeating task
			// and may interrupt a refresh that is running.
			appExtController = new AppExtController(new RequestControllerObserver() {

				@Override
				public void requestControllerDidReceiveResponse(RequestController requestController) {
				}

				@Override
				public void requestControllerDidFail(RequestController requestController, Exception error) {
					// request failed -> no need to load again
					beeperHandle.cancel(true);
				}
			});
			// load external app data
			appExtController.pullAppExtData();

			// Runs on the scheduler thread. At a fixed rate it first fires at 10 s, then at 370 s,
			// 730 s and so on.
			final Runnable beeper = new Runnable() {
				@Override
				public void run() {
					// refresh ext app data
					appExtController.pullAppExtData();
				}
			};
			// schedule data refresh
			this.beeperHandle = scheduler.scheduleAtFixedRate(beeper, 10, 360, TimeUnit.SECONDS);

		} catch (Exception e) {
			// Any setup failure is only printed. onCreate then goes on to the analytics check.
			e.printStackTrace();
		}
	}

}
