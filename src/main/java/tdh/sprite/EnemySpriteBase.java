/*
 * Moves an enemy along a path of steps, one segment at a time, and tracks its health and
 * slowdowns, with drawing helpers for subclasses. create copies a prototype and runs doInit, which
 * calls resetScale, which places the enemy through resetPosition. Each doTick counts down the
 * start delay, restores the speed and power caps, accelerates, advances segmentProgression and
 * interpolates x and y. The doDamage overloads lower health, cap speed or power, or rewind the
 * position, and the subclasses' paint calls the health-line and shield painters.
 */
package tdh.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import tdh.util.Context;
import tdh.wave.Path;

abstract public class EnemySpriteBase extends EnemySprite implements Cloneable{
  
  /**
   * Progression units per path segment; at speed 70 one segment takes about 15 ticks (1000/70).
   */
  static final float seg_per_tick = 1000;
  
  protected Context context;
  protected boolean inactive = true;
  protected boolean validTarget = false;
  protected boolean dead = false;
  protected int price;
  protected int damageColor = 0;
  protected int damageColorAnti = 0;
  
  protected long health;
  protected long healthMax;
  
  /**
   * These statics are scratch values shared by all instances, and each doTick overwrites them
   * before use.
   */
  static float scale;
  static float healthRatio;
  private RectF healthLineShape;
  private int healthLineColor;
  private float healthLine_x0, healthLine_x1, healthLine_y;
  static private Paint healthLineStroke;
  
  private Path path;
  protected float x;
  protected float y;
  /**
   * -1 means the enemy stands before the first segment.
   */
  private int segment = -1;
  private int segmentProgression = 0;
  private int delay;
  private float[] segmentEndPoint;
  private float[] segmentStartPoint;
 
  
  protected int acceleration = 1;
  protected float speed = 70;
  protected float speedMax = 70;
  protected float speedMaxBase = 70;
  protected float speedRepairTime = 0;
  protected float power = 70;
  protected float powerBase = 70;
  protected float powerRepairTime = 0;
  static float speedMaxCurrent;
  static float powerRatio;
  protected boolean onDamageAddBonus = false;
  
  /**
   * Divisor for health damage in doDamage(int); a factor of 2 halves each hit.
   */
  protected float dfactor = 1;
  
  private float shieldH;
  private float shieldW;
  private int shieldO;
  private RectF shield_t = new RectF();
  private RectF shield_b = new RectF();
  private float shieldRotationStep = 0;
  private int shieldColor = Color.rgb(50, 50, 255);
  private static Paint shieldStroke;
  protected boolean shielded = false;
  
  protected RectF img_r = new RectF();
  protected Bitmap img = null;
  
  public EnemySpriteBase(){
  };
  
  protected void doInit(Context context, int path, int delay, long health, int price){
    this.context = context;
    this.price = price;
    this.health = health;
    this.healthMax = health;
    this.path = this.context.getPath(path);
    x = 0;
    y = 0;
    // With speed 70 and delay 3 this gives 10*3+1 = 31 ticks; the +1 keeps the countdown above
    // zero so doTick can still activate the enemy.
    this.delay = Math.round(700f/speed) * delay + 1;
    if(delay == 0){
      this.inactive = false;
      this.validTarget = true;
      this.delay = 0;
    }
    this.healthLineColor = context.colors.getColorHealthLine();
    // resetScale is virtual, so subclass overrides run here, after context is set.
    resetScale();
  }

  @Override
  public long getHealth() {
    return health;
  }
  
