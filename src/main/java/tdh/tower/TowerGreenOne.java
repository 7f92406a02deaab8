/*
 * Damages one enemy per tick, chosen by the base findEnemy, and paintEffects animates a shell
 * flying toward that enemy and then an impact puff. doTick and paintEffects share px, the shell's
 * step counter: doTick sets it to 1 on a new target and to -1 when there is none, and each drawn
 * frame advances it.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerGreenOne extends TowerBase {
	public static int   price=100;
	public static int   damage=5;
	public static float range=4f;
	private int         fireAt=-1;
	private float       enemyX=0, enemyY=0;
	private int         damageColor = Color.GREEN;

	float rX, rY;
	int px;
	float pX=-1,pY;

	public TowerGreenOne(Context context,Hex hex) {
		super(TowerFactory.type.greenOne,price,damage,range);

		lineColor      = Color.GREEN;

		doInit(context,hex);
	}

	public void doTick(int gameTime) {
		int enemyNr     = findEnemy(fireAt,false);
		if (enemyNr>=0) {
			EnemySprite enemy = context.enemies[enemyNr];
				  enemyX = enemy.getX();
				  enemyY = enemy.getY();
			          enemy.doDamage(damageCurrent,damageColor);
			// Restarts the shell only when the target changes; otherwise the running animation
			// continues.
			px = (fireAt!=enemyNr? 1 : px);
		} else {
			px = -1;
		}
		fireAt = enemyNr;
	}

	/**
	 * Refreshes the stored target position after a rescale, so the next frame draws at the new
	 * coordinates.
	 */
	public void resetScale() {
		super.resetScale();
		if (fireAt>=0) {
			enemyX = context.enemies[fireAt].getX();
			enemyY = context.enemies[fireAt].getY();
		}
	}

	public String getStatusString() { return ""; }
	public String getInfoString() { return ""; }
	protected void generateShapes() { }

	public void paintEffects(Canvas g2,int gameTime) {
		towerSmoker(g2,px==1);
		if (px==1) {context.playSound(context.CN2,true);}
		if (px==1 && pX!=-1) {
			dst.left   = pX - scale*.5f;
			dst.top    = pY - scale*.5f;
			dst.right  = pX + scale*.5f;
			dst.bottom = pY + scale*.5f;
			g2.drawBitmap(sm_black,null,dst,null);

			pX = -1;
		}

		// The shell sits px times 15% of the way to the enemy; px 2 puts it 30% along.
		rX = px*(enemyX-boardX)*.150f;
		rY = px*(enemyY-boardY)*.150f;

		if (fireAt>-1) {
			dst.left   = boardX+rX;
			dst.top    = boardY+rY;
			dst.right  = dst.left;
			dst.bottom = dst.top;
			// shell still in flight, otherwise draw the impact
			if ((px*.150f)<.9f) {
				dst.left   -= scale*.1f;
				dst.top    -= scale*.1f;
				dst.right  += scale*.1f;
				dst.bottom += scale*.1f;
				g2.drawBitmap(nc1,null,dst,null);
				pX = dst.left;
				pY = dst.top;
				px++;
			} else {
				dst.left   -= scale;
				dst.top    -= scale;
				dst.right  += scale;
				dst.bottom += scale;
				// Back to 1 so the next frame starts a new shell and plays CN2 again; pX -1 stops
				// the trail puff for that frame.
				px = 1;
				pX = pY = -1;
				g2.drawBitmap(sm_black,null,dst,null);
			}
		}
	}
}
