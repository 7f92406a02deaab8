package com.taldetor.android.activity;

/**
 * Told when an app icon of the other-games list has been downloaded; the displayer must then be
 * run on the UI thread.
 */
public interface OtherGamesListImageReceivedCallback {

	void onImageReceived(OtherGamesListImageDisplayer displayer);
}