  @Override
  public void doDamage(float damage, int t, int c) {
    // For the speed, power and time kinds, damage is a factor or a segment count, not health
    // points.
    switch(t){
      case damage_normal:
        doDamage(Math.round(damage), c);
        break;
      case damage_speed:
        if(c == 0){
          //Faktor == 1
        }else if(c == damageColor){
          // A matching color halves the factor, giving a stronger slowdown, and the anti color
          // doubles it.
          damage *= 0.5;
        }else if(c == damageColorAnti){
          damage *= 2;
        }
        // Only a tighter cap replaces the current one and restarts the timer at 1; a weaker hit
        // extends the timer by one. doTick drains it by 0.0125 per tick (80 ticks per unit). With
        // base 70 and factor 0.5 the cap becomes 35.
        if(speedMax > speedMaxBase * damage + 0.01){
          speedMax = speedMaxBase * damage;
          speedRepairTime = 1;
        }else{
          speedRepairTime++;
        }
        break;
      case damage_power:
        if(c == 0){
          //Faktor == 1
        }else if(c == damageColor){
          damage *= 0.5;
        }else if(c == damageColorAnti){
          damage *= 2;
        }
        // Same rule as for speed, but doTick drains this timer by 0.5 per tick.
        if(power > powerBase * damage + 0.01){
          power = powerBase * damage;
          powerRepairTime = 1;
        }else{
          powerRepairTime++;
        }
        break;
      case damage_time:
        if(c == 0){
          //Faktor == 1
        }else if(c == damageColorAnti){
          damage *= 0.5;
        }else if(c == damageColor){
          damage *= 2;
        }
        // The whole part rewinds whole segments and the fraction rewinds progression: 1.3 rewinds
        // one segment and 300 units, and borrows a further segment if progression goes negative.
        int segmentDif = (int) Math.floor(damage);
        int segmentPartDif = Math.round( (damage - segmentDif) * seg_per_tick );
        segment -= segmentDif;
        segmentProgression -= segmentPartDif;
        while(segmentProgression < 0){
          segmentProgression += seg_per_tick;
          segment--;
        }
        // The rewind stops at the first segment, and the progression within it is kept.
        if(segment < 0)
          segment = 0;
        resetPosition();
        shielded = true;
        break;
    }
  }
  
  @Override
  public void doDamage(int damage, int c) {
    // damageColor and damageColorAnti default to 0, so c == 0 is tested first as neutral. A
    // matching color doubles the hit, the anti color quarters it, and any other color deals full
    // damage.
    if(c == 0){
      //Faktor == 1
      doDamage(damage);
    }else if(c == damageColor){
      //Faktor == 2
      doDamage(Math.round(damage*2));
    }else if(c == damageColorAnti){
      //Faktor == 0.25
      doDamage(Math.round(damage * 0.25f));
    }else{
      doDamage(damage);
    }
  }
  
  /**
   * Health only drops while the enemy is targetable, but the death check always runs; the death
   * itself is handled once. The float result narrows back into the long.
   */
  protected void doDamage(int damage){
    if(validTarget())
      health -= damage / dfactor;
    // The dead flag lets this block run only once: it pays out the price as score and money and
    // optionally adds a bonus.
    if(health <= 0 && !dead){
      context.playSound(context.SINK2, true);
      validTarget = false;
      dead = true;
      if(onDamageAddBonus){
        context.addBonus();
      }
      context.addScore(price);
      context.doReceive(price);
      context.removeEnemy();
    }
  }
  
  @Override
  public float getX() {
    return x;
  }

  @Override
  public float getY() {
    return y;
  }
  
  @Override
  public float getSpeed() {
    return speed;
  }
  
  @Override
  public boolean validTarget(){
    return !inactive && validTarget && !dead;
  }
  
  @Override
  public boolean isShielded() {
    return shielded;
  }
  
  /**
   * Interpolates linearly between the current and the next step; a progression of 250 places the
   * enemy a quarter of the way along.
   */
  private void resetPosition(){
    segmentStartPoint = path.getStep(segment);
    segmentEndPoint = path.getStep(segment+1);
    x = segmentStartPoint[0] 
        + (segmentEndPoint[0] - segmentStartPoint[0]) * segmentProgression / seg_per_tick;
    y = segmentStartPoint[1] 
        + (segmentEndPoint[1] - segmentStartPoint[1]) * segmentProgression / seg_per_tick;
  }

