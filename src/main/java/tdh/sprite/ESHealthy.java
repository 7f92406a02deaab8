/*
 * Makes an enemy that, on each tick while active and alive, regains the larger of 1 and 0.25% of
 * healthMax, capped at healthMax.
 */
package tdh.sprite;

public final class ESHealthy extends ESBaseImpl {

	private float healingRate = 0.0025f;
	
	@Override
	public final void doTick(int gameTime) {
		if(!inactive && !dead){
			if(health < healthMax){
				health += Math.max(1,(healthMax * healingRate));
				if(health > healthMax)
					health = healthMax;
			}
		}
		super.doTick(gameTime);
	}
}
