/*
 * Fires a beam at one primary enemy and chains the same damage to up to two more enemies near it
 * each tick. doTick fills fireAt, enemyX and enemyY, and paintEffects draws a dotted beam to each
 * filled slot, then a short fade, counted in rpt, for slots that lost their target. sp records
 * whether PRJ2 was started, so it is stopped when firing ends and at cleanup.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerGreenThree extends TowerBase {
	public static int          price=500000;
	public static int          damage=50000;
	public static float          range=5f;
	private int[]             fireAt = {-1,-1,-1};
	private float[]         enemyX = {0,0,0},enemyY = {0,0,0};
	/**
	 * rJump is in hex units; rJumpReal holds it in screen units and is refreshed by
	 * calcDamageRange.
	 */
	private float             rJump=2.5f,rJumpReal=0;
	private int               damageColor = Color.GREEN;
	/**
	 * Per-slot fade counters: set to 3 when a target is drawn, then counted down to -1 once it is
	 * gone.
	 */
	int rpt[]={-1,-1,-1};
	static Paint[] _strokes_;
	float rX, rY, k1=.1f;
	private boolean newShot = false;
	int sp=0;

	public TowerGreenThree(Context context,Hex hex) {
		super(TowerFactory.type.greenThree,price,damage,range);

		lineColor = Color.GREEN;

		doInit(context,hex);
	}

	public void doTick(int gameTime) {
		fireAt[1]=fireAt[2]=-1;

		int enemyNum = findEnemy(fireAt[0],false);
		newShot=false;
		EnemySprite enemy;
		if (enemyNum>=0) {
			enemy = context.enemies[enemyNum];
			newShot = (enemyNum!=fireAt[0]);
			// The chain searches below skip the indices in fireAt, the new primary among them.
			fireAt[0] = enemyNum;
			enemyX[0] = enemy.getX();
			enemyY[0] = enemy.getY();
					  enemy.doDamage(damageCurrent,damageColor);
			// chain to up to two more enemies near the first target
			fireAt[1] = findEnemyClosest(enemyX[0],enemyY[0],rJumpReal,fireAt);
			if (fireAt[1]>=0) {
				enemy = context.enemies[fireAt[1]];
				enemyX[1] = enemy.getX();
				enemyY[1] = enemy.getY();
						  enemy.doDamage(damageCurrent,damageColor);
				// This search is also centred on the primary target, so both chained enemies lie
				// within rJumpReal of the first one.
				fireAt[2] = findEnemyClosest(enemyX[0],enemyY[0],rJumpReal,fireAt);
				if (fireAt[2]>=0) {
					enemy = context.enemies[fireAt[2]];
					enemyX[2] = enemy.getX();
					enemyY[2] = enemy.getY();
							  enemy.doDamage(damageCurrent,damageColor);
				}
			}
		} 
		// Also stored when there is no target, so the comparison at newShot always sees the
		// previous tick's target.
		fireAt[0] = enemyNum;
	}

	public String getStatusString() { return ""; }
	public String getInfoString() { return ""; }

	protected void calcDamageRange() {
		super.calcDamageRange();
		rJumpReal = rJump*scale;
	}

	protected void generateShapes() {
		// One static Paint set is shared by every instance; it is created once, and only its width
		// and colour are reset per call.
		if (_strokes_==null) {
			_strokes_ = new Paint[] { new Paint() };
			_strokes_[0].setStrokeCap(Paint.Cap.ROUND);
			_strokes_[0].setStrokeJoin(Paint.Join.BEVEL);
			_strokes_[0].setStyle(Paint.Style.STROKE);
		}
		_strokes_[0].setStrokeWidth(2.0f*context.strokeScale);
		_strokes_[0].setColor(lineColor);

		strokes = _strokes_;
	}

	public void paintEffects(Canvas g2,int gameTime) {
		towerSmoker(g2,newShot);
		// sp becomes 1 once PRJ2 is started with -1 on a new shot; PRJ2 is played with false only
		// after the primary target and its fade are gone.
		if (sp==0) {
		if (newShot) {context.playSound(context.PRJ2,-1); sp=1;}
		} else if (fireAt[0]<0 && rpt[0]<0) {context.playSound(context.PRJ2,false); sp=0;}

		for (int i=0; i<fireAt.length; i++)  {
			if (fireAt[i]>-1){
				// k1 is a random step of 0.1 to under 0.2 of the way to the target, and m =
				// (int)(1/k1) gives 5 to 10 dots; starting at j 2 leaves the step next to the
				// tower empty. With k1 0.125, m is 8 and the dots sit at 25% to 100%.
				k1 = (float)Math.random()*.1f+.1f;
				float dx = (enemyX[i]-boardX)*k1;
				float dy = (enemyY[i]-boardY)*k1;
				int m = (int)(1/k1);

				for (int j=2; j<=m; j++) {
					dst.left   = boardX + j*dx-scale*.07f;
					dst.top    = boardY + j*dy-scale*.07f;
					dst.right  = boardX + j*dx+scale*.07f;
					dst.bottom = boardY + j*dy+scale*.07f;
					g2.drawBitmap(nc1,null,dst,null);
				}
				rX = ((float)Math.random()-.5f)*scale*.3f;
				// Turns k1 into the impact sprite's half-size, 0.2 to 0.4 scale, shifted by the
				// same random jitter on both axes.
				k1 *= scale*2f;
				dst.left   = enemyX[i]+rX-k1;
				dst.top    = enemyY[i]+rX-k1;
				dst.right  = enemyX[i]+rX+k1;
				dst.bottom = enemyY[i]+rX+k1;
				g2.drawBitmap(sm_violet,null,dst,null);

				// rX and rY are single fields, so the fade of any slot aims at the last target
				// drawn.
				rX = enemyX[i];
				rY = enemyY[i];
				rpt[i]=3;
			} else if (rpt[i]>=0) {
				// fade out the beam toward the last target
				float dx = (rX-boardX)*.125f;
				float dy = (rY-boardY)*.125f;
				// rpt 3 draws dots from 3/8 to 7/8 of the way, and each later frame starts one
				// eighth further out, so the beam fades over four frames from the tower side.
				for (int j=6-rpt[i]; j<8; j++) {
					dst.left   = boardX + j*dx-scale*.07f;
					dst.top    = boardY + j*dy-scale*.07f;
					dst.right  = boardX + j*dx+scale*.07f;
					dst.bottom = boardY + j*dy+scale*.07f;
					g2.drawBitmap(nc1,null,dst,null);
				}
				rpt[i]--;
			}
		}
	}
	/**
	 * Stops PRJ2 only if this tower started it.
	 */
	public void doCleanup() { super.doCleanup(); if (sp==1) context.playSound(context.PRJ2,false); }
	}