  @Override
  public void doTick(int gameTime) {
    if(inactive){
      if(delay > 0){
        delay--;
        if(delay == 0){
          inactive = false;
          this.validTarget = true;
          // The enemy moves within the same tick in which it activates.
          doTick(gameTime);
        }
      }
    }else if(!dead){
      if(powerRepairTime > 0){
        powerRepairTime -= 0.5;
        if(powerRepairTime <= 0)
          power = powerBase;
      }
      if(speedRepairTime > 0){
        speedRepairTime -= 0.0125;
        if(speedRepairTime <= 0)
          speedMax = speedMaxBase;
      }
      // speedMax*powerRatio equals min(speedMax, power); with power 35 and speedMax 70 the cap is
      // 35.
      powerRatio = Math.min(1, power / speedMax);
      speedMaxCurrent = speedMax * powerRatio;
      // Speed rises by acceleration toward the cap but drops to it at once when above it.
      if(speed < speedMaxCurrent){
        speed += acceleration;
      }else if(speed > speedMaxCurrent){
        speed = speedMaxCurrent;
      }
      healthRatio = health*1f/healthMax;
      scale = context.scale;
      // At half health the bar spans ±0.15*scale, 0.5*scale above the centre.
      healthLine_x0 = - scale * 0.3f * healthRatio;
      healthLine_x1 = scale * 0.3f * healthRatio;
      healthLine_y = - scale * 0.5f;
      segmentProgression += speed;
      // At most one segment is crossed per tick, and the excess carries into the next segment.
      if(segmentProgression >= seg_per_tick){
        segmentProgression -= seg_per_tick;
        segment++;
        // Past the last step a life is lost and the enemy restarts from segment -1.
        if(segment >= path.length()){
          segment = -1;
          context.removeLife();
        }
        segmentStartPoint = path.getStep(segment);
        segmentEndPoint = path.getStep(segment + 1);
      }
      x = segmentStartPoint[0] + (segmentEndPoint[0] - segmentStartPoint[0]) * segmentProgression / seg_per_tick;
      y = segmentStartPoint[1] + (segmentEndPoint[1] - segmentStartPoint[1]) * segmentProgression / seg_per_tick;
      
      // Leaving the context bounds makes the enemy untargetable without killing it.
      if(x < context.minX || x > context.maxX
          || y < context.minY || y > context.maxY){
        validTarget = false;
      }else{
        validTarget = true;
      }
    }
  }
  
  @Override
  public void resetScale(){
    // The shared static paints are created once, but width and color are reapplied on each call,
    // so the last caller sets the health-line color for all enemies.
    if(shieldStroke == null){
      shieldStroke = new Paint();
      shieldStroke.setStrokeCap(Paint.Cap.ROUND);
      shieldStroke.setStrokeJoin(Paint.Join.BEVEL);
      shieldStroke.setStyle(Paint.Style.STROKE);
    }
    shieldStroke.setStrokeWidth(2*context.strokeScale);
    shieldStroke.setColor(shieldColor);
    
    if(healthLineStroke == null){
      healthLineStroke = new Paint();
      healthLineStroke.setStrokeCap(Paint.Cap.BUTT);
      healthLineStroke.setStrokeJoin(Paint.Join.BEVEL);
      healthLineStroke.setStyle(Paint.Style.STROKE);
    }
    healthLineStroke.setStrokeWidth(3*context.strokeScale);
    healthLineStroke.setColor(healthLineColor);
    
    resetPosition();
  }
  
  public void paintHealthLine(Canvas g2){
    if(health > 0)
      g2.drawLine(healthLine_x0, healthLine_y, // x0, y0
                healthLine_x1, healthLine_y, // x1, y1
                healthLineStroke);
  }
  
  public void paintShield_bottom(Canvas g2){
    shieldRotationStep += 0.1;
    
    shieldH = 0.4f * context.scale;
    shieldW = shieldH * (float)Math.sin(shieldRotationStep);
    float front = (float)Math.cos(shieldRotationStep);
    // The sine gives the apparent width of the spinning shield, and shieldO picks the half to
    // draw: the arc starts at -90 degrees when sine and cosine share a sign.
    if((shieldW < 0 && front < 0) || (shieldW > 0 && front > 0)) shieldO = -1;
    else shieldO = 1;
    shieldW = Math.abs(shieldW);
    shield_b.set( -shieldW, -shieldH, shieldW, shieldH );
    g2.drawArc(shield_b,
        shieldO*90,
        180, // Sweep angle
        false, // Slice
        shieldStroke);
  }

  public void paintShield_top(Canvas g2){
    // This reuses the size and orientation set by paintShield_bottom, so it must be called after
    // it, and it draws the opposite half.
    shield_t.set( -shieldW, -shieldH, shieldW, shieldH );
    g2.drawArc(shield_t,
        -shieldO*90,
        180, // Sweep angle
        false, // Slice
        shieldStroke);
  }
  
  @Override
  public EnemySprite create(Context context, int path, int delay, long health,
      int price) {
    EnemySpriteBase newEnemy = null;
    try {
      newEnemy = (EnemySpriteBase) clone();
    } catch (CloneNotSupportedException ex) {
      ex.printStackTrace();
    }
    newEnemy.doInit(context, path, delay, health, price);
    return newEnemy;
  }
  
  public void setDamageFactor(float factor){
    dfactor = factor;
  }
  

  public void addBonusOnDamage(boolean flag){
    onDamageAddBonus = flag;
  }
  
}
