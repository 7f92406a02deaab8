/*
 * Declares the operations every tower supplies to the game: a per-tick update driven by game time,
 * two painting passes (the tower and its effects), upgrade and sell pricing, range queries, mode
 * selection, placement on a hex, selection state, and text for status and info displays.
 */
package tdh.tower;

import android.graphics.Canvas;

import tdh.hex.Hex;

public abstract interface Tower {
	public abstract void doUpgrade();
	public abstract boolean canUpgrade();
	public abstract void doCleanup();
	/**
	 * Both paint methods receive the current game time as well as the canvas.
	 */
	public abstract void paint(Canvas canvas, int gameTime);
	public abstract void paintEffects(Canvas canvas, int gameTime);
	public abstract int getMode(int mindex);
	public abstract void setMode(int mode);
	public abstract void setMode(int mode, int maxIndex);
	public abstract void doTick(int gameTime);
	public abstract void setHex(Hex hex);
	public abstract Hex getHex();
	public abstract int getUpgradePrice();
	public abstract int getSellPrice();
	public abstract TowerFactory.type getType();
	public abstract void resetScale();
	public abstract void setSelected(boolean selected);
	public abstract float getRange();
	public abstract float getRangeReal();
	public abstract String getStatusString();
	public abstract String getInfoString();
	/**
	 * Takes another tower as a support tower; unregisterTower takes the same kind of argument.
	 */
	public abstract void registerTower(Tower supportTower);
	public abstract void unregisterTower(Tower supportTower);
}
