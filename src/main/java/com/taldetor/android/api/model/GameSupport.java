/*
 * Base for a game's progress tracking. Subclasses decide which levels are unlocked, passed or
 * last. This class keeps per-level best scores through a ScoreDBService built from the Context in
 * the constructor, keyed by app mode and level. Achievements and the scores list are plain
 * in-memory lists set and read through accessors, and open and close only delegate to the service.
 */
package com.taldetor.android.api.model;

import android.content.Context;

import com.taldetor.android.api.service.ScoreDBService;

import java.text.ParseException;
import java.util.ArrayList;

public abstract class GameSupport {
	protected ArrayList<Achievement> unAchievedAchievements = new ArrayList<Achievement>();
	protected ArrayList<Achievement> achievedAchievements = new ArrayList<Achievement>();
	protected ArrayList<Score> scores = new ArrayList<Score>();

	protected ScoreDBService scoreDbService = null;

	public GameSupport(Context context) {
		scoreDbService = new ScoreDBService(context);
	}

	public abstract boolean isLevelUnlocked(int level);
	public abstract boolean isLevelPassed(Score score);
	public abstract boolean isLastLevel(int level);

	public void open() {
		scoreDbService.open();
	}

	public void close() {
		scoreDbService.close();
	}

	/**
	 * Saves the score only when nothing is stored for its app mode and level, or the stored result
	 * is strictly lower. With 120 stored, a new 150 is saved and returns true, while a new 120
	 * returns false. A stored score that fails to parse gives false and saves nothing.
	 */
	public boolean isHighScoreForeLevel(Score score) {
		Score oldCandidate = null;
		try {
			oldCandidate = scoreDbService.getScore(score.getAppMode(), score.getLevel());
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

		boolean isNewHighScore = (oldCandidate == null) ? true : (oldCandidate.getResult() < score.getResult()) ? true : false;

		if(isNewHighScore) {
			scoreDbService.addScore(score);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns null both when nothing is stored and when the stored score fails to parse.
	 */
	public Score getScoreForLevel(int appMode, int level) {
		Score score = null;
		try {
			score = scoreDbService.getScore(appMode, level);
		} catch (ParseException e) {
			score = null;
		}
		return score;
	}

	/**
	 * Scans the in-memory scores list, not the database, starting from 1, so an empty list or
	 * levels below 1 yield 1.
	 */
	public Integer getMaxPlayedLevel() {
		int maxPlayedLevel = 1;

		assert (scores != null);

		for(Score candidate : scores) {
			if(candidate.getLevel() > maxPlayedLevel) {
				maxPlayedLevel = candidate.getLevel();
			}
		}

		return maxPlayedLevel;
	}

	public void setUnAchievedAchievements(ArrayList<Achievement> unAchievedAchievements) {
		this.unAchievedAchievements = unAchievedAchievements;
	}

	public ArrayList<Achievement> getUnAchievedAchievements() {
		return unAchievedAchievements;
	}

	public void setAchievedAchievements(ArrayList<Achievement> achievedAchievements) {
		this.achievedAchievements = achievedAchievements;
	}

	public ArrayList<Achievement> getAchievedAchievements() {
		return achievedAchievements;
	}

	public void setScores(ArrayList<Score> scores) {
		this.scores = scores;
	}

	public ArrayList<Score> getScores() {
		return scores;
	}
}
