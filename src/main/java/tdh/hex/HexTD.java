package tdh.hex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.android.R;
import com.taldetor.android.activity.OtherGamesActivity;
import com.taldetor.android.util.ActivityUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

import tdh.sprite.EnemyFactory;
import tdh.sprite.EnemySprite;
import tdh.tower.Tower;
import tdh.tower.TowerFactory;
import tdh.ui.HelpPanel;
import tdh.ui.PanelTowerInfo;
import tdh.ui.Starter;
import tdh.ui.TowerSelector;
import tdh.util.Configurator;
import tdh.util.ContextListener;
import tdh.wave.Path;
import tdh.wave.Wave;

/**
 * The game screen. It loads the level named by the "level_name" extra and the theme named by
 * "theme_name", runs the waves on HexView's game thread (doTick, paintBoard), places and selects
 * towers, and shows the end screen with the scores once all lives are lost or all waves are
 * cleared.
 */
public class HexTD extends Activity implements View.OnClickListener {
	/// Board size in px, set by HexView.
	int boardWidth;
	int boardHeight;
	/// Preset screen size; -1 means the display's.
	int screen_width = -1;
	int screen_height = -1;
	/// Size unit measured by the menu, 0 if unknown.
	float measure_x;
	float measure_y;
	/// Hexes per even row (odd rows hold one less) and rows.
	int gridWidth;
	int gridHeight;

	View game_paused_label;
	TowerSelector ts;

	private static final String SCORES = "hextd_scores";
	/// Scores kept per level.
	private static final int SCORES_KEPT = 10;

	private tdh.util.Context context;
	private HexView hexView;
	private PanelTowerInfo towerPanel;
	private Handler handler = new Handler(Looper.getMainLooper());

	private String levelTitle;
	/// grid[row][column].
	HexBase[][] grid;
	Vector<Wave> waves = new Vector<Wave>();
	/// Ticks between a cleared wave (or the start) and the next wave.
	int pause;
	private int countdown;
	private int nextWave = 0;
	private boolean waveRunning = false;
	boolean finished = false;

	private HexBase highlighted;
	private Tower selectedTower;

	private Bitmap background;
	private RectF boardRect = new RectF();
	private Paint pathPaint = new Paint();
	private Paint highlightPaint = new Paint();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.noTitleBar(this);

		Intent intent = getIntent();
		String levelName = intent.getStringExtra("level_name");
		String themeName = intent.getStringExtra("theme_name");
		levelTitle = intent.getStringExtra("level_title");
		if (levelTitle == null)
			levelTitle = levelName;
		measure_x = intent.getFloatExtra("X", 0);
		measure_y = intent.getFloatExtra("Y", 0);

		context = new tdh.util.Context(this);
		try {
			if (themeName != null)
				Configurator.setTheme(readAsset("themes/" + themeName + ".json"));
			EnemyFactory.setContext(context);
			loadLevel(new BufferedReader(new InputStreamReader(getAssets().open(levelName))));
		} catch (IOException e) {
			throw new RuntimeException("level " + levelName + " can't be read", e);
		}
		String bg = Configurator.getBackgroundImageName();
		if (bg != null)
			background = context.loadImage(bg);
		pathPaint.setColor(context.colors.getColorPathLine());
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		highlightPaint.setColor(context.colors.getColorHighlight());
		highlightPaint.setStyle(Paint.Style.FILL);
		context.initSounds();

		setContentView(R.layout.hex_layout_n2);
		hexView = (HexView) findViewById(R.id.hextd);
		hexView.setHexTD(this);
		hexView.thread = hexView.new hThread();
		// The rate button starts in its slow state.
		hexView.thread.slowerGame();
		game_paused_label = findViewById(R.id.game_paused);

		new StatusBar();

		ts = (TowerSelector) findViewById(R.id.s1);
		ts.doInit(context, this);
		ts.setVisibility(View.INVISIBLE);
		towerPanel = new PanelTowerInfo(findViewById(R.id.tower_action));
		towerPanel.setContext(context);

