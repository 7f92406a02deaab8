/*
 * Runs each account operation through its controller against the test game server, as a game
 * would: register, login, logout, password reset, login-name, email and password updates, avatar
 * upload, reloading the user, and restoring it after a restart. Each test checks both the session
 * user and the JSON copy stored under "si_user". The package-visible static helpers here are also
 * used by AccountRulesTest. sendAs posts raw actions as another device to change the account
 * outside the session.
 */
package com.taldetor.android.api.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldetor.android.api.model.ImageType;
import com.taldetor.android.api.model.User;
import com.taldetor.android.util.JsonPersister;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Each account call of the SDK through its controller against the game-server stand-in, as a game
 * makes it. Every test is a new device, so it starts as the device's own user.
 */
@RunWith(host.HostRunner.class)
public class AccountTest {
	static final String PASSWORD = "secret1";
	/**
	 * Counts the emails made in this JVM. Together with the process id and the clock it keeps
	 * every address distinct.
	 */
	private static int emails;

	private String email;

	@Before
	public void setUp() {
		// the shipped taldetor.properties has usePersistentSession=true
		assertTrue(Taldetor.getSession().isUsingPersistentSession());
		// A fresh email per test keeps registrations from clashing with other tests on the same
		// long-running server.
		email = newEmail();
	}

	/** An email no other test (of this or another run against the same server) uses. */
	static String newEmail() {
		// The pid separates processes running at the same time. The counter separates calls that
		// read the same nanoTime. nanoTime separates later runs of the same pid.
		return "p" + ProcessHandle.current().pid() + "n" + (++emails) + "t" + System.nanoTime() + "@example.com";
	}

	static User user() {
		return Taldetor.getSession().getUser();
	}

	private static JsonPersister persister() {
		return new JsonPersister();
	}

	static String storedUser() throws Exception {
		// The stored copy of the session user as text, so tests can search it for an email, login
		// or avatar URL.
		return persister().getJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_user", null).toString();
	}

	/** Registers a new user on this device with the given email and PASSWORD; checks it worked. */
	static void register(String email) throws Exception {
		// Fails the calling test unless the registration is accepted.
		Outcome o = new Outcome();
		UserRegisterController c = new UserRegisterController(o);
		c.registerUser(PASSWORD, PASSWORD, email);
		assertTrue(o.await());
		assertTrue(c.isAccepted());
	}

	static void logout() throws Exception {
		Outcome o = new Outcome();
		UserLogoutController c = new UserLogoutController(o);
		c.logoutUser();
		assertTrue(o.await());
		assertTrue(c.isLoggedOut());
	}

	@Test
	public void registerMakesTheSessionUserRegistered() throws Exception {
		Outcome o = new Outcome();
		UserRegisterController c = new UserRegisterController(o);
		c.registerUser(PASSWORD, PASSWORD, email);
		assertTrue(o.await());

		assertTrue(c.isAccepted());
		assertTrue(user().isRegistered());
		assertEquals(email, user().getEmail());
		// The login name is expected to default to the email's part before '@'.
		assertEquals(email.substring(0, email.indexOf('@')), user().getLogin());
		assertTrue(storedUser().contains(email));
	}

	@Test
	public void loginGivesTheRegisteredUser() throws Exception {
		register(email);
		Integer id = user().getId();
		logout();

		Outcome o = new Outcome();
		UserLoginController c = new UserLoginController(o);
		// Logging in with the email in upper case is still accepted and gives back the same user
		// id.
		c.loginUser(email.toUpperCase(), PASSWORD);
		assertTrue(o.await());
		assertTrue(c.isAccepted());
		assertEquals(id, user().getId());
		assertTrue(user().isRegistered());
		assertTrue(storedUser().contains(email));
	}

	@Test
	public void logoutGoesBackToTheDeviceUserAndClearsTheCache() throws Exception {
		// the app's start gives the device its own user
		Outcome.idleUntil(Taldetor.getSession()::isAuthenticated);
		Integer deviceUserId = user().getId();
		assertNotNull(deviceUserId);
		register(email);
		// Registering gives the session a different user with its own id.
		assertNotEquals(deviceUserId, user().getId());

		Outcome o = new Outcome();
		UserLogoutController c = new UserLogoutController(o);
		c.logoutUser();
		assertTrue(o.await());

		assertTrue(c.isLoggedOut());
		assertTrue(user().isDevice());
		assertEquals(deviceUserId, user().getId());
		assertNull(user().getEmail());
		// Logout is expected to remove the app data stored under "si_app" and to leave the stored
		// user without the email.
		assertNull(persister().getJsonObjForKey(Taldetor.getSession().getAndroidContext(), "si_app", null));
		assertFalse(storedUser().contains(email));
	}

