/*
 * Draws an enemy that spins at a steady rate, apart from its movement, as an image or as a path
 * shape from subclass methods. paint draws the shield and health line unrotated, then rotates by
 * angle. angle advances by rotPerTime per unit of game time between paints.
 */
package tdh.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import tdh.util.Context;

abstract public class EnemySpriteBaseRotor extends EnemySpriteBase{
  
  protected float rotPerTime = 0;
  private float angle = 0;
  
  private String bodySVGName;
  private Path bodyShape;
  private Paint bodyStroke;
  private int bodyColor;
  private float bodyScale;
  private boolean bodyUsesSVG = false;
  
  private int prevPaintTime;
  
  public EnemySpriteBaseRotor(){
    this.bodyUsesSVG = false;
  }
  
  public EnemySpriteBaseRotor(boolean withImage){
    this.bodyUsesSVG = withImage;
  }
  
  @Override
  protected void doInit(Context context, int path, int delay, long health,
      int price) {
    super.doInit(context, path, delay, health, price);
  }
  
  @Override
  public void resetScale() {
    super.resetScale();
    if(bodyUsesSVG){
      this.bodySVGName = getSvgName();
      // The image is sized to half of context.scale.
      this.bodyScale = context.scale/2;
      img_r.left = 0;
      img_r.top = 0;
      img_r.right = bodyScale;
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
      // The canvas already holds the old angle, so the new one shows from the next paint on.
      angle += rotPerTime * (gameTime - prevPaintTime);
      prevPaintTime = gameTime;
      
      if(bodyUsesSVG){
        g2.translate(-bodyScale/2, -bodyScale/2);
        g2.drawBitmap(img, null, img_r, null);
      }else{
        g2.drawPath(bodyShape, bodyStroke);
      }
      g2.restore();
    }else{
      // Tracking time while hidden keeps the first visible paint from jumping by the whole waiting
      // time.
      prevPaintTime = gameTime;
    }
  }
  
  abstract Path generateShape();
  abstract Paint generateStroke();
  abstract String getSvgName();
  abstract int generateColor();
  
}
