/*
 * Fires a shell at one enemy, then for coolDownMax ticks only follows that enemy, and damages each
 * enemy that findEnemiesInRange returns within spreadRadius of the target, with damage falling off
 * by squared distance. doTick applies the damage at once and resets px. paintEffects then advances
 * px each frame to draw the shell moving from the tower in steps of 0.27 of the distance. Once
 * px*0.27 reaches 0.6, it draws the blast and links to every enemy in currentTargets. fireAt,
 * enemy, enemyX/enemyY, px and currentTargets are shared between the two methods.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerRedOne extends TowerBase {
	public static int price = 200;
	public static int damage = 35;
	public static float range = 5f;
	/**
	   Spread radius in hex lengths.
	*/
	public static float spreadRadiusBase = 2.75f;
	/**
	 * Pixel spread radius and its square, set from scale in generateShapes; the square lets doTick
	 * compare squared distances without taking a root.
	 */
	private float spreadRadius;
	private float spreadRadius2;
	private EnemySprite[] currentTargets;

	// current target index
	private int fireAt = -1;
	float pX, pY, rX, rY;
	private float enemyX = 0f;
	private float enemyY = 0f;
    private int damageColor = Color.RED;
    private int coolDown = 0;
    /**
     * After a shot doTick skips targeting for coolDownMax = 4 ticks, so the tower shoots at most
     * once every 5 ticks.
     */
    private int coolDownMax = 4;

    private boolean newShot = false;
    private EnemySprite enemy;
    private int transColor;
    /**
     * Counts paint frames of the shell's flight: 0 when a shot starts, -1 after the blast is drawn
     * or the target is lost.
     */
    int px = -1;
	public TowerRedOne(Context context,  Hex hex){
		super(TowerFactory.type.redOne, price, damage, range);
		lineColor = Color.RED;
        transColor= Color.argb(75,Color.red(lineColor),Color.green(lineColor),Color.blue(lineColor));
		doInit(context, hex);
	}

	public void doTick(int gameTime){
		if(coolDown > 0) {coolDown--;
		   // During cooldown the same enemy is followed so the shell animation aims at its current
		   // position; if it is no longer a valid target, clearing px and fireAt stops the
		   // animation.
		   if(enemy.validTarget()){
			   enemyX=enemy.getX(); enemyY=enemy.getY();
		   } else {
			   px=-1; fireAt=-1;
		   }
		 return;
        }
        int enemyNr = findEnemy(fireAt,false);

        newShot=false;
	    if(enemyNr >= 0) {
	        newShot=true;
	        // px restarts at 0 for a new or different target; an unfinished flight at the same
	        // target (px > 0) keeps its progress.
	        if(px > 0) px = (fireAt != enemyNr) ? 0 : px;
	        else px=0;
			enemy = context.enemies[enemyNr];
			enemyX=enemy.getX();
			enemyY=enemy.getY();
            currentTargets = findEnemiesInRange(enemyX, enemyY, spreadRadius);
            for(EnemySprite es: currentTargets){
                float dx = enemyX - es.getX();
                float dy = enemyY - es.getY();
                float r2= (dx*dx+dy*dy);
                // Falloff is linear in squared distance: with damageCurrent 35 and an enemy at
                // half the spread radius, r2/spreadRadius2 = 0.25 and damage = round(26.25) = 26;
                // at the centre 35, at the edge 0.
                int damage = Math.round(damageCurrent*(1f - r2/spreadRadius2));  //squares !! 
			    es.doDamage(damage, damageColor);
            }
			coolDown=coolDownMax;	  
		}
		// Stored even when -1, so paintEffects stops drawing the shell when no enemy is found.
		fireAt = enemyNr;
	}

	public String getStatusString() { return ""; }
	public String getInfoString() { return ""; }
	protected void generateShapes() {
	  spreadRadius = spreadRadiusBase * scale;
  	  spreadRadius2 = spreadRadius*spreadRadius;
	}
	public void paintEffects(Canvas g2, int gameTime ){
		super.towerSmoker(g2,newShot);
	    if(newShot){
		  context.playSound(context.CN2, true);
	    }

	    newShot=false;
	    // At the start of a flight the last recorded shell position is painted over with a black
	    // square 1 scale wide; pX = -1 means nothing is recorded.
	    if(px == 0 && pX != -1){
	          dst.left=pX-0.5f*scale;
	          dst.top=pY-0.5f*scale;
	          dst.right=pX+0.5f*scale;
	          dst.bottom=pY+0.5f*scale;
	         g2.drawBitmap(sm_black, null, dst, null);
	          pX=-1;
	    }
	    if(fireAt > -1){   // if firing
	          px++;
	          // With px 1 and 2 the shell sits at 0.27 and 0.54 of the way and is drawn as a small
	          // dot; px 3 reaches 0.81 and switches to the blast.
	          rX = px*(enemyX-boardX)*0.27f;
	          rY = px*(enemyY-boardY)*0.27f;
	          dst.left=boardX+rX;
	          dst.top=boardY+rY;
	          dst.right=dst.left;
	          dst.bottom=dst.top;
	          if(px*0.27f < 0.6f){
	        	  dst.left-=0.1f*scale;
	        	  dst.top-=0.1f*scale;
	        	  dst.right+=0.1f*scale;
	        	  dst.bottom+=0.1f*scale;
		      	  g2.drawBitmap(nc1, null, dst, null);
		      	  pX=dst.left; pY=dst.top; //for delete
	          } else {
		      	  dst.left-=scale;
		      	  dst.top-=scale;
		      	  dst.right+=scale;
		      	  dst.bottom+=scale;
	              g2.drawBitmap(sm_red, null, dst, null);
	              pX = (dst.left+dst.right)/2f; pY = (dst.top+dst.bottom)/2f;
	              float k1;
	              for(int i=0; i<currentTargets.length; i++){
	            	  float cx = currentTargets[i].getX();
	            	  float cy = currentTargets[i].getY();
	            	  // Random k1 in [0.2, 0.3) gives m = 3 to 5 dots at fractions j*k1 from blast
	            	  // to target, skipping j = 1.
	            	  k1=.2f+(float)Math.random()*0.1f;
	            	  float dx = k1 * (cx - pX);
	            	  float dy = k1 * (cy - pY);
	            	  int  m = (int)(1/k1);
	            	  for(int j=2;j<=m;j++){
	            		  dst.left=pX+j*dx-0.05f*scale;
	            		  dst.top=pY+j*dy-0.05f*scale;
	            		  dst.right=pX+j*dx+0.05f*scale;
	            		  dst.bottom=pY+j*dy+0.05f*scale;
	            		  g2.drawBitmap(nc1, null, dst, null);
	            	  }
	            	  // The same random offset is used for x and y, so the violet mark jitters
	            	  // along the diagonal.
	            	  rX = ((float)Math.random()-0.5f)*scale*0.3f;
	            	  k1=2f*k1*scale;
	            	  dst.left=cx+rX-k1;
	            	  dst.top=cy+rX-k1;
	            	  dst.right=cx+rX+k1;
	            	  dst.bottom=cy+rX+k1;
	              	  g2.drawBitmap(sm_violet,null,dst,null);
	              }
	              // Resetting here makes the next paint with fireAt set start again from px 0 at
	              // the tower, with no black square drawn.
	              px=-1; pX=-1f; pY=-1f;
	          }
	    }
	  }
}
