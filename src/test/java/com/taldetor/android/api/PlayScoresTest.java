/*
 * Tests scores, leaderboards and achievements as the game gets them from the server through the
 * SDK controllers. Each test gets a new device user, and each uses app contexts of its own, so
 * boards from other tests and earlier runs don't mix in. submit sends a score and waits for the
 * request to succeed; the flags on the returned controller then tell what the server made of it.
 * Scores are dated days back from now with score, which the week board relies on.
 */
package com.taldetor.android.api;

import static com.taldetor.android.api.PlaySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldetor.android.api.controller.Outcome;
import com.taldetor.android.api.controller.AchievementRequestController;
import com.taldetor.android.api.controller.LeaderboardRequestController;
import com.taldetor.android.api.controller.ScoreRequestController;
import com.taldetor.android.api.controller.ScoresRequestController;
import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.api.controller.UserAchievementsRequestController;
import com.taldetor.android.api.model.Leaderboard.FilterType;
import com.taldetor.android.api.model.LeaderboardScore;
import com.taldetor.android.api.model.Score;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Scores, leaderboards and achievements as a game gets them through the SDK from the stand-in.
 * Each test is a new device (a new user); boards are kept apart by an app context of their own.
 */
@RunWith(host.HostRunner.class)
public class PlayScoresTest {
	/**
	 * One Outcome per test instance is observer of every controller, so requests run one at a
	 * time.
	 */
	private final Outcome outcome = new Outcome();

	/**
	 * Returns the controller after the request succeeds; even a rejected score is a successful
	 * request, judged by the controller's flags.
	 */
	private ScoreRequestController submit(String context, Score score) {
		ScoreRequestController controller = new ScoreRequestController(session(), outcome);
		controller.setAppContext(context);
		controller.submitScore(score);
		outcome.awaitSuccess();
		return controller;
	}

	/**
	 * Turns scores into their results, so a whole list can be compared in one assert.
	 */
	private List<Integer> results(List<Score> scores) {
		List<Integer> results = new ArrayList<Integer>();
		for (Score score : scores) {
			results.add(score.getResult());
		}
		return results;
	}

	@Test
	public void submittedScoreComesBackAndShowsInTheScoresBestFirst() {
		ScoreRequestController controller = submit("_scores", score(1, 2, 30, 0));
		assertTrue(controller.isScoreSubmitSuccess());
		assertEquals(30, controller.getScore().getResult());
		assertEquals(2, controller.getScore().getLevel());
		submit("_scores", score(1, 2, 70, 0));
		submit("_scores", score(1, 2, 50, 0));
		submit("_scores", score(1, 3, 90, 0));

		ScoresRequestController scores = new ScoresRequestController(session(), outcome);
		scores.setAppContext("_scores");
		scores.fetchScores(1, 2);
		outcome.awaitSuccess();
		// All three level 2 scores come back, best first; the level 3 score is left out.
		assertEquals(List.of(70, 50, 30), results(scores.getScores()));

		// another app context is another board
		scores.setAppContext("_scores_other");
		scores.fetchScores(1, 2);
		outcome.awaitSuccess();
		assertTrue(scores.getScores().isEmpty());
	}

	@Test
	public void onlyTheUsersBestForModeAndLevelIsAHighScoreAndANegativeOneIsRejected() {
		assertTrue(submit("_high", score(1, 1, 40, 0)).isScoreHighScore());
		// An equal score is accepted but is not a new high score; 41 beats 40 and is.
		ScoreRequestController lower = submit("_high", score(1, 1, 40, 0));
		assertTrue(lower.isScoreSubmitSuccess());
		assertFalse(lower.isScoreHighScore());
		assertTrue(submit("_high", score(1, 1, 41, 0)).isScoreHighScore());
		// a first score on another level, or on another board, is that one's best
		assertTrue(submit("_high", score(1, 2, 5, 0)).isScoreHighScore());
		assertTrue(submit("_high2", score(1, 1, 5, 0)).isScoreHighScore());

		// A negative result is refused and leaves no score on the controller.
		ScoreRequestController bad = submit("_high", score(1, 1, -3, 0));
		assertTrue(bad.isScoreSubmitFailBadScore());
		assertFalse(bad.isScoreSubmitSuccess());
		assertNull(bad.getScore());
	}

