package tdh.util;

import android.graphics.Color;

/**
 * Colours of the board: hexes, paths and the enemies' health line.
 */
public class Colors {
	/// Hexes a tower can be built on.
	private int colorBaseHexFill = Color.argb(70, 60, 170, 80);
	private int colorBaseHexBorder = Color.argb(160, 200, 255, 200);
	/// Hexes nothing can be built on.
	private int colorBaseEmptyHexBorder = Color.argb(90, 120, 160, 200);
	private int colorPathHexFill = Color.argb(90, 230, 200, 130);
	private int colorPathLine = Color.argb(140, 120, 80, 30);
	private int colorHighlight = Color.argb(150, 255, 255, 0);
	private int colorHealthLine = Color.GREEN;

	public int getColorBaseHexFill() {
		return colorBaseHexFill;
	}

	public int getColorBaseHexBorder() {
		return colorBaseHexBorder;
	}

	public void setColorBaseHexBorder(int c) {
		colorBaseHexBorder = c;
	}

	public int getColorBaseEmptyHexBorder() {
		return colorBaseEmptyHexBorder;
	}

	public void setColorBaseEmptyHexBorder(int c) {
		colorBaseEmptyHexBorder = c;
	}

	public int getColorPathHexFill() {
		return colorPathHexFill;
	}

	public int getColorPathLine() {
		return colorPathLine;
	}

	public int getColorHighlight() {
		return colorHighlight;
	}

	public int getColorHealthLine() {
		return colorHealthLine;
	}
}
