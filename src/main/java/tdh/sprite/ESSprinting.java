/*
 * Gives an enemy a sprint: when health drops below the previous tick's value while it is neither
 * sprinting nor recharging, speed and power double. Sprinting drains energy by 2 per tick, 40
 * ticks from 80, then halves them back and recharges by 1 per tick for 80 ticks before another
 * sprint.
 */
package tdh.sprite;

import tdh.util.Context;

public final class ESSprinting extends ESBaseImpl{
	
	private int energy = 80;
	private int energyMax = 80;
	private long oldHealth;
	private float oldSpeed;
	private float oldPower;
	
	private boolean sprinting = false;
	private boolean recharging = false;
	
	@Override
	protected void doInit(Context context, final int _path,
			final int time_shift, long health, int price) {
		super.doInit(context, _path, time_shift, health, price);
		oldHealth = health;
		oldSpeed = speedMaxBase;
		oldPower = powerBase;
	}

	@Override
	public void doTick(int gameTime) {
		if(!sprinting && !recharging && (health < oldHealth)){
			sprinting = true;
			speedMaxBase = (oldSpeed * 2);
			speedMax *= 2;
			powerBase = (oldPower * 2);
			power *= 2;
			speed = speedMax;
		}
		
		if(recharging){
			energy = energy + 1;
			if(energy >= energyMax){
				recharging = false;
			}
		}
		
		if(sprinting){
			energy -= 2;
			if(energy <= 0){
				sprinting = false;
				recharging = true;
				speedMaxBase = oldSpeed;
				powerBase = oldPower;
				speedMax /= 2;
				power /= 2;
				// Clamped to the base values restored above.
				if(speedMax > speedMaxBase) speedMax = speedMaxBase;
				if(power > powerBase) power = powerBase;
			}
		}
		super.doTick(gameTime);
		oldHealth = health;
	}
}
