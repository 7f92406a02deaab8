/*
 * Launches a slow homing projectile at most once every 60 ticks (coolDownTime 59). Each projectile
 * steps toward its target by projectileSpeed per tick, and on arrival damages every enemy that
 * findEnemiesInRange returns around the impact point, with falloff by squared distance. doTick
 * adds, moves and removes projectiles in the shared Vector; paintEffects reads it to draw either
 * the flight glow or links from the impact point to each enemy hit. status is 0 in flight, 1 on
 * arrival and 2 once the damage is applied.
 */
package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Vector;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerRedThree extends TowerBase {
	public static int price = 2500000;
	public static int damage = 15000000;
	public static float range = 15f;
	public static float spreadRadiusBase = 6f;
	public static float projectileSpeedBase= 0.14f;
	private float projectileSpeed;
   
	private float spreadRadius;
	private float spreadRadius2;
	private boolean newShot;

    private Vector<Projectile> projectiles;
	// current target index
	private int fireAt = -1;
	float k;
    private int damageColor = Color.RED;
    private int coolDown = 0;
    private int coolDownTime = 59;

	public TowerRedThree(Context context,  Hex hex){
		super(TowerFactory.type.redThree, price, damage, range);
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
			if(!p.target.validTarget()) { // target lost
				// A projectile whose target is gone homes on the nearest enemy within 100*scale of
				// its own position, with an empty exclusion list; if none is found it is dropped.
				// Either way it does not move this tick.
				int enemyNr = findEnemyClosest(p.x, p.y, 100*scale,new int[0]);
				if(enemyNr >= 0){
					p.target = context.enemies[enemyNr];
				} else {
					p.target = null;
					projectiles.remove(ip);
					p.status=2;
				}
				continue;
			}
			if(p.status==0){
				float dx = p.target.getX() - p.x;
				float dy = p.target.getY() - p.y;
				float r = (float)Math.sqrt(dx*dx+dy*dy);
				// factor is the share of the remaining distance covered this tick: with
				// projectileSpeed 1.4 and r = 14, factor 0.1 moves it 1.4 pixels; once r <=
				// projectileSpeed it lands on the target.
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
			// Arrival and damage happen in the same tick; status then becomes 2, so damage is
			// applied once and the projectile is removed on the next tick that finds its target
			// valid.
			if(p.status == 1){
				p.targetsHit=findEnemiesInRange(p.x, p.y, spreadRadius);
				for(EnemySprite enemy : p.targetsHit){ 
					float dx = p.x - enemy.getX();
					float dy = p.y - enemy.getY();
					float r2= (dx*dx+dy*dy);
					// With spreadRadius 6 hexes, an enemy 3 hexes away gives r2/spreadRadius2 =
					// 0.25, i.e. 75% of damageCurrent.
					int damage = Math.round(damageCurrent*(1f - r2/spreadRadius2)); 
					enemy.doDamage(damage, damageColor);
				}
				p.status++;
			} else {
				if(p.status > 1){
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
		// Each axis of every projectile position is multiplied by the new/old ratio of the tower's
		// board coordinate: boardX 100 to 150 gives kx 1.5 and moves a projectile at x 120 to 180.
		float kx = boardX; float ky = boardY;
		super.resetScale();
		kx = boardX/kx; ky = boardY/ky;
		for(Projectile p : projectiles){
			p.x *= kx;
			p.y *= ky;
		}
	}
	
	/**
	 * Pixel values are derived here from the hex size scale.
	 */
	protected void generateShapes() {
	  spreadRadius = spreadRadiusBase * scale;
  	  spreadRadius2 = spreadRadius*spreadRadius;
  	  projectileSpeed = projectileSpeedBase * scale;
	}

	public void paintEffects(Canvas g2, int gameTime){
		super.towerSmoker(g2,newShot);
	    if(newShot){
		  context.playSound(context.CN2, true);
	    }
		for(int ip=0; ip < projectiles.size(); ip++){
			Projectile p = projectiles.get(ip);
			if(p.status == 0) { //not yet arrived
				// While in flight, a green glow with a random half-size of 0.4 to 0.5 scale is
				// drawn around a core 0.3 scale wide.
				k=((float)Math.random()*0.1f+0.4f)*scale;
				dst.left=p.x-k;
				dst.top=p.y-k;
				dst.right=p.x+k;
				dst.bottom=p.y+k;
				g2.drawBitmap(sm_green,null,dst,null);
			 	dst.left=p.x-0.15f*scale;
				dst.top=p.y-0.15f*scale;
				dst.right=p.x+0.15f*scale;
				dst.bottom=p.y+0.15f*scale;
				g2.drawBitmap(nc2,null,dst, null);
			    p.anim++;
			} else {
				// After arrival, dots run from the impact point toward each enemy hit at fractions
				// j*k1 for j = 2 to m, where a random k1 in [0.2, 0.3) gives m = 3 to 5.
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
		}
	}
}
