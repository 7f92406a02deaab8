/*
 * Links this tower to nearby towers within its range and draws a green line from each linked tower
 * to the centre of its own hex. It follows the same flow as the damage upgrade: it listens for
 * builds and removals on the shared context, scans all towers at construction and whenever the
 * range is recalculated, and asks each tower in range to register it. Unlike the damage upgrade,
 * it links any tower except itself, whatever its type. addClient and removeClient maintain the
 * clients list and rebuild the line array, and cleanup unregisters from every client before it
 * stops listening.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Iterator;
import java.util.Vector;

import tdh.hex.Hex;
import tdh.util.Context;
import tdh.util.TowerListener;

public class TowerUpgradeRange extends TowerBase implements TowerListener {
	public static int price = 0;

	public static int damage = 0;

	public static float range = 4.3f;
	
	/**
	 * Four floats per client, giving the start and end of a line for Canvas.drawLines.
	 */
	private float[] clientLines;
	private Paint clientStroke;
	private int clientColor;
	private Vector<Tower> clients;

	public TowerUpgradeRange(Context context, Hex hex) {
		super(TowerFactory.type.upgradeRange, price, damage, range);
		lineColor = Color.rgb(200, 200, 200);
		clientColor = Color.rgb(50, 255, 50);
		clients = new Vector<Tower>();
		doInit(context, hex);
		// The scan needs the context and hex that doInit receives, so it must run after doInit.
		this.context.addTowerListener(this);
		scanTowers();
	}

	private void scanTowers() {
		if(selling)
			return;
		for(Iterator<Tower> i=context.towers.iterator(); i.hasNext(); ) {
			Tower t = i.next();
			// There is no type filter, so the explicit self check is the only thing that keeps
			// this tower from linking to itself.
			if(t != this && !clients.contains(t))
				{
				float loc[] = t.getHex().getRealLocation();
				float dx = boardX - loc[0];
				float dy = boardY - loc[1];
				// The squared distance must be strictly below rangeReal2; for example, dx=1 and
				// dy=2 give 5.
				if(dx*dx+dy*dy < rangeReal2)
					t.registerTower(this);
				}
		}		
	}

	@Override
	protected void calcDamageRange() {
		super.calcDamageRange();
		// A rescan only adds new links and never drops existing ones that are now out of range.
		scanTowers();
	}
    
	@Override
	public boolean canUpgrade() {
		return false;
	}

	@Override
	public void doTick(int gameTime) {
	}
    
	@Override
	public String getStatusString() {
		return "";
	}

	@Override
	public String getInfoString() {
		return "";
	}
	
	@Override
	public void towerBuild(Tower t) {
		if(t==this)
			return;
		if(selling)
			return;
		// Skips a repeat registerTower call for a tower that is already linked.
		if(clients.contains(t))
			return;
		float loc[] = t.getHex().getRealLocation();
		float dx = boardX - loc[0];
		float dy = boardY - loc[1];
		if(dx*dx+dy*dy < rangeReal2)
			t.registerTower(this);
		
	}

	@Override
	public void towerRemoved(Tower t) {
		if(clients.contains(t))
			t.unregisterTower(this);
	}
	
	public void addClient(Tower t) {
		if(selling)
			return;
		if(clients.contains(t))
			return;
		clients.add(t);
		generateShapes();
	}
	
	public void removeClient(Tower t) {
		clients.remove(t);
		generateShapes();
	}
	
	@Override
	public void doCleanup() {
		super.doCleanup();
		// Iterating backwards keeps the remaining indices valid if unregisterTower shrinks clients
		// mid-loop.
		for(int i=clients.size()-1; i>=0; i--) {
			Tower t = clients.get(i);
			t.unregisterTower(this);
		}
		context.removeTowerListener(this);
	}

	@Override
	public String getSvgName() {
		return "images/towers/upgrade_range.png";
	}

	@Override
	protected void generateShapes() {
		float cx = 0;
		// With both offsets zero, the lines end exactly at this hex's real location.
		float cy = 0;
		shapes = new Path[0];

		clientLines = new float[clients.size()*4];
		float to[] = getHex().getRealLocation();
		to[0] += cx;
		to[1] += cy;
		// Client k's line occupies indices 4k to 4k+3, so i/4 recovers k.
		for (int i = 0; i < clientLines.length; i += 4) {
			float from[] = clients.get(i/4).getHex()
				.getRealLocation();
			clientLines[i] = from[0];
			clientLines[i + 1] = from[1];
			clientLines[i + 2] = to[0];
			clientLines[i + 3] = to[1];
		}
		if (clientStroke == null)
			clientStroke = new Paint();
		clientStroke.setStrokeWidth(1f * context.strokeScale);
		clientStroke.setStrokeJoin(Paint.Join.BEVEL);
		clientStroke.setStrokeCap(Paint.Cap.ROUND);
		clientStroke.setStyle(Paint.Style.STROKE);
		clientStroke.setColor(clientColor);
	}

	@Override
	public void paintEffects(Canvas g2, int gameTime) {
		// An empty clients list yields an empty array and draws nothing.
		g2.drawLines(clientLines, clientStroke);
	}
}
