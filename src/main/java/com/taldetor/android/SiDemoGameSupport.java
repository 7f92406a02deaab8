/*
 * Decides level progression: a score passes its level when its result is strictly above a
 * per-mode, per-level threshold, a level is unlocked when the session's highest played level is
 * above it, and the last level is the one equal to the app's level count.
 */
package com.taldetor.android;

import android.content.Context;

import com.taldetor.android.api.controller.Taldetor;
import com.taldetor.android.api.model.GameSupport;
import com.taldetor.android.api.model.Score;

import java.util.HashMap;

public class SiDemoGameSupport extends GameSupport {

	/**
	 * Level n of mode 1 needs a result above 15 * n (level 1: 15, level 5: 75). Mode 2 uses 10 *
	 * n. Only levels 1 to 5 have entries.
	 */
	private HashMap<Integer, Integer> modeOnelevelUnlockRules = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> modeTwolevelUnlockRules = new HashMap<Integer, Integer>();

	public SiDemoGameSupport(Context context) {
		super(context);
		for (int i = 0; i < 5; i++) {
			modeOnelevelUnlockRules.put(i + 1, (i + 1) * 15);
		}
		for (int i = 0; i < 5; i++) {
			modeTwolevelUnlockRules.put(i + 1, (i + 1) * 10);
		}
	}

	@Override
	public boolean isLastLevel(int levelId) {
		return Taldetor.getSession().getApp().getLevelCount() == levelId;
	}

	@Override
	public boolean isLevelUnlocked(int levelId) {
		// Strict comparison: with a highest played level of 3, levels 1 and 2 are unlocked but
		// level 3 is not.
		return Taldetor.getSession().getGameSupport().getMaxPlayedLevel() > levelId;
	}

	@Override
	public boolean isLevelPassed(Score score) {
		int threshold = -1;
		boolean isUnlocked = false;
		// Any mode other than 1 or 2 leaves isUnlocked false. Mode 2, level 3: a result of 31
		// passes (31 > 30), but 30 does not.
		switch (score.getAppMode()) {
		case 1:
			threshold = modeOnelevelUnlockRules.get(score.getLevel());
			isUnlocked = score.getResult() > threshold ? true : false;
			break;
		case 2:
			threshold = modeTwolevelUnlockRules.get(score.getLevel());
			isUnlocked = score.getResult() > threshold ? true : false;
			break;
		}
		return isUnlocked;
	}

}
