/*
 * A plain holder with no checks: fields start at null and 0, and setters accept any value,
 * including negative levels or scores.
 */
package com.taldetor.android.api.model;

/**
 * A score kept on the device by LocalScoreService.
 */
public class LocalScore {
	private String userName;
	/**
	 * Stored as a bare int; this class gives the mode number no meaning.
	 */
	private int appMode;
	private int level;
	private int score;

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getAppMode() {
		return this.appMode;
	}

	public void setAppMode(int appMode) {
		this.appMode = appMode;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getScore() {
		return this.score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
