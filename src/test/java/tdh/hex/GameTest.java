/*
 * Plays levels started through the menu by GameBase and checks what the screen shows and does: the
 * first wave's timing and walk, a life lost at the path's end, pay for a kill, the loss and win
 * screens with their buttons, and the pause, rate, zoom and help controls. Every test but the
 * surface one advances the game only through tick; that one runs the real game thread and stops it
 * by ending the screen.
 */
package tdh.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.android.R;

import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import tdh.sprite.EnemySprite;
import tdh.ui.HelpPanel;
import tdh.ui.Starter;
import tdh.ui.StatusInfo;
import tdh.util.WaveStartListener;

/**
 * The game screen as the menu's Play button starts it, driven tick by tick through the game's
 * own tick path (no game thread runs without a surface).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest extends GameBase {
	@Test
	public void levelLoadsAndItsFirstWaveWalks() throws Exception {
		play(0);
		assertEquals(9, game.gridWidth);
		assertEquals("0/5", status(R.id.inf_w));
		assertEquals("20", status(R.id.inf_l));
		assertEquals("300", status(R.id.inf_c));
		// An array, so the anonymous listener can change a count it shares with the test.
		final int[] started = { 0 };
		context.addWaveStartListener(new WaveStartListener() {
			public void waveStarted() {
				started[0]++;
			}
		});
		// The wave starts on tick number game.pause exactly; one tick fewer starts nothing.
		tick(game.pause - 1);
		assertEquals(0, started[0]);
		tick(1);
		assertEquals(1, started[0]);
		assertEquals("1/5", status(R.id.inf_w));
		assertEquals(6, context.enemies.length);

		EnemySprite first = context.enemies[0];
		float[] entry = context.getPath(0).getStep(-1);
		// Already on its start tick the first enemy stands east of the entry step.
		assertTrue(first.getX() > entry[0]);
		tick(30);
		// walked east along row 2, past the first hex, while the last one still waits
		assertTrue(first.getX() > context.getPath(0).getStep(0)[0]);
		assertEquals(entry[1], first.getY(), 0.01);
		assertTrue(first.validTarget());
		assertFalse(context.enemies[5].validTarget());

		// Painting into a bitmap and with a null canvas must both return without throwing.
		Bitmap b = Bitmap.createBitmap(game.boardWidth, game.boardHeight, Bitmap.Config.ARGB_8888);
		game.paintBoard(new Canvas(b), time);
		game.paintBoard(null, time);
	}

	@Test
	public void theSurfaceSizesTheBoardAndRunsTheGameThreadTillTheScreenEnds() throws Exception {
		play(0);
		HexView view = (HexView) game.findViewById(R.id.hextd);
		// surfaceChanged sizes the board from the view and starts the game thread. At 160 dpi, 5
		// mm is 5 / 25.4 × 160 ≈ 31.5 pixels, within 0.5 of 31.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		// hexes of 5 mm radius at the screen's 160 dpi
		assertEquals(31, context.scale, 0.5);
		// Polls for up to 5 s until the thread has run three game ticks, then ends the screen and
		// expects the thread to stop within 2 s.
		long end = System.currentTimeMillis() + 5000;
		while (view.gameTime < 3 && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(view.gameTime >= 3);
		screen.pause().stop().destroy();
		view.thread.join(2000);
		assertFalse(view.thread.isAlive());
	}

	@Test
	public void anEnemyReachingTheEndCostsALife() throws Exception {
		play(0);
		tick(game.pause);
		int ticks = 0;
		// Up to 1000 ticks for the first enemy to reach the path's end.
		while (context.lives == 20 && ticks++ < 1000)
			tick(1);
		assertEquals(19, context.lives);
		assertEquals("19", status(R.id.inf_l));
		// it comes round again from the entry
		assertEquals(6, context.enemiesLeft);
		assertEquals(context.getPath(0).getStep(-1)[1], context.enemies[0].getY(), 0.01);
	}

	@Test
	public void aKillPaysScoreAndCredits() throws Exception {
		play(0);
		tick(game.pause + 10);
		// The tick count puts the first enemy on the board; its kill pays 8 to both score and
		// credits, 300 to 308.
		context.enemies[0].doDamage(1000, 0);
		// a second shot in the same tick hits a dead enemy and pays nothing more
		context.enemies[0].doDamage(1000, 0);
		assertEquals(5, context.enemiesLeft);
		assertEquals("308", status(R.id.inf_c));
		assertEquals("8", status(R.id.inf_s));
		assertFalse(context.enemies[0].validTarget());

		// a StatusInfo on the screen shows the score in the status bar
		StatusInfo info = new StatusInfo(game, null);
		((ViewGroup) game.findViewById(R.id.hextd).getParent()).addView(info);
		// Once doInit and updateInfo have run, the status bar's score label shows 8 + 4 = 12.
		info.doInit(context);
		context.addScore(4);
		info.updateInfo();
		assertEquals("12", ((TextView) game.findViewById(R.id.inf_s)).getText().toString());
	}

	@Test
	public void losingAllLivesShowsTheLossScreen() throws Exception {
		// Storm, with no towers built, runs until its enemies take every life; 10000 ticks bound
		// the loop.
		play(2);
		int ticks = 0;
		while (!game.finished && ticks++ < 10000)
			tick(1);
		assertEquals(0, context.lives);
		idle();
		ImageView image = (ImageView) game.findViewById(R.id.game_finished);
		// assertSame shows the loss screen uses the very bitmap loadImage returns for that path.
		assertSame(context.loadImage("images/other/lost.png"),
				((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals("0", ((TextView) game.findViewById(R.id.scm)).getText().toString());
		assertEquals("0", ((TextView) game.findViewById(R.id.sc0)).getText().toString());

		// Retry starts the same level again with its level file and theme as extras and finishes
		// this screen.
		game.findViewById(R.id.retry).performClick();
		Intent retry = shadowOf(game).getNextStartedActivity();
		assertEquals("tdh.hex.HexTD", retry.getComponent().getClassName());
		assertEquals("levels/storm.txt", retry.getStringExtra("level_name"));
		assertEquals("storm", retry.getStringExtra("theme_name"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void clearingTheWavesShowsTheWinScreenAndStoresTheScore() throws Exception {
		// Reef, with every hittable enemy killed each tick, ends won with all 15 lives after its
		// six waves.
		play(1);
		int ticks = 0;
		while (!game.finished && ticks++ < 10000) {
			tick(1);
			killAll();
		}
		assertEquals(15, context.lives);
		assertEquals(6, context.wave);
		idle();
		ImageView image = (ImageView) game.findViewById(R.id.game_finished);
		assertSame(context.loadImage("images/other/win.png"),
				((BitmapDrawable) image.getDrawable()).getBitmap());
		String score = context.getScore();
		assertTrue(context.score > 0);
		assertEquals(score, ((TextView) game.findViewById(R.id.scm)).getText().toString());
		assertEquals(score, ((TextView) game.findViewById(R.id.sc0)).getText().toString());
		// Only this game's score is in Reef's list, so the second entry is padding.
		String[] best = HexTD.getScores("Reef", 5, game.getApplication());
		assertEquals(score, best[0]);
		assertEquals("", best[1]);

		game.findViewById(R.id.menu).performClick();
		assertEquals(Starter.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void controlsPauseRateZoomAndHelp() throws Exception {
		play(0);
		HexView view = (HexView) game.findViewById(R.id.hextd);
		View pause = game.findViewById(R.id.game_pause);
		View help = game.findViewById(R.id.game_help);
		touch(pause, MotionEvent.ACTION_DOWN, 1, 1);
		touch(pause, MotionEvent.ACTION_UP, 1, 1);
		assertTrue(view.paused);
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_paused).getVisibility());
		assertEquals(View.VISIBLE, help.getVisibility());
		touch(help, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(HelpPanel.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		touch(pause, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(view.paused);
		assertEquals(View.INVISIBLE, game.findViewById(R.id.game_paused).getVisibility());

		// the game starts at the slow rate; the rate button switches to fast and back
		assertFalse(view.thread.isFastRate());
		View rate = game.findViewById(R.id.game_slower);
		touch(rate, MotionEvent.ACTION_UP, 1, 1);
		assertTrue(view.thread.isFastRate());
		touch(rate, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(view.thread.isFastRate());

		// zooming out fits the board into the screen, zooming in gives the surface size back
		view.o_width = game.boardWidth = 3000;
		view.o_height = game.boardHeight = 3000;
		game.reScale();
		float big = context.scale;
		View zoom = game.findViewById(R.id.game_scale_up);
		touch(zoom, MotionEvent.ACTION_UP, 1, 1);
		assertTrue(context.scale < big);
		touch(zoom, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(big, context.scale, 0.001);
	}
}
