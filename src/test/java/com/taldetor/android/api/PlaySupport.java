package com.taldetor.android.api;

import static com.taldetor.android.api.controller.Outcome.idleUntil;

import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.api.model.Score;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONObject;

/**
 * Helpers of the play-data tests: the app's authenticated session, scores, and a second device
 * that talks to the game-server stand-in directly.
 */
class PlaySupport {
	static final String APP = "coastdefense";
	static final String SERVER = "http://127.0.0.1:8765/";

	/** The app's session once app start has authenticated it. */
	static Taldetor session() {
		idleUntil(() -> Taldetor.getSession() != null && Taldetor.getSession().isAuthenticated());
		return Taldetor.getSession();
	}

	static Score score(int mode, int level, int result, int daysAgo) {
		Score score = new Score();
		score.setAppMode(mode);
		score.setLevel(level);
		score.setResult(result);
		score.setDate(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
		return score;
	}

	/** Another handset: posts an action to the stand-in as the device and returns "data". */
	static JSONObject post(String deviceId, String action, JSONObject data) throws Exception {
		JSONObject request = new JSONObject().put("id", 1).put("action", action).put("method", "POST")
				.put("data", data).put("ext", new JSONObject().put("device_id", deviceId));
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}

	/** A new device's user, as the stand-in's session answer gives it. */
	static JSONObject otherUser(String deviceId) throws Exception {
		return post(deviceId, "/service/session/" + APP,
				new JSONObject().put("user", new JSONObject().put("device_id", deviceId))).getJSONObject("user");
	}

	/** A user registered from another device; the login name is the email's part before '@'. */
	static JSONObject registered(String deviceId, String login) throws Exception {
		return post(deviceId, "/service/user/" + deviceId + "/register", new JSONObject().put("email", login + "@example.org")
				.put("password", "secret1").put("password_confirm", "secret1")).getJSONObject("user");
	}
}
