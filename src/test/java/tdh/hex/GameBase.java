package tdh.hex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldetor.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tdh.sprite.EnemySprite;
import tdh.ui.Starter;
import tdh.util.Context;

/**
 * Starts the game screen as the menu's Play button does and drives it tick by tick through the
 * game's own tick path (no game thread runs without a surface).
 */
public abstract class GameBase {
	ActivityController<HexTD> screen;
	HexTD game;
	Context context;
	Starter menu;
	int time = 0;

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app, picks the level in the menu and presses Play. */
	HexTD play(int level) throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		menu = (Starter) Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		idle();
		((Spinner) menu.findViewById(R.id.level_list)).setSelection(level);
		idle();
		menu.findViewById(R.id.Start_play).performClick();
		Intent start = shadowOf(menu).getNextStartedActivity();
		assertEquals("tdh.hex.HexTD", start.getComponent().getClassName());
		screen = Robolectric.buildActivity(HexTD.class, start).setup();
		game = screen.get();
		context = game.getGameContext();
		idle();
		return game;
	}

	void tick(int n) {
		for (int i = 0; i < n; i++)
			game.doTick(++time);
	}

	String status(int id) {
		idle();
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/** Kills every enemy that can be hit, as a tower's shot does. */
	void killAll() {
		for (EnemySprite e : context.enemies)
			if (e.validTarget())
				e.doDamage(100000, 0);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}
