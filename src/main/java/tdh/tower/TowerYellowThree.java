/*
 * Slow-charging single-target tower that steps charge by 2 and fires at chargeMax-1. aquireTarget
 * updates fireAt, enemy and newShot, and doTick calls it whenever there is no target or the charge
 * is empty. When a target is lost, charge decays rather than resetting, so a quick retarget keeps
 * most of the progress. paintEffects uses the charge to place a projectile along the line to the
 * enemy.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerYellowThree extends TowerBase {
	public static int price = 2000000;
	public static int damage = 20000000;
	public static float range = 8.0f;
	
	private int fireAt = -1;
	private int damageColor = Color.YELLOW;
	private EnemySprite enemy;
	private int charge = 0;
	private boolean newShot;
	int px;
	float rX, rY;
	float dx, dy;
	float k;
	private int chargeMax=81;
	float k1;

	public TowerYellowThree(Context context, Hex hex) {
		super(TowerFactory.type.yellowThree, price, damage, range);
		lineColor = Color.rgb(220, 220, 0);
		doInit(context, hex);
	}

	public boolean aquireTarget() {
		// When no enemy is found, fireAt becomes -1 but enemy keeps its old reference; every
		// caller checks fireAt before using enemy.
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
		if((fireAt==-1) || (charge==0)) {
			// Without a target, the leftover charge decays by 1 each tick until a new enemy is
			// acquired.
			if(charge>0) charge--;
			// From 0, acquiring adds 2 and the valid-target step below adds another 2, so after n
			// ticks charge is 2n+2 and the shot fires on tick 39, when it reaches 80.
			if(aquireTarget()) charge+=2;
		}
		if(fireAt!=-1) {
			if(enemy.validTarget()) {
				charge+=2;
				if(charge >= chargeMax-1) {
					enemy.doDamage(damageCurrent, damageColor);
					charge = 0;
				}
			} else {
				// The compound assignment truncates toward zero, for example 50 becomes 45, which
				// can leave charge odd.
				charge*=0.9;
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
	public String getSvgName() {
		return "images/towers/TOWER_1.png";
	}
	
	@Override
	protected void generateShapes() {
	}

	@Override
	public void paintEffects(Canvas g2, int gameTime) {
		// With even charge, charge%20 runs from 0 to 18 and k from 0.1 to 1.0; only a value of 18
		// exceeds 0.93 and draws the burst.
		k=0.1f+(charge%20)*0.05f;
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
				// This flags the next frame to emit smoke and play the shot sound.
				newShot = true;
			}
		}
	}
}
