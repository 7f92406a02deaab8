package tdh.util;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.taldetor.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import tdh.hex.HexTD;
import tdh.sprite.EnemySprite;
import tdh.tower.Tower;
import tdh.ui.PrefPanel;
import tdh.wave.Path;

/**
 * Game state and services shared by the board, the enemies and the towers: the board geometry
 * at the current scale (all in board pixels), the player's money, lives and score, the towers and
 * the enemies of the running wave, images, sounds and music.
 */
public class Context {
	/// Hex radius in px (centre to corner); hexWidth is half a hex across, sin(60°) * scale.
	public float scale = 1;
	public float strokeScale = 1;
	public float hexWidth;
	/// Shift of the grid on the board: hex (0,0) has its centre at (offsetX + hexWidth, offsetY + scale).
	public float offsetX;
	public float offsetY;
	/// Board bounds; enemies outside them can't be targeted.
	public float minX, maxX, minY, maxY;
	/// Wind: drift of smoke per frame.
	public float wx, wy;

	public Colors colors = new Colors();

	public Vector<Tower> towers = new Vector<Tower>();
	/// Enemies of the running wave, killed ones included.
	public EnemySprite[] enemies = new EnemySprite[0];

	public final Object locker = new Object();

	/// Sound ids, 0 while sounds are off.
	public int CN2, PRJ2, SINK2;

	/// Player state.
	public int credits;
	public int lives;
	public int score;
	public int bonus;
	/// Interest in percent paid on the credits when a wave is cleared; each bonus adds one.
	public int interest;
	/// Number of the running wave, 0 before the first.
	public int wave;
	/// Enemies of the running wave still alive.
	public int enemiesLeft;

	private HexTD game;
	private Cache cache = new Cache();
	private Vector<Path> paths = new Vector<Path>();

	private Vector<ContextListener> contextListeners = new Vector<ContextListener>();
	private Vector<TowerListener> towerListeners = new Vector<TowerListener>();
	private Vector<WaveStartListener> waveStartListeners = new Vector<WaveStartListener>();

	private boolean musicOn;
	private boolean soundsOn;
	private MediaPlayer music;
	private SoundPool soundPool;
	private float soundsVolume = 1;
	/// Looped sounds by id: their stream and how many callers keep them looping, so a loop stops
	/// with its last caller.
	private Hashtable<Integer, int[]> loops = new Hashtable<Integer, int[]>();

	public Context(HexTD game) {
		this.game = game;
	}

	// ----------------- //
	// Sounds and music  //
	// ----------------- //

