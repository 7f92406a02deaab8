package tdh.tower;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import tdh.hex.Hex;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

public class TowerGreenTwo extends TowerBase {
	public static int price = 7000;
	public static int damage = 500;
	public static float range = 4.5f;
	
	static Paint[] _strokes_;
	
	private static int activeSounder=0;
	private int[] fireAt={-1,-1};   //indices of enemies attacked in the previous step
	float rX, rY;
	private float[] enemyX ={ 0f, 0f};
	private float[] enemyY ={ 0f, 0f};
	private float rJump = 2.5f; //   neighboring grids
	/**
	   Jumping range x game grid size (=rJump*scale).
	*/
	private float rJumpReal = 0f;
    private int damageColor = Color.GREEN;
	private boolean newShot = false;
	int[] rpt={-1,-1};
	float k1=0.1f;
	int sp=0; //sound
	
	public TowerGreenTwo(Context context,  Hex hex){
		super(TowerFactory.type.greenTwo, price, damage, range);
		lineColor=Color.GREEN;
		doInit(context, hex);
	}

	/**
	 * Hits a primary target and, if one lies within rJumpReal of it, a second one. fireAt[0] holds
	 * last tick's primary until the new one is found, so newShot sees the previous target and the
	 * chain search skips the new one.
	 */
	public void doTick(int gameTime){
		fireAt[1]=-1;
		int enemyNum = findEnemy(fireAt[0],false);
		newShot = false;
		if(enemyNum >= 0){ 
			EnemySprite enemy = context.enemies[enemyNum];
			// Only a change of primary target counts as a new shot; that starts the looped sound
			// and the smoke.
			if(enemyNum != fireAt[0]) newShot=true;
			fireAt[0] = enemyNum;
			enemyX[0]=enemy.getX();
			enemyY[0]=enemy.getY();
			enemy.doDamage(damageCurrent, damageColor);
			fireAt[1] = findEnemyClosest(enemyX[0], enemyY[0], rJumpReal,fireAt);
		    if(fireAt[1] >= 0){
		    	enemy = context.enemies[fireAt[1]];
		    	enemyX[1]=enemy.getX();
				enemyY[1]=enemy.getY();
				enemy.doDamage(damageCurrent, damageColor);
		    }
		}
		fireAt[0] = enemyNum;		
	}

	public String getStatusString() { return ""; }
	public String getInfoString() { return ""; }

	/**
	 * recalculate related values to the rescaling policy.
	 * must be called after update of scale and board size
	 */
	protected void calcDamageRange(){
		super.calcDamageRange();
		// Jump radius in board units, e.g. rJump 2.5 at scale 40 gives 100.
		rJumpReal=rJump*scale;  
	}
	protected void generateShapes() {
		// The Paint is static and shared by all instances; only its width and color are reapplied
		// on each call.
		if(_strokes_==null){
			_strokes_ = new Paint[1];
			_strokes_[0]=new Paint();
			_strokes_[0].setStrokeCap(Paint.Cap.ROUND);
			_strokes_[0].setStrokeJoin(Paint.Join.BEVEL);
			_strokes_[0].setStyle(Paint.Style.STROKE);
		}
		_strokes_[0].setStrokeWidth(2* context.strokeScale);
		_strokes_[0].setColor(lineColor);
		strokes=_strokes_;
	}
	/**
	   Paints tower tip current projectile
	   @param g2 the Graphics context
	 */
	public void paintEffects(Canvas g2, int gameTime){
	  super.towerSmoker(g2,newShot);
	  // sp 1 means the looped sound is running; it stops only once there is no primary target and
	  // slot 0's fade-out has finished.
	  if(sp==0){
		  if(newShot){
			  context.playSound(context.PRJ2, -1);
			  sp=1;
		  	}
	} else {
			if(fireAt[0]<0 && rpt[0]<0){	
				context.playSound(context.PRJ2, false);
				sp=0;
			}
	}
	  for(int i=0; i<fireAt.length; i++){
		  if(fireAt[i] > -1) { //if attacking
			  // k1 in [0.1,0.2) gives m=(int)(1/k1) between 5 and 10, with dots at j*k1 of the
			  // way; e.g. k1 0.125 gives m 8, dots from 0.25 to 1.0.
			  k1=0.1f+(float)Math.random()*0.1f;
			  float dx = k1 * (enemyX[i] - boardX);
			  float dy = k1 * (enemyY[i] - boardY);
			  int  m = (int)(1/k1);
			  
			  for(int j=2;j<=m;j++){
				  dst.left=boardX+j*dx-0.07f*scale;
				  dst.top=boardY+j*dy-0.07f*scale;
				  dst.right=boardX+j*dx+0.07f*scale;
				  dst.bottom=boardY+j*dy+0.07f*scale;
				  g2.drawBitmap(nc1,null,dst,null);
			  }
			  rX = ((float)Math.random()-0.5f)*scale*0.3f;
			  k1=2f*k1*scale;
		  	  // The same random offset shifts both axes.
		  	  dst.left=enemyX[i]+rX-k1;
		  	  dst.top=enemyY[i]+rX-k1;
		  	  dst.right=enemyX[i]+rX+k1;
		  	  dst.bottom=enemyY[i]+rX+k1;
		  	  g2.drawBitmap(sm_violet,null,dst,null);
			  // rX/rY are shared by both slots, so a fade-out starts from the last target drawn.
			  rX= enemyX[i]; rY=enemyY[i]; rpt[i]=3;
		   } else {
			   if(rpt[i]>=0){
					//if attack just stopped: do additional effect from previous positions
				    float dx=0.125f*(rX-boardX);
				    float dy=0.125f*(rY-boardY);
					// Fade-out over four frames: rpt 3 draws eighths 3 to 7, then 4 to 7, 5 to 7,
					// 6 to 7; at -1 it stops.
					for(int j=6-rpt[i];j<8;j++){
						 dst.left=boardX+j*dx-0.07f*scale;
						 dst.top=boardY+j*dy-0.07f*scale;
						 dst.right=boardX+j*dx+0.07f*scale;
						 dst.bottom=boardY+j*dy+0.07f*scale;
						 g2.drawBitmap(nc1,null,dst,null);
					}
					rpt[i]--;
				  
			   }
		  }
	  }
	}

	public void doCleanup(){
		super.doCleanup();
	  	  // Stops the looped sound if it is still running.
	  	  if(sp==1){
		        context.playSound(context.PRJ2, false);
	  	  }
	}

}
