package tdh.tower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Vector;

import tdh.hex.HexBase;
import tdh.hex.HexTD;
import tdh.sprite.EnemySprite;
import tdh.util.Configurator;
import tdh.util.Context;

/**
 * The rules the towers rest on, on a loaded level's context with enemies placed by hand: range
 * checks and target searches, upgrade and sell prices, linking to and unlinking from the support
 * towers, and the fire control's modes.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TowerRulesTest {
	Context context;

	/** An enemy that stands where it is put. */
	static class Foe extends EnemySprite {
		float x, y, speed = 70;
		long health = 100;
		boolean valid = true, shielded;

		Foe(float x, float y) { this.x = x; this.y = y; }
		public float getX() { return x; }
		public float getY() { return y; }
		public float getSpeed() { return speed; }
		public boolean isShielded() { return shielded; }
		public String getInfoString() { return ""; }
		public long getHealth() { return health; }
		public EnemySprite create(Context c, int p, int d, long h, int pr) { return null; }
		public void doDamage(int damage, int color) { health -= damage; }
		public void doDamage(float damage, int type, int color) { }
		public void doTick(int time) { }
		public void paint(Canvas c, int time) { }
		public void resetScale() { }
		public boolean validTarget() { return valid; }
	}

	@Before
	public void startLevel() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HexTD.class)
				.putExtra("level_title", "Harbour").putExtra("level_name", "levels/harbour.txt")
				.putExtra("theme_name", "nautical");
		context = Robolectric.buildActivity(HexTD.class, i).setup().get().getGameContext();
	}

	TowerBase build(TowerFactory.type type, int x, int y) {
		TowerBase t = (TowerBase) TowerFactory.createTower(type, context, new HexBase(x, y, context, true));
		context.addTower(t);
		return t;
	}

	/** A foe dx, dy hex radii away from the tower. */
	Foe foe(TowerBase t, float dx, float dy) {
		return new Foe(t.boardX + dx * context.scale, t.boardY + dy * context.scale);
	}

	@SuppressWarnings("unchecked")
	static Vector<Tower> clients(Tower support) throws Exception {
		Field f = support.getClass().getDeclaredField("clients");
		f.setAccessible(true);
		return (Vector<Tower>) f.get(support);
	}

	@Test
	public void searchesFindOnlyValidEnemiesInRange() {
		TowerBase t = build(TowerFactory.type.greenOne, 3, 3);
		assertEquals(4f * context.scale, t.getRangeReal(), 0.001);
		Foe outside = foe(t, 4.1f, 0), edge = foe(t, 3.9f, 0), near = foe(t, 0, 2),
				dead = foe(t, 0, 0.5f), shielded = foe(t, 1, 0);
		dead.valid = false;
		shielded.shielded = true;
		context.enemies = new EnemySprite[] { outside, edge, null, near, dead, shielded };

		assertEquals(5, t.findEnemy(-1, false));
		assertEquals(3, t.findEnemy(-1, true));
		// the preferred enemy is kept while it is in range, even if others are closer
		assertEquals(1, t.findEnemy(1, true));
		assertEquals(3, t.findEnemy(0, true));
		assertEquals(1, t.findEnemyClosest(t.boardX, t.boardY, 3.95f * context.scale, new int[] { 3, 5 }));
		assertEquals(-1, t.findEnemyClosest(t.boardX, t.boardY, 3.5f * context.scale, new int[] { 3, 5 }));
		assertArrayEquals(new EnemySprite[] { edge, near, shielded },
				t.findEnemiesInRange(t.boardX, t.boardY, t.rangeReal));

		near.speed = 90;
		edge.speed = 30;
		assertArrayEquals(new EnemySprite[] { near, shielded },
				t.findEnemiesFastest(t.boardX, t.boardY, t.rangeReal, 2, false));
		assertArrayEquals(new EnemySprite[] { near, edge },
				t.findEnemiesFastest(t.boardX, t.boardY, t.rangeReal, 2, true));
		// earlier targets still in range stay first, the fastest others fill up
		assertArrayEquals(new EnemySprite[] { edge, near },
				t.findEnemiesFastest(t.boardX, t.boardY, t.rangeReal,
						new EnemySprite[] { outside, edge, dead }, 2, false));
	}

	@Test
	public void upgradeAndSellPricesFollowTheLevel() {
		TowerBase t = build(TowerFactory.type.greenOne, 3, 3);
		assertEquals(100, t.getUpgradePrice());
		assertEquals(75, t.getSellPrice());
		int[] upgrade = { 200, 300, 400 };
		int[] sell = { 150, 300, 525 };
		for (int i = 0; i < 3; i++) {
			t.doUpgrade();
			assertEquals(upgrade[i], t.getUpgradePrice());
			assertEquals(sell[i], t.getSellPrice());
		}
		assertTrue(t.canUpgrade());
		t.doUpgrade();
		assertFalse(t.canUpgrade());
		assertEquals(825, t.getSellPrice());
		// level 4: damage 5 * 5 * 1.05^4, range 4 * 1.07^4
		assertEquals(30, t.damageCurrent);
		assertEquals(4 * Math.pow(1.07, 4), t.getRange(), 0.001);
	}

	@Test
	public void supportTowersLinkAndUnlink() throws Exception {
		TowerBase a = build(TowerFactory.type.greenOne, 3, 3);
		TowerBase damage = build(TowerFactory.type.upgradeDamage, 4, 3);
		assertEquals(6, a.damageCurrent);
		assertTrue(clients(damage).contains(a));

		TowerBase range = build(TowerFactory.type.upgradeRange, 3, 4);
		assertEquals(5f, a.getRange(), 0.001);
		// the range tower raises the damage tower too, but never itself, not even on a zoom
		assertEquals(TowerUpgradeDamage.range * 1.25f, damage.getRange(), 0.001);
		range.resetScale();
		assertEquals(TowerUpgradeRange.range, range.getRange(), 0.001);
		assertFalse(clients(range).contains(range));
		// the damage tower takes no support tower as client
		assertFalse(clients(damage).contains(range));

		// a tower built later in range is linked, one far away is not
		TowerBase b = build(TowerFactory.type.redOne, 4, 4);
		TowerBase far = build(TowerFactory.type.redOne, 0, 0);
		assertTrue(clients(damage).contains(b));
		assertTrue(clients(range).contains(b));
		assertFalse(clients(range).contains(far));
		assertEquals(far.rangeBase, far.getRange(), 0.001);

		// selling a support tower unlinks all its clients
		context.sellTower(damage);
		assertEquals(5, a.damageCurrent);
		assertTrue(clients(damage).isEmpty());
		assertTrue(b.upgradeDamage.isEmpty());
		// selling a client unlinks it
		context.sellTower(a);
		assertFalse(clients(range).contains(a));
		assertTrue(a.upgradeRange.isEmpty());
		assertTrue(clients(range).contains(b));
	}

	@Test
	public void fireControlPicksTargetsByItsModes() throws Exception {
		TowerBase a = build(TowerFactory.type.greenOne, 3, 3);
		TowerBase b = build(TowerFactory.type.greenOne, 4, 3);
		TowerBase support = build(TowerFactory.type.upgradeDamage, 3, 4);
		TowerFireControl fc = (TowerFireControl) build(TowerFactory.type.firecontrol, 4, 4);
		assertTrue(clients(fc).contains(a));
		assertTrue(clients(fc).contains(b));
		assertFalse(clients(fc).contains(support));
		// Same, Close: the nearer of two enemies, also when their squared distances differ by less
		// than 1
		float r = context.scale;
		Foe far = new Foe(a.boardX + (float) Math.sqrt(r * r + .6f), a.boardY), near = foe(a, 0, 1);
		context.startWave(new EnemySprite[] { far, near });
		assertEquals(1, a.findEnemy(-1, false));

		// weak is closest to a, strong to b; both within reach of both towers
		Foe weak = foe(a, -1, 0), strong = foe(b, 1, 0);
		weak.health = 50;
		strong.health = 500;
		context.startWave(new EnemySprite[] { weak, strong });

		// Same: both towers shoot the enemy a picked
		assertEquals(0, a.findEnemy(-1, false));
		assertEquals(0, b.findEnemy(-1, false));
		// Diff: b goes for the other one
		fc.setMode(1, 1);
		assertEquals(1, b.findEnemy(0, false));
		// Diff++: only enemies no other tower shoots; with none left b gets nothing
		fc.setMode(1, 2);
		strong.valid = false;
		assertEquals(-1, b.findEnemy(1, false));
		strong.valid = true;

		// Hard and Weak choose by health
		context.startWave(new EnemySprite[] { weak, strong });
		fc.setMode(1, 0);
		fc.setMode(2, 1);
		assertEquals(1, a.findEnemy(-1, false));
		context.startWave(new EnemySprite[] { weak, strong });
		fc.setMode(2, 2);
		assertEquals(0, b.findEnemy(-1, false));
		assertEquals(2, fc.getMode(2));

		// a tower sold while it holds a target frees that target for the others
		context.startWave(new EnemySprite[] { weak, strong });
		fc.setMode(1, 2);
		assertEquals(0, a.findEnemy(-1, false));
		context.sellTower(a);
		strong.valid = false;
		assertEquals(0, b.findEnemy(-1, false));
		strong.valid = true;

		// once the fire control is sold the towers choose by themselves again
		context.sellTower(fc);
		assertTrue(clients(fc).isEmpty());
		assertEquals(1, b.findEnemy(-1, false));
	}

	@Test
	public void chainTowersHitEveryEnemyOnce() {
		TowerFactory.type[] types = { TowerFactory.type.greenTwo, TowerFactory.type.greenThree };
		for (int n = 0; n < 2; n++) {
			TowerBase t = build(types[n], 3 + 3 * n, 3);
			// the first is chained to the primary (the nearest), the second only by the green three
			Foe[] foes = { foe(t, 2, 0), foe(t, 1, 0), foe(t, 1, 1.5f) };
			context.enemies = foes;
			t.doTick(1);
			long hit = 100 - t.damageCurrent;
			assertEquals(hit, foes[1].health);
			assertEquals(hit, foes[0].health);
			assertEquals(n == 1 ? hit : 100, foes[2].health);
		}
	}

	@Test
	public void aTowerImageComesFromTheTowerTheThemeOrTheTable() {
		Configurator.setTheme("{\"Towers\": {\"TowerGreenOne\": \"images/towers/storm/green_one.png\","
				+ " \"TowerBlueThree\": \"images/towers/storm/red_one.png\"}}");
		TowerFactory.type[] types = { TowerFactory.type.greenOne, TowerFactory.type.blueThree,
				TowerFactory.type.redOne };
		int[] colours = { Color.rgb(0, 110, 60), Color.rgb(60, 80, 255), Color.rgb(220, 40, 40) };
		for (int i = 0; i < 3; i++) {
			TowerBase t = build(types[i], i * 2, 3);
			Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
			t.paint(new Canvas(b), 0);
			int c = b.getPixel(Math.round(t.boardX - .4f * context.scale), Math.round(t.boardY));
			assertEquals(Color.red(colours[i]), Color.red(c), 8);
			assertEquals(Color.green(colours[i]), Color.green(c), 8);
			assertEquals(Color.blue(colours[i]), Color.blue(c), 8);
		}
	}
}