	/**
	 * Loads the music and the sound effects that PrefPanel's settings switch on.
	 */
	public void initSounds() {
		boolean[] prefs = PrefPanel.getSoundPrefs(game.getApplicationContext());
		musicOn = prefs[0];
		soundsOn = prefs[1];
		if (musicOn) {
			music = MediaPlayer.create(game, R.raw.theme);
			music.setLooping(true);
		}
		if (soundsOn) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			CN2 = loadSound("sounds/CN2.wav");
			PRJ2 = loadSound("sounds/PRJ2.wav");
			SINK2 = loadSound("sounds/SINK2.wav");
		}
	}

	private int loadSound(String asset) {
		try {
			AssetFileDescriptor fd = game.getAssets().openFd(asset);
			return soundPool.load(fd, 1);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * play true plays the sound once, false ends one caller's loop of it.
	 */
	public void playSound(int sound, boolean play) {
		if (play) {
			playSound(sound, 0);
		} else if (soundPool != null) {
			int[] l = loops.get(sound);
			if (l != null && --l[1] == 0) {
				loops.remove(sound);
				soundPool.stop(l[0]);
			}
		}
	}

	/**
	 * loop as SoundPool takes it: 0 plays once, -1 loops until stopped; a sound already looping
	 * is not started twice.
	 */
	public void playSound(int sound, int loop) {
		if (soundPool == null || sound == 0)
			return;
		if (loop == 0) {
			soundPool.play(sound, soundsVolume, soundsVolume, 1, 0, 1);
			return;
		}
		int[] l = loops.get(sound);
		if (l == null) {
			l = new int[] { soundPool.play(sound, soundsVolume, soundsVolume, 1, loop, 1), 0 };
			loops.put(sound, l);
		}
		l[1]++;
	}

	public boolean isMusicOn() {
		return musicOn;
	}

	public boolean isSoundsOn() {
		return soundsOn;
	}

	public void pauseSounds() {
		if (soundPool != null)
			soundPool.autoPause();
	}

	public void resumeSounds() {
		if (soundPool != null)
			soundPool.autoResume();
	}

	public void pauseMusic() {
		if (music != null && music.isPlaying())
			music.pause();
	}

	public void resumeMusic() {
		if (music != null)
			music.start();
	}

	public void setSoundsVolume(int v) {
		soundsVolume = v;
	}

	public void setMusicVolume(int v) {
		if (music != null)
			music.setVolume(v, v);
	}

	public void releaseSounds() {
		if (music != null)
			music.release();
		music = null;
		if (soundPool != null)
			soundPool.release();
		soundPool = null;
	}

	// ------------------ //
	// Images and paths   //
	// ------------------ //

	/**
	 * An image from the assets, decoded once and kept in the cache; null if it can't be read.
	 */
	public Bitmap loadImage(String assetPath) {
		Bitmap b = cache.getBufImg(assetPath);
		if (b == null) {
			try {
				InputStream is = game.getAssets().open(assetPath);
				b = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (b != null)
				cache.putBufImg(assetPath, b);
		}
		return b;
	}

	public Cache getCache() {
		return cache;
	}

	public void addPath(Path p) {
		paths.add(p);
	}

	public Path getPath(int index) {
		return paths.get(index);
	}

	public int getPathCount() {
		return paths.size();
	}

	// ------------------- //
	// Money, lives, score //
	// ------------------- //

	public boolean canPay(int price) {
		return credits >= price;
	}

	public void doPay(int price) {
		credits -= price;
		fireMoneyChanged();
	}

	public void doReceive(int amount) {
		credits += amount;
		fireMoneyChanged();
	}

	public void addScore(int s) {
		score += s;
	}

	public String getScore() {
		return "" + score;
	}

	/**
	 * A bonus raises the interest by one percent.
	 */
	public void addBonus() {
		bonus++;
		fireInterestChanged();
	}

	public int getInterestRate() {
		return interest + bonus;
	}

	/**
	 * Pays the interest on the credits, rounded down.
	 */
	public void payInterest() {
		doReceive(credits * getInterestRate() / 100);
	}

	public void removeEnemy() {
		enemiesLeft--;
	}

	public void removeLife() {
		if (lives > 0) {
			lives--;
			fireLivesChanged();
		}
	}

	/**
	 * Starts a wave with these enemies and tells the wave start listeners.
	 */
	public void startWave(EnemySprite[] waveEnemies) {
		wave++;
		enemies = waveEnemies;
		enemiesLeft = waveEnemies.length;
		fireInterestChanged();
		for (WaveStartListener l : new Vector<WaveStartListener>(waveStartListeners))
			l.waveStarted();
	}

	// ------ //
	// Towers //
	// ------ //

	/**
	 * The tower standing on the hex, or null.
	 */
	public Tower getTower(tdh.hex.Hex hex) {
		for (Tower t : towers)
			if (t.getHex() == hex)
				return t;
		return null;
	}

	public void addTower(Tower t) {
		towers.add(t);
		for (TowerListener l : new Vector<TowerListener>(towerListeners))
			l.towerBuild(t);
	}

	/**
	 * Takes the tower off the board, which frees its hex, and pays back its sell price.
	 */
	public void sellTower(Tower t) {
		synchronized (locker) {
			towers.remove(t);
			doReceive(t.getSellPrice());
			t.doCleanup();
			for (TowerListener l : new Vector<TowerListener>(towerListeners))
				l.towerRemoved(t);
		}
	}

	// --------- //
	// Listeners //
	// --------- //

	public void addContextListener(ContextListener l) {
		contextListeners.add(l);
	}

	public void addTowerListener(TowerListener l) {
		towerListeners.add(l);
	}

	public void removeTowerListener(TowerListener l) {
		towerListeners.remove(l);
	}

	public void addWaveStartListener(WaveStartListener l) {
		waveStartListeners.add(l);
	}

	public void removeWaveStartListener(WaveStartListener l) {
		waveStartListeners.remove(l);
	}

	private void fireMoneyChanged() {
		for (ContextListener l : contextListeners)
			l.moneyChanged();
	}

	private void fireInterestChanged() {
		for (ContextListener l : contextListeners)
			l.interestChanged();
	}

	private void fireLivesChanged() {
		for (ContextListener l : contextListeners)
			l.livesChanged();
	}
}
