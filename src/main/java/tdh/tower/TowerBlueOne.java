/*
 * Runs a tower that hits up to four enemies at once with a speed-type effect, then rests for 79
 * ticks. doTick picks targets with findEnemiesFastest, damages them and resets the cooldown.
 * paintEffects reads the same currentTargets and coolDown fields to draw one projectile per
 * target, so drawing always shows the latest volley.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerBlueOne extends TowerBase {
	public static int price = 500;
	public static int damage = 0;
	public static float range = 5f;
	
	private int damageColor = Color.BLUE;
	private int coolDown = 0;
	private int coolDownMax = 79;
	private EnemySprite[] currentTargets = new EnemySprite[0];

	
	public TowerBlueOne(Context c, Hex p){
		super(TowerFactory.type.blueOne, price, damage, range);
		
		
		
		lineColor = Color.rgb(50,50,255);
		
		doInit(c,p);
		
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
	public void doTick(int gameTime){
		// While cooling down, the tower neither searches nor fires.
		if(coolDown>0){
			coolDown--;
			return;
		}
		
		currentTargets = findEnemiesFastest(boardX,boardY,rangeReal,4,false);
		
		// With no targets found, coolDown stays 0, so the search repeats on the next tick.
		if(currentTargets.length>0){
			for(EnemySprite target : currentTargets){
				// The amount falls as the level rises: 0.5 at level 0, 0.25 at level 2.
				target.doDamage(1f/(2f+level), EnemySprite.damage_speed, damageColor);
			}
		}else {
			return;
		}
		coolDown = coolDownMax;
	}

	

	@Override
	protected void generateShapes() {
		
	}
	
	float dx,dy,k,k1;
	float rX,rY;
	int px ;
	@Override
	public void paintEffects(Canvas g, int gameTime) {
		towerSmoker(g,coolDown == coolDownMax);
		
		if(coolDown == coolDownMax){
			context.playSound(context.CN2, true);
		}
		
		// k1 is the flight fraction, growing 0.2 per tick since the shot. It is 0.1 at coolDown ==
		// coolDownMax and reaches about 1.1 five ticks later; after that nothing is drawn.
		k1 = .1f + (coolDownMax-coolDown)*0.2f;
		if(k1 > 1.1f) return;
		
		px = 0;
		for(EnemySprite target : currentTargets){
			// Each later target lags 0.05 behind the one before, so the projectiles fan out in
			// sequence.
			k = k1-px*.05f;

			rX = target.getX();
			rY = target.getY();
			dx = k*  (target.getX()-boardX);
			dy = k * (target.getY()-boardY);
			// Near the end of the flight, the full-size impact bitmap is drawn instead of the
			// small dot.
			if(k>=.93f){
				dst.left = boardX+dx - scale; dst.top = boardY+dy - scale; dst.right = boardX+dx + scale; dst.bottom = boardY+dy + scale;
				g.drawBitmap(sm1 ,null, dst, null);
			}else{
				if(target.validTarget()){
					dst.left = boardX+dx - scale*0.07f; dst.top = boardY+dy - scale*.07f; dst.right = boardX+dx + scale*.07f; dst.bottom = boardY+dy + scale*.07f;
					g.drawBitmap(nc1 ,null, dst, null);
				}else{
					dst.left = boardX+dx - scale*.8f; dst.top = boardY+dy - scale*.8f; dst.right = boardX+dx + scale*.8f; dst.bottom = boardY+dy + scale*.8f;
					g.drawBitmap(sm_black ,null, dst, null);
				}
			}
			px++;
		}
	}
	

	


}
