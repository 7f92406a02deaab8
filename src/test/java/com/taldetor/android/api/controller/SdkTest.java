/*
 * Drives the SDK against the test GameServer the way the app does: authentication at start and its
 * restore after a restart, the menu banner, the no-network path, user loads and their observer
 * calls, failing servers, authentication before requests that need it, and the update notice.
 * Tests use either the session from the app's start or their own from newSession. newSession first
 * waits until the start's authentication is over, so late answers can't fill the new session.
 * Outcome.await and idleUntil run the main looper, where answers arrive.
 */
package com.taldetor.android.api.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.taldetor.android.api.controller.Outcome.idleUntil;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.taldetor.android.R;
import com.taldetor.android.TaldetorApplication;
import com.taldetor.android.activity.BaseActivity;
import com.taldetor.android.activity.OtherGamesActivity;
import com.taldetor.android.activity.UpdateAvailableActivity;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.AppExt;
import com.taldetor.android.api.service.Server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.GameServer;
import tdh.ui.Starter;

/**
 * The SDK's jobs as the app does them against the game-server stand-in: app start, user loads, a
 * failing server, the update notice; then authentication before a request that needs it.
 */
@RunWith(host.HostRunner.class)
public class SdkTest {
	/**
	 * The Robolectric application, which the no-network test treats as a TaldetorApplication.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** A session of the test's own, once the app's start is through (its answers fill the current session). */
	private Taldetor newSession(String url, String appUid) throws IOException {
		idleUntil(() -> Taldetor.getSession().getState() != Taldetor.State.AUTHENTICATING);
		// The session talks to the given URL under the given app uid and becomes the current one.
		Taldetor session = new Taldetor(app, new Server(new URL(url)));
		session.setApp(new App(appUid));
		Taldetor.setSession(session);
		return session;
	}

	@Test
	public void appStartAuthenticatesTheSessionAndARestartRestoresIt() throws Exception {
		Taldetor session = Taldetor.getSession();
		idleUntil(session::isAuthenticated);
		String deviceId = session.getDevice().getDeviceId();
		// The server maps each device id to its user's id as a string, which must equal the
		// session user's id.
		assertEquals(GameServer.ensureStarted().deviceUsers.get(deviceId), String.valueOf(session.getUser().getId()));
		assertEquals("Coast Defense", session.getApp().getName());
		assertEquals("com.taldetor.android.game.coastdefense", session.getAppExt().getMarketQuery());
		// Rebuilding AppExt from its own JSON must keep logging disabled.
		assertFalse(new AppExt(session.getAppExt().toJson()).isLogEnabled());
		assertEquals(2, session.getAwardList().size());
		assertEquals(2, session.getAchievements(0).size());
		assertEquals("silver_anchor", session.getAchievements(0).get(1).getRewards().get(1).getId());

		// Initialising again makes a new session that is authenticated at once from stored state,
		// with the same user id.
		new TaldetorManager().init(app, "coastdefense", "secret");
		Taldetor restarted = Taldetor.getSession();
		assertNotSame(session, restarted);
		assertTrue(restarted.isAuthenticated());
		assertEquals(session.getUser().getId(), restarted.getUser().getId());
	}

	@Test
	public void menuGetsItsBannerWhenTheSessionUpdates() {
		Starter menu = Robolectric.buildActivity(Starter.class).setup().get();
		idleUntil(Taldetor.getSession()::isAuthenticated);
		// The banner container gets children only once the session has authenticated.
		assertTrue(((ViewGroup) menu.findViewById(R.id.si_banner)).getChildCount() > 0);
	}

	@Test
	public void withoutNetworkTheWifiSettingsOpen() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, running the application's onCreate again must start the Wi-Fi
		// settings screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		((TaldetorApplication) app).onCreate();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void userLoadsReachTheServerAndTheObserver() {
		Taldetor session = Taldetor.getSession();
		Outcome outcome = new Outcome();
		new UserRequestController(session, outcome).loadUser();
		assertTrue(outcome.await());
		assertTrue(outcome.authenticatedAtAnswer);

