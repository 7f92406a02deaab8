package tdh.tower;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Configurator;
import tdh.util.Context;

/**
 * Common part of all towers: position on the board, level, damage and range, the links to the
 * support towers and the target searches. Ranges are kept in hex units (rangeBase, rangeCurrent)
 * and in board pixels at the current scale (rangeReal, its square rangeReal2).
 */
public abstract class TowerBase implements Tower {
	/**
	 * Highest level a tower can be upgraded to; a new tower starts at level 0.
	 */
	private static final int levelMax = 4;

	protected Context context;
	private Hex hex;
	private TowerFactory.type type;
	private int price;

	protected int level = 0;
	protected int damageBase;
	protected int damageCurrent;
	protected float rangeBase;
	protected float rangeCurrent;
	protected float rangeReal;
	protected float rangeReal2;
	protected RectF rangeCircle = new RectF();

	/// Support towers this tower is a client of: each damage or range tower adds 25%.
	protected Vector<Tower> upgradeDamage = new Vector<Tower>();
	protected Vector<Tower> upgradeRange = new Vector<Tower>();
	/// Fire-control tower that picks this tower's targets, or null.
	private TowerFireControl fireControl;

	protected int lineColor;
	protected float boardX, boardY;
	protected float scale;
	/// Destination rectangle the effects are drawn into.
	protected RectF dst = new RectF();
	protected Bitmap nc1, nc2, sm1, sm_black, sm_green, sm_red, sm_violet;
	protected Paint[] strokes;
	protected Path[] shapes;
	protected boolean selling = false;
	private boolean selected = false;

	private Bitmap image;
	private RectF imageRect = new RectF();
	private Paint rangeStroke = new Paint();
	private Paint rangeFill = new Paint();
	/// Frame of the smoke puff after a shot, -1 when there is none.
	private int smoke = -1;
	private RectF smokeRect = new RectF();

	public TowerBase(TowerFactory.type type, int price, int damage, float range) {
		this.type = type;
		this.price = price;
		this.damageBase = damage;
		this.damageCurrent = damage;
		this.rangeBase = range;
		this.rangeCurrent = range;
	}

	/**
	 * Places the tower on its hex and loads its images. Subclasses call it at the end of their
	 * constructor, once their own fields exist.
	 */
	protected void doInit(Context context, Hex hex) {
		this.context = context;
		this.hex = hex;

		nc1 = context.loadImage("images/towers/effects/nc1.png");
		nc2 = context.loadImage("images/towers/effects/nc2.png");
		sm1 = context.loadImage("images/towers/effects/sm1.png");
		sm_black = context.loadImage("images/towers/effects/sm_black.png");
		sm_green = context.loadImage("images/towers/effects/sm_green.png");
		sm_red = context.loadImage("images/towers/effects/sm_red.png");
		sm_violet = context.loadImage("images/towers/effects/sm_violet.png");
		image = context.loadImage(getImageName());

		rangeStroke.setStyle(Paint.Style.STROKE);
		rangeStroke.setColor(lineColor);
		rangeFill.setStyle(Paint.Style.FILL);
		rangeFill.setColor(Color.argb(40, Color.red(lineColor), Color.green(lineColor),
				Color.blue(lineColor)));

		placeOnHex();
	}

	/**
	 * The tower image: its own name first, then the theme's "Towers" entry for its class, then the
	 * table in TowerFactory.
	 */
	private String getImageName() {
		String name = getSvgName();
		if (name == null)
			name = Configurator.getTowerImageName(getClass().getSimpleName());
		if (name == null)
			name = TowerFactory.getImageName(getClass());
		return name;
	}

	/**
	 * Position, range and shapes at the current scale.
	 */
	private void placeOnHex() {
		scale = context.scale;
		float[] location = hex.getRealLocation();
		boardX = location[0];
		boardY = location[1];
		rangeStroke.setStrokeWidth(context.strokeScale);
		calcDamageRange();
		generateShapes();
	}

	public String getSvgName() {
		return null;
	}

	protected abstract void generateShapes();

