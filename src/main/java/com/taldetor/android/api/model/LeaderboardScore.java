package com.taldetor.android.api.model;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One leaderboard row: {"rank": n, "user": {...}, "score": {...}}. Missing keys leave rank -1
 * and a null user or score.
 */
public class LeaderboardScore {
	private int rank = -1;
	private User user = null;
	private Score score = null;

	public LeaderboardScore(JSONObject jo) throws JSONException, ParseException {
		if (jo.has("rank")) {
			this.rank = jo.getInt("rank");
		}

		if (jo.has("user")) {
			this.user = new User(jo.getJSONObject("user"));
		}

		if (jo.has("score")) {
			this.score = new Score(jo.getJSONObject("score"));
		}
	}

	public int getRank() {
		return this.rank;
	}

	public User getUser() {
		return this.user;
	}

	public Score getScore() {
		return this.score;
	}
}
