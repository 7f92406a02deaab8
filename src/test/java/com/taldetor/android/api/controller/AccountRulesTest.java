/*
 * Checks the error codes of the account controllers against the test game server: registration,
 * login, login-name, email and password updates. It also checks the login names suggested on a
 * clash, avatar-upload failures, and the exact bytes of the multipart body that
 * HttpMultipartRequest sends. The static helpers of AccountTest (register, logout, newEmail, user,
 * storedUser) chain registrations and logouts to reach each state. Each test starts with the
 * device's own user. After each controller call, Outcome.await runs the main looper until the
 * observer is called and then clears its flag, so one Outcome can follow several calls in turn.
 */
package com.taldetor.android.api.controller;

import static com.taldetor.android.api.controller.AccountTest.PASSWORD;
import static com.taldetor.android.api.controller.AccountTest.logout;
import static com.taldetor.android.api.controller.AccountTest.newEmail;
import static com.taldetor.android.api.controller.AccountTest.register;
import static com.taldetor.android.api.controller.AccountTest.storedUser;
import static com.taldetor.android.api.controller.AccountTest.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.taldetor.android.api.model.ImageType;
import com.taldetor.android.net.HttpMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The account rules: each status code the controllers read, as the stand-in decides it, the
 * suggested login names, and the multipart body of the avatar upload.
 */
@RunWith(host.HostRunner.class)
public class AccountRulesTest {

	/**
	 * Gives the part of an email before its '@', so "ab@cd" gives "ab". The argument must contain
	 * an '@', otherwise indexOf returns -1 and substring throws.
	 */
	private static String local(String email) {
		return email.substring(0, email.indexOf('@'));
	}

	/** A rejected registration leaves the session user (and its kept copy) as it was. */
	@Test
	public void registerRejectsEachBadInputWithItsCode() throws Exception {
		// This email is registered and then logged out, so the address is taken on the server
		// while the session is back on the device user. before keeps the stored user JSON so the
		// end of the test can show the rejections left it untouched.
		String taken = newEmail();
		register(taken);
		logout();
		String before = storedUser();
		Outcome o = new Outcome();

		// Each case uses a new controller but the same Outcome. Since await clears the received
		// flag, each await waits only for its own call. Here the confirmation is PASSWORD with an
		// extra "x", so the two passwords differ.
		UserRegisterController c = new UserRegisterController(o);
		c.registerUser(PASSWORD, PASSWORD + "x", newEmail());
		assertTrue(o.await());
		assertTrue(c.isPassordsMatchInvalid() && !c.isAccepted());

		c = new UserRegisterController(o);
		// A three-letter password, shorter than the seven letters of PASSWORD, is expected to come
		// back with the length code.
		c.registerUser("abc", "abc", newEmail());
		assertTrue(o.await());
		assertTrue(c.isPasswordLengthInvalid() && !c.isAccepted());

		c = new UserRegisterController(o);
		// An address without any '@' is expected to get the format code.
		c.registerUser(PASSWORD, PASSWORD, "no-at.example.com");
		assertTrue(o.await());
		assertTrue(c.isEmailFormatInvalid() && !c.isAccepted());

		c = new UserRegisterController(o);
		// The taken address in upper case must still clash, so the server is expected to compare
		// emails without regard to case.
		c.registerUser(PASSWORD, PASSWORD, taken.toUpperCase());
		assertTrue(o.await());
		assertTrue(c.isProblemWithUser() && !c.isAccepted());

		// After the four rejections the session still holds the device user, and the stored JSON
		// is the same text as before.
		assertTrue(user().isDevice());
		assertEquals(before, storedUser());

		// a registered user can't register once more
		register(newEmail());
		// With a registered user already in the session, registering a further fresh email is
		// expected to give the user-problem code.
		c = new UserRegisterController(o);
		c.registerUser(PASSWORD, PASSWORD, newEmail());
		assertTrue(o.await());
		assertTrue(c.isProblemWithUser());
	}

	@Test
	public void loginWithUnknownNameOrWrongPasswordIsInvalid() throws Exception {
		String email = newEmail();
		register(email);
		logout();
		Outcome o = new Outcome();

		// Two credential pairs: a name no one has (a prefix on a registered email), and the right
		// email with a wrong password. Both must give the credentials code and leave the device
		// user in the session.
		for (String[] credentials : new String[][] { { "nobody-" + email, PASSWORD }, { email, PASSWORD + "x" } }) {
			UserLoginController c = new UserLoginController(o);
			c.loginUser(credentials[0], credentials[1]);
			assertTrue(o.await());
			assertTrue(c.isCredentialsInvalid());
			assertFalse(c.isAccepted());
			assertTrue(user().isDevice());
		}
	}

