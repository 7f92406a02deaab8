/*
 * Acts as a zero-damage support tower that links nearby attacking towers to itself and picks their
 * targets. The constructor, tower-build events and range changes call registerTower on each
 * eligible tower in range, while addClient and removeClient keep the clients list and the drawn
 * link lines in step. At each wave start the enemies are rebuilt as EnemyData records. findEnemy,
 * given an asking tower, refreshes distances from that tower and sorts the records by the two
 * modes. It records the choice in targetTable and in a per-enemy towerCount, so later calls can
 * see how many towers share each enemy.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;
import tdh.util.TowerListener;
import tdh.util.WaveStartListener;

public class TowerFireControl extends TowerBase implements TowerListener, WaveStartListener {
	public static int price=0;
	public static int damage=0;
	public static float range=2.5f;

	/**
	 * Towers currently linked; each contributes one line to clientLines and can hold one entry in
	 * targetTable.
	 */
	private Vector<Tower> clients;
	/**
	 * Flat x0,y0,x1,y1 list for Canvas.drawLines, four floats per client, rebuilt by
	 * generateShapes.
	 */
	private float clientLines[];
	private Paint clientStroke;
	/**
	 * One record per slot of context.enemies, rebuilt each wave; findEnemy sorts it in place, so a
	 * record's position changes while nr keeps its original index.
	 */
	private EnemyData[] enemyData;
	/**
	 * Maps each client to the record it was last given; every entry accounts for one unit of that
	 * record's towerCount.
	 */
	private Hashtable<Tower,EnemyData> targetTable;

	/**
	 * mode1 indexes modes1 (how targets are shared) and mode2 indexes modes2 (which enemy ranks
	 * first); both start at Same and Close.
	 */
	private int mode1=0, mode2=0;
	/**
	 * Stateless comparators, built once and reused on every findEnemy call.
	 */
	private CompareCloseSame compCloseSame = new CompareCloseSame();
	private CompareCloseDiff compCloseDiff = new CompareCloseDiff();
	private CompareHardSame compHardSame = new CompareHardSame();
	private CompareHardDiff compHardDiff = new CompareHardDiff();
	private CompareWeakSame compWeakSame = new CompareWeakSame();
	private CompareWeakDiff compWeakDiff = new CompareWeakDiff();
	private int line2Color, clientColor, transColor;
	String modes1[] = new String[] {"Same","Diff","Diff++"};
	String modes2[] = new String[] {"Close","Hard","Weak"};

	public TowerFireControl(Context context,Hex hex) {
		super(TowerFactory.type.firecontrol,price,damage,range);

		lineColor      = Color.rgb(200,200,200);
		line2Color     = Color.rgb(255,200,200);
		clientColor    = Color.rgb(255,200,200);
		transColor     = Color.argb(100,Color.red(lineColor),
										Color.green(lineColor),
										Color.blue(lineColor));

		// scanTowers and generateShapes, both overridden here, read clients, so it exists before
		// doInit runs.
		clients = new Vector<Tower>();
		doInit(context,hex);
		this.context.addTowerListener(this);
		this.context.addWaveStartListener(this);
		targetTable = new Hashtable<Tower,EnemyData>();
		enemyData = new EnemyData[0];
		scanTowers();
		// Builds records for enemies already on the board, so a tower placed mid-wave can pick
		// targets at once; it clears targetTable, which is why that is created above.
		waveStarted();
	}

	/**
	 * Links every eligible tower in range that is not yet a client, and does nothing while
	 * selling; the type switch also excludes this tower, since it is a firecontrol.
	 */
	private void scanTowers() {
		if (!selling) {
			Iterator<Tower> i = context.towers.iterator();
			while (i.hasNext()) {
				Tower t = i.next();
				if (!clients.contains(t)) {
					// support towers are never controlled
					switch (t.getType()) {
					case firecontrol:
					case upgradeDamage:
					case upgradeRange:
						break;
					default:
						float location[] = t.getHex().getRealLocation();
						float dx = boardX-location[0];
						float dy = boardY-location[1];
						// Squared distance against squared range avoids a square root; a tower
						// exactly on the edge is not linked.
						if (dx*dx+dy*dy<rangeReal2) {
							t.registerTower(this);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * A changed range can bring more towers within reach, so the scan runs again; towers that fall
	 * outside are not dropped here.
	 */
	protected void calcDamageRange() {
		super.calcDamageRange();
		scanTowers();
	}

	/**
	 * Has no upgrades, status text or per-tick work; all its effect comes through findEnemy.
	 */
	public boolean canUpgrade()      { return false; }
	public String  getStatusString() { return ""; }
	public String  getInfoString()   { return ""; }
	public void    doTick(int gameTime) { }

	/**
	 * Same eligibility test as scanTowers for a newly built tower, with an explicit check that it
	 * is not this tower.
	 */
	public void towerBuild(Tower t) {
		if (t!=this && !selling && !clients.contains(t)) {
			switch (t.getType()) {
			case firecontrol:
			case upgradeDamage:
			case upgradeRange:
				break;
			default:
				float location[] = t.getHex().getRealLocation();
				float dx = boardX-location[0];
				float dy = boardY-location[1];
				if (dx*dx+dy*dy<rangeReal2) {
					t.registerTower(this);
				}
				break;
			}
		}
	}

	/**
	 * Leaves the unlinking to the removed tower's unregisterTower rather than editing clients
	 * directly.
	 */
	public void towerRemoved(Tower t) {
		if (clients.contains(t)) {
			t.unregisterTower(this);
		}
	}

	public void addClient(Tower t) {
		if (!selling && !clients.contains(t)) {
			clients.add(t);
			generateShapes();
		}
	}

	public void removeClient(Tower t) {
		clients.remove(t);
		// A client leaving gives up its target, so the spread modes no longer count it.
		EnemyData ed = targetTable.remove(t);
		if (ed!=null) { ed.towerCount--; }
		// Rebuilt even when t was not a client, so the line array always matches clients.
		generateShapes();
	}

	/**
	 * Each client gets one line from its hex centre to a point a quarter scale right of and a
	 * fifth scale above this tower; three clients give 12 floats, none gives an empty array. The
	 * Paint is made once and only restyled here.
	 */
	protected void generateShapes() {
		float cx = scale*1.f/4.f;
		float cy = -scale/5.f;
		clientLines = new float[clients.size()*4];
		float to[] = getHex().getRealLocation();
			to[0] += cx;
			to[1] += cy;
		for (int i=0 ;i<clientLines.length; i+=4) {
			float from[] = clients.get(i/4).getHex().getRealLocation();
			clientLines[ i ] = from[0];
			clientLines[i+1] = from[1];
			clientLines[i+2] = to[0];
			clientLines[i+3] = to[1];
		}
		if (clientStroke==null) {
			clientStroke = new Paint();
		}
		clientStroke.setColor(lineColor);
		clientStroke.setStrokeWidth(1.5f*context.strokeScale);
		clientStroke.setStrokeJoin(Paint.Join.BEVEL);
		clientStroke.setStrokeCap(Paint.Cap.ROUND);
		clientStroke.setStyle(Paint.Style.STROKE);
	}

	public void paintEffects(Canvas g2,int gameTime) {
		g2.drawLines(clientLines,clientStroke);
	}

	/**
	 * Walks clients from the end so every entry is still visited if unregistering shrinks the
	 * vector.
	 */
	public void doCleanup() {
		super.doCleanup();
		for (int i=clients.size()-1; i>=0; i--) {
			Tower t = clients.get(i);
			t.unregisterTower(this);
		}
		context.removeTowerListener(this);
		context.removeWaveStartListener(this);
	}

	/**
	 * Gives each enemy slot a fresh record with towerCount 0 and clears targetTable, so no client
	 * keeps a target from the previous wave.
	 */
	public void waveStarted() {
		enemyData = new EnemyData[context.enemies.length];
		for (int i=0; i<context.enemies.length; i++) {
			enemyData[i] = new EnemyData(context.enemies[i],i);
		}
		targetTable.clear();
	}

	/**
	 * The one-argument form does nothing; getMode answers -1 for any m other than 1 or 2.
	 */
	public void setMode(int v) { }
	public void setMode(int m, int v) { if (m==1) mode1=v; else if (m==2) mode2=v; }
	public int  getMode(int m) { return (m==1?mode1:(m==2?mode2:-1)); }

	/**
	 * Snapshots squared distance from (x, y) and current health into every record, so the
	 * comparators sort on values for the asking tower.
	 */
	public void updateEnemies(float x, float y) {
		for (int i=0; i<enemyData.length; i++) {
			float dx = x-enemyData[i].enemy.getX();
			float dy = y-enemyData[i].enemy.getY();
			enemyData[i].dist2 = dx*dx+dy*dy;
			enemyData[i].health = enemyData[i].enemy.getHealth();
		}
	}

	/**
	 * Returns an index into context.enemies, or -1 when nothing qualifies or mode2 is outside 0 to
	 * 2.
	 */
	public int findEnemy(Tower t, int preferedEnemyNr, boolean exShielded) {
		int target = -1;

		switch (mode2) {
		case 0:
			target = findEnemyClosest(t,preferedEnemyNr,exShielded);
			break;
		case 1:
			target = findEnemyHardest(t,preferedEnemyNr,exShielded);
			break;
		case 2:
			target = findEnemyWeakest(t,preferedEnemyNr,exShielded);
			break;
		default:
		}

		return target;
	}

	private int findEnemyClosest(Tower t,int preferedEnemyNr,boolean exShielded) {
		return findEnemy(t,preferedEnemyNr,exShielded,compCloseSame,compCloseDiff);
	}

	private int findEnemyHardest(Tower t,int preferedEnemyNr,boolean exShielded) {
		return findEnemy(t,preferedEnemyNr,exShielded,compHardSame,compHardDiff);
	}

	private int findEnemyWeakest(Tower t,int preferedEnemyNr,boolean exShielded) {
		return findEnemy(t,preferedEnemyNr,exShielded,compWeakSame,compWeakDiff);
	}

	/**
	 * Distances are measured from t and checked against t's own range, not this tower's.
	 */
	private int findEnemy(Tower t,int preferedEnemyNr,boolean exShielded, Comparator<EnemyData> cSame, Comparator<EnemyData> cDiff){
		float r2 = t.getRangeReal();
			r2 *= r2;
		float location[] = t.getHex().getRealLocation();
		updateEnemies(location[0], location[1]);

		boolean force = false;
		EnemyData oldEd = targetTable.get(t);
		// mode1: 0 = focus on shared targets, 1 = spread targets, 2 = only untargeted enemies
		switch (mode1) {
		// Same keeps no special hold on the current target: it is chosen again only if it still
		// ranks first.
		case 0: Arrays.sort(enemyData,cSame); break;
		// Diff++ sets force and falls through into the Diff handling; force later admits only
		// enemies no tower is counted on.
		case 2: force = true;
		case 1:
			// A target held by this tower alone and still in range is kept while valid, so
			// spreading clients do not swap targets each tick; if it became invalid, its count and
			// table entry are released before the new search.
			if (oldEd!=null && oldEd.dist2<r2 && oldEd.towerCount==1) {
				if (oldEd.enemy.validTarget() && (!exShielded || !oldEd.enemy.isShielded())) {
						return oldEd.nr;
					}
				oldEd.towerCount--;
				targetTable.remove(t);
				oldEd = null;
			}
			Arrays.sort(enemyData,cDiff); break;
		}

		EnemyData ed;
		EnemySprite e;
		// Takes the first qualifying record in sorted order. Example with Diff and Close: A has
		// towerCount 1 at dist2 4, B has 0 at dist2 9; B sorts first and is chosen although A is
		// nearer, while Same would pick A.
		for (int i=0; i<enemyData.length; i++) {
			ed = enemyData[i];
			e = ed.enemy;
			if (e.validTarget() && (!exShielded || !e.isShielded()) && ed.dist2<r2 && (!force || ed.towerCount<=0)) {
				// Moving the count from the old record to the new keeps towerCount equal to the
				// number of table entries pointing at each record.
				if (ed!=oldEd)	{
					if (oldEd!=null) { oldEd.towerCount--; }
					ed.towerCount++;
					targetTable.put(t,ed);
				}
				return ed.nr;
			}
		}

		// With no target found, the tower releases what it held, so its old enemy no longer counts
		// as taken.
		if (oldEd!=null) {
			oldEd.towerCount--;
			targetTable.remove(t);
		}
		return -1;
	}

	private class EnemyData {
		public EnemySprite enemy;
		public int nr;
		public float health;
		public float dist2;
		public int towerCount;
		public EnemyData(EnemySprite e, int i) { enemy=e; nr=i; }
	}

	private class CompareCloseSame implements Comparator<EnemyData>
		{ public int compare(EnemyData e1, EnemyData e2)
			{
			// "Same" comparators put the most-targeted enemies first, and "Diff" comparators put
			// the least-targeted first. Equal counts fall back to distance or health.
			return (e1.towerCount!=e2.towerCount ? e2.towerCount-e1.towerCount
												 : Float.compare(e1.dist2,e2.dist2));
			}
		};
	private class CompareCloseDiff implements Comparator<EnemyData>
		{ public int compare(EnemyData e1, EnemyData e2)
			{
			return (e1.towerCount!=e2.towerCount ? e1.towerCount-e2.towerCount
												 : Float.compare(e1.dist2,e2.dist2));
			}
		};

	private class CompareHardSame implements Comparator<EnemyData>
		{ public int compare(EnemyData e1, EnemyData e2)
			{
			return (e1.towerCount!=e2.towerCount ? e2.towerCount-e1.towerCount
												 : Float.compare(e2.health,e1.health));
			}
		};
	private class CompareHardDiff implements Comparator<EnemyData>
		{ public int compare(EnemyData e1, EnemyData e2)
			{
			return (e1.towerCount!=e2.towerCount ? e1.towerCount-e2.towerCount
					: Float.compare(e2.health,e1.health));
			}
		};

	private class CompareWeakSame implements Comparator<EnemyData>
		{ public int compare(EnemyData e1, EnemyData e2)
			{
			return (e1.towerCount!=e2.towerCount ? e2.towerCount-e1.towerCount
												 : Float.compare(e1.health,e2.health));
			}
		};
	private class CompareWeakDiff implements Comparator<EnemyData>
		{ public int compare(EnemyData e1, EnemyData e2)
			{
			return (e1.towerCount!=e2.towerCount ? e1.towerCount-e2.towerCount
					: Float.compare(e1.health,e2.health));
			}
		};

	}
