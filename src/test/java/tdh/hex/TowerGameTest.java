package tdh.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taldetor.android.R;

import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Vector;

import tdh.sprite.EnemySprite;
import tdh.tower.Tower;
import tdh.tower.TowerFactory;
import tdh.util.TowerListener;

/**
 * Towers on the game screen as the menu's Play button starts it (Harbour: 300 credits, the first
 * wave on row 2): built from the selector on a tapped hex, upgraded and sold from the tower panel,
 * linked by the support towers. The game is ticked through its own tick path.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TowerGameTest extends GameBase {
	Vector<String> told = new Vector<String>();

	@Override
	HexTD play(int level) throws Exception {
		super.play(level);
		context.addTowerListener(new TowerListener() {
			public void towerBuild(Tower t) { told.add("build " + t.getType()); }
			public void towerRemoved(Tower t) { told.add("removed " + t.getType()); }
		});
		return game;
	}

	/** A tap on the board at the centre of hex (x, y). */
	void tap(int x, int y) {
		float[] l = HexBase.getRealLocation(x, y, context);
		View board = game.findViewById(R.id.hextd);
		touch(board, MotionEvent.ACTION_DOWN, l[0], l[1]);
		touch(board, MotionEvent.ACTION_UP, l[0], l[1]);
		idle();
	}

	/** The selector's button for tower i: 0-11 attack towers, 12-14 support towers. */
	ImageView button(int i) {
		GridView grid = (GridView) game.ts.findViewById(i < 12 ? R.id.tower_at : R.id.tower_sp);
		ListAdapter a = grid.getAdapter();
		int pos = i < 12 ? (i / 4) * 8 + i % 4 : i - 12;
		return (ImageView) a.getView(pos, null, grid);
	}

	/** Taps hex (x, y) and picks tower i in the selector. */
	Tower build(int x, int y, int i) {
		tap(x, y);
		assertEquals(View.VISIBLE, game.ts.getVisibility());
		button(i).performClick();
		idle();
		assertEquals(View.INVISIBLE, game.ts.getVisibility());
		return context.getTower(game.grid[y][x]);
	}

	int pixel(Bitmap b, float x, float y) {
		return b.getPixel(Math.round(x), Math.round(y));
	}

	@Test
	public void aTowerBuiltFromTheSelectorKillsAnEnemy() throws Exception {
		play(0);
		tap(3, 1);
		assertEquals(View.VISIBLE, game.ts.getVisibility());
		// twelve attack and three support towers with their prices; too dear ones are dimmed
		GridView at = (GridView) game.ts.findViewById(R.id.tower_at);
		assertEquals(24, at.getAdapter().getCount());
		assertEquals(3, ((GridView) game.ts.findViewById(R.id.tower_sp)).getAdapter().getCount());
		assertEquals("100", ((TextView) at.getAdapter().getView(4, null, at)).getText().toString());
		// a recycled view of another cell gives way to this cell's own
		assertSame(button(1), at.getAdapter().getView(1, button(0), at));
		// the selector's yellow preview borders stay off the board's colours
		assertFalse(context.colors.getColorBaseHexBorder() == Color.YELLOW);
		assertFalse(context.colors.getColorBaseEmptyHexBorder() == Color.YELLOW);
		assertTrue(button(0).isEnabled());
		assertTrue(button(2).isEnabled());
		assertFalse(button(3).isEnabled());
		assertEquals(127, button(3).getImageAlpha());
		assertTrue(button(13).isEnabled());

		button(0).performClick();
		idle();
		Tower t = context.getTower(game.grid[1][3]);
		assertEquals(TowerFactory.type.greenOne, t.getType());
		assertEquals("200", status(R.id.inf_c));
		assertEquals("[build greenOne]", told.toString());
		// the yellow tower can no longer be paid
		assertFalse(button(2).isEnabled());

		// a path hex and a taken hex get no tower
		tap(3, 2);
		assertEquals(View.INVISIBLE, game.ts.getVisibility());
		tap(3, 1);
		assertEquals(View.INVISIBLE, game.ts.getVisibility());
		assertEquals(1, context.towers.size());
		tap(0, 0);

		tick(game.pause);
		int ticks = 0;
		while (context.enemiesLeft == 6 && ticks++ < 2000)
			tick(1);
		assertEquals(5, context.enemiesLeft);
		assertEquals("8", status(R.id.inf_s));

		game.paintBoard(new Canvas(Bitmap.createBitmap(game.boardWidth, game.boardHeight,
				Bitmap.Config.ARGB_8888)), time);
		// drawn with its image; when selected with its range around it
		Bitmap b = Bitmap.createBitmap(game.boardWidth, game.boardHeight, Bitmap.Config.ARGB_8888);
		t.paint(new Canvas(b), time);
		float[] l = t.getHex().getRealLocation();
		int c = pixel(b, l[0] - context.scale * .4f, l[1]);
		assertTrue(Color.green(c) > 150 && Color.red(c) < 100);
		float r = t.getRangeReal() * .9f;
		assertEquals(0, pixel(b, l[0], l[1] + r));
		t.setSelected(true);
		t.paint(new Canvas(b), time);
		assertTrue(Color.alpha(pixel(b, l[0], l[1] + r)) > 0);

		// a zoom keeps the tower on its hex and its range in hexes
		HexView view = (HexView) game.findViewById(R.id.hextd);
		view.o_width = game.boardWidth = 3000;
		view.o_height = game.boardHeight = 3000;
		game.reScale();
		float big = context.scale;
		touch(game.findViewById(R.id.game_scale_up), MotionEvent.ACTION_UP, 1, 1);
		assertTrue(context.scale < big);
		assertEquals(HexBase.getRealLocation(3, 1, context)[0], t.getHex().getRealLocation()[0], 0.001);
		assertEquals(4f * context.scale, t.getRangeReal(), 0.001);
	}

	@Test
	public void theTowerPanelUpgradesWhileThePlayerCanPay() throws Exception {
		play(0);
		Tower t = build(3, 1, 0);
		tap(3, 1);
		assertEquals(View.VISIBLE, game.findViewById(R.id.tower_action).getVisibility());
		assertEquals("100", status(R.id.upgrade_price));
		assertEquals("75", status(R.id.sell_price));
		View upgrade = game.findViewById(R.id.Upgrade_Range);
		assertTrue(upgrade.isEnabled());

		upgrade.performClick();
		assertEquals("100", status(R.id.inf_c));
		assertEquals(4f * 1.07f, t.getRange(), 0.001);
		assertEquals("200", status(R.id.upgrade_price));
		assertEquals("150", status(R.id.sell_price));
		assertFalse(upgrade.isEnabled());
		// money from a kill enables it again
		context.doReceive(100);
		idle();
		assertTrue(upgrade.isEnabled());
	}

	@Test
	public void sellingATowerRefundsAndFreesItsHex() throws Exception {
		play(0);
		build(3, 1, 0);
		tap(3, 1);
		game.findViewById(R.id.Sell_Tower).performClick();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.tower_action).getVisibility());
		assertTrue(context.towers.isEmpty());
		assertEquals("275", status(R.id.inf_c));
		assertEquals("[build greenOne, removed greenOne]", told.toString());
		assertNotNull(build(3, 1, 0));

		// a tap outside the open selector closes it and clears the highlight
		tap(4, 1);
		tap(0, 0);
		assertEquals(View.INVISIBLE, game.ts.getVisibility());
		game.startPlacing(TowerFactory.type.greenOne, 4);
		assertNull(context.getTower(game.grid[1][4]));
	}

	@Test
	public void aRangeTowerWidensItsClientsWhileItStands() throws Exception {
		play(0);
		Tower client = build(3, 1, 0);
		Tower support = build(4, 1, 12);
		assertSame(TowerFactory.type.upgradeRange, support.getType());
		assertEquals(5f, client.getRange(), 0.001);
		// a line links them
		Bitmap b = Bitmap.createBitmap(game.boardWidth, game.boardHeight, Bitmap.Config.ARGB_8888);
		game.paintBoard(new Canvas(b), time);
		float[] from = client.getHex().getRealLocation(), to = support.getHex().getRealLocation();
		boolean line = false;
		for (int dy = -2; dy <= 2; dy++)
			line |= Color.green(pixel(b, (from[0] + to[0]) / 2, from[1] + dy)) > 220;
		assertTrue(line);

		tap(4, 1);
		game.findViewById(R.id.Sell_Tower).performClick();
		assertEquals(4f, client.getRange(), 0.001);
	}

	@Test
	public void theFireControlSpreadsOrFocusesItsTowersShots() throws Exception {
		play(0);
		build(3, 1, 0);
		build(4, 1, 0);
		Tower fc = build(4, 0, 13);
		assertSame(TowerFactory.type.firecontrol, fc.getType());
		// Diff++: never two towers on one enemy, while they do shoot
		fc.setMode(1, 2);
		int[] hits = shots(2);
		assertEquals(0, hits[1]);
		assertTrue(hits[0] > 0);
		// Same: both on the enemy the first one shoots, once it comes into reach of the second
		fc.setMode(1, 0);
		hits = shots(3);
		assertTrue(hits[1] > 0);
	}

	/**
	 * Plays wave `wave` to its end; counts the ticks in which enemies took one shot each ([0])
	 * and those in which an enemy took both towers' shots ([1]).
	 */
	int[] shots(int wave) {
		int[] hits = new int[2];
		int ticks = 0;
		while ((context.wave < wave || context.enemiesLeft > 0) && ticks++ < 3000) {
			EnemySprite[] enemies = context.enemies;
			long[] health = new long[enemies.length];
			for (int i = 0; i < enemies.length; i++)
				health[i] = enemies[i].getHealth();
			tick(1);
			if (enemies != context.enemies)
				continue;
			long most = 0;
			for (int i = 0; i < enemies.length; i++)
				most = Math.max(most, health[i] - enemies[i].getHealth());
			// one shot takes 5, a healing enemy gets 1 back
			if (most > 5)
				hits[1]++;
			else if (most > 0)
				hits[0]++;
		}
		return hits;
	}
}