	@Test
	public void loginNameTakenGetsSuggestionsMadeFromTheWantedName() throws Exception {
		Outcome o = new Outcome();
		// No one has registered yet, so the session user is the device user and the rename is
		// expected to fail as not registered.
		UserUpdateRequestController c = new UserUpdateRequestController(Taldetor.getSession(), o);
		c.updateLoginname("anyname");
		assertTrue(o.await());
		assertTrue(c.isLoginnameUpdateFailNotRegistered());

		// the second user's login name, made from the same email name, is that name with 1
		String first = newEmail();
		register(first);
		logout();
		register(local(first) + "@other.example.com");
		String wanted = local(first);
		assertEquals(wanted + "1", user().getLogin());

		c = new UserUpdateRequestController(Taldetor.getSession(), o);
		// Asking for the taken name in upper case still clashes. The expected suggestions keep the
		// asked case and count on past the existing suffix 1, giving 2, 3 and 4, and the current
		// login is left as it was.
		c.updateLoginname(wanted.toUpperCase());
		assertTrue(o.await());
		assertTrue(c.isLoginnameUpdateFailNotUnique());
		ArrayList<String> suggested = c.getSuggestedLogins();
		assertEquals(Arrays.asList(wanted.toUpperCase() + "2", wanted.toUpperCase() + "3",
				wanted.toUpperCase() + "4"), suggested);
		assertEquals(wanted + "1", user().getLogin());

		// Takes the first suggestion. After the success, the list returned earlier is expected to
		// be empty, so the controller clears that same list object.
		c.updateLoginname(suggested.get(0));
		assertTrue(o.await());
		assertTrue(c.isLoginnameUpdateSuccess());
		assertEquals(wanted.toUpperCase() + "2", user().getLogin());
		assertTrue(suggested.isEmpty());
	}

	@Test
	public void emailUpdateCodes() throws Exception {
		Outcome o = new Outcome();
		// Before any registration, changing the email is expected to fail as not registered.
		UserUpdateRequestController c = new UserUpdateRequestController(Taldetor.getSession(), o);
		c.updateEmail(newEmail(), PASSWORD);
		assertTrue(o.await());
		assertTrue(c.isEmailUpdateFailNotRegistered());

		// other is registered first and then logged out, so it is a taken address. email is then
		// registered and stays the session user.
		String other = newEmail();
		register(other);
		logout();
		String email = newEmail();
		register(email);

		c = new UserUpdateRequestController(Taldetor.getSession(), o);
		// A wrong current password gives the password code before uniqueness is looked at.
		c.updateEmail(newEmail(), PASSWORD + "x");
		assertTrue(o.await());
		assertTrue(c.isEmailUpdateFailPasswordNotMatch());

		// The same controller is reused. Moving to the other user's address gives the not-unique
		// code, and neither the session user nor its stored copy change.
		c.updateEmail(other, PASSWORD);
		assertTrue(o.await());
		assertTrue(c.isEmailUpdateFailNotUnique());
		assertFalse(c.isEmailUpdateSuccess());
		assertEquals(email, user().getEmail());
		assertTrue(storedUser().contains(email));
	}

	@Test
	public void passwordUpdateCodes() throws Exception {
		Outcome o = new Outcome();
		// The device user has no password to change, so the not-registered code is expected.
		UserUpdateRequestController c = new UserUpdateRequestController(Taldetor.getSession(), o);
		c.updatePassword(PASSWORD, "newpass", "newpass");
		assertTrue(o.await());
		assertTrue(c.isPasswordChangeFailNotRegistered());

		String email = newEmail();
		register(email);
		c = new UserUpdateRequestController(Taldetor.getSession(), o);
		// A wrong current password is expected to give its own code even though the new pair
		// matches.
		c.updatePassword(PASSWORD + "x", "newpass", "newpass");
		assertTrue(o.await());
		assertTrue(c.isPasswordChangeFailCurrentPasswordWrong());

		// "newpasx" differs from "newpass" only in its last letter, which is enough for the
		// confirm-mismatch code.
		c.updatePassword(PASSWORD, "newpass", "newpasx");
		assertTrue(o.await());
		assertTrue(c.isPasswordChangeFailNewAndConfirmNotMatch());

		// A matching but three-letter new password is expected to give the format code.
		c.updatePassword(PASSWORD, "new", "new");
		assertTrue(o.await());
		assertTrue(c.isPasswordChangeFailFormatNotValid());
		assertFalse(c.isPasswordChangeSuccess());

		// the password is still the old one
		logout();
		// Logging in with the old PASSWORD after the three failures shows that none of them
		// changed it.
		UserLoginController login = new UserLoginController(o);
		login.loginUser(email, PASSWORD);
		assertTrue(o.await());
		assertTrue(login.isAccepted());
	}

