/*
 * Single no-argument callback for being told the session was updated.
 */
package com.taldetor.android.api.controller;

public interface SessionListener {
    void onSessionUpdated();
}