	/**
	 * Damage and range from the level and the support towers standing by: damage grows by
	 * (level+1)*1.05^level, range by 1.07^level, each damage or range upgrade tower adds 25%.
	 */
	protected void calcDamageRange() {
		float lvl = ((level + 1.0f) * (float) Math.pow(1.05, level));
		float upg = 1f + (0.25f) * upgradeDamage.size();
		damageCurrent = (int) (damageBase * lvl * upg);

		lvl = (float) Math.pow(1.07, level);
		upg = 1 + (0.25f) * upgradeRange.size();
		rangeCurrent = rangeBase * lvl * upg;

		rangeReal = rangeCurrent * scale;
		rangeReal2 = rangeReal * rangeReal;
		rangeCircle = new RectF(-rangeReal, -rangeReal, rangeReal, rangeReal);
	}

	public void doUpgrade() {
		level++;
		calcDamageRange();
	}

	public boolean canUpgrade() {
		return level < levelMax;
	}

	/**
	 * The next level costs the tower's price times that level: price, 2*price, ...
	 */
	public int getUpgradePrice() {
		return price * (level + 1);
	}

	/**
	 * Three quarters of what the tower and its upgrades cost.
	 */
	public int getSellPrice() {
		return price * (2 + level * (level + 1)) * 3 / 8;
	}

	/**
	 * Called when the tower leaves the board. Its support towers unlink it when they are told
	 * (towerRemoved); a support tower being sold takes no more clients.
	 */
	public void doCleanup() {
		selling = true;
	}

	public void paint(Canvas g2, int gameTime) {
		if (selected) {
			g2.save();
			g2.translate(boardX, boardY);
			g2.drawOval(rangeCircle, rangeFill);
			g2.drawOval(rangeCircle, rangeStroke);
			g2.restore();
		}
		imageRect.left = boardX - scale * .8f;
		imageRect.top = boardY - scale * .8f;
		imageRect.right = boardX + scale * .8f;
		imageRect.bottom = boardY + scale * .8f;
		g2.drawBitmap(image, null, imageRect, null);
	}

	/**
	 * Smoke puff over the tower after a shot: it grows and drifts with the wind for five frames.
	 */
	protected void towerSmoker(Canvas g2, boolean newShot) {
		if (newShot)
			smoke = 0;
		if (smoke < 0)
			return;
		smoke++;
		float k = scale * (.3f + smoke * .1f);
		float x = boardX + context.wx * smoke;
		float y = boardY - scale * .3f + context.wy * smoke;
		smokeRect.left = x - k;
		smokeRect.top = y - k;
		smokeRect.right = x + k;
		smokeRect.bottom = y + k;
		g2.drawBitmap(sm1, null, smokeRect, null);
		if (smoke >= 5)
			smoke = -1;
	}

	public int getMode(int mindex) {
		return 0;
	}

	public void setMode(int mode) {
	}

	public void setMode(int mode, int maxIndex) {
	}

	public void setHex(Hex hex) {
		this.hex = hex;
		placeOnHex();
	}

	public Hex getHex() {
		return hex;
	}

	public TowerFactory.type getType() {
		return type;
	}

