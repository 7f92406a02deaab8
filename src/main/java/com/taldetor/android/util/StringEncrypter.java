package com.taldetor.android.util;

/**
 * Holds the key strings are encrypted with.
 */
public class StringEncrypter {
    private final String key;

    public StringEncrypter(String key) {
        this.key = key;
    }
}
