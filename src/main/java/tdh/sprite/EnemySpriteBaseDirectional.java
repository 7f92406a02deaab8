/*
 * Draws an enemy that faces its direction of travel, as an image or as a path shape from subclass
 * methods. doTick compares the position before and after the base tick to get a heading in
 * degrees. paint draws the shield and health line first, then rotates by that heading, so those
 * two stay upright.
 */
package tdh.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import tdh.util.Context;

abstract public class EnemySpriteBaseDirectional extends EnemySpriteBase{
  
  // heading angle in degrees
  private float angle;
  
  private String bodySVGName;
  private Path bodyShape;
  private Paint bodyStroke;
  private Color bodyColor;
  private float bodyScale;
  private boolean bodyUsesSVG = false;
  
  private Paint paint_ = new Paint();
  private Matrix matrix = new Matrix();
  
  public EnemySpriteBaseDirectional() {
    this.bodyUsesSVG = false;
  }
  
  public EnemySpriteBaseDirectional(boolean withImage) {
    this.bodyUsesSVG = withImage;
  }
  
  @Override
  protected void doInit(Context context, int path, int delay, long health,
      int price) {
    super.doInit(context, path, delay, health, price);
    
    paint_.setStyle(Paint.Style.STROKE);
    paint_.setColor(Color.WHITE);
  }
  
  @Override
  public void doTick(int gameTime){
    float oldx = getX();
    float oldy = getY();
    super.doTick(gameTime);
    
    // atan2 of the movement gives the heading; with no movement it yields 0, so the enemy faces
    // right.
    double radians = Math.atan2(this.getY() - oldy, this.getX() - oldx);
    angle = (float) Math.toDegrees(radians);
  }
  
  @Override
  public void resetScale() {
    super.resetScale();
    
    // This also runs during the base doInit; the image is sized to 0.9 of context.scale.
    if(bodyUsesSVG){
      this.bodySVGName = getSvgName();
      this.bodyScale = context.scale * 0.9f;
      img_r.left = 0;
      img_r.top = 0;
      img_r.right =  bodyScale;
      img_r.bottom = bodyScale;
    }else{
      this.bodyColor = generateColor();
      this.bodyShape = generateShape();
      this.bodyStroke = generateStroke();
    }
    
  }
  
  @Override
  public void paint(Canvas g2, int gameTime){
    if(!inactive && !dead){
      g2.save();
      g2.translate(x, y);
      if(shielded){
        paintShield_bottom(g2);
        paintShield_top(g2);
      }
      paintHealthLine(g2);
      
      g2.rotate(angle);
      if(bodyUsesSVG){
        // Headings beyond ±90 degrees point left, so the image is mirrored vertically to stay
        // upright; the translate then centres it on the position.
        g2.scale(1, (angle <= 90 && angle >= -90 ? 1 : -1));
        g2.translate(-bodyScale/2, -bodyScale/2);
        g2.drawBitmap(img, null, img_r, null);
      }else{
        g2.drawPath(bodyShape, bodyStroke);
      }
      g2.restore();
    }
  }
  
  abstract Path generateShape();
  abstract Paint generateStroke();
  abstract Color generateColor();
  abstract String getSvgName();

}
