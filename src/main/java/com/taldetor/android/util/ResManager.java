package com.taldetor.android.util;

import android.content.Context;

/**
 * Looks up the app's resources by type and name, e.g. ("string", "si_app_uid").
 */
public class ResManager {

	/**
	 * Returns the resource id, or 0 when the app has no such resource.
	 */
	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static boolean isResIdExists(Context context, String type, String name) {
		return getResId(context, type, name) != 0;
	}
}