		// Sized to the display until the surface tells its own size.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		boardWidth = metrics.widthPixels;
		boardHeight = metrics.heightPixels;
		reScale();
	}

	private String readAsset(String name) throws IOException {
		InputStream is = getAssets().open(name);
		byte[] bytes = new byte[is.available()];
		is.read(bytes);
		is.close();
		return new String(bytes, "UTF-8");
	}

	/**
	 * Reads a level: one setting per line, "#" starts a comment.
	 * <pre>
	 * gridWidth 9          hexes per even row; odd rows hold one less
	 * gridHeight 8         rows
	 * credits 300
	 * lives 20
	 * interest 3           percent paid on the credits for each cleared wave
	 * pause 40             ticks before the first wave and after each cleared wave
	 * row . . p . ~        one per row, top first: . buildable, p path, anything else neither
	 * path -1,2 0,2 1,2    hexes (column,row) an enemy walks; the first and last are its entry
	 *                      and exit, which may lie off the grid
	 * wave bb 6 30 5 0 2   a wave: groups of enemy name, count, health, price, path number and
	 *                      delay between two enemies; more groups may follow on the line
	 * </pre>
	 */
	void loadLevel(BufferedReader in) throws IOException {
		Vector<String> rows = new Vector<String>();
		String line;
		while ((line = in.readLine()) != null) {
			int c = line.indexOf('#');
			if (c >= 0)
				line = line.substring(0, c);
			String[] f = line.trim().split("\\s+");
			String key = f[0];
			if (key.equals("gridWidth")) {
				gridWidth = Integer.parseInt(f[1]);
			} else if (key.equals("gridHeight")) {
				gridHeight = Integer.parseInt(f[1]);
			} else if (key.equals("credits")) {
				context.credits = Integer.parseInt(f[1]);
			} else if (key.equals("lives")) {
				context.lives = Integer.parseInt(f[1]);
			} else if (key.equals("interest")) {
				context.interest = Integer.parseInt(f[1]);
			} else if (key.equals("pause")) {
				pause = Integer.parseInt(f[1]);
			} else if (key.equals("row")) {
				rows.add(line.trim().substring(3).replaceAll("\\s", ""));
			} else if (key.equals("path")) {
				int[] hexes = new int[2 * (f.length - 1)];
				for (int i = 1; i < f.length; i++) {
					String[] xy = f[i].split(",");
					hexes[2 * i - 2] = Integer.parseInt(xy[0]);
					hexes[2 * i - 1] = Integer.parseInt(xy[1]);
				}
				context.addPath(new Path(context, hexes));
			} else if (key.equals("wave")) {
				Wave w = new Wave();
				for (int i = 1; i + 5 < f.length; i += 6) {
					w.addGroup(f[i], Integer.parseInt(f[i + 1]), Long.parseLong(f[i + 2]),
							Integer.parseInt(f[i + 3]), Integer.parseInt(f[i + 4]),
							Integer.parseInt(f[i + 5]));
				}
				waves.add(w);
			}
		}
		in.close();

		grid = new HexBase[gridHeight][];
		for (int y = 0; y < gridHeight; y++) {
			String row = rows.get(y);
			grid[y] = new HexBase[gridWidth - (y & 1)];
			for (int x = 0; x < grid[y].length; x++) {
				char c = row.charAt(x);
				grid[y][x] = new HexBase(x, y, context, c == '.');
				if (c == 'p')
					grid[y][x].markPath();
			}
		}
		countdown = pause;
	}

	// ---------------------- //
	// Game thread (HexView)  //
	// ---------------------- //

	Object getLockObject() {
		return context.locker;
	}

	public tdh.util.Context getGameContext() {
		return context;
	}

	/**
	 * Sizes the board to boardWidth x boardHeight (keeping a 5 px margin) and everything on it to
	 * the new hex size.
	 */
	void reScale() {
		synchronized (context.locker) {
			float sin60 = (float) Math.sin(Math.PI / 3);
			float s = Math.min((boardWidth - 10) / (sin60 * gridWidth * 2),
					(boardHeight - 10) / ((gridHeight + 0.5f) * 1.5f));
			context.scale = s;
			context.strokeScale = s / 20;
			context.hexWidth = sin60 * s;
			context.offsetX = 5;
			context.offsetY = 5;
			context.minX = context.offsetX;
			context.minY = context.offsetY;
			context.maxX = context.offsetX + gridWidth * 2 * context.hexWidth;
			context.maxY = context.offsetY + (gridHeight * 1.5f + 0.5f) * s;
			context.wx = s * 0.05f;
			context.wy = -s * 0.08f;
			boardRect.set(0, 0, context.maxX + context.offsetX, context.maxY + context.offsetY);
			pathPaint.setStrokeWidth(3 * context.strokeScale);

			for (HexBase[] row : grid)
				for (HexBase h : row)
					h.resetScale();
			for (int i = 0; i < context.getPathCount(); i++)
				context.getPath(i).resetScale();
			for (EnemySprite e : context.enemies)
				e.resetScale();
			for (Tower t : context.towers)
				t.resetScale();
		}
	}

	/**
	 * One game step: the next wave starts once the pause after the last one has run out, enemies
	 * move, towers fire. A cleared wave pays interest; the last one cleared wins, no lives left
	 * loses.
	 */
	void doTick(int gameTime) {
		if (finished)
			return;
		if (waveRunning) {
			if (context.enemiesLeft <= 0) {
				waveRunning = false;
				context.payInterest();
				if (nextWave >= waves.size()) {
					endGame(true);
					return;
				}
				countdown = pause;
			}
		} else if (--countdown <= 0) {
			waveRunning = true;
			context.startWave(waves.get(nextWave++).createEnemies(context));
		}
		for (EnemySprite e : context.enemies)
			e.doTick(gameTime);
		for (Tower t : context.towers)
			t.doTick(gameTime);
		if (context.lives <= 0)
			endGame(false);
	}

	/**
	 * Draws the board; a null canvas (no surface) draws nothing.
	 */
	void paintBoard(Canvas c, int gameTime) {
		if (c == null)
			return;
		c.drawColor(Color.BLACK);
		if (background != null)
			c.drawBitmap(background, null, boardRect, null);
		for (HexBase[] row : grid)
			for (HexBase h : row)
				h.paintBase(c, c);
		for (int i = 0; i < context.getPathCount(); i++) {
			Path p = context.getPath(i);
			for (int j = -1; j < p.length(); j++) {
				float[] a = p.getStep(j);
				float[] b = p.getStep(j + 1);
				c.drawLine(a[0], a[1], b[0], b[1], pathPaint);
			}
		}
		if (highlighted != null)
			highlighted.paintOver(c, highlightPaint);
		for (Tower t : context.towers)
			t.paint(c, gameTime);
		for (EnemySprite e : context.enemies)
			e.paint(c, gameTime);
		for (Tower t : context.towers)
			t.paintEffects(c, gameTime);
	}

	// ------ //
	// Towers //
	// ------ //

	/**
	 * The hex whose centre lies within a hex radius of (x, y), or null.
	 */
	HexBase findHex(float x, float y) {
		HexBase found = null;
		float best = context.scale * context.scale;
		for (HexBase[] row : grid) {
			for (HexBase h : row) {
				float[] l = h.getRealLocation();
				float d2 = (l[0] - x) * (l[0] - x) + (l[1] - y) * (l[1] - y);
				if (d2 < best) {
					best = d2;
					found = h;
				}
			}
		}
		return found;
	}

	/**
	 * A tap on the board at (x, y): a tower shows its panel, a free buildable hex is highlighted
	 * and shows the tower selector, anything else just closes the tower panel.
	 */
	void mouseClicked(boolean tap, float x, float y) {
		synchronized (context.locker) {
			HexBase h = findHex(x, y);
			Tower t = (h == null) ? null : context.getTower(h);
			if (selectedTower != null) {
				selectedTower.setSelected(false);
				selectedTower = null;
				towerPanel.unselectTower();
			}
			unHighLighHex();
			if (t != null) {
				selectedTower = t;
				towerPanel.setTower(t);
				towerPanel.setVisibility(View.VISIBLE);
			} else if (h != null && h.buildable) {
				highlighted = h;
				ts.setVisibility(View.VISIBLE);
			}
		}
	}

	void unHighLighHex() {
		synchronized (context.locker) {
			highlighted = null;
		}
	}

	/**
	 * Builds a tower of type t on the highlighted hex if it is free and the player can pay.
	 */
	public void startPlacing(TowerFactory.type t, float range) {
		synchronized (context.locker) {
			if (highlighted != null && context.getTower(highlighted) == null
					&& context.canPay(t.price)) {
				Tower tower = TowerFactory.createTower(t, context, highlighted);
				context.doPay(t.price);
				context.addTower(tower);
			}
			ts.stopPlacing();
			ts.setVisibility(View.INVISIBLE);
			unHighLighHex();
		}
	}

	// ---- //
	// Help //
	// ---- //

	/**
	 * Opens the help screen, at the anchor linkId if it is not empty. The other arguments are not
	 * used.
	 */
	void activateHelp(boolean atStart, String linkId, int page) {
		Intent i = new Intent(this, HelpPanel.class);
		if (linkId.length() > 0)
			i.putExtra("link_id", linkId);
		startActivity(i);
	}

	// ----------- //
	// Life cycle  //
	// ----------- //

	@Override
	protected void onResume() {
		super.onResume();
		if (!hexView.paused && !finished)
			context.resumeMusic();
	}

	@Override
	protected void onPause() {
		context.pauseMusic();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Under the lock, so the game thread is not in a tick that plays a sound.
		synchronized (context.locker) {
			hexView.thread.setRunning(false);
			context.releaseSounds();
		}
		super.onDestroy();
	}

	// ------------ //
	// End of game  //
	// ------------ //

	private void endGame(final boolean won) {
		finished = true;
		hexView.gameStopped = true;
		hexView.thread.setRunning(false);
		storeScore(levelTitle, context.score, getApplication());
		handler.post(new Runnable() {
			public void run() {
				showEndScreen(won);
			}
		});
	}

	private void showEndScreen(boolean won) {
		context.pauseMusic();
		context.pauseSounds();
		setContentView(R.layout.game_won);
		ImageView image = (ImageView) findViewById(R.id.game_finished);
		image.setImageBitmap(context.loadImage(won ? Configurator.getWinImageName()
				: Configurator.getLostImageName()));
		((TextView) findViewById(R.id.scm)).setText(context.getScore());
		String[] best = getScores(levelTitle, 5, getApplication());
		int[] ids = { R.id.sc0, R.id.sc1, R.id.sc2, R.id.sc3, R.id.sc4 };
		for (int i = 0; i < ids.length; i++)
			((TextView) findViewById(ids[i])).setText(best[i]);
		findViewById(R.id.retry).setOnClickListener(this);
		findViewById(R.id.menu).setOnClickListener(this);
		findViewById(R.id.other_game).setOnClickListener(this);
	}

	/**
	 * The end screen's buttons: Retry plays the level again, Menu goes back to the menu.
	 */
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.retry:
				startActivity(new Intent(getIntent()));
				finish();
				break;
			case R.id.menu:
				i = new Intent(this, Starter.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;
			case R.id.other_game:
				i = new Intent(this, OtherGamesActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				break;
		}
	}

	static synchronized void storeScore(String levelTitle, int score, Application app) {
		SharedPreferences sp = app.getSharedPreferences(SCORES, MODE_PRIVATE);
		int[] old = readScores(sp, levelTitle);
		int[] all = Arrays.copyOf(old, old.length + 1);
		all[old.length] = score;
		Arrays.sort(all);
		StringBuilder sb = new StringBuilder();
		for (int i = all.length - 1; i >= 0 && i >= all.length - SCORES_KEPT; i--)
			sb.append(sb.length() > 0 ? "," : "").append(all[i]);
		sp.edit().putString(levelTitle, sb.toString()).commit();
	}

	private static int[] readScores(SharedPreferences sp, String levelTitle) {
		String s = sp.getString(levelTitle, "");
		if (s.length() == 0)
			return new int[0];
		String[] f = s.split(",");
		int[] scores = new int[f.length];
		for (int i = 0; i < f.length; i++)
			scores[i] = Integer.parseInt(f[i]);
		return scores;
	}

	/**
	 * The best count scores of the level, best first; places without a score are empty strings.
	 */
	public static String[] getScores(String levelTitle, int count, Application app) {
		int[] scores = readScores(app.getSharedPreferences(SCORES, MODE_PRIVATE), levelTitle);
		String[] r = new String[count];
		for (int i = 0; i < count; i++)
			r[i] = i < scores.length ? "" + scores[i] : "";
		return r;
	}

	/**
	 * Keeps the status bar up to date: wave, interest, bonus, lives, score and credits.
	 */
	private class StatusBar implements ContextListener, Runnable {
		TextView wave = (TextView) findViewById(R.id.inf_w);
		TextView interest = (TextView) findViewById(R.id.inf_i);
		TextView bonus = (TextView) findViewById(R.id.inf_b);
		TextView lives = (TextView) findViewById(R.id.inf_l);
		TextView score = (TextView) findViewById(R.id.inf_s);
		TextView credits = (TextView) findViewById(R.id.inf_c);

		StatusBar() {
			context.addContextListener(this);
			run();
		}

		public void moneyChanged() {
			handler.post(this);
		}

		public void interestChanged() {
			handler.post(this);
		}

		public void livesChanged() {
			handler.post(this);
		}

		public void run() {
			wave.setText(context.wave + "/" + waves.size());
			interest.setText(context.getInterestRate() + "%");
			bonus.setText("" + context.bonus);
			lives.setText("" + context.lives);
			score.setText(context.getScore());
			credits.setText("" + context.credits);
		}
	}
}
