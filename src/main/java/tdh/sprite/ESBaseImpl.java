/*
 * Draws and animates a generic enemy: each tick it lets the base class move the sprite, turns that
 * move into a heading and steps a looping frame animation, and each paint draws the current frame
 * rotated about the sprite's position. After death, paint plays a five-step splash with drifting,
 * growing smoke, one step per call, and then draws nothing. The splash images and the splash
 * rectangle are static and shared by all instances.
 */
package tdh.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import tdh.util.Context;

public class ESBaseImpl extends EnemySpriteBase {
	/**
	 * Shared by all instances, so paint sets every edge before each use.
	 */
	protected static RectF spl_r = new RectF();
	
	static Bitmap[] imageArray_spl;
	static Bitmap sm1;
	static Bitmap sm2;
	
	protected Bitmap[] imageArray;
	private final float bodyScaleKoef = 0.9f;
	protected float bodyScale;
	
	protected float angle = 0;
	protected float rotPerTime = 0;
	/**
	 * Offset cycling from 0 to 9 degrees, taken off the heading while rotPerTime is zero, so the
	 * drawn sprite wobbles slightly.
	 */
	protected int angCt = 0;
	protected int prevPaintTime;
	protected boolean keepVerticalOrientation = true;
	
	private String name = null;

	protected int imageNumber = 1;
	protected int imageTick = 0;
	protected int img_i = 0;
	protected int img_ti = 0;
	protected int tick_type;
	
	protected int spl = 0;
	private Paint paint = new Paint();

	public ESBaseImpl() {
		super();
	}

	@Override
	public String getInfoString() {
		return null;
	}

	@Override
	protected void doInit(Context context, final int _path, final int time_shift,
			long health, int price) {
		super.doInit(context, _path, time_shift, health, price);
		
		// Staggers the animation phase: time_shift 7 with 3 frames starts at frame 1; an
		// imageNumber of 0 would throw ArithmeticException.
		img_i = time_shift % imageNumber;
	
		if(imageArray_spl == null){
		//Loading splash and smoke images for all instances of this class
			imageArray_spl = new Bitmap[5];
			imageArray_spl[0] = context.loadImage("images/other/nautical/ship_sp_0.png");
			imageArray_spl[1] = context.loadImage("images/other/nautical/ship_sp_1.png");
			imageArray_spl[2] = context.loadImage("images/other/nautical/ship_sp_2.png");
			imageArray_spl[3] = context.loadImage("images/other/nautical/ship_sp_3.png");
			imageArray_spl[4] = context.loadImage("images/other/nautical/ship_sp_4.png");
			sm1 = context.loadImage("images/other/nautical/smk2.png");
		}
		paint.setAntiAlias(true);
	}
	
	@Override
	public void resetScale(){
		super.resetScale();
		bodyScale = context.scale * bodyScaleKoef;
		img_r.left = 0;
		img_r.top = 0;
		img_r.right = bodyScale;
		img_r.bottom = bodyScale;
	}
	
	@Override
	public void doTick(int gameTime) {
		float oldx = getX();
		float oldy = getY();
		
		super.doTick(gameTime);
		
		if(rotPerTime == 0){
			// A tick without movement gives atan2(0, 0), which is 0, so the heading snaps back to
			// 0 degrees.
			angle = (float) Math.toDegrees(Math.atan2(getY() - oldy, getX() - oldx));
		}
		imageCounter();
	}

	@Override
	public final void paint(Canvas g2, int gameTime) {
		if(!inactive){
			if(!dead){
				g2.save();
				g2.translate(x, y);
				
				if(shielded){
					paintShield_bottom(g2);
					paintShield_top(g2);
				}

				paintHealthLine(g2);
				
				g2.rotate(angle - angCt);
				if(rotPerTime != 0){
					angle += (rotPerTime * (gameTime - prevPaintTime));
				}else{
					angCt++;
					if(angCt >= 10) angCt = 0;
				}
				
				if(keepVerticalOrientation){
					// Mirrors vertically when the heading points left, outside -90 to 90 degrees,
					// so the image is not drawn upside down.
					g2.scale(1, (angle <= 90 && angle >= -90) ? 1 : -1);
				}
				
				g2.translate(-bodyScale/2, -bodyScale/2);
				g2.drawBitmap(imageArray[img_i], null, img_r, paint);
				g2.restore();
			}else{
				if(spl < 5){
					g2.save();
					g2.translate(x, y);
					
					g2.rotate(angle);
					if(keepVerticalOrientation){
						g2.scale(1, (angle <= 90 && angle >= -90) ? 1 : -1);
					}
					
					spl_r.left = 0;
					spl_r.top = 0;
					spl_r.right = context.scale * 1.1f;
					spl_r.bottom = context.scale * 1.1f;

					g2.translate(-spl_r.right/2, -spl_r.bottom/2);
					// spl++ moves on to the next splash step, and the smoke rectangle below uses
					// the new count to shift by wx, wy and to grow by 10% of scale per step.
					g2.drawBitmap(imageArray_spl[spl++], null, spl_r, null);

					spl_r.left = 0 + context.wx * spl;
					spl_r.top = -context.scale * 0.1f + context.wy * spl;
					spl_r.right = context.scale * (1 + spl * 0.1f) + context.wx * spl;
					spl_r.bottom = spl_r.top + context.scale * (1 + spl * 0.1f);
					g2.drawBitmap(sm1, null, spl_r, null);
					g2.restore();
				}
			}
		}
		// Updated even when nothing is drawn, so the rotation uses the time since the last paint
		// call.
		prevPaintTime = gameTime;
	}
	
	/**
	 * Changes frame every imageTick + 1 ticks, wrapping to 0: with imageTick 2 the counter runs 0,
	 * 1, 2 and the frame advances on the third tick.
	 */
	protected final void imageCounter(){
		if(img_ti == imageTick){
			img_i = (img_i < (imageNumber - 1)) ? img_i + 1 : 0;
			img_ti = 0;
		}else{
			img_ti++;
		}
	}
	
	void setName(String _name){
		name = _name;
	}
	
	String getName(){
		return this.name;
	}
	
	void setImageArray(Bitmap[] imgArray){
		imageArray = imgArray;
		if(imageArray != null)
			imageNumber = imageArray.length;
	}
	
	void setImage(String imagePath){
		setImage(context.loadImage(imagePath));
	}
	
	void setImage(Bitmap bm){
		if(bm != null){
		imageArray = new Bitmap[1];
		imageArray[0] = bm;
		imageNumber = 1;
		}
	}

	public void setImageCount(int num){
		imageNumber = num;
	}

	public void setImageTick(int num){
		imageTick = num;
	}

	public void setDamageColor(int color){
		damageColor = color;
	}

	public void setDamageColorAnti(int color) {
		damageColorAnti = color;
	}

	public String getSvgName() {
		return null;
	}
}
