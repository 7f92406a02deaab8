/*
 * Single-target tower that charges up and then deals damageCurrent to one enemy. doTick picks a
 * target when charge is 0, counts charge up while the target stays valid, and fires and resets
 * charge at chargeMax. Losing the target clears all progress. paintEffects reads the same fireAt,
 * enemy, charge and newShot fields to draw a projectile moving from the tower toward the enemy,
 * and to trigger smoke and sound.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerYellowOne extends TowerBase {
	public static int price = 300;
	public static int damage = 600;
	public static float range = 8.0f;
	
	private int fireAt = -1;
	private int damageColor = Color.YELLOW;
	private EnemySprite enemy;
	private int charge = 0;
	private int chargeMax = 40;
	boolean newShot;
	int px;
	float rX, rY;
	float dx, dy;
	float k;

	float k1;

	public TowerYellowOne(Context context, Hex hex) {
		super(TowerFactory.type.yellowOne, price, damage, range);
		lineColor = Color.rgb(220, 220, 0);
		doInit(context, hex);
	}

	@Override
	public void doTick(int gameTime) {
		if(charge == 0) {
			// The previous target index is passed to findEnemy.
			int enemyNr = findEnemy(fireAt, false);
			// newShot is true only when a different enemy index is chosen, not when the same one
			// is picked again.
			newShot = (enemyNr>=0) && (fireAt!=enemyNr);
			fireAt = enemyNr;
			if(enemyNr >= 0) {
				// Charge reaches 1 here and 2 in the block below within the same tick, so after n
				// ticks it is n+1 and the shot lands on tick 39.
				charge++;
				enemy = context.enemies[enemyNr];
			}
		}
		if(charge>0) {
			if(enemy.validTarget()) {
				charge++;
				if(charge >= chargeMax) {
					enemy.doDamage(damageCurrent, damageColor);
					charge = 0;
				}
			} else {
				// When the target becomes invalid, all charge is lost and a new target is sought
				// on the next tick.
				charge = 0;
				enemy = null;
				fireAt = -1;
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
	protected void generateShapes() {
	}

	@Override
	public void paintEffects(Canvas g2, int gameTime) {
		// k cycles from 0.1 to 1.0 every ten charge steps; for example, charge 23 gives 0.4.
		k=(charge%10)*0.1f+0.1f;
		// towerSmoker sees newShot before this frame clears it.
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
			// The small projectile is drawn for charge%10 of 0 to 8; at 9, k is about 1.0 and the
			// burst branch runs.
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
				// Setting newShot here makes the next frame emit smoke and play the sound.
				newShot = true;
			}
		}
	}
}
