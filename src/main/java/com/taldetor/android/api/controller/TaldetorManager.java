/*
 * Sets up the library. init() loads taldetor.properties from the app assets, builds the Server
 * from the configured URL and configures logging. It then creates and publishes the shared
 * Taldetor session with the app and properties, copies optional URL overrides into static fields
 * of other classes, and records the app version. When persistence is enabled it finally reloads a
 * cached session. A missing asset, a malformed server URL or a cache read failure each surfaces as
 * IllegalStateException.
 */
package com.taldetor.android.api.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taldetor.android.L;
import com.taldetor.android.activity.OtherGamesActivity;
import com.taldetor.android.activity.OtherGamesListActivity;
import com.taldetor.android.api.Constants;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.service.Server;
import com.taldetor.android.util.Signer;
import com.taldetor.android.util.StringEncrypter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class TaldetorManager {

	/**
	 * Default server address, used when the properties leave out serverUrl.
	 */
	public static final String serverUrl = "https://api.example/api/index.php";
	private static final String LOG_TAG = TaldetorManager.class.getSimpleName() + " - ";
	private static final String PREFFERENCE_FILE_PREFIX = "sinPref";

	public static final String PROP_KEY_USE_DEBUG_LOG = "debugLogEnabled";
	public static final String PROP_KEY_USE_PERSISTENT_SESSION = "usePersistentSession";
	public static final String PROP_KEY_CACHE_ROOT = "cacheRootPath";
	public static final String PROP_KEY_GOOGLE_ANALYTICS = "googleAnalytics";
	public static final String PROP_KEY_SERVER_URL = "serverUrl";
	public static final String PROP_KEY_OTHER_GAMES_URL = "otherGamesUrl";
	public static final String PROP_KEY_REFERRER_URL = "referrerUrl";
	public static final String PROP_KEY_GALLERY_URL = "galleryUrl";

	private Properties props = new Properties();

	/**
	 * Set by checkAppVersion during init; they are static, so they reflect the most recent init in
	 * the process.
	 */
	public static boolean freshInstall = false;
	public static boolean updateInstall = false;
	public static int versionCode = 0;

	private Signer signer;
	private StringEncrypter ecprypter;

	public TaldetorManager() {
		signer = new Signer("KEY_PLACEHOLDER");
		ecprypter = new StringEncrypter("KEY_PLACEHOLDER");
	}

	public void init(Context context, String appUID, String appSecret) {
		// Replaced on each init, so getProperty and isUsingGoogleAnalitics answer from the file
		// loaded last.
		props = new Properties();
		try {
			props.load(context.getAssets().open("taldetor.properties"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}

		Server server;
		try {
			server = new Server(new URL(props.getProperty(PROP_KEY_SERVER_URL, serverUrl)));
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}

		L.LOGTAG = appUID;
		// Only the exact value "true" enables debug logging.
		L.debugLogEnabled = props.getProperty(PROP_KEY_USE_DEBUG_LOG, "false").equals("true");
		L.i(LOG_TAG, "logDebugEnabled:", L.debugLogEnabled);
		Taldetor session = new Taldetor(context, server);
		App app = new App(appUID);

		// The session is published before its properties are set and before the cache load, and
		// each of those reaches it through Taldetor.getSession().
		Taldetor.setSession(session);
		Taldetor.getSession().setApp(app);
		Taldetor.getSession().setProps(props);
		OtherGamesActivity.serverUrl = props.getProperty(PROP_KEY_OTHER_GAMES_URL, OtherGamesActivity.serverUrl);
		OtherGamesListActivity.referrerUrl = props.getProperty(PROP_KEY_REFERRER_URL, OtherGamesListActivity.referrerUrl);
		Constants.galleryUrl = props.getProperty(PROP_KEY_GALLERY_URL, Constants.galleryUrl);
		checkAppVersion(context, appUID);

		// load session if persistent is enabled
		if (Taldetor.getSession().isUsingPersistentSession()) {
			try {
				// Runs after setProps, because isUsingPersistentSession reads the properties just
				// installed.
				new SessionManager().readFromCache();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static void clearUserState() {
		// Only an authenticated session gets a fresh user; otherwise the current user is kept.
		// This relies on init having installed a session.
		if (Taldetor.getSession().isAuthenticated()) {
			Taldetor.getSession().setUserInitialState();

		}
	}

	public boolean isUsingGoogleAnalitics() {
		// True whenever the key is present, whatever its value, even an empty one.
		return props.getProperty(PROP_KEY_GOOGLE_ANALYTICS, null) != null;
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

	private void checkAppVersion(Context context, String appUID) {
		SharedPreferences preferences = context.getSharedPreferences(appUID, 0);
		int storedVersionCode = preferences.getInt("versionCode", 0);

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// For example, stored 0 means a fresh install, stored 5 with installed 7 means an
			// update, and stored 7 with installed 7 means neither.
			freshInstall = storedVersionCode == 0;
			versionCode = pInfo.versionCode;
			updateInstall = pInfo.versionCode > storedVersionCode && !freshInstall;
			L.i(LOG_TAG,
					"checkAppVersion() - versionCode:" + pInfo.versionCode + " storeVersionCode:" + storedVersionCode
							+ " freshInstall:" + freshInstall + " updateInstall:" + updateInstall);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Also runs when the package lookup fails; the static versionCode then keeps its earlier
		// value (0 on the first init), and that value is what gets stored.
		preferences.edit().putInt("versionCode", versionCode).commit();
	}
}