	public void resetScale() {
		placeOnHex();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public float getRange() {
		return rangeCurrent;
	}

	public float getRangeReal() {
		return rangeReal;
	}

	/**
	 * Called by a support tower that takes this tower as its client.
	 */
	public void registerTower(Tower t) {
		switch (t.getType()) {
		case firecontrol:
			if (fireControl == null) {
				fireControl = (TowerFireControl) t;
				fireControl.addClient(this);
			}
			break;
		case upgradeDamage:
			if (!upgradeDamage.contains(t)) {
				upgradeDamage.add(t);
				((TowerUpgradeDamage) t).addClient(this);
				calcDamageRange();
			}
			break;
		case upgradeRange:
			if (!upgradeRange.contains(t)) {
				upgradeRange.add(t);
				((TowerUpgradeRange) t).addClient(this);
				calcDamageRange();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Leaves a support tower, when either of the two is removed.
	 */
	public void unregisterTower(Tower t) {
		switch (t.getType()) {
		case firecontrol:
			if (fireControl == t)
				fireControl = null;
			((TowerFireControl) t).removeClient(this);
			break;
		case upgradeDamage:
			if (upgradeDamage.remove(t))
				calcDamageRange();
			((TowerUpgradeDamage) t).removeClient(this);
			break;
		case upgradeRange:
			if (upgradeRange.remove(t))
				calcDamageRange();
			((TowerUpgradeRange) t).removeClient(this);
			break;
		default:
			break;
		}
	}

	// ------------- //
	// Target search //
	// ------------- //

	private boolean inRange(EnemySprite e, float x, float y, float r2) {
		float dx = e.getX() - x;
		float dy = e.getY() - y;
		return dx * dx + dy * dy < r2;
	}

	private boolean isTarget(EnemySprite e, boolean exShielded) {
		return e != null && e.validTarget() && (!exShielded || !e.isShielded());
	}

	/**
	 * Index into context.enemies of the enemy to fire at, or -1. A fire-control tower picks it
	 * when one controls this tower; otherwise the preferred enemy is kept while it is in range,
	 * else the closest one in range is taken.
	 */
	protected int findEnemy(int preferredEnemyNr, boolean exShielded) {
		if (fireControl != null)
			return fireControl.findEnemy(this, preferredEnemyNr, exShielded);
		EnemySprite[] enemies = context.enemies;
		if (preferredEnemyNr >= 0 && preferredEnemyNr < enemies.length) {
			EnemySprite e = enemies[preferredEnemyNr];
			if (isTarget(e, exShielded) && inRange(e, boardX, boardY, rangeReal2))
				return preferredEnemyNr;
		}
		return closest(boardX, boardY, rangeReal2, new int[0], exShielded);
	}

	/**
	 * Index of the enemy closest to (x, y) within radius (board pixels), skipping the indices in
	 * exclude, or -1.
	 */
	protected int findEnemyClosest(float x, float y, float radius, int[] exclude) {
		return closest(x, y, radius * radius, exclude, false);
	}

	private int closest(float x, float y, float best, int[] exclude, boolean exShielded) {
		EnemySprite[] enemies = context.enemies;
		int found = -1;
		search:
		for (int i = 0; i < enemies.length; i++) {
			for (int ex : exclude)
				if (ex == i)
					continue search;
			EnemySprite e = enemies[i];
			if (isTarget(e, exShielded)) {
				float dx = e.getX() - x;
				float dy = e.getY() - y;
				float d2 = dx * dx + dy * dy;
				if (d2 < best) {
					best = d2;
					found = i;
				}
			}
		}
		return found;
	}

	/**
	 * All valid enemies within radius (board pixels) of (x, y).
	 */
	protected EnemySprite[] findEnemiesInRange(float x, float y, float radius) {
		Vector<EnemySprite> found = new Vector<EnemySprite>();
		float r2 = radius * radius;
		for (EnemySprite e : context.enemies) {
			if (isTarget(e, false) && inRange(e, x, y, r2))
				found.add(e);
		}
		return found.toArray(new EnemySprite[found.size()]);
	}

	/**
	 * Up to max enemies within radius of (x, y), the fastest first.
	 */
	protected EnemySprite[] findEnemiesFastest(float x, float y, float radius, int max,
			boolean exShielded) {
		return findEnemiesFastest(x, y, radius, new EnemySprite[0], max, exShielded);
	}

	private static final Comparator<EnemySprite> fastestFirst = new Comparator<EnemySprite>() {
		public int compare(EnemySprite e1, EnemySprite e2) {
			return Float.compare(e2.getSpeed(), e1.getSpeed());
		}
	};

	/**
	 * Like the form above, but the previous targets still valid and in range are kept first.
	 */
	protected EnemySprite[] findEnemiesFastest(float x, float y, float radius,
			EnemySprite[] previous, int max, boolean exShielded) {
		float r2 = radius * radius;
		Vector<EnemySprite> found = new Vector<EnemySprite>();
		for (EnemySprite e : previous) {
			if (found.size() < max && isTarget(e, exShielded) && inRange(e, x, y, r2))
				found.add(e);
		}
		Vector<EnemySprite> others = new Vector<EnemySprite>();
		for (EnemySprite e : context.enemies) {
			if (isTarget(e, exShielded) && inRange(e, x, y, r2) && !found.contains(e))
				others.add(e);
		}
		EnemySprite[] sorted = others.toArray(new EnemySprite[others.size()]);
		Arrays.sort(sorted, fastestFirst);
		for (int i = 0; i < sorted.length && found.size() < max; i++)
			found.add(sorted[i]);
		return found.toArray(new EnemySprite[found.size()]);
	}
}
