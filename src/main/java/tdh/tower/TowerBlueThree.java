/*
 * Runs a single-target tower that locks onto one enemy and charges while that enemy stays valid.
 * It fires a time-type hit worth damageCurrent/10 when the charge fills, then searches again.
 * doTick owns fireAt, enemy and charge; paintEffects reads them to animate the shot. px is only an
 * animation counter. Damage scales by (level+1)*1.05^level and range by 1.07^level, each raised
 * 25% per upgrade held.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerBlueThree extends TowerBase {
	
	public static int price = 5000000;
	public static int damage = 40;
	public static float range = 5.5f;

	float dx,dy;
	float k,k1;
	int px ;
	
	private EnemySprite enemy;
	private int fireAt = -1;
	private int damageColor = Color.BLUE;
	private int charge = 0;
	private int chargeMax = 40;

	float rX,rY;

	
	public TowerBlueThree(Context c, Hex p){
		super(TowerFactory.type.blueThree, price, damage, range);
		
		lineColor = Color.rgb(50,50,255);
		
		doInit(c,p);
		
	}
	
	@Override
	public void doUpgrade(){
		level++;
		// calcDamageRange on the next line overwrites this value and folds in the damage upgrades.
		damageCurrent = (int) (damageBase*(level+1) * (float)Math.pow(1.05, level));
		calcDamageRange();
	}
	
	@Override
	protected void calcDamageRange(){
		// Example: at level 1 with one damage upgrade, lvl = 2*1.05 = 2.1 and upg = 1.25, so the
		// damage is 40*2.1*1.25 = 105.
		float lvl = ((level+1.0f)*(float)Math.pow(1.05, level));
		float upg = 1f + (0.25f)*upgradeDamage.size();
		damageCurrent = (int) (damageBase * lvl * upg);
		
		// Example: at level 1 with no range upgrades, the range is 5.5*1.07 ≈ 5.885 hex units.
		lvl = (float) Math.pow(1.07,level);
		upg = 1 + (0.25f)*upgradeRange.size();
		rangeCurrent = rangeBase * lvl * upg;
		
		// Range is converted to pixels by scale; the square and a circle centred on the origin are
		// derived from it.
		rangeReal = rangeCurrent * scale;
		rangeReal2 = rangeReal*rangeReal;
		rangeCircle = new RectF(-rangeReal, -rangeReal, rangeReal, rangeReal);
	}
	
	@Override
	public void doTick(int gameTime){
		
		// A new target is sought only when no charge is running; the last fireAt is passed back
		// in.
		if(charge == 0) {
			fireAt = findEnemy(fireAt,true);
			if(fireAt>=0){
				// Charge starts at 1 and is raised again below on the same tick. It reaches
				// chargeMax on the 39th tick, counting the tick of the lock.
				charge++;
				enemy = context.enemies[fireAt];
			
				@SuppressWarnings("unused")
				float dist = boardX - enemy.getX();
				
			}
		}
		
		if(charge>0){
			if(enemy.validTarget()){
				charge++;
				if(charge>=chargeMax){
					// The damage divides in float: at level 0, 40/10 = 4.
					enemy.doDamage(1.0f*damageCurrent/10, EnemySprite.damage_time, damageColor);
					charge = 0;
				}
			}else{
				// If the target becomes invalid, the charge is dropped; fireAt is kept for the
				// next search.
				charge = 0;
				enemy = null;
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
		return "images/towers/i_adc2_s.png";
	}

	@Override
	protected void generateShapes() {
		
	}

	@Override
	public void paintEffects(Canvas g, int gameTime) {
		// Smoke and sound trigger whenever px is a multiple of 16 while a target index is held.
		towerSmoker(g,px % 16 == 0 && fireAt>=0);
		
		if(px % 16 == 0 && fireAt>=0){
			context.playSound(context.CN2, true);
		}
		
		if(fireAt > -1 && charge>0){
			// px only advances while charging; it wraps to 0 once k exceeds 1.
			k = 0.1f + px*.05f;
			px =  k>1 ? 0 : px+1;
			rX = enemy.getX();
			rY = enemy.getY();
			dx = rX-boardX;
			dy = rY-boardY;
			
			if(k>=1){
				dst.left = boardX+dx*k - scale; dst.top = boardY+dy*k - scale; dst.right = boardX+dx*k + scale; dst.bottom = boardY+dy*k + scale;
				g.drawBitmap(sm_green ,null, dst, null);
			}else{
				if(enemy.validTarget()){
					dst.left = boardX+dx*k - scale*.07f; dst.top = boardY+dy*k - scale*.07f; dst.right = boardX+dx*k + scale*.07f; dst.bottom = boardY+dy*k + scale*.07f;
					g.drawBitmap(nc1 ,null, dst, null);
				}else{
					dst.left = boardX+dx*k - scale*.8f; dst.top = boardY+dy*k - scale*.8f; dst.right = boardX+dx*k + scale*.8f; dst.bottom = boardY+dy*k + scale*.8f;
					g.drawBitmap(sm_black ,null, dst, null);
				}
			}
		}
	}

	


}
