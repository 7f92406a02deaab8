/*
 * Runs a tower that hits up to four enemies with a power-type effect on every second tick while
 * any are in range. doTick fills currentTargets and sets the cooldown; paintEffects reads both to
 * draw a randomised dotted line and a violet flash on each target.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerBlueTwo extends TowerBase {
	public static int price = 50000;
	public static int damage = 0;
	public static float range = 5f;
	
	private int damageColor = Color.BLUE;
	private int coolDown = 0;
	private int coolDownMax = 1;
	private EnemySprite[] currentTargets = new EnemySprite[0];
	float rX,rY;
	
	
	public TowerBlueTwo(Context c, Hex p){
		super(TowerFactory.type.blueTwo, price, damage, range);
		
		
		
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
		// With coolDownMax 1, one tick is skipped after each shot.
		if(coolDown>0){
			coolDown--;
			return;
		}
		
		// The previous target array is passed to the search as well.
		currentTargets = findEnemiesFastest(boardX,boardY,rangeReal, currentTargets,4,false);
		
		if(currentTargets.length>0){
			for(EnemySprite target : currentTargets){
				// The amount is 0.5 at level 0 and 0.25 at level 2.
				target.doDamage(1f/(2f+level), EnemySprite.damage_power, damageColor);
			}
		}else {
			return;
		}
		coolDown = coolDownMax;
	}

	

	@Override
	protected void generateShapes() {
		
	}
	
	float k1 = 0;
	@Override
	public void paintEffects(Canvas g, int gameTime) {
		towerSmoker(g,coolDown == coolDownMax);
		
		if(coolDown == coolDownMax){
			context.playSound(context.CN2, true);
		}
		
		if(currentTargets.length==0)return;
		float previousK1 = k1;
		k1 += 1f;
		
		float opac = 0.5f + previousK1*0.5f;
		
		for(EnemySprite target: currentTargets){
			if(coolDown <= coolDownMax-2) return;
			int m;
			float dx,dy;
			
			// k1 is a random step of 10–20% of the path. Example: k1 = 0.15 gives m = 6, so dots
			// are drawn at 30%, 45%, 60%, 75% and 90% of the way.
			k1 = 0.1f+0.1f*(float)Math.random();
			dx = (target.getX()-boardX)*k1;
			dy = (target.getY()-boardY)*k1;
			m = (int) (1/k1);
			
			// dotted line from the tower towards the target
			for(int i=2;i<=m;i++){
			    dst.left = boardX+i*dx - scale*.05f; dst.top = boardY+i*dy - scale*.05f; dst.right = boardX+i*dx + scale*.05f; dst.bottom = boardY+i*dy + scale*.05f;
				g.drawBitmap(nc1 ,null, dst, null);
			}
		    
		    // The same random jitter, up to ±0.15*scale, shifts both x and y.
		    rX = ((float)Math.random()-.5f)*scale*.3f;
		    // k1 now becomes the flash half-size, 0.2–0.4 times scale.
		    k1*= scale*2f;
		    
			dst.left = target.getX()+rX -  k1; dst.top = target.getY()+rX -  k1; dst.right = target.getX()+rX +  k1; dst.bottom = target.getY()+rX +  k1;
			g.drawBitmap(sm_violet ,null, dst, null);
		}
	}
	

	


}
