/*
 * Single-target tower that charges for chargeMax ticks and then damages its enemy. Having no
 * target forces charge to zero, and aquireTarget is tried whenever charge is empty. If the current
 * target becomes invalid, charge is halved and a new target is acquired in the same tick, so
 * progress carries over to the next enemy. paintEffects turns charge into a projectile position
 * between the tower and the enemy.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerYellowTwo extends TowerBase {
	public static int price = 25000;
	public static int damage = 120000;
	public static float range = 8.0f;
	
	private int fireAt = -1;
	private int damageColor = Color.YELLOW;
	private EnemySprite enemy;
	private int charge = 0;
	private int chargeMax = 40;
	boolean newShot=false;
	int px;
	float rX, rY;
	float dx, dy;
	float k;

	float k1;

	public TowerYellowTwo(Context context, Hex hex) {
		super(TowerFactory.type.yellowTwo, price, damage, range);
		lineColor = Color.rgb(220, 220, 0);
		doInit(context, hex);
	}

	public boolean aquireTarget() {
		// The previous index is handed to findEnemy; a miss sets fireAt to -1 but leaves enemy
		// unchanged.
		int enemyNr = findEnemy(fireAt, false);
		newShot = (enemyNr>=0) && (fireAt!=enemyNr);
		fireAt = enemyNr;
		if(enemyNr >= 0) {
			enemy = context.enemies[enemyNr];
			return true;
		}
		return false;
	}

	@Override
	public void doTick(int gameTime) {
		// A tower without a target never keeps leftover charge into the next acquisition.
		if(fireAt==-1)
			charge=0;
		if(charge == 0) {
			if(aquireTarget())
				charge++;
		}
		if(charge>0) {
			if(enemy.validTarget()) {
				charge++;
				if(charge >= chargeMax) {
					enemy.doDamage(damageCurrent, damageColor);
					charge = 0;
				}
			} else {
				// Integer halving, for example 30 becomes 15 or 1 becomes 0; a zero charge sends
				// the next tick back through acquisition.
				charge = charge/2;
				// If retargeting fails, fireAt becomes -1 and the next tick resets charge to 0; if
				// it succeeds, charging continues on the new enemy.
				aquireTarget();
			}
		}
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
	public String getSvgName() {
		return "images/towers/image1.png";
	}

	@Override
	protected void generateShapes() {
	}

	@Override
	public void paintEffects(Canvas g2, int gameTime) {
		// k steps from 0.1 to 1.0 as charge%10 goes from 0 to 9, so the projectile restarts every
		// ten charge steps.
		k=(charge%10)*0.1f+0.1f;
		towerSmoker(g2, newShot);
		if(newShot) {
			context.playSound(context.CN2, true);
		}
		newShot = false;
		if(fireAt>-1 && charge>0) {
			rX = enemy.getX();
			rY = enemy.getY();
			dx = rX - boardX;
			dy = rY - boardY;
			if(k<=0.93f) {
				if(enemy.validTarget()) { 
					dst.left = boardX + dx*k - scale * 0.07f;
					dst.top = boardY + dy*k - scale * 0.07f;
					dst.right = boardX + dx*k + scale * 0.07f;
					dst.bottom = boardY + dy*k + scale * 0.07f;
					g2.drawBitmap(nc1, null, dst, null);
				} else {
					dst.left = boardX + dx*k - scale * 0.8f;
					dst.top = boardY + dy*k - scale * 0.8f;
					dst.right = boardX + dx*k + scale * 0.8f;
					dst.bottom = boardY + dy*k + scale * 0.8f;
					g2.drawBitmap(sm_black, null, dst, null);
				}
			} else {
				dst.left = boardX + dx*k - scale;
				dst.top = boardY + dy*k - scale;
				dst.right = boardX + dx*k + scale;
				dst.bottom = boardY + dy*k + scale;
				g2.drawBitmap(sm1, null, dst, null);
				// This triggers smoke and the shot sound on the following frame.
				newShot = true;
			}
		}
	}
}
