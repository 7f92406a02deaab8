package com.taldetor.android.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings shared by the full-screen activities. Both must be called before setContentView.
 */
public class ActivityUtil {

	/**
	 * Hides the status bar: the activity runs full screen.
	 */
	public static void noNotificationBar(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Hides the window title.
	 */
	public static void noTitleBar(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
