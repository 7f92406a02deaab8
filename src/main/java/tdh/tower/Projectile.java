/*
 * Holds a projectile's position, its target enemy, enemies hit, and status and animation counters.
 */
package tdh.tower;

import tdh.sprite.EnemySprite;

public class Projectile {
	public float x, y;
	public EnemySprite target;
	EnemySprite[] targetsHit;
	public int status=0;
	public int anim=0;
}