		DummyRequestController dummy = new DummyRequestController(session, outcome);
		dummy.loadUser();
		// it reads no answer, so the observer hears of an unhandled response
		assertFalse(outcome.await());
		// The server answered with status 200, but nothing handled the answer, so it reaches the
		// observer as a failure.
		assertTrue(outcome.error.getMessage().endsWith("status 200"));
	}

	@Test
	public void failedRequestsReachTheObserverAndFailTheSession() throws Exception {
		// Binds port 0 for a free port and closes it, so nothing listens there. The connection
		// fails with an IOException, and the session ends in FAILED.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Taldetor down = newSession("http://127.0.0.1:" + port + "/", "coastdefense");
		Outcome outcome = new Outcome();
		new UserRequestController(down, outcome).loadUser();
		assertFalse(outcome.await());
		assertTrue(outcome.error instanceof IOException);
		assertEquals(Taldetor.State.FAILED, down.getState());
		// the other-games screen takes its loading dialog down when the market can't be had
		OtherGamesActivity games = Robolectric.buildActivity(OtherGamesActivity.class).setup().get();
		idleUntil(() -> shadowOf(games).getDialogById(BaseActivity.DIALOG_LOADING) == null);
		assertEquals(null, shadowOf(games).getDialogById(BaseActivity.DIALOG_LOADING));

		// a server that answers, but not with a session for this app
		Taldetor unknown = newSession("http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/", "nosuchgame");
		// The server is up but has no data for "nosuchgame", so the request fails with 404 and the
		// session goes to FAILED.
		new UserRequestController(unknown, outcome).loadUser();
		assertFalse(outcome.await());
		assertTrue(outcome.error.getMessage().endsWith("404"));
		assertEquals(Taldetor.State.FAILED, unknown.getState());
	}

	@Test
	public void aNeededSessionIsAuthenticatedFirstAndOnlyThen() throws Exception {
		Taldetor session = newSession("http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/", "coastdefense");
		Outcome outcome = new Outcome();
		// Pulling the app ext data is expected to leave the new session in INITIAL, and the
		// default data has version code 1.
		new AppExtController(session, outcome).pullAppExtData();
		assertTrue(outcome.await());
		assertEquals(Taldetor.State.INITIAL, session.getState());
		assertEquals(1, session.getAppExt().getVersionCode());

		// loadUser needs a session, so the observer must find it authenticated when the answer
		// arrives.
		new UserRequestController(session, outcome).loadUser();
		assertTrue(outcome.await());
		assertTrue(outcome.authenticatedAtAnswer);
	}

	/** Authenticates with app data whose app_ext has the given changes; the started activity. */
	private Activity updateActivity(GameServer gs, String key, Object value) throws Exception {
		// Rereads the default app data each time, so each call changes only the one given key plus
		// the message. The file is loaded into the server, and authenticating again makes the SDK
		// post a notification with the message and start UpdateAvailableActivity. The notice is
		// built from that intent.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(GameServer.DEFAULT_APP_DATA).toPath()),
				StandardCharsets.UTF_8));
		data.getJSONObject("app_ext").put(key, value).put("message", "Bigger waves");
		File file = File.createTempFile("appdata", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		gs.loadAppData(file.getPath());

		Outcome outcome = new Outcome();
		new SessionRequestController(Taldetor.getSession(), outcome).authenticate();
		assertTrue(outcome.await());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Bigger waves", shadowOf(nm).getAllNotifications().get(0).tickerText);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateAvailableActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UpdateAvailableActivity.class, started).setup().get();
	}

	@Test
	public void aNewerVersionOrAForcedUpdateOpensTheUpdateNotice() throws Exception {
		// finally reloads the default app data so later tests see version code 1 again.
		GameServer gs = GameServer.ensureStarted();
		idleUntil(Taldetor.getSession()::isAuthenticated);
		try {
			// Version code 99 is above the 1 of the default data. The positive button must open
			// the market page for the app's market query and finish the notice.
			Activity notice = updateActivity(gs, "version_code", 99);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Bigger waves", shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent market = shadowOf(notice).getNextStartedActivity();
			assertEquals("market://details?id=com.taldetor.android.game.coastdefense", market.getDataString());
			assertTrue(notice.isFinishing());

			// A forced update makes the dialog non-cancelable. The negative button still finishes
			// the notice.
			notice = updateActivity(gs, "force_update", true);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertFalse(shadowOf(dialog).isCancelable());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(notice.isFinishing());
		} finally {
			gs.loadAppData(GameServer.DEFAULT_APP_DATA);
		}
	}
}
