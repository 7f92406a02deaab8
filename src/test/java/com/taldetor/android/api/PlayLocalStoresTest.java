/*
 * Tests scores kept on the device: the session's GameSupport, which judges high scores, passed
 * levels and unlocked levels, and two stores backed by the application's databases.
 * LocalScoreService keeps named entries and ranks them per mode; HightScoreService keeps one row
 * per mode and level in the table whose name it is given. The numbers used trace each rule at its
 * edge.
 */
package com.taldetor.android.api;

import static com.taldetor.android.api.PlaySupport.score;
import static com.taldetor.android.api.PlaySupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taldetor.android.api.model.GameSupport;
import com.taldetor.android.api.model.LocalScore;
import com.taldetor.android.api.service.HightScoreService;
import com.taldetor.android.api.service.LocalScoreService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The scores kept on the device: the app's game support over the score database, and the two
 * local high-score stores.
 */
@RunWith(host.HostRunner.class)
public class PlayLocalStoresTest {
	/**
	 * Robolectric's application gives the database-backed services their context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static LocalScore local(String name, int mode, int level, int score) {
		LocalScore local = new LocalScore();
		local.setUserName(name);
		local.setAppMode(mode);
		local.setLevel(level);
		local.setScore(score);
		return local;
	}

	/**
	 * Per mode and level, only a score strictly above the best so far counts: 10, then 20, are
	 * high; 15 and a repeated 20 are not.
	 */
	@Test
	public void gameSupportKeepsTheHighScorePerModeAndLevel() {
		GameSupport support = session().getGameSupport();
		assertNull(support.getScoreForLevel(1, 2));
		assertTrue(support.isHighScoreForeLevel(score(1, 2, 10, 0)));
		assertTrue(support.isHighScoreForeLevel(score(1, 2, 20, 0)));
		assertFalse(support.isHighScoreForeLevel(score(1, 2, 15, 0)));
		assertFalse(support.isHighScoreForeLevel(score(1, 2, 20, 0)));
		// another mode, another level: their own first scores
		assertTrue(support.isHighScoreForeLevel(score(2, 2, 1, 0)));
		assertTrue(support.isHighScoreForeLevel(score(1, 3, 1, 0)));
		assertEquals(20, support.getScoreForLevel(1, 2).getResult());
	}

	/**
	 * The thresholds are found from the edges: 15 fails and 16 passes for mode 1 level 1, 20 fails
	 * and 21 passes for mode 2 level 2. Once levels 1 and 3 have scores, level 2 is unlocked but
	 * not 3; the last level is the app's level count.
	 */
	@Test
	public void levelPassesAboveItsThresholdAndUnlocksBelowTheHighestPlayed() {
		GameSupport support = session().getGameSupport();
		assertFalse(support.isLevelPassed(score(1, 1, 15, 0)));
		assertTrue(support.isLevelPassed(score(1, 1, 16, 0)));
		assertFalse(support.isLevelPassed(score(1, 5, 75, 0)));
		assertTrue(support.isLevelPassed(score(2, 2, 21, 0)));
		assertFalse(support.isLevelPassed(score(2, 2, 20, 0)));
		assertFalse(support.isLevelPassed(score(3, 1, 1000, 0)));

		assertFalse(support.isLevelUnlocked(1));
		// The scores come in a modifiable ArrayList, since List.of gives an unmodifiable one.
		support.setScores(new ArrayList<>(List.of(score(1, 1, 5, 0), score(1, 3, 5, 0))));
		assertTrue(support.isLevelUnlocked(2));
		assertFalse(support.isLevelUnlocked(3));
		assertTrue(support.isLastLevel(session().getApp().getLevelCount()));
		assertFalse(support.isLastLevel(1));
	}

	@Test
	public void localScoreServiceGivesTheBestScoresOfAMode() {
		LocalScoreService service = new LocalScoreService(app);
		service.addScore(local("ann", 1, 1, 30));
		service.addScore(local("bob", 1, 1, 50));
		service.addScore(local("cy", 1, 2, 40));
		service.addScore(local("dee", 2, 1, 90));

		// Mode 1 ranks all its entries, on any level, best first: bob 50, cy 40, ann 30; dee's
		// mode 2 entry is left out.
		List<LocalScore> best = service.getHightScores(1);
		assertEquals(3, best.size());
		assertEquals("bob", best.get(0).getUserName());
		assertEquals(40, best.get(1).getScore());
		assertEquals(50, service.getHightLocalScore(1, 1));
		// A pair with no stored score gives -1.
		assertEquals(-1, service.getHightLocalScore(3, 1));
		// removeAllScores returns how many entries it deleted, here all four.
		assertEquals(4, service.removeAllScores());
	}

	@Test
	public void hightScoreServiceKeepsOneRowPerModeAndLevel() {
		// open returns the service itself, so it chains with the constructor.
		HightScoreService service = new HightScoreService(app, "play_high").open();
		assertEquals(1, service.getHightLevel(1));
		assertEquals(-1, service.getHightScore(1, 1).getResult());
		// A first add returns a positive row id; a second add for the same mode and level returns
		// 0 and keeps 30, so raising the score takes updateScore.
		assertTrue(service.addScore(score(1, 1, 30, 0)) > 0);
		assertEquals(0, service.addScore(score(1, 1, 40, 0)));
		assertEquals(30, service.getHightScore(1, 1).getResult());
		assertEquals(1, service.updateScore(score(1, 1, 40, 0)));
		service.addScore(score(1, 2, 10, 0));
		assertEquals(40, service.getHightScore(1, 1).getResult());
		// getHightLevel gave 1 with no rows and gives 3 once level 2 is stored.
		assertEquals(3, service.getHightLevel(1));
		assertEquals(2, service.getHightScores(1).size());
		service.close();
	}

	@Test
	public void hightScoreStoresOnOtherTablesKeepTheirScoresApart() {
		// Each service uses the table it is named with, so the same mode and level hold 355 in one
		// and 90 in the other.
		HightScoreService tides = new HightScoreService(app, "tides");
		HightScoreService storms = new HightScoreService(app, "storms").open();
		tides.open().addScore(score(1, 1, 355, 0));
		storms.addScore(score(1, 1, 90, 0));
		assertEquals(355, tides.getHightScore(1, 1).getResult());
		assertEquals(90, storms.getHightScore(1, 1).getResult());
		tides.close();
		storms.close();
	}
}
