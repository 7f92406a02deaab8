package tdh.hex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TowerZzzLookTest extends TowerGameTest {
	@Test
	public void look() throws Exception {
		play(0);
		context.doReceive(100000);
		idle();
		build(3, 1, 0);
		build(4, 1, 12);
		build(4, 0, 13);
		build(5, 1, 1);
		build(2, 3, 3);
		build(5, 3, 5);
		tap(3, 1);
		tick(game.pause + 60);
		Bitmap b = Bitmap.createBitmap(game.boardWidth, game.boardHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		for (int i = 0; i < 3; i++) { tick(1); game.paintBoard(c, time); }
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/work/tmp-tower/board.png"));
		tap(0, 0);
		tap(2, 1);
		View ts = game.ts;
		System.out.println("TS " + ts.getWidth() + "x" + ts.getHeight());
		Bitmap s = Bitmap.createBitmap(Math.max(1, ts.getWidth()), Math.max(1, ts.getHeight()), Bitmap.Config.ARGB_8888);
		ts.draw(new Canvas(s));
		s.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/work/tmp-tower/ts.png"));
		View root = game.getWindow().getDecorView();
		Bitmap r = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(r));
		r.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/work/tmp-tower/root.png"));
	}
}
