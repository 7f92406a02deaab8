package tdh.util;

/**
 * Told by Context when the player's money, interest or lives change.
 */
public interface ContextListener {
	public void moneyChanged();
	public void interestChanged();
	public void livesChanged();
}
