package com.taldetor.android;

import android.util.Log;

/**
 * Static log helper: joins the parts of a message and writes it through android.util.Log under
 * LOGTAG, only when debugLogEnabled is set.
 */
public class L {
    public static String LOGTAG = "taldetor";
    public static boolean debugLogEnabled = false;

    public static void d(String tag, Object... parts) {
        if (debugLogEnabled)
            Log.d(LOGTAG, join(tag, parts));
    }

    public static void i(String tag, Object... parts) {
        if (debugLogEnabled)
            Log.i(LOGTAG, join(tag, parts));
    }

    public static void w(String tag, Object... parts) {
        if (debugLogEnabled)
            Log.w(LOGTAG, join(tag, parts));
    }

    private static String join(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder(String.valueOf(tag));
        for (Object part : parts) {
            sb.append(' ').append(part);
        }
        return sb.toString();
    }
}
