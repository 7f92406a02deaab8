package tdh.hex;

import android.graphics.Canvas;

/**
 * One hex of the board.
 */
public interface Hex {
	public float[] getRealLocation();
	public void resetScale();
	public void paintBase(Canvas g2, Canvas g3);
}
