/*
 * Declares what every enemy offers to the rest of the game: position and speed, shield and health
 * state, two kinds of damage, a per-tick update, painting, rescaling and whether it may be
 * targeted.
 */
package tdh.sprite;

import android.graphics.Canvas;

import tdh.util.Context;

public abstract class EnemySprite {

	/**
	 * Codes passed as damage_type to the doDamage overload that takes a float damage.
	 */
	public static final int
		damage_normal = 0,
		damage_speed = 1,
		damage_power = 2,
		damage_time = 255;
	
	public abstract float getX();
	public abstract float getY();
	public abstract float getSpeed();
	
	public abstract boolean isShielded();
	public abstract String getInfoString();
	
	public abstract long getHealth();
	
	/**
	 * EnemyFactory calls this on a stored prototype to get each enemy it hands out.
	 */
	public abstract EnemySprite create(Context context, int path, int delay, long health,
				int price);

	public abstract void doDamage(int damage, int color);
	public abstract void doDamage(float damage, int damage_type, int color);
	public abstract void doTick(int time);
	public abstract void paint(Canvas canvas, int time);
	public abstract void resetScale();
	
	public abstract boolean validTarget();
}
