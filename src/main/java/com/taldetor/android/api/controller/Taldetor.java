/*
 * Holds the session state that the request controllers share: app, device, user, award list,
 * achievements, current app mode and level, challenge and score selections, configuration
 * properties and the authentication State. A single instance is published through the static
 * setSession/getSession pair; TaldetorManager.init installs it, and controllers read and change it
 * directly. Per-mode user high scores and achievements live in an untyped map, under keys built
 * from the mode number. Registered listeners are told of updates only when notifyListeners() is
 * called.
 */
package com.taldetor.android.api.controller;

import android.content.Context;

import com.taldetor.android.api.model.Achievement;
import com.taldetor.android.api.model.App;
import com.taldetor.android.api.model.AppExt;
import com.taldetor.android.api.model.AppMarket;
import com.taldetor.android.api.model.AwardList;
import com.taldetor.android.api.model.Challenge;
import com.taldetor.android.api.model.Device;
import com.taldetor.android.api.model.GameSupport;
import com.taldetor.android.api.model.Score;
import com.taldetor.android.api.model.User;
import com.taldetor.android.api.service.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class Taldetor {
	/**
	 * The shared instance; it stays null until setSession is called.
	 */
	private static Taldetor session;
	private Context androidContext;
	private User user;
	private Device device;
	private App app;
	private AppExt appExt;
	private AppMarket appMarket;
	private AwardList awardList;
	private ArrayList<Achievement> achievements;
	/**
	 * Untyped store; the typed getters cast what they read, so a value of another type put under
	 * the same key fails with ClassCastException when read back.
	 */
	private HashMap sessionMap;
	private GameSupport gameSupport;
	private State state;
	private Properties props;
	/**
	 * Constant false, so isAssertionEnabled() always returns false and the controllers' state
	 * assertions never run.
	 */
	private static final boolean assertionEnabled = false;

	private String sessionContext;
	private final Server server;

	/**
	 * App mode and app level both start at 1.
	 */
	private Integer currentAppMode = 1;
	private Integer currentAppLevel = 1;

	private Challenge currentChallenge;
	private boolean currentChallengeChooseOpponentMode;
	private User currentChallengePossibleOpponent;
	private Score currentScore;

	private ArrayList<SessionListener> listners = new ArrayList<SessionListener>();

	public static Taldetor getSession() {
		return session;
	}

	/**
	 * Package-private, so only code in this package can replace the shared session.
	 */
	static void setSession(Taldetor pSession) {
		session = pSession;
	}

	/**
	 * The Device is created before setUserInitialState runs, because that method copies the device
	 * id into the new User; the state starts at INITIAL.
	 */
	Taldetor(Context pContext, Server pServer) {
		sessionMap = new HashMap();
		awardList = new AwardList();
		achievements = new ArrayList<Achievement>();
		props = new Properties();

		androidContext = pContext;
		server = pServer;
		device = new Device();
		device.setAndroidContext(androidContext);
		setUserInitialState();

		state = State.INITIAL;

	}

	/**
	 * Replaces the user with a new one bound to the current device id;
	 * TaldetorManager.clearUserState calls this for authenticated sessions.
	 */
	void setUserInitialState() {
		user = new User();
		user.setDeviceId(device.getDeviceId());
	}

	public void setUserAchievements(int appMode, ArrayList<Achievement> pUserAchievements) {
		// The key is "user_achievements_" plus the mode, e.g. mode 2 gives "user_achievements_2";
		// a later call for the same mode replaces the list.
		sessionMap.put("user_achievements_" + appMode, pUserAchievements);
	}

	public ArrayList<Achievement> getUserAchievements(int appMode) {
		ArrayList<Achievement> achievemnets = (ArrayList<Achievement>) sessionMap.get("user_achievements_" + appMode);
		if (achievemnets != null)
			return achievemnets;
		// For a mode that was never set this returns a new empty list, so callers never get null,
		// but changes made to that list are not stored.
		return new ArrayList<Achievement>();
	}

	public void setUserHighScore(int appMode, Score score) {
		sessionMap.put("user_highScore_" + appMode, score);
	}

	public Score getUserHighScore(int appMode) {
		// Returns null when no high score has been stored for the mode.
		return (Score) sessionMap.get("user_highScore_" + appMode);
	}

	public Server getServer() {
		return server;
	}

	public User getUser() {
		return user;
	}

	public boolean isAuthenticated() {
		// Throws NullPointerException if state has been set to null.
		return state.equals(State.AUTHENTICATED);
	}

	public State getState() {
		return state;
	}

	public void setState(State pState) {
		state = pState;
	}

	public Context getAndroidContext() {
		return androidContext;
	}

	public void setAndroidContext(Context pContext) {
		androidContext = pContext;
	}

	public void setSessionContext(String pSessionContext) {
		sessionContext = pSessionContext;
	}

	public String getSessionContext() {
		return sessionContext;
	}

	public void setDevice(Device pDevice) {
		device = pDevice;
	}

	public Device getDevice() {
		return device;
	}

	public void setApp(App pApp) {
		app = pApp;
	}

	public App getApp() {
		return app;
	}

	public void setGameSupport(GameSupport pGameSupport) {
		gameSupport = pGameSupport;
	}

	public GameSupport getGameSupport() {
		return gameSupport;
	}

	public AwardList getAwardList() {
		return awardList;
	}

	public ArrayList<Achievement> getAchievements(int appMode) {
		// Mode 0 returns the stored list itself, so changes made through it affect the session.
		// Any other mode returns a new filtered list; for example, mode 2 yields only the
		// achievements whose getAppMode() is 2.
		if (appMode != 0) {
			ArrayList<Achievement> appModeAchievements = new ArrayList<Achievement>();
			;
			for (Achievement achievement : achievements) {
				if (achievement.getAppMode() == appMode) {
					appModeAchievements.add(achievement);
				}
			}
			return appModeAchievements;
		} else {
			return achievements;
		}
	}

	public void setAppExt(AppExt pAppExt) {
		appExt = pAppExt;
	}

	public AppExt getAppExt() {
		return appExt;
	}

	public void setAppMarket(AppMarket pAppMarket) {
		appMarket = pAppMarket;
	}

	public AppMarket getAppMarket() {
		return appMarket;
	}

	public void setAwardList(AwardList pAwardList) {
		awardList = pAwardList;
	}

	public void setAchievements(ArrayList<Achievement> pAchievements) {
		achievements = pAchievements;
	}

	public HashMap getSessionMap() {
		return sessionMap;
	}

	public boolean isUsingPersistentSession() {
		// Only the exact string "true" turns this on; a missing key defaults to "false".
		return props.getProperty("usePersistentSession", "false").equals("true");
	}

	void setProps(Properties props) {
		this.props = props;
	}

	public Properties getProps() {
		return props;
	}

	public static boolean isAssertionEnabled() {
		return assertionEnabled;
	}

	public Integer getCurrentAppMode() {
		return currentAppMode;
	}

	public void setCurrentAppMode(Integer currentAppMode) {
		this.currentAppMode = currentAppMode;
	}

	public Integer getCurrentAppLevel() {
		return currentAppLevel;
	}

	public void setCurrentAppLevel(Integer currentAppLevel) {
		this.currentAppLevel = currentAppLevel;
	}

	public Challenge getCurrentChallenge() {
		return currentChallenge;
	}

	public void setCurrentChallenge(Challenge pCurrentChallenge) {
		this.currentChallenge = pCurrentChallenge;
	}

	public Score getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(Score currentScore) {
		this.currentScore = currentScore;
	}

	public boolean isCurrentChallengeChooseOpponentMode() {
		return currentChallengeChooseOpponentMode;
	}

	public void setCurrentChallengeChooseOpponentMode(boolean pCurrentChallengeChooseOpponentMode) {
		this.currentChallengeChooseOpponentMode = pCurrentChallengeChooseOpponentMode;
	}

	public User getCurrentChallengePossibleOpponent() {
		return currentChallengePossibleOpponent;
	}

	public void setCurrentChallengePossibleOpponent(User pCurrentChallengePossibleOpponent) {
		this.currentChallengePossibleOpponent = pCurrentChallengePossibleOpponent;
	}
	
	public void notifyListeners(){
		// Calls each listener in the order it was registered, on the caller's thread.
		for(SessionListener listener : listners){
			listener.onSessionUpdated();
		}
	}
	
	public void addListener(SessionListener listener){
		// A duplicate registration is ignored, so each listener is called once per
		// notifyListeners().
		if(!listners.contains(listener)){
			listners.add(listener);
		}
	}
	
	public void removeListener(SessionListener listener){
		if(listners.contains(listener)){
			
		}
		// Removing a listener that was never registered has no effect.
		listners.remove(listener);
	}

	/**
	 * Session lifecycle values; the controllers move the session to AUTHENTICATING and FAILED, and
	 * isAuthenticated() tests for AUTHENTICATED.
	 */
	public static enum State {
		AUTHENTICATED,
		AUTHENTICATING,
		DEVICE_KNOWN,
		DEVICE_UNKNOWN,
		DEVICE_VERIFIED,
		FAILED,
		INITIAL,
		READY,;
	}
}
