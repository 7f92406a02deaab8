package tdh.util;

/**
 * Told by Context when a new wave of enemies starts.
 */
public interface WaveStartListener {
	public void waveStarted();
}