	@Test
	public void leaderboardRanksEachUsersBestWithMyScore() throws Exception {
		Taldetor session = session();
		// Only each user's best counts on the board: 300, not 100.
		submit("_board", score(1, 1, 300, 0));
		submit("_board", score(1, 1, 100, 0));
		String rival = "play-rival-" + System.nanoTime();
		JSONObject rivalUser = otherUser(rival);
		// The rival's 500 is posted straight to the server on the same board.
		post(rival, "/service/score/" + APP + "/submit", new JSONObject().put("app_context_id", APP + "_board")
				.put("score", new JSONObject().put("app_mode", 1).put("level", 1).put("result", 500).put("date", "2030-01-01")));

		LeaderboardRequestController board = new LeaderboardRequestController(session, outcome);
		board.setAppContext("_board");
		board.fetchLeaderboard(1, 1, FilterType.life);
		outcome.awaitSuccess();
		List<LeaderboardScore> leaders = board.getLeaders();
		assertEquals(2, leaders.size());
		assertEquals(rivalUser.getInt("id"), leaders.get(0).getUser().getId().intValue());
		assertEquals(500, leaders.get(0).getScore().getResult());
		assertEquals(300, leaders.get(1).getScore().getResult());
		assertEquals(session.getUser().getId(), board.getMyScore().getUser().getId());
		// The rival's 500 ranks first and the session user's 300 second, both in the list and in
		// getMyScore.
		assertEquals(2, board.getMyScore().getRank());
	}

	@Test
	public void weekLeaderboardCountsOnlyTheLastSevenDays() {
		// Scores dated 10, 7, 6 and 0 days back.
		submit("_week", score(1, 1, 900, 10));
		submit("_week", score(1, 1, 600, 7));
		submit("_week", score(1, 1, 200, 6));
		submit("_week", score(1, 1, 100, 0));

		LeaderboardRequestController board = new LeaderboardRequestController(session(), outcome);
		board.setAppContext("_week");
		board.fetchLeaderboard(1, 1, FilterType.week);
		outcome.awaitSuccess();
		// The week board shows 200, best of the 6 and 0 day old scores; the 7 day old 600 is out.
		// The lifetime board shows 900.
		assertEquals(200, board.getMyScore().getScore().getResult());
		board.fetchLeaderboard(1, 1, FilterType.life);
		outcome.awaitSuccess();
		assertEquals(900, board.getMyScore().getScore().getResult());

		// a board nobody played: no leaders and no score of mine
		board.setAppContext("_week_empty");
		board.fetchLeaderboard(1, 1, FilterType.week);
		outcome.awaitSuccess();
		assertTrue(board.getLeaders().isEmpty());
		assertNull(board.getMyScore());
	}

	@Test
	public void highScoreAndAchievementsReachTheSession() {
		Taldetor session = session();
		// An empty context is the app's own board; the other mode 1 score, 800, is lower.
		submit("", score(1, 1, 1200, 0));
		submit("_other", score(1, 2, 800, 0));

		new UserAchievementsRequestController(session, outcome).fetchHighScore(1);
		outcome.awaitSuccess();
		// fetchHighScore stores its answer in the session, from where the high score and
		// achievements are read.
		assertEquals(1200, session.getUserHighScore(1).getResult());
		assertEquals(1, session.getUserAchievements(1).size());
		assertEquals("Harbour Keeper", session.getUserAchievements(1).get(0).getTitle());
		assertEquals("bronze_anchor", session.getUserAchievements(1).get(0).getRewards().get(0).getId());
	}

	@Test
	public void achievementAnswerSaysWhatExists() {
		AchievementRequestController controller = new AchievementRequestController(session(), outcome);
		controller.fetchAchievement(1);
		outcome.awaitSuccess();
		// With no score, neither an achievement nor a score exists.
		assertFalse(controller.isAchievementExist());
		assertFalse(controller.isScoreExist());
		assertNull(controller.getAchievement());

		submit("", score(1, 3, 700, 0));
		controller.fetchAchievement(1);
		outcome.awaitSuccess();
		assertFalse(controller.isAchievementExist());
		// A score of 700 exists without an achievement; 5100 brings one, returned with that score.
		assertTrue(controller.isScoreExist());

		submit("", score(1, 3, 5100, 0));
		controller.fetchAchievement(1);
		outcome.awaitSuccess();
		assertTrue(controller.isAchievementExist());
		assertEquals("Reef Warden", controller.getAchievement().getTitle());
		assertEquals(5100, controller.getScore().getResult());
	}
}
