/*
 * Fires a fast projectile (projectileSpeedBase 0.4) at most once every 15 ticks. The projectile
 * follows its target's current position each tick and, on arrival, damages enemies within
 * spreadRadius of the impact point, with falloff by squared distance. Unlike TowerRedThree, doTick
 * never retargets. Both methods advance status: doTick sets 1 on arrival and 2 after the damage,
 * each paintEffects call on an arrived projectile adds one and enlarges the blast, and doTick
 * removes the projectile once status exceeds 3.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Vector;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerRedTwo extends TowerBase {
	public static int price = 20000;
	public static int damage = 20000;
	public static float range = 5f;
	public static float spreadRadiusBase = 2f;
	public static float projectileSpeedBase= 0.4f;
	private float projectileSpeed;
	private float spreadRadius;
	private float spreadRadius2;
	boolean newShot;

    private Vector<Projectile> projectiles;
	// current target index
	private int fireAt = -1;
	float k;
    private int damageColor = Color.RED;
    private int coolDown = 0;
    private int coolDownTime = 14;

	public TowerRedTwo(Context context,  Hex hex){
		super(TowerFactory.type.redTwo, price, damage, range);
		lineColor = Color.RED;
		projectiles = new Vector<Projectile>();
		doInit(context, hex);
	}

	public void doTick(int gameTime){
        newShot=false;
		if(coolDown > 0) {coolDown--; }
		else {
                int enemyNr = findEnemy(fireAt,false);
        	    fireAt = enemyNr;
        	    if(enemyNr >= 0) { 
        	    	Projectile p = new Projectile();
					p.target=context.enemies[enemyNr];
					p.x=boardX;
					p.y=boardY;
					projectiles.add(p);
					coolDown=coolDownTime;
                    newShot=true;
    			}
		}
		// Walks backwards so remove(ip) does not shift projectiles not yet visited.
		for(int ip = projectiles.size()-1; ip >=0; ip--){
			Projectile p = projectiles.get(ip);
			if(p.status==0){
				float dx = p.target.getX() - p.x;
				float dy = p.target.getY() - p.y;
				float r = (float)Math.sqrt(dx*dx+dy*dy);
				// With scale 10, projectileSpeed is 4; at r = 20, factor 0.2 moves the projectile
				// 4 pixels, and once r <= 4 it lands on the target.
				float factor = projectileSpeed/r;
				if(factor < 1){
					dx *= factor;
					dy *= factor;
					p.x += dx;
					p.y += dy;
				} else {
					p.x = p.target.getX();
					p.y = p.target.getY();
					p.status=1;
				}
			}
			// Damage is applied in the tick of arrival, and status moves to 2 so it cannot be
			// applied again.
			if(p.status == 1){
				p.targetsHit=findEnemiesInRange(p.x, p.y, spreadRadius);
				for(EnemySprite enemy : p.targetsHit){ 
					float dx = p.x - enemy.getX();
					float dy = p.y - enemy.getY();
					float r2= (dx*dx+dy*dy);
					// With spreadRadius 2 hexes, an enemy 1 hex away gives r2/spreadRadius2 = 0.25
					// and takes 75% of damageCurrent; at 2 hexes it takes 0.
					int damage = Math.round(damageCurrent*(1f - r2/spreadRadius2));
					enemy.doDamage(damage, damageColor);
				}
				p.status++;
			} else {
				// Statuses 2 and 3 stay in the list until paintEffects pushes status past 3; with
				// two paints after arrival that is 2 → 3 → 4, and the next tick removes it.
				if(p.status > 3){
					p.target=null;
			        projectiles.remove(ip); 
				}
			}
		}
	}

	public String getStatusString() { return ""; }
	public String getInfoString() { return ""; }
	
	@Override
	public void resetScale(){
		// Projectile coordinates are scaled per axis by the new/old ratio of the tower's board
		// position.
		float kx = boardX; float ky = boardY;
		super.resetScale();
		kx = boardX/kx; ky = boardY/ky;
		for(Projectile p : projectiles){
			p.x *= kx;
			p.y *= ky;
		}
	}
	
	protected void generateShapes() {
	  spreadRadius = spreadRadiusBase * scale;
  	  spreadRadius2 = spreadRadius*spreadRadius;
  	  projectileSpeed = projectileSpeedBase * scale;
	}
	/**
	   Paints tower tip current projectile
	   @param g2 the Graphics context
	 */
	public void paintEffects(Canvas g2, int gameTime){
		super.towerSmoker(g2,newShot);
	    if(newShot){
		  context.playSound(context.CN2, true);
	    }
		for(int ip=0; ip < projectiles.size(); ip++){
			Projectile p = projectiles.get(ip);
			if(p.status == 0) { //not yet arrived
			 	dst.left=p.x-0.15f*scale;
				dst.top=p.y-0.15f*scale;
				dst.right=p.x+0.15f*scale;
				dst.bottom=p.y+0.15f*scale;
				g2.drawBitmap(nc2,null,dst, null);
				p.anim++;
			} else {
				synchronized(p){
					// Blast half-size grows 0.1 scale per status step, 0.8 scale at status 2 and
					// 0.9 at status 3, and the blast is drawn only while the target is still
					// valid.
					k=(0.6f+p.status*0.1f)*scale;  //increase anim size
					if(p.target.validTarget()){
						dst.left=p.x-k;
						dst.top=p.y-k;
						dst.right=p.x+k;
						dst.bottom=p.y+k;
						g2.drawBitmap(sm1,null,dst,null);
					}
					// targetsHit stays null until doTick has applied the damage.
					if(p.targetsHit != null){
						float k1;
						for(int i=0; i<p.targetsHit.length; i++){
						  float cx = p.targetsHit[i].getX();
						  float cy = p.targetsHit[i].getY();
						  k1=.2f+(float)Math.random()*0.1f;
						  float dx = k1 * (cx - p.x);
						  float dy = k1 * (cy - p.y);
						  int  m = (int)(1/k1);
      
						  for(int j=2;j<=m;j++){
							  dst.left=p.x+j*dx-0.05f*scale;
							  dst.top=p.y+j*dy-0.05f*scale;
							  dst.right=p.x+j*dx+0.05f*scale;
							  dst.bottom=p.y+j*dy+0.05f*scale;
							  g2.drawBitmap(nc1,null,dst,null);
						  }
						}
					}
					// Each paint after arrival ages the projectile toward the removal check in
					// doTick.
					p.status++;
				}
			}
		}
	}
}