	@Test
	public void passwordResetAcceptsOnlyARegisteredEmail() throws Exception {
		register(email);
		Outcome o = new Outcome();
		UserPasswordResetController c = new UserPasswordResetController(o);
		c.resetUserPassword(email);
		assertTrue(o.await());
		assertTrue(c.isPasswordResetSuccess());

		c = new UserPasswordResetController(o);
		// The "nobody-" prefix gives an address no one has registered.
		c.resetUserPassword("nobody-" + email);
		assertTrue(o.await());
		assertFalse(c.isPasswordResetSuccess());
	}

	@Test
	public void updatesChangeLoginNameEmailAndPassword() throws Exception {
		register(email);
		Outcome o = new Outcome();
		UserUpdateRequestController c = new UserUpdateRequestController(Taldetor.getSession(), o);

		// The new login is unique because it is made from the unique local part of the email.
		String login = "new" + email.substring(0, email.indexOf('@'));
		c.updateLoginname(login);
		assertTrue(o.await());
		assertTrue(c.isLoginnameUpdateSuccess());
		assertEquals(login, user().getLogin());

		// An email change requires the current password. The stored copy must show the new
		// address.
		c.updateEmail("new" + email, PASSWORD);
		assertTrue(o.await());
		assertTrue(c.isEmailUpdateSuccess());
		assertEquals("new" + email, user().getEmail());
		assertTrue(storedUser().contains("new" + email));

		c.updatePassword(PASSWORD, "other22", "other22");
		assertTrue(o.await());
		assertTrue(c.isPasswordChangeSuccess());

		// the new login name, email and password are what the user logs in with now
		logout();
		UserLoginController login1 = new UserLoginController(o);
		// Logs in by the new login name rather than the email, with the new password.
		login1.loginUser(login, "other22");
		assertTrue(o.await());
		assertTrue(login1.isAccepted());
		assertEquals("new" + email, user().getEmail());
	}

	@Test
	public void avatarUploadUpdatesTheSessionUser() throws Exception {
		register(email);
		// i*7 wraps modulo 256, and since 7 and 256 share no factor the first 256 values cover
		// every byte. For example, i=38 gives 266, which wraps to 10 (LF), and i=75 gives 525,
		// which wraps to 13 (CR).
		byte[] image = new byte[300];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7); // every byte value, including CR and LF
		}
		File file = File.createTempFile("avatar", ".png");
		Files.write(file.toPath(), image);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		Outcome o = new Outcome();
		UserUpdateRequestController c = new UserUpdateRequestController(Taldetor.getSession(), o);
		c.updateAvatar(activity, file, ImageType.png);
		assertTrue(o.await());

		String avatar = user().getAvatar();
		// The returned URL is expected to lie under the server's upload path, followed by the user
		// id.
		assertTrue(avatar, avatar.startsWith("http://127.0.0.1:8765/upload/" + user().getId()));
		// The stored JSON text writes each '/' as "\/", so the search uses the escaped form.
		assertTrue(storedUser().contains(avatar.replace("/", "\\/")));
		// Downloading the avatar again checks that all 300 bytes survived the upload unchanged.
		try (InputStream in = new URL(avatar).openStream()) {
			assertArrayEquals(image, in.readAllBytes());
		}
	}

	/** Sends an action to the game server in the SDK's wire form, as the given device would. */
	private static void sendAs(String deviceId, String action, JSONObject data) throws Exception {
		// Reads the server URL from the session's properties. The body is a JSON object with
		// action, data and ext.device_id, which is the form this helper mimics.
		String serverUrl = Taldetor.getSession().getProps().getProperty(TaldetorManager.PROP_KEY_SERVER_URL);
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(new JSONObject().put("action", action).put("data", data)
				.put("ext", new JSONObject().put("device_id", deviceId)).toString().getBytes(StandardCharsets.UTF_8));
		// The reply is JSON, and its status field must be 200.
		assertEquals(200, new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getInt("status"));
	}

	@Test
	public void loadUserShowsALoginChangedOnAnotherDevice() throws Exception {
		register(email);
		// The second device id is made unique with the clock. It logs in as the same account and
		// renames it, so the session on this device has not seen the change.
		String other = "other" + System.nanoTime();
		sendAs(other, "/service/user/" + other + "/login",
				new JSONObject().put("login_or_email", email).put("password", PASSWORD));
		String login = "renamed" + System.nanoTime();
		sendAs(other, "/service/user/" + other + "/updatelogin", new JSONObject().put("new_login", login));

		Outcome o = new Outcome();
		// loadUser fetches the user from the server into the session and its stored copy.
		new UserRequestController(Taldetor.getSession(), o).loadUser();
		assertTrue(o.await());
		assertEquals(login, user().getLogin());
		assertTrue(storedUser().contains(login));
	}

	@Test
	public void aRestartedAppRestoresTheLoggedInUser() throws Exception {
		register(email);
		Integer id = user().getId();

		// a new start makes a new session, which reads the kept one before anything is sent
		new TaldetorManager().init(RuntimeEnvironment.getApplication(), "taldetor", "secret");

		// The new session is expected to have read the stored user, so these hold without any
		// request being sent.
		assertEquals(id, user().getId());
		assertEquals(email, user().getEmail());
		assertTrue(user().isRegistered());
	}
}
