package tdh.wave;

import tdh.hex.HexBase;
import tdh.util.Context;

/**
 * A way enemies walk, through hex centres. The first and the last hex given are the entry and the
 * exit (usually just off the grid): getStep(-1) and getStep(length()). Segment i runs from
 * getStep(i) to getStep(i + 1).
 */
public class Path {
	private Context context;
	/// Grid column and row of each step.
	private int[] hexX;
	private int[] hexY;
	/// Board pixels of each step at the current scale, updated in place.
	private float[][] steps;

	/**
	 * hexes: column, row, column, row, ... of at least three steps.
	 */
	public Path(Context context, int[] hexes) {
		this.context = context;
		int n = hexes.length / 2;
		hexX = new int[n];
		hexY = new int[n];
		steps = new float[n][2];
		for (int i = 0; i < n; i++) {
			hexX[i] = hexes[2 * i];
			hexY[i] = hexes[2 * i + 1];
		}
		resetScale();
	}

	public void resetScale() {
		for (int i = 0; i < steps.length; i++) {
			float[] p = HexBase.getRealLocation(hexX[i], hexY[i], context);
			steps[i][0] = p[0];
			steps[i][1] = p[1];
		}
	}

	/**
	 * {x, y} in board pixels of step i, -1 to length().
	 */
	public float[] getStep(int i) {
		return steps[i + 1];
	}

	/**
	 * Segments from the entry to the last hex before the exit.
	 */
	public int length() {
		return steps.length - 2;
	}
}
