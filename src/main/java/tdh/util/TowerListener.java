package tdh.util;

import tdh.tower.Tower;

/**
 * Told by Context when a tower is built or removed.
 */
public interface TowerListener {
	public void towerBuild(Tower tower);
	public void towerRemoved(Tower tower);
}
