package com.taldetor.android.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats shared by the models and the local score store; parse reads what format writes.
 */
public class Formats {
    public static DateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static DateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
