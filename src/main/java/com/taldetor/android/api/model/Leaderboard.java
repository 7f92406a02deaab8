package com.taldetor.android.api.model;

import java.util.List;

/**
 * Holds a list of leaderboard scores, one separate score entry and a position that stays -1 until
 * setPosition is called; FilterType offers the values life and week.
 */
public class Leaderboard {

	private List<LeaderboardScore> achievements = null;

	private LeaderboardScore achievement = null;
	private int position = -1;

	public List<LeaderboardScore> getAchievements() {
		return achievements;
	}

	public void setAchievements(List<LeaderboardScore> achievements) {
		this.achievements = achievements;
	}

	public LeaderboardScore getAchievement() {
		return achievement;
	}

	public void setAchievement(LeaderboardScore achievement) {
		this.achievement = achievement;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public static enum FilterType {
		life, week;
	}
}
