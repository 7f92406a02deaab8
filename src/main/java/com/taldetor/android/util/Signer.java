package com.taldetor.android.util;

/**
 * Holds the key requests are signed with.
 */
public class Signer {
    private final String key;

    public Signer(String key) {
        this.key = key;
    }
}
