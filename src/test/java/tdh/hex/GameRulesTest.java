/*
 * Checks game rules on a game started through the menu by GameBase: the loaded level's grid,
 * paths, waves and starting values, the theme reader's empty results on bad input, hex and path
 * geometry before and after a rescale, interest on cleared waves, the stored score lists and the
 * sound settings.
 */
package tdh.hex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.taldetor.android.R;

import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tdh.sprite.EnemySprite;
import tdh.util.Configurator;
import tdh.wave.Path;

/**
 * The rules the game rests on: the level and theme files, the path steps, interest, the score
 * table and the sound settings.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest extends GameBase {

	/**
	 * Pixel centre of hex (x, y): columns lie 2 hexWidth apart, odd rows shift right by one
	 * hexWidth, rows lie 1.5 scale apart. For (6, 3): x = offsetX + 14 hexWidth, y = offsetY + 5.5
	 * scale.
	 */
	float[] centre(int x, int y) {
		return new float[] {
				context.offsetX + context.hexWidth * (1 + 2 * x + (y & 1)),
				context.offsetY + context.scale * (1 + 1.5f * y) };
	}

	@Test
	public void levelFilesGiveGridPathsAndWaves() throws Exception {
		play(1);
		assertEquals(10, game.gridHeight);
		assertEquals(10, game.grid[0].length);
		// Odd rows hold one hex fewer than even ones; the grid is indexed by row first.
		assertEquals(9, game.grid[1].length);
		assertEquals(350, context.credits);
		assertEquals(15, context.lives);
		assertEquals(2, context.interest);
		assertEquals(50, game.pause);
		assertEquals(2, context.getPathCount());
		assertEquals(10, context.getPath(1).length());
		assertEquals(6, game.waves.size());
		// two groups of five on the two paths
		assertEquals(10, game.waves.get(0).size());
		// path and reef hexes take no tower, the others do
		assertFalse(game.grid[0][2].buildable);
		assertFalse(game.grid[0][8].buildable);
		assertTrue(game.grid[1][0].buildable);
	}

	@Test
	public void aThemeThatCannotBeReadLeavesNoThemeValues() {
		// Closing first leaves no theme from an earlier test loaded, so the getters can only give
		// their empty results: null, -1 and false.
		Configurator.close();
		assertFalse(Configurator.setTheme("{\"background\": "));
		assertNull(Configurator.getBackgroundImageName());
		assertNull(Configurator.getWinImageName());
		assertNull(Configurator.getStringPropValue(0, "name"));
		assertEquals(-1, Configurator.getIntPropValue(0, "imageCount"));
		assertFalse(Configurator.getBooleanPropValue(0, "bonus"));
	}

	@Test
	public void pathStepsFollowTheHexesAndTheScale() throws Exception {
		play(0);
		Path p = context.getPath(0);
		// Step -1 lies one hex west of the path's first hex, off the board, where enemies enter.
		assertArrayEquals(centre(-1, 2), p.getStep(-1), 0.01f);
		assertArrayEquals(centre(0, 2), p.getStep(0), 0.01f);
		assertArrayEquals(centre(6, 3), p.getStep(7), 0.01f);
		assertArrayEquals(centre(9, 6), p.getStep(p.length()), 0.01f);
		assertArrayEquals(centre(0, 0), game.grid[0][0].getRealLocation(), 0.01f);

		// Once the wave has walked a while, halving the board and rescaling must keep steps on
		// their hexes and the enemy at the same place measured in hexes.
		tick(game.pause + 40);
		EnemySprite e = context.enemies[0];
		float ex = (e.getX() - context.offsetX) / context.scale;
		float ey = (e.getY() - context.offsetY) / context.scale;
		game.boardWidth /= 2;
		game.boardHeight /= 2;
		game.reScale();
		assertArrayEquals(centre(6, 3), p.getStep(7), 0.01f);
		assertEquals(ex, (e.getX() - context.offsetX) / context.scale, 0.001);
		assertEquals(ey, (e.getY() - context.offsetY) / context.scale, 0.001);
	}

	@Test
	public void aClearedWavePaysInterestRaisedByBonus() throws Exception {
		play(0);
		while (context.wave < 2) {
			tick(1);
			killAll();
		}
		// 300 + 6 kills at 8, then 3 % of 348
		assertEquals(358, context.credits);
		// 3 % of 348 is 10.44, and 10 was paid; addBonus raises the rate by one point, to 4 %.
		context.addBonus();
		assertEquals("4%", status(R.id.inf_i));
		while (context.wave < 3) {
			tick(1);
			killAll();
		}
		// 358 + 8 kills at 8 = 422, then 4 %
		assertEquals(438, context.credits);
		// 4 % of 422 is 16.88, yet only 16 was added, so interest drops the fraction; the credits
		// label shows the same total.
		assertEquals("438", status(R.id.inf_c));
	}

	@Test
	public void scoresAreKeptBestFirstPerLevel() {
		// Scores are kept per level name, best first; getScores cuts the list to the count asked
		// for and pads it with empty strings, so a level with no scores gives only empties and
		// Harbour's 999 never enters Reef's list.
		android.app.Application app = RuntimeEnvironment.getApplication();
		HexTD.storeScore("Reef", 120, app);
		HexTD.storeScore("Reef", 300, app);
		HexTD.storeScore("Harbour", 999, app);
		HexTD.storeScore("Reef", 45, app);
		assertArrayEquals(new String[] { "300", "120", "45", "", "" },
				HexTD.getScores("Reef", 5, app));
		assertArrayEquals(new String[] { "300" }, HexTD.getScores("Reef", 1, app));
		assertArrayEquals(new String[] { "", "" }, HexTD.getScores("Storm Coast", 2, app));
	}

	@Test
	public void soundsFollowTheSettings() throws Exception {
		play(0);
		assertTrue(context.isMusicOn());
		assertTrue(context.isSoundsOn());
		assertTrue(game.findViewById(R.id.game_sounds).isEnabled());

		// commit writes at once; the second play(0) starts a new menu and game, which read the
		// switched-off settings.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("game_td_music", false).putBoolean("game_td_sounds", false).commit();
		play(0);
		assertFalse(context.isMusicOn());
		assertFalse(context.isSoundsOn());
		assertEquals(0, context.SINK2);
		assertFalse(game.findViewById(R.id.game_sounds).isEnabled());
	}
}
