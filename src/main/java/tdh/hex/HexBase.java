package tdh.hex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import tdh.util.Context;

/**
 * A hex of the board at grid column x, row y. Rows are 1.5 * scale apart; odd rows are shifted
 * right by half a hex (hexWidth) and hold one hex less. The colours are taken when the hex is
 * made, the sizes on every resetScale.
 */
public class HexBase implements Hex {
	final int x;
	final int y;
	final boolean buildable;
	private Context context;

	private float[] location = new float[2];
	private Path shape = new Path();
	private Paint fill = new Paint();
	private Paint border = new Paint();

	public HexBase(int x, int y, Context context, boolean buildable) {
		this.x = x;
		this.y = y;
		this.context = context;
		this.buildable = buildable;
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(buildable ? context.colors.getColorBaseHexFill() : 0);
		border.setStyle(Paint.Style.STROKE);
		border.setAntiAlias(true);
		border.setColor(buildable ? context.colors.getColorBaseHexBorder()
				: context.colors.getColorBaseEmptyHexBorder());
		resetScale();
	}

	/**
	 * Centre in board pixels of the hex at column x, row y, also for places off the grid (a path's
	 * entry and exit).
	 */
	public static float[] getRealLocation(int x, int y, Context c) {
		return new float[] {
				c.offsetX + c.hexWidth + x * 2 * c.hexWidth + ((y & 1) == 1 ? c.hexWidth : 0),
				c.offsetY + c.scale + y * 1.5f * c.scale };
	}

	/**
	 * A copy of the centre, callers may change it.
	 */
	public float[] getRealLocation() {
		return location.clone();
	}

	/**
	 * Marks the hex as part of a path enemies walk.
	 */
	void markPath() {
		fill.setColor(context.colors.getColorPathHexFill());
	}

	public void resetScale() {
		location = getRealLocation(x, y, context);
		float s = context.scale;
		float w = context.hexWidth;
		float cx = location[0];
		float cy = location[1];
		shape.reset();
		shape.moveTo(cx, cy - s);
		shape.lineTo(cx + w, cy - s / 2);
		shape.lineTo(cx + w, cy + s / 2);
		shape.lineTo(cx, cy + s);
		shape.lineTo(cx - w, cy + s / 2);
		shape.lineTo(cx - w, cy - s / 2);
		shape.close();
		border.setStrokeWidth(context.strokeScale);
	}

	/**
	 * Fills the hex on g2 and draws its border on g3.
	 */
	public void paintBase(Canvas g2, Canvas g3) {
		g2.drawPath(shape, fill);
		g3.drawPath(shape, border);
	}

	/**
	 * Draws the hex over with paint, e.g. to highlight it.
	 */
	void paintOver(Canvas g2, Paint paint) {
		g2.drawPath(shape, paint);
	}
}