	/** The stand-in takes an avatar only for the device's own user; [] makes the upload fail, on the UI thread. */
	@Test
	public void avatarOfAnotherUserFails() throws Exception {
		register(newEmail());
		// Moves the id of the local User by 100000 so it no longer names the device's user on the
		// server. Only the in-memory object changes.
		user().setId(user().getId() + 100000);
		File file = File.createTempFile("avatar", ".jpg");
		// Three bytes are enough here, since the request is meant to be refused whatever the image
		// holds.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		// updateAvatar takes an Activity. Robolectric builds one and runs it through its
		// lifecycle.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		Outcome o = new Outcome();
		UserUpdateRequestController c = new UserUpdateRequestController(Taldetor.getSession(), o);
		c.updateAvatar(activity, file, ImageType.jpg);
		// failedOnMainThread is set by Outcome from the looper that delivered the failure, so this
		// checks the failure arrives on the UI thread. The avatar stays unset.
		assertFalse(o.await());
		assertTrue(o.failedOnMainThread);
		assertEquals(null, user().getAvatar());
		// so does a file that is gone
		c.updateAvatar(activity, new File(file.getPath() + ".gone"), ImageType.jpg);
		assertFalse(o.await());
		assertTrue(o.failedOnMainThread);
	}

	@Test
	public void multipartBodyCarriesParametersAndFileBytes() throws Exception {
		// The handler runs on the server's thread and fills these fields, which are read after
		// doUpload returns. The one-element array lets the lambda assign the header.
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		final String[] contentType = new String[1];
		// Port 0 lets the system pick a free loopback port, and a backlog of 0 takes the system
		// default.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			contentType[0] = ex.getRequestHeaders().getFirst("Content-Type");
			received.write(ex.getRequestBody().readAllBytes());
			// Answers with a one-element JSON array, which doUpload parses and returns.
			byte[] answer = "[{\"data\":{}}]".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(answer);
			}
		});
		http.start();
		try {
			// The bytes include CR, LF, 0 and 0xff, so any text conversion or line-ending change
			// of the file part would break the byte comparison.
			byte[] image = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, (byte) 0xff };
			File file = File.createTempFile("avatar", ".png");
			Files.write(file.toPath(), image);
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("user_id", "42");

			// Arguments: the file stream, the target URL, the form fields, the file field name,
			// the file name and the MIME type.
			JSONArray answer = new HttpMultipartRequest().doUpload(new FileInputStream(file),
					"http://127.0.0.1:" + http.getAddress().getPort() + "/up", params, "uploadedfile", "avatar.png",
					"image/png");

			assertEquals(1, answer.length());
			assertTrue(answer.getJSONObject(0).has("data"));
			assertTrue(contentType[0], contentType[0].startsWith("multipart/form-data; boundary="));
			// The boundary is the header value after '='. Each part in the body starts with it
			// prefixed by "--".
			String boundary = "--" + contentType[0].substring(contentType[0].indexOf('=') + 1);
			// With a single entry in params the parts have a fixed order: the text field first,
			// then the file part's headers and a blank line. The raw bytes, a CRLF and the closing
			// boundary with its trailing "--" follow below.
			String head = boundary + "\r\nContent-Disposition: form-data; name=\"user_id\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n42\r\n" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"avatar.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n";
			ByteArrayOutputStream expected = new ByteArrayOutputStream();
			// ISO-8859-1 turns each character into one byte, so the ASCII headers become exactly
			// the bytes expected on the wire.
			expected.write(head.getBytes(StandardCharsets.ISO_8859_1));
			expected.write(image);
			expected.write(("\r\n" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
			assertArrayEquals(expected.toByteArray(), received.toByteArray());
		} finally {
			// stop(0) closes at once, so the port is freed even when an assertion above has
			// failed.
			http.stop(0);
		}
	}
}
