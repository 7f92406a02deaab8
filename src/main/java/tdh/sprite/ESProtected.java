/*
 * Makes an enemy whose damage colors follow the shots that hit it. doDamage adds each hit of three
 * shot colors to the current slot of a per-color ring buffer, and doTick keeps damageTotals as the
 * sum over the last 40 slots. Once any such hit has landed, every tick picks damageColor,
 * damageColorAnti and shieldColor from the largest recent total. The buffers are reallocated on
 * each doInit, so a reused instance starts with no recorded damage.
 */
package tdh.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import tdh.util.Context;

public final class ESProtected extends ESBaseImpl {
	
	/**
	 * DAMAGE_PERIOD is the window length in ticks; DAMAGE_COLOR is the first channel index the
	 * loops start from.
	 */
	private static final int
		DAMAGE_RED = 0,
		DAMAGE_GREEN = 1,
		DAMAGE_BLUE = 2,
		DAMAGE_COLOR = 0,
		DAMAGE_PERIOD = 40,
		DAMAGE_ARRAY_LEN = 3;
	
	private int shieldStep = 0;
	private int shieldColor = Color.WHITE;
	private Paint shieldStroke;
	private int [] damageTotals;
	private int [][] damage;
	private int damagePointer = 0;
	private boolean damaged = false;
	private RectF shield_t = new RectF(), shield_b = new RectF();
	
	private float shieldH;
	private float shieldW;
	private int prevPaintTime;
	private float shieldRotationStep = 0;
	private int shieldO;//orientation
	
	@Override
	public void doInit(Context context, final int _path, final int time_shift,
			long health, int price) {
		damage = new int[DAMAGE_ARRAY_LEN][DAMAGE_PERIOD];
		damageTotals = new int[DAMAGE_ARRAY_LEN];
		super.doInit(context, _path, time_shift, health, price);
	}

	/**
	 * Вызывается на каждом шаге
	 * First sum all damages for all shots from last step
	 */
	@Override
	public void doTick(int gameTime){
		//Sum all damages from damage pointer
		for(int c = DAMAGE_COLOR; c < DAMAGE_ARRAY_LEN; c++){
			// Damage that doDamage wrote into the current slot since the last tick enters the
			// totals here.
			damageTotals[c] += damage[c][damagePointer];
		}
		if(damaged){
			checkTotals();
		}
		
		//Move damage pointer to next slot
		damagePointer++;
		if(damagePointer >= damage[0].length)
			damagePointer = 0;
		
		// The slot being reused holds damage from 40 ticks ago, so it leaves the totals before it
		// is cleared: a hit of 5 counts for exactly 40 ticks.
		for(int c = DAMAGE_COLOR; c < DAMAGE_ARRAY_LEN; c++){
			damageTotals[c] -= damage[c][damagePointer];
			damage[c][damagePointer] = 0;
		}
		super.doTick(gameTime);
	}

	/**
	 * Ties fall to the later branch; when all totals are zero, green equals blue and the colors
	 * reset to 0 with a white shield, so the look fades back after 40 quiet ticks.
	 */
	private void checkTotals(){
		if(damageTotals[DAMAGE_RED] > damageTotals[DAMAGE_GREEN]){
			if(damageTotals[DAMAGE_RED] > damageTotals[DAMAGE_BLUE]){
				damageColor = Color.RED;
				damageColorAnti = Color.GREEN;
				shieldColor = Color.RED;
			}else{
				damageColor = Color.BLUE;
				damageColorAnti = Color.YELLOW;
				shieldColor = Color.BLUE;
			}
		}else{

			if(damageTotals[DAMAGE_GREEN] > damageTotals[DAMAGE_BLUE]){
				damageColor = Color.GREEN;
				damageColorAnti = Color.RED;
				shieldColor = Color.GREEN;
			}else if(damageTotals[DAMAGE_GREEN] == damageTotals[DAMAGE_BLUE]){
				damageColor = 0;
				damageColorAnti = 0;
				shieldColor = Color.WHITE;
			}else{
				damageColor = Color.BLUE;
				damageColorAnti = Color.YELLOW;
				shieldColor = Color.BLUE;
			}
		}
	}
	
	/**
	 * Accumulates damage in the current slot according to shot color
	 */
	@Override
	public void doDamage(int damage, int c){
		// Colors other than these three are not recorded but still reach the base doDamage.
		switch(c){
		case Color.GREEN: this.damaged = true; this.damage[0][damagePointer] += damage; break;
		case Color.RED: this.damaged = true; this.damage[1][damagePointer] += damage; break;
		case Color.YELLOW: this.damaged = true; this.damage[2][damagePointer] += damage; break;
		}
		super.doDamage(damage, c);
	}
	
	@Override
	public void resetScale(){
		super.resetScale();
		// The stroke is built once; only its width and color are refreshed on each rescale.
		if(shieldStroke == null){
			shieldStroke = new Paint();
			shieldStroke.setStrokeCap(Paint.Cap.ROUND);
			shieldStroke.setStrokeJoin(Paint.Join.ROUND);
			shieldStroke.setStyle(Paint.Style.STROKE);
		}
		shieldStroke.setStrokeWidth(2 * context.strokeScale);
		shieldStroke.setColor(shieldColor);
	}
	
	private void paintProtectionShield(Canvas g2, int gameTime){
		
		shieldH = 0.7f * context.scale;
		shieldStep += (gameTime - prevPaintTime);
		if(shieldStep >= 20)
			shieldStep = 0;
		shieldRotationStep = ((float)Math.PI / 20 * shieldStep);
		shieldW = shieldH * (float)Math.sin(-shieldRotationStep);
		float front = (float)Math.cos(shieldRotationStep);

		if(((shieldW < 0) && (front < 0)) || ((shieldW > 0) && (front > 0)))
			shieldO = -1;
		else
			shieldO = 1;
		
		shieldW = Math.abs(shieldW);
		
		shieldStroke.setColor(shieldColor);
		//Draw first arc
		shield_b.set(-shieldW, -shieldH, shieldW, shieldH);
		g2.drawArc(shield_b, shieldO * 90, 180, false, shieldStroke);
		//Draw second arc
		shield_t.set(-shieldW, -shieldH, shieldW, shieldH);
		g2.drawArc(shield_t, -shieldO * 90, 180, false, shieldStroke);
	}
}
