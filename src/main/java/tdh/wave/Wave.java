package tdh.wave;

import java.util.Vector;

import tdh.sprite.EnemyFactory;
import tdh.sprite.EnemySprite;
import tdh.util.Context;

/**
 * One wave of a level: groups of enemies that start together, each group on its own path with its
 * enemies one after another.
 */
public class Wave {
	private static class Group {
		String name;
		int count;
		long health;
		int price;
		int path;
		int delay;
	}

	private Vector<Group> groups = new Vector<Group>();

	/**
	 * count enemies called name (as EnemyFactory knows them) with this health and price, on path,
	 * delay apart (0: all at once).
	 */
	public void addGroup(String name, int count, long health, int price, int path, int delay) {
		Group g = new Group();
		g.name = name;
		g.count = count;
		g.health = health;
		g.price = price;
		g.path = path;
		g.delay = delay;
		groups.add(g);
	}

	public int size() {
		int n = 0;
		for (Group g : groups)
			n += g.count;
		return n;
	}

	public EnemySprite[] createEnemies(Context context) {
		EnemySprite[] enemies = new EnemySprite[size()];
		int n = 0;
		for (Group g : groups) {
			for (int i = 0; i < g.count; i++) {
				enemies[n++] = EnemyFactory.getEnemy(g.name, context, g.path, i * g.delay,
						g.health, g.price);
			}
		}
		return enemies;
	}
}
